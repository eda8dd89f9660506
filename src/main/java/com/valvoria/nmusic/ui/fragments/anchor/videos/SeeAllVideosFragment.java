/*
 * Tab fragment that shows the videos of an artist or a channel in a single tab with a hidden
 * indicator, built as a VideosGridAndListView. The fragment passes itself to that view as the
 * click listener. Row clicks and aux button presses are forwarded to mDelegate together with the
 * fragment's data, source and offline flag.
 */
package com.valvoria.nmusic.ui.fragments.anchor.videos;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllVideosFragment 
		extends AbstractListAndGridTabFragment<Track>
		implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Track>
{
	//	Static constants 		(none)
	//	Static inner classes 	(none)
	//	Constructor
	public SeeAllVideosFragment() { 
		super(false, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, true);
	}
	
	public static final SeeAllVideosFragment newInstance(MusicObject.DataSource dataSource) {
		// The data source is stored by its enum constant name, as a String, under the data_source
		// key.
		return (SeeAllVideosFragment)new SeeAllVideosFragment().addArgument("data_source", dataSource.name());
	}
	
	public static final SeeAllVideosFragment newInstance(MusicObject.DataSource dataSource, MusicObject data) {
		// Each addArgument result is cast back to this class so that the calls can be chained.
		return (SeeAllVideosFragment)((SeeAllVideosFragment)new SeeAllVideosFragment().addArgument("data_source", dataSource.name())).addArgument("data", data);
	}

	//	Fields 					(none)
	//	(Internal) Properties 	(none)
	
	
	//	Implementation  ===========================================
	@Override
	public String getPageTitle(Resources resources) {
		return resources.getString(R.string.lbl_tab_videos);
	}

	@Override
	public String getPageSubtitle(Resources resources) {
		return null;
	}
	
	
	
	//	Implement 'AbstractListAndGridTabFragment' ================
	@Override
	protected TabsBasedFragment.TabHostEntryFactory<Track> getNewTabHostEntryFactory() 
	{
		// One tab, with a hidden indicator and no name.
		return new TabsBasedFragment.TabHostEntryFactory<Track>() {
			@Override
			public boolean isTabIndicatorVisible() { return false; }
			@Override
			public int getNumberOfTags() { return 1; }
			@Override
			public String getName(Context context, int index) { return null; }

			@Override
			public AbstractGridAndListView<Track> getNewViewHolder(Context context,
					int tag) 
			{
				// Reads the fragment's fields at the time the view is built and passes this
				// fragment, so the view's clicks reach onClick and onAuxButtonClicked.
				return new VideosGridAndListView(context, mData, mDataSource, mDataType, SeeAllVideosFragment.this, getMaximumWidth(), 
							mOffline, mAuxButtonType, mHasStatusOverlay);
			}
			
			
			//	'TabHostEntryFactory' Delegate  ==================////
			@Override
			public void OnTabDidChanged(Context context, int tag) {
				// getAnalyticsTag returns null here, so the screen name logged is null.
				Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
			}
		};
	}
	
	@Override
	protected String getAnalyticsTag(Analytics.Tag tag) {
		return null;
	}
	
	
	
	//	Implement 'OnCellItemClickListener' ====================////
	@Override
	public void onClick(Track item) {
		// Forwards the tapped video with the current data source and offline flag.
		mDelegate.onClick(mDataSource, item, mOffline);
	}
	
	@Override
	public boolean onAuxButtonClicked(Track item, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) 
	{
		// Stays false for NONE and for any other type not listed below.
		boolean isApplied = false;
		
		switch (auxButtonType) {
			case MORE_OPTIONS:
				// MORE_OPTIONS and FOLLOW report whatever the delegate returns, while SHARE always
				// reports true.
				isApplied = mDelegate.onShowMoreOptions(mData, item);
				break;

			case SHARE:
				mDelegate.onShowShareOptions(mData, item);
				isApplied = true;
				break;
				
			case FOLLOW:
				isApplied = mDelegate.onToggleFollowState(item);
				break;
				
			default:
				break;
			}

		return isApplied;
	}
	
	
	//	Internal methods (none) 
}
