/*
 * Shows genres as a two-tab grid: tab 0 lists all genres with data type ALL, and tab 1 lists
 * followed genres with data type FOLLOWING. The tab factory writes the shared mDataType both when
 * a tab's grid is built and when the tab changes. getAnalyticsTag builds the screen name from that
 * value, so the logged name follows the last tab touched. The menu gains two options, placed
 * before any inherited ones, and each switches to one tab. Cell taps and auxiliary-button presses
 * go to mDelegate together with the fragment's data source and offline flag.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.genres.GenresFragmentGrid;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

/**
 * A fragment component that displays a grid of genres organized in two categories:
 * <ul>
 * <li>All: Shows all genres</li>
 * <li>Followed: Shows all genres followed by the current user</li>
 * </ul>
 */
public class GenresFragment extends AbstractListAndGridTabFragment<Genre>
        implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Genre> {

    //
    // Members
    //
    private static final int TABS[] = {R.string.lbl_tab_all, R.string.lbl_tab_preferred};

    /***********************************************************************************************
     * Static constructors
     **********************************************************************************************/

    public static final GenresFragment newInstance() {

        return new GenresFragment();
    }

    /***********************************************************************************************
     * Constructors
     **********************************************************************************************/

    public GenresFragment() {

        // FOLLOW is the auxiliary button type handed to the base class, and onAuxButtonClicked
        // answers it by toggling the genre's follow state.
        super(false, AbstractGridAndListViewAdapter.EAuxButtonType.FOLLOW, false);
    }

    /***********************************************************************************************
     * MusicFragment implementation
     **********************************************************************************************/

    @Override
    public String getPageTitle(Resources res) {

        return res.getString(R.string.lbl_drawer_item_genres);
    }

    @Override
    public String getPageSubtitle(Resources res) {

        final int currentTab = this.getCurrentTab();

        // The range check turns -1, or any index at or past TABS.length, into a null subtitle
        // instead of an array index error. With tab 1 current, the subtitle is the preferred-tab
        // label.
        return currentTab > -1 && currentTab < GenresFragment.TABS.length ? res.getString(GenresFragment.TABS[currentTab]) : null;
    }

    /***********************************************************************************************
     * AbstractListAndGridTabFragment implementation
     **********************************************************************************************/

    @Override
    protected TabsBasedFragment.TabHostEntryFactory<Genre> getNewTabHostEntryFactory() {

        return new TabsBasedFragment.TabHostEntryFactory<Genre>() {

            @Override
            public boolean isTabIndicatorVisible() {
                return false;
            }

            @Override
            public int getNumberOfTags() {

                // The tab count comes from TABS, so the two labels, the two cases in
                // getNewViewHolder and the two in OnTabDidChanged must stay in step.
                return GenresFragment.TABS.length;
            }

            @Override
            public String getName(Context context, int idx) {

                return context.getResources().getString(GenresFragment.TABS[idx]);
            }

            @Override
            public AbstractGridAndListView<Genre> getNewViewHolder(Context context, int idx) {

                switch (idx) {
                    case 0:
                        // Building a grid also sets mDataType, so each grid is created with its
                        // own tab's type. If tab 1 is built after tab 0, mDataType stays FOLLOWING
                        // until a tab change resets it.
                        GenresFragment.this.mDataType = MusicObject.DataType.ALL;
                        return new GenresFragmentGrid(context, GenresFragment.this.mData, GenresFragment.this.mDataSource, GenresFragment.this.mDataType,
                                GenresFragment.class.getSimpleName(), GenresFragment.this, GenresFragment.this.getMaximumWidth(),
                                GenresFragment.this.mOffline, GenresFragment.this.mAuxButtonType,
                                GenresFragment.this.mHasStatusOverlay);

                    case 1:
                        GenresFragment.this.mDataType = MusicObject.DataType.FOLLOWING;

                        // Both grids share mData and mDataSource, and they differ only in the data
                        // type they receive.
                        return new GenresFragmentGrid(context, GenresFragment.this.mData, GenresFragment.this.mDataSource, GenresFragment.this.mDataType,
                                GenresFragment.class.getSimpleName(), GenresFragment.this, GenresFragment.this.getMaximumWidth(),
                                GenresFragment.this.mOffline, GenresFragment.this.mAuxButtonType,
                                GenresFragment.this.mHasStatusOverlay);
                    default:
                        break;
                }

                // Indexes other than 0 and 1 get no grid.
                return null;
            }

            @Override
            public void OnTabDidChanged(Context context, int tabNumber) {

                // mDataType is reset to the selected tab's type before logging, so the screen name
                // logged below is built from that tab's type. For any other index, the previous
                // value is kept.
                switch (tabNumber) {
                    case 0:
                        GenresFragment.this.mDataType = MusicObject.DataType.ALL;

                        break;
                    case 1:
                        GenresFragment.this.mDataType = MusicObject.DataType.FOLLOWING;
                        break;

                    default:
                        break;
                }

                Analytics.getInstance().logScreenChanged(context,
                        GenresFragment.this.getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {

        // Inherited options may be null, which counts as zero, and they are placed after the two
        // new entries. With three inherited options the result holds five entries: see-all at 0,
        // see-preferred at 1, and the inherited ones at 2 to 4 in their original order.
        final MusicFragment.FragmentMenuOption[] opts = super.getRequiredMenuOptions();
        final int optsLength = opts != null ? opts.length : 0;
        final MusicFragment.FragmentMenuOption[] newOpts = new MusicFragment.FragmentMenuOption[optsLength + 2];

        // Each added option is always loadable, enabled and visible, and returns 0 both from
        // selection and from getDrawerMenuEntryId. Its only effect is switching the tab.
        newOpts[0] = new MusicFragment.FragmentMenuOption(R.id.menu_item_see_all, new MusicFragment.FragmentMenuOption.Delegate() {

            @Override
            public boolean onWillOptionLoad(int id) {
                return true;
            }

            @Override
            public int onOptionSelected() {


                GenresFragment.this.setCurrentTab(0);
                return 0;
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

        newOpts[1] = new MusicFragment.FragmentMenuOption(R.id.menu_item_see_preferred, new MusicFragment.FragmentMenuOption.Delegate() {
            @Override
            public boolean onWillOptionLoad(int id) {
                return true;
            }

            @Override
            public int onOptionSelected() {

                // This option selects the followed-genres tab, index 1 in TABS.
                GenresFragment.this.setCurrentTab(1);

                return 0;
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

        // The copy runs only when inherited options exist, so a null opts is never indexed.
        if (optsLength > 0) {
            for (int i = 0; i < opts.length; i++) {
                newOpts[i + 2] = opts[i];
            }
        }

        return newOpts;
    }

    /***********************************************************************************************
     * Abstract methods
     **********************************************************************************************/

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        switch (tag) {
            case SCREEN_NAME:
                // The name uses whatever mDataType holds at call time, normally the value last
                // written by the tab factory. toString is called on it, so it must already be set.
                return "Genres" + Formatter.toCamelCase(this.mDataType.toString());

            default:
                break;
        }

        return null;
    }

    /***********************************************************************************************
     * OnCellItemClickListener implementation
     **********************************************************************************************/

    @Override
    public void onClick(Genre item) {

        // The tapped genre is sent on with the fragment's current data source and offline flag.
        this.mDelegate.onClick(this.mDataSource, item, this.mOffline);
    }

    @Override
    public boolean onAuxButtonClicked(Genre item, AbstractGridAndListViewAdapter.EAuxButtonType auxType) {
        // MORE_OPTIONS passes the genre with a null second argument, FOLLOW toggles its follow
        // state, and any other type is ignored and reported as unhandled with false.
        boolean result = false;

        switch (auxType) {
            case MORE_OPTIONS:
                result = this.mDelegate.onShowMoreOptions(item, null);
                break;
            case FOLLOW:
                result = this.mDelegate.onToggleFollowState(item);
                break;
            default:
                break;
        }

        return result;
    }
}
