/*
 * Shows every playlist of one data source in tabs, with each tab holding a
 * PlaylistsGridAndListView built for one data type. newInstance stores the data source name under
 * "data_source" and, in one variant, a parent object under "data". HOT sources get three tabs
 * (all, top, new) and every other source gets one. When the tab changes, mDataType is set to match
 * it for HOT, and a screen name from getAnalyticsTag is logged. Cell taps and auxiliary-button
 * presses go to mDelegate together with the current data source and offline flag.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllPlaylistsFragment extends
		AbstractListAndGridTabFragment<Playlist> implements
		AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> {

	final public static SeeAllPlaylistsFragment newInstance(final MusicObject.DataSource dataSource) {
		SeeAllPlaylistsFragment instance = new SeeAllPlaylistsFragment();
		instance.addArgument("data_source", dataSource.name());

		return instance;
	}

	final public static SeeAllPlaylistsFragment newInstance(final MusicObject.DataSource dataSource, final MusicObject parent) {
		SeeAllPlaylistsFragment instance = new SeeAllPlaylistsFragment();
		instance.addArgument("data_source", dataSource.name());
		instance.addArgument("data", parent);

		return instance;
	}

	public SeeAllPlaylistsFragment() {
		super(false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);
	}

	@Override
	public String getPageTitle(final Resources res) {
		return res.getString(R.string.lbl_tab_playlists);
	}

	@Override
	public String getPageSubtitle(final Resources res) {
		return null;
	}

	@Override
	protected TabsBasedFragment.TabHostEntryFactory<Playlist> getNewTabHostEntryFactory() {
		return new TabsBasedFragment.TabHostEntryFactory<Playlist>() {

			@Override
			public boolean isTabIndicatorVisible() {
				// Only HOT_TABS has more than one entry, so the indicator shows only for the HOT
				// source.
				return getTabsForDataSource(mDataSource).length > 1;
			}

			@Override
			public int getNumberOfTags() {
				return getTabsForDataSource(mDataSource).length;
			}

			@Override
			public String getName(Context context, int position) {
				// The position indexes the same array whose length getNumberOfTags returns, so it
				// stays within range; for HOT, position 2 reads lbl_tab_new.
				return context
						.getString(getTabsForDataSource(mDataSource)[position]);
			}

			@Override
			public AbstractGridAndListView<Playlist> getNewViewHolder(
					Context context, int position) {
				PlaylistsGridAndListView mListView = null;
				// Positions 0, 1 and 2 map to ALL, TOP and NEW, the same order as HOT_TABS. Any
				// other position returns null. A non-HOT source has only position 0, so its single
				// tab always lists ALL.
				switch (position) {
				case 0:
					mListView = new PlaylistsGridAndListView(context, mData,
							mDataSource, MusicObject.DataType.ALL,
							SeeAllPlaylistsFragment.this, getMaximumWidth(),
							mOffline, mAuxButtonType, mHasStatusOverlay);
					break;

				case 1:
					mListView = new PlaylistsGridAndListView(context, mData,
							mDataSource, MusicObject.DataType.TOP,
							SeeAllPlaylistsFragment.this, getMaximumWidth(),
							mOffline, mAuxButtonType, mHasStatusOverlay);
					break;

				case 2:
					mListView = new PlaylistsGridAndListView(context, mData,
							mDataSource, MusicObject.DataType.NEW,
							SeeAllPlaylistsFragment.this, getMaximumWidth(),
							mOffline, mAuxButtonType, mHasStatusOverlay);
					break;
				}
				return mListView;
			}

			@Override
			public void OnTabDidChanged(Context context, int position) {
				// Only HOT changes mDataType, so other sources keep their current value and
				// getAnalyticsTag uses that value.
				if (mDataSource == MusicObject.DataSource.HOT) {
					switch (position) {
					case 0:
						mDataType = MusicObject.DataType.ALL;
						break;

					case 1:
						mDataType = MusicObject.DataType.TOP;
						break;

					case 2:
						mDataType = MusicObject.DataType.NEW;
						break;
					}
				}

				// This runs after mDataType is updated, so the logged screen name refers to the
				// newly selected tab.
				Analytics.getInstance().logScreenChanged(context,
						getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
			}
		};

	}

	@Override
	protected String getAnalyticsTag(final Analytics.Tag tagType) {
		String retVal = null;
		switch (tagType) {
		case SCREEN_NAME:
			if (mDataSource != null) {
				// For HOT, when no tab has been reported yet, mDataType defaults to ALL to match
				// tab 0, so the first screen name includes a type. This method writes that value
				// back into mDataType.
				if (mDataSource == MusicObject.DataSource.HOT && mDataType == null) {
					mDataType = MusicObject.DataType.ALL;
				}

				if (mDataType != null) {
					// The name is the camel-cased source, then "SeeAllPlaylists", then the
					// camel-cased type when one is set. A null source leaves retVal null, and so
					// does any tag type other than SCREEN_NAME.
					retVal = Formatter.toCamelCase(mDataSource.toString())
							+ "SeeAllPlaylists"
							+ Formatter.toCamelCase(mDataType.toString());
				} else {
					retVal = Formatter.toCamelCase(mDataSource.toString())
							+ "SeeAllPlaylists";
				}
			}
			break;
		}
		return retVal;
	}

	private final int[] getTabsForDataSource(final MusicObject.DataSource dataSource) {
		return (dataSource == MusicObject.DataSource.HOT) ? HOT_TABS : REGULAR_TABS;
	}

	/**
	 * The order here must match the switch cases in getNewViewHolder and OnTabDidChanged: 0 is
	 * all, 1 is top and 2 is new.
	 */
	private static final int[] HOT_TABS = new int[] { R.string.lbl_tab_all,
			R.string.lbl_tab_top, R.string.lbl_tab_new };

	private static final int[] REGULAR_TABS = new int[] { R.string.lbl_tab_all };

	@Override
	public void onClick(Playlist data) {
		mDelegate.onClick(mDataSource, data, mOffline);
	}

	@Override
	public boolean onAuxButtonClicked(Playlist data,
			AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
		boolean retval = false;
		switch (auxButtonType) {
		case MORE_OPTIONS:
			// The second argument is always null here. FOLLOW calls the toggle, and any other
			// button type returns false.
			retval = mDelegate.onShowMoreOptions(data, null);
			break;

		case FOLLOW:
			retval = mDelegate.onToggleFollowState(data);
			break;
		}
		return retval;
	}

}
