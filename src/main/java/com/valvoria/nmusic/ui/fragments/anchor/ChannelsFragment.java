/*
 * Channels screen with two tabs, all channels and preferred ones, each drawn as a
 * ChannelsFragmentGrid. Switching tabs, by tab change or by the two menu options, sets mDataType.
 * That value decides which data type the next grid is built with and which screen name is sent to
 * analytics. Cell taps and the follow and more-options buttons are passed on to mDelegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.channels.ChannelsFragmentGrid;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

public class ChannelsFragment extends AbstractListAndGridTabFragment<Channel> implements AbstractGridAndListViewAdapter.OnCellItemClickListener<Channel> {

    // Tabs
    private static final int[] TABS = new int[] { R.string.lbl_tab_all, R.string.lbl_tab_preferred };

    // ========================================================================
    // ChannelsFragment
    // ========================================================================
    public static final ChannelsFragment newInstance() {
        return new ChannelsFragment();
    }

    public ChannelsFragment() {
        // Sets FOLLOW as the cell aux button type, which onAuxButtonClicked routes to a follow
        // toggle.
        super(false, AbstractGridAndListViewAdapter.EAuxButtonType.FOLLOW, false);
    }

    // ========================================================================
    // MusicFragment
    // ========================================================================
    @Override
    public String getPageTitle(final Resources resources) {
        return resources.getString(R.string.lbl_drawer_item_channels);
    }

    @Override
    public String getPageSubtitle(final Resources resources) {
        final int index = getCurrentTab();
        // Any index outside the tab array, such as -1, gives no subtitle.
        return index > -1 && index < TABS.length ? resources.getString(TABS[index]) : null;
    }
    
    @Override
    protected TabsBasedFragment.TabHostEntryFactory<Channel> getNewTabHostEntryFactory() {
        return new TabsBasedFragment.TabHostEntryFactory<Channel>() {

            @Override
            public boolean isTabIndicatorVisible() {
                // The tab indicator is hidden; the two menu options below also switch tabs through
                // setCurrentTab.
                return false;
            }

            @Override
            public int getNumberOfTags() {
                return TABS.length;
            }

            @Override
            public String getName(final Context context, final int index) {
                return context.getResources().getString(TABS[index]);
            }
            
            @Override
            public AbstractGridAndListView<Channel> getNewViewHolder(final Context context, final int index) {

                // mDataType is set before the grid is built, so each grid gets its own tab's data
                // type. Both tabs use the same grid class and differ only in that value. Any other
                // index returns null.
                switch (index) {
                    case 0: {
                        mDataType = MusicObject.DataType.ALL;
                        return new ChannelsFragmentGrid(context, mData, mDataSource, mDataType, ChannelsFragment.class.getSimpleName(), ChannelsFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                    }
                    case 1: {
                        mDataType = MusicObject.DataType.FOLLOWING;
                        return new ChannelsFragmentGrid(context, mData, mDataSource, mDataType, ChannelsFragment.class.getSimpleName(), ChannelsFragment.this, getMaximumWidth(), mOffline, mAuxButtonType, mHasStatusOverlay);
                    }
                }

                return null;
            }

            @Override
            public void OnTabDidChanged(final Context context, final int index) {
                // mDataType must be updated before logging, because getAnalyticsTag builds the
                // screen name from it.
                switch (index) {
                    case 0:
                        mDataType = MusicObject.DataType.ALL;
                        break;
                    case 1:
                        mDataType = MusicObject.DataType.FOLLOWING;
                        break;
                }

                // Log analytic event
                Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {

        // Get parent method option
        final MusicFragment.FragmentMenuOption[] superOptions = super.getRequiredMenuOptions();
        // The result holds the two tab options at 0 and 1, then the parent options from index 2.
        // For example, three parent options give an array of 5 with them at 2 to 4, and a null
        // parent result gives an array of 2.
        int offset = 0;
        if (superOptions != null) {
            offset = superOptions.length;
        }

        // This fragment requires: all,preferred tabs options and the parent options
        final MusicFragment.FragmentMenuOption[] myOptions = new MusicFragment.FragmentMenuOption[offset + 2];
        
        // Now add active fragment options
        myOptions[0] = new MusicFragment.FragmentMenuOption(R.id.menu_item_see_all, new MusicFragment.FragmentMenuOption.Delegate() {

            @Override
            public boolean onWillOptionLoad(final int itemId) {
                return true;
            }

            @Override
            public int onOptionSelected() {
                // Switches to tab 0; the preferred option does the same for tab 1.
                setCurrentTab(0);
                return 0;
            }

            @Override
            public int getDrawerMenuEntryId() {
                return 0;
            }

            @Override
            public boolean isEnabled(final int itemId) {
                return true;
            }
        }) {
            @Override
            public boolean isVisible() {
                return true;     // Always visible
            }
        };
        myOptions[1] = new MusicFragment.FragmentMenuOption(R.id.menu_item_see_preferred, new MusicFragment.FragmentMenuOption.Delegate() {

            @Override
            public boolean onWillOptionLoad(final int itemId) {
                return true;
            }

            @Override
            public int onOptionSelected() {
                setCurrentTab(1);
                return 0;
            }

            @Override
            public int getDrawerMenuEntryId() {
                return 0;
            }

            @Override
            public boolean isEnabled(final int itemId) {
                return true;
            }
        }) {
            @Override
            public boolean isVisible() {
                return true;     // Always visible
            }
        };
        
        // Copy all parent options
        if (offset > 0) {
            for (int i = 0; i < superOptions.length; i++) {
                myOptions[i + 2] = superOptions[i];
            }
        }

        return myOptions;
    }
    
    // ========================================================================
    // Analytics
    // ========================================================================
    @Override
    protected String getAnalyticsTag(final Analytics.Tag tag) {

        String tagValue = null;
        
        switch (tag) {
            case SCREEN_NAME:
                // The screen name is "Channels" followed by Formatter.toCamelCase of mDataType's
                // string form, so it follows whichever tab last set mDataType.
                tagValue = new String("Channels" + Formatter.toCamelCase(mDataType.toString()));
                break;
            default:
                break;
        }
        
        return tagValue;
    }

    // ========================================================================
    // OnCellItemClickListener<Channel>
    // ========================================================================
    @Override
    public void onClick(final Channel channel) {
        // Passes the fragment's data source and offline flag along with the channel.
        mDelegate.onClick(mDataSource, channel, mOffline);
    }

    @Override
    public boolean onAuxButtonClicked(final Channel channel, final AbstractGridAndListViewAdapter.EAuxButtonType type) {
        boolean consumed = false;
        // Returns true only when the delegate reports the click as handled. MORE_OPTIONS passes
        // null as the second argument, and any other type returns false.
        switch (type) {
            case MORE_OPTIONS:
                consumed = mDelegate.onShowMoreOptions(channel, null);
                break;
            case FOLLOW:
                consumed = mDelegate.onToggleFollowState(channel);
                break;
            default:
                break;
        }
        return consumed;
    }
}
