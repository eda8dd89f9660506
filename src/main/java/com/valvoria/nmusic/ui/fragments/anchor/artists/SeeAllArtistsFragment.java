/*
 * Shows a full-screen "see all" grid or list of artists under a single tab. The factories store
 * either a data source name, or a data type name plus a music object, as fragment arguments. The
 * tab factory builds one ArtistsGridAndListView from the fragment's data fields, with this
 * fragment as the cell click listener. Item clicks and aux button clicks are passed on to
 * mDelegate. The analytics screen name is derived from the data type, the data source or the
 * object's type, in that order.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

/**
 * SeeAll Artists.
 * 
 */
public class SeeAllArtistsFragment extends AbstractListAndGridTabFragment<Artist> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Artist> {
	/**
	 * There is only one entry, so isTabIndicatorVisible returns false.
	 */
	private static final int[] TABS = new int[] { R.string.lbl_tab_all };
	
	/** Returns a new instance. */
	public static final SeeAllArtistsFragment newInstance(MusicObject.DataSource dataSource) {
		// Stores the enum's name() string, not the enum itself.
		return (SeeAllArtistsFragment) new SeeAllArtistsFragment().addArgument("data_source", dataSource.name());
	}

	/** Returns a new instance. */
	public static final SeeAllArtistsFragment newInstance(MusicObject.DataType dataType, MusicObject data) {
		// Each addArgument result is cast back to this class, so both arguments can be chained
		// onto one new instance.
		return (SeeAllArtistsFragment) (		((SeeAllArtistsFragment)new SeeAllArtistsFragment().
											addArgument("data_type",	dataType.name())).
											addArgument("data",		data));
	}
	
	public SeeAllArtistsFragment() {
		super(false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, false);
	}
	
	@Override
	public String getPageTitle(Resources res) {
		return res.getString(R.string.lbl_tab_artists);
	}
	
	@Override
	public String getPageSubtitle(Resources res) {
		return null;
	}
	
	@Override
	protected TabsBasedFragment.TabHostEntryFactory<Artist> getNewTabHostEntryFactory() {
		return new TabsBasedFragment.TabHostEntryFactory<Artist>() {
			@Override public boolean isTabIndicatorVisible() {
				return TABS.length > 1;
			}
			@Override public int getNumberOfTags() {
				return TABS.length;
			}
			@Override public String getName(Context context, int position) {
				return context.getString(TABS[position]);
			}
			@Override public AbstractGridAndListView<Artist> getNewViewHolder(Context context, int position) {
				AbstractGridAndListView<Artist> view = null;
				switch (position) {
					// Only position 0 builds a view, which matches the single tab; any other
					// position returns null.
					case 0: 	view = new ArtistsGridAndListView(context, mData, mDataSource, mDataType, SeeAllArtistsFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay); break;
				}
				return view;
			}

			@Override public void OnTabDidChanged(Context context, int newPosition) {
				// Logs a screen change on every tab switch, using the name from getAnalyticsTag.
				Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
			}
		};
	}
	
	@Override
	protected String getAnalyticsTag(Analytics.Tag tag) {
		switch (tag) {
			case SCREEN_NAME:
				// SIMILAR wins over everything else. Otherwise a set data source gives the
				// camel-cased source, then "SeeAllArtists", then the camel-cased data type when
				// there is one.
				if (mDataType == MusicObject.DataType.SIMILAR) 	return "ArtistSeeAllRelated";
				if (mDataSource != null) 			return mDataType != null ?
																	Formatter.toCamelCase(mDataSource.toString()) + "SeeAllArtists" + Formatter.toCamelCase(mDataType.toString()) :
																	Formatter.toCamelCase(mDataSource.toString()) + "SeeAllArtists";
				// This is reached only when mDataSource is null, and it needs mData to be
				// non-null. Only GENRE is named; other types fall through to return null.
				switch (mData.getMusicObjectType()) {
					case GENRE:		return "GenreSeeAllArtists";
				}
		}
		return null;
	}

	@Override public void onClick(Artist item) {
		mDelegate.onClick(mDataSource, item, mOffline);
	}

	/**
	 * Only MORE_OPTIONS and FOLLOW are handled; every other button type returns false.
	 */
	@Override public boolean onAuxButtonClicked(Artist item, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
		switch (auxButtonType) {
			case MORE_OPTIONS:	return mDelegate.onShowMoreOptions(item, null);
			case FOLLOW:		return mDelegate.onToggleFollowState(item);
		}
		return false;
	}
}
