/*
 * Shows an artist's full discography in three tabs: all, albums, and EPs and singles. newInstance
 * stores the artist as the "data" argument. Each tab builds an AlbumsGridAndListView for the same
 * artist and data source, with a different data type. The page subtitle follows the current tab,
 * and clicks are passed on to mDelegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

/**
 * SeeAll discography.
 * 
 */
public class SeeAllDiscographyFragment  extends AbstractListAndGridTabFragment<Album> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Album>{
	/**
	 * The order here must match the switch in getNewViewHolder. For example, index 1 gives both
	 * the albums label and the ALBUMS view.
	 */
	private static final int[] DISCOGRAPHY_TABS = new int[] { R.string.lbl_tab_all, R.string.lbl_tab_albums, R.string.lbl_tab_eps_and_singles };
	
	/** Returns a new instance. */
	public static final SeeAllDiscographyFragment newInstance(Artist artist) {
		return (SeeAllDiscographyFragment) new SeeAllDiscographyFragment().addArgument("data", artist);
	}
	
	public SeeAllDiscographyFragment() {
		super(false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, false);
	}
	
	@Override
	public String getPageTitle(Resources res) {
		return res.getString(R.string.lbl_tab_discography);
	}
	
	@Override
	public String getPageSubtitle(Resources res) {
		int index = getCurrentTab();
		// Guards against -1 and out-of-range indices. For example, index 2 returns the
		// EPs-and-singles label, and -1 returns null.
		return index > -1 && index < DISCOGRAPHY_TABS.length ? res.getString(DISCOGRAPHY_TABS[index]) : null;
	}
	
	@Override
	protected TabsBasedFragment.TabHostEntryFactory<Album> getNewTabHostEntryFactory() {
		return new TabsBasedFragment.TabHostEntryFactory<Album>() {
			@Override public boolean isTabIndicatorVisible() {
				// getTabsForDataSource ignores its argument, so there are always three tabs and
				// the indicator is shown.
				return getTabsForDataSource(mDataSource).length > 1;
			}
			@Override public int getNumberOfTags() {
				return getTabsForDataSource(mDataSource).length;
			}
			@Override public String getName(Context context, int position) {
				return context.getString(getTabsForDataSource(mDataSource)[position]);
			}
			@Override public AbstractGridAndListView<Album> getNewViewHolder(Context context, int position) {
				AbstractGridAndListView<Album> view = null;
				// Each case differs only in its data type; positions above 2 return null.
				switch (position) {
					case 0:		view = new AlbumsGridAndListView(context, mData, mDataSource, MusicObject.DataType.ALL, 			SeeAllDiscographyFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay); break;
					case 1:		view = new AlbumsGridAndListView(context, mData, mDataSource, MusicObject.DataType.ALBUMS, 			SeeAllDiscographyFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay); break;
					case 2:		view = new AlbumsGridAndListView(context, mData, mDataSource, MusicObject.DataType.EPS_AND_SINGLES,	SeeAllDiscographyFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay); break;
				}
				return view;
			}

			@Override public void OnTabDidChanged(Context context, int newPosition) {
				Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
			}
		};
	}
	
	@Override public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
		// Returns the base options unchanged.
		MusicFragment.FragmentMenuOption[] options = super.getRequiredMenuOptions();
		return options;
	}

	@Override
	protected String getAnalyticsTag(Analytics.Tag tag) {
		switch (tag) {
			// Calls toString on mDataSource, so it needs a data source to be set whenever the
			// screen name is requested.
			case SCREEN_NAME: return Formatter.toCamelCase(mDataSource.toString()) + "SeeAllDiscography";
		}
		return null;
	}

	/**
	 * Returns the same array whatever the data source, including null.
	 */
	private final int[] getTabsForDataSource(MusicObject.DataSource dataSource) {
		return DISCOGRAPHY_TABS;
	}
	
	@Override public void onClick(Album item) {
		mDelegate.onClick(mDataSource, item, mOffline);
	}

	@Override public boolean onAuxButtonClicked(Album item, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
		// Only MORE_OPTIONS and FOLLOW are handled; any other button type returns false.
		switch (auxButtonType) {
			case MORE_OPTIONS:	return mDelegate.onShowMoreOptions(item, null);
			case FOLLOW:		return mDelegate.onToggleFollowState(item);
		}
		return false;
	}
}
