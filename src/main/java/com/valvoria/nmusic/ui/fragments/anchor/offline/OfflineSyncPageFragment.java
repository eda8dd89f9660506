/*
 * Hosts the offline sync page as a tab fragment with exactly one tab and no visible tab strip. Its
 * tab factory builds a single OfflineSyncPageListView over all offline data and logs a screen
 * change each time the tab changes. Title and subtitle are null, and "OfflineSync" is the only
 * analytics tag it defines.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;

public class OfflineSyncPageFragment extends AbstractListAndGridTabFragment<MusicObject> {

    /**
     * Static creation for the page
     *
     * @return the new fragment
     */
    public static final OfflineSyncPageFragment newInstance() {
        return new OfflineSyncPageFragment();
    }

    /**
     * Instantiates a new sync page fragment
     */
    public OfflineSyncPageFragment() {
        // The offline flag is read once when the fragment is built. The page uses no auxiliary
        // buttons and no status overlay.
        super(OfflineController.isOffline(), AbstractGridAndListViewAdapter.EAuxButtonType.NONE, false);
    }

    @Override
    protected TabsBasedFragment.TabHostEntryFactory<MusicObject> getNewTabHostEntryFactory() {
        return new TabsBasedFragment.TabHostEntryFactory<MusicObject>() {

            @Override
            public boolean isTabIndicatorVisible() {
                // With only one tab, the indicator is hidden.
                return false;
            }

            @Override
            public int getNumberOfTags() {
                return 1;
            }

            @Override
            public String getName(Context ctx, int index) {
                // The single tab has no name.
                return null;
            }

            @Override
            public AbstractGridAndListView<MusicObject> getNewViewHolder(final Context context, final int index) {

                // The view starts with no data and no click listener, uses this class's simple
                // name as its instance name, and reads the offline flag again at creation time.
                return new OfflineSyncPageListView(context, null, MusicObject.DataSource.OFFLINE, MusicObject.DataType.ALL, OfflineSyncPageFragment.class.getSimpleName(), null, getMaximumWidth(), OfflineController.isOffline(), AbstractGridAndListViewAdapter.EAuxButtonType.NONE, false);
            }

            @Override
            public void OnTabDidChanged(Context context, int newIndex) {
                // The screen name comes from getAnalyticsTag, so each tab change is logged as
                // "OfflineSync".
                Analytics.getInstance().logScreenChanged(context, OfflineSyncPageFragment.this.getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    public String getPageTitle(Resources r) {
        return null;
    }

    @Override
    public String getPageSubtitle(Resources r) {
        return null;
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        // Only SCREEN_NAME has a value; any other tag falls through to null.
        switch(tag) {
            case SCREEN_NAME:
                return "OfflineSync";
        }
        return null;
    }
}
