/*
 * Shows a tabbed screen of tracks for one data source, optionally limited to a parent music object
 * passed in the arguments. The HOT source gets three tabs (all, top, new), each built as its own
 * SeeAllTracksFragmentView with the matching data type. Any other source gets one tab, and its tab
 * indicator is hidden. Changing tab under HOT rewrites the shared mDataType. That value then feeds
 * the analytics screen name and the play request sent when a track is tapped. Aux-button taps go
 * to mDelegate, either to show more options or to toggle follow state.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllTracksFragment extends AbstractListAndGridTabFragment<Track> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> {

    /**
     * Tab labels for the HOT source. Their order must match the index switches in getNewViewHolder
     * and OnTabDidChanged: 0 is ALL, 1 is TOP, 2 is NEW.
     */
    private static final int[] HOT_TABS = { R.string.lbl_tab_all, R.string.lbl_tab_top, R.string.lbl_tab_new };
    /**
     * Single "all" tab used for every source other than HOT.
     */
    private static final int[] DEFAULT_TABS = { R.string.lbl_tab_all };

    /**
     * Stores the source under "data_source" by its enum name and sets no parent object.
     */
    public static final SeeAllTracksFragment newInstance(MusicObject.DataSource dataSource) {
        return (SeeAllTracksFragment)new SeeAllTracksFragment().addArgument("data_source", dataSource.name());
    }

    /**
     * Also stores the parent under "data" so the loaded tracks are scoped to it. Each addArgument
     * result is cast back to this class so the calls can be chained.
     */
    public static final SeeAllTracksFragment newInstance(MusicObject.DataSource dataSource, MusicObject parent) {
        return (SeeAllTracksFragment)((SeeAllTracksFragment)new SeeAllTracksFragment().addArgument("data_source", dataSource.name())).addArgument("data", parent);
    }

    public SeeAllTracksFragment() {
        super(false, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);
    }

    @Override
    public String getPageTitle(Resources resources) {
        return resources.getString(R.string.lbl_tab_tracks);
    }

    @Override
    public String getPageSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected TabsBasedFragment.TabHostEntryFactory<Track> getNewTabHostEntryFactory() {
        return new TabsBasedFragment.TabHostEntryFactory<Track>() {
            @Override
            public boolean isTabIndicatorVisible() {
                // With DEFAULT_TABS the length is 1, so non-HOT sources hide the indicator.
                return getTabsForDataSource(mDataSource).length > 1;
            }

            @Override
            public int getNumberOfTags() {
                return getTabsForDataSource(mDataSource).length;
            }

            @Override
            public String getName(Context context, int index) {
                // The index must be below the tab count for the current source, otherwise the
                // array lookup throws.
                return context.getString(getTabsForDataSource(mDataSource)[index]);
            }

            @Override
            public AbstractGridAndListView<Track> getNewViewHolder(Context context, int index) {
                AbstractGridAndListView<Track> view = null;
                // The tab index picks the data type for the new view. A non-HOT source only asks
                // for index 0 and so gets ALL. Any index outside 0..2 returns null.
                switch(index) {
                    case 0:
                        view = new SeeAllTracksFragmentView(context, mData, mDataSource, MusicObject.DataType.ALL, SeeAllTracksFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                        break;
                    case 1:
                        view = new SeeAllTracksFragmentView(context, mData, mDataSource, MusicObject.DataType.TOP, SeeAllTracksFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                        break;
                    case 2:
                        view = new SeeAllTracksFragmentView(context, mData, mDataSource, MusicObject.DataType.NEW, SeeAllTracksFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                        break;
                }
                return view;
            }

            @Override
            public void OnTabDidChanged(Context context, int index) {
                // Only HOT maps tabs to data types. For other sources mDataType keeps whatever
                // value it already had.
                if (mDataSource == MusicObject.DataSource.HOT) {
                    switch(index) {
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

                // Log the new screen tag.
                Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag type) {
        // Builds the screen name from the camel-cased source, "SeeAllTracks" and, when known, the
        // camel-cased data type. Example: HOT with no tab change yet sets mDataType to ALL, so the
        // result is the HOT part, then "SeeAllTracks", then the ALL part. Returns null for other
        // tag types or when no source is set.
        String value = null;
        switch (type) {
            case SCREEN_NAME:
                if (mDataSource != null) {
                    MusicObject.DataSource dataSource = mDataSource;
                    // This side effect makes the first HOT tab report ALL before OnTabDidChanged
                    // has ever run. The same value is later used by onClick.
                    if (dataSource == MusicObject.DataSource.HOT && mDataType == null) {
                        mDataType = MusicObject.DataType.ALL;
                    }
                    MusicObject.DataType dataType = mDataType;
                    value = (dataType != null) ? (
                            Formatter.toCamelCase(dataSource.toString()) + "SeeAllTracks" + Formatter.toCamelCase(dataType.toString())
                        ) : (
                            Formatter.toCamelCase(dataSource.toString()) + "SeeAllTracks"
                        );
                }
                break;
            default: break;
        }
        return value;
    }

    private final int[] getTabsForDataSource(MusicObject.DataSource dataSource) {
        return (dataSource == MusicObject.DataSource.HOT) ? HOT_TABS : DEFAULT_TABS;
    }

    @Override
    public void onClick(Track item) {
        // Plays the tapped track within the current parent, source and data type. For HOT that is
        // the type of the last selected tab.
        MusicService.play(mData, mDataSource, mDataType, null, item);
    }

    @Override
    public boolean onAuxButtonClicked(Track item, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
        // SHARE and unknown types return false, so the caller sees the click as not handled.
        boolean handled = false;
        switch (auxButtonType) {
            case MORE_OPTIONS:
                handled = mDelegate.onShowMoreOptions(mData, item);
                break;
            case FOLLOW:
                handled = mDelegate.onToggleFollowState(item);
                break;
            case SHARE:
            default:
                break;
        }
        return handled;
    }
}
