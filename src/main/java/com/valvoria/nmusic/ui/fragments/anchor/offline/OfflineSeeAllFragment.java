/*
 * Base fragment for the offline "see all" screens: a single-tab list/grid fragment whose only tab
 * holds a grid-and-list view built by the subclass. The constructor takes offline mode and the aux
 * button type from OfflineController at creation. The tab factory creates the view and stores it
 * in mGridAndListView, which getInputFilter reads. When the fragment is not offline, it offers an
 * edit menu option that opens the offline edition fragment.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;

import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

public abstract class OfflineSeeAllFragment<D extends MusicObject> extends AbstractListAndGridTabFragment<D> {
    /**
     * Set only when the tab factory builds its view, and null before that.
     */
    protected AbstractGridAndListView<D> mGridAndListView = null;

    public OfflineSeeAllFragment() {
        // When offline, cells get no aux button; otherwise they get MORE_OPTIONS.
        super(OfflineController.isOffline(), OfflineController.isOffline() ? AbstractGridAndListViewAdapter.EAuxButtonType.NONE
                : AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getPageSubtitle(Resources resources) {
        return null;
    }

    protected abstract AbstractGridAndListView<D> getNewGridAndListView(Context context);

    @Override
    protected TabsBasedFragment.TabHostEntryFactory<D> getNewTabHostEntryFactory() {
        return new TabsBasedFragment.TabHostEntryFactory<D>() {
            // A single tab with no name and no visible indicator, so the fragment shows as one
            // page.
            @Override
            public boolean isTabIndicatorVisible() {
                return false;
            }

            @Override
            public int getNumberOfTags() {
                return 1;
            }

            @Override
            public String getName(Context context, int position) {
                return null;
            }

            @Override
            public AbstractGridAndListView<D> getNewViewHolder(Context context, int position) {
                // Each call replaces the stored view, so mGridAndListView refers to the most
                // recently built one.
                mGridAndListView = getNewGridAndListView(context);
                return mGridAndListView;
            }

            @Override
            public void OnTabDidChanged(Context context, int position) {
                // The screen name comes from the subclass's getAnalyticsTag.
                Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        // In offline mode no menu options are offered at all.
        if(mOffline) {
            return null;
        }

        MusicFragment.FragmentMenuOption normalModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit, new MusicFragment.FragmentMenuOption.Delegate() {
            @Override
            public boolean onWillOptionLoad(int menuOptionId) {
                return true;
            }

            @Override
            public int onOptionSelected() {
                ((MainActivity)getActivity()).getAppFragmentsManager().addOfflineEditionFragment();
                return R.id.menu_item_edit_selected;
            }

            @Override
            public int getDrawerMenuEntryId() {
                return 0;
            }

            @Override
            public boolean isEnabled(int id) {
                return true;
            }
        }) {
            @Override
            public boolean isVisible() {
                return true;
            }
        };

        return new MusicFragment.FragmentMenuOption[] { normalModeMenuOption };
    }

    public final String getInputFilter() {
        // Returns an empty string before the tab's view has been created.
        return (mGridAndListView != null) ? mGridAndListView.getInputFilter() : "";
    }
}
