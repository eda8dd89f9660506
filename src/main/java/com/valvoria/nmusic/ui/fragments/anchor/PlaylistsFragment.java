/*
 * Lists the user's online playlists in a grid/list view and switches it between a normal mode and
 * an edit mode. getRequiredMenuOptions returns two action-bar options: the edit item is visible
 * outside edit mode and turns it on, and the selected-edit item is visible inside edit mode and
 * turns it off. Each switch notifies the fragment delegate and the edition-aware delegate (this
 * fragment), then logs a screen change whose analytics name depends on the mode. The view from
 * getNewGridAndListView is kept in a field and used for the edit option's enabled state and for
 * removals. Checked playlists are deleted one at a time through MusicService.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.anchor.favourites.FavouritesInnerFragment;
import com.valvoria.nmusic.ui.fragments.anchor.user.playlists.online.OnlineUserPlaylistsGridAndListView;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

/**
 * Fragment responsible for listing and performing actions over user defined playlists.
 *
 *
 * @see OnlineUserPlaylistsGridAndListView
 * @see FavouritesInnerFragment
 */
public class PlaylistsFragment extends FavouritesInnerFragment<Playlist>
        implements OnlineUserPlaylistsGridAndListView.EditionAwareDelegate,
        AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> {

    /**
     * Assigned when getNewGridAndListView runs and null before then, so onNotifyItemRemoved checks
     * it before use.
     */
    private UserDataGridAndListView<Playlist> mGridAndListView = null;

    public PlaylistsFragment() {
        super(R.id.menu_item_favourite_playlists, R.string.lbl_tab_playlists, false,
                AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);

        // The fragment is its own edition-aware delegate. That field is set before the
        // setEditModeEnabled call that receives it, and the fragment starts in normal mode.
        mEditionAwareDelegate = this;
        this.setEditModeEnabled(mEditionAwareDelegate, false, false);
    }

    /* *********************************************************************************************
     *
     * Implementation of the template methods of the super classes
     *
     * *******************************************************************************************/

    @Override
    public String getPageTitle(Resources resources) {
        return resources.getString(R.string.lbl_drawer_item_playlists);
    }

    @Override
    public UserDataGridAndListView<Playlist> getNewGridAndListView(Context context, int aInitialNumberOfColumns) {
        // The new view is stored and returned in one expression. This fragment is passed both as
        // the cell-click listener and as the edition delegate, along with the offline flag.
        return mGridAndListView = new OnlineUserPlaylistsGridAndListView(context, this, getMaximumWidth(), mOffline, this);
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {

        final MusicFragment.FragmentMenuOption normalModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit, new MusicFragment.FragmentMenuOption.Delegate() {


            @Override
            public boolean onWillOptionLoad(int aOptionId) {
                return true;
            }

            @Override
            public int onOptionSelected() {

                // 0 stays the result if the option fires while already in edit mode. Otherwise
                // edit mode becomes true, both delegates get true, and menu_item_edit_selected is
                // returned.
                int resourceIdToUse = 0;

                if (!isEditModeEnabled()) {

                    // The guard makes !isEditModeEnabled() true here, so this call always turns
                    // edit mode on.
                    setEditModeEnabled(PlaylistsFragment.this, !isEditModeEnabled(), false);

                    mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
                    mEditionAwareDelegate.onEditModeStateChanged(isEditModeEnabled());

                    // The analytics name is read after the toggle, so "PlaylistsEdition" is
                    // logged. The view is checked first because getView() is null when no view
                    // exists.
                    if (getView() != null && getView().getContext() != null)
                        Analytics.getInstance().logScreenChanged(getView().getContext(), getAnalyticsTag(Analytics.Tag.SCREEN_NAME));

                    resourceIdToUse = R.id.menu_item_edit_selected;
                }

                return resourceIdToUse;
            }

            @Override
        	public boolean isEnabled(int aOptionId)
            {
            	// Editing is possible only with at least one playlist in the active adapter: a
            	// count of 0 disables the item and 2 enables it.
            	return mGridAndListView.getActiveAdapter().getCount() > 0;
            }

            @Override
			public int getDrawerMenuEntryId() {
				return 0;
			}

        }) {

            @Override
            public boolean isVisible() {
                // The two options use opposite visibility tests on the same flag, so exactly one
                // of them shows at a time.
                return !isEditModeEnabled();
            }
        };

        final MusicFragment.FragmentMenuOption editModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit_selected, new MusicFragment.FragmentMenuOption.Delegate() {

            @Override
            public boolean onWillOptionLoad(int aOptionId) {
                return true;
            }

            @Override
            public int onOptionSelected() {

                int resourceIdToUse = 0;

                if (isEditModeEnabled()) {

                    // Inside the guard edit mode is true, so this always turns it off. "Playlists"
                    // is logged, and the normal edit id is returned to restore that item.
                    setEditModeEnabled(PlaylistsFragment.this, !isEditModeEnabled(), false);

                    mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
                    mEditionAwareDelegate.onEditModeStateChanged(isEditModeEnabled());

                    Analytics.getInstance().logScreenChanged(getView().getContext(), getAnalyticsTag(Analytics.Tag.SCREEN_NAME));

                    resourceIdToUse = R.id.menu_item_edit;
                }

                return resourceIdToUse;
            }

            @Override
        	public boolean isEnabled(int aOptionId)
            {
            	return true;
            }

			@Override
			public int getDrawerMenuEntryId() {
				return 0;
			}
        }) {

            @Override
            public boolean isVisible() {
                return isEditModeEnabled();
            }
        };

        // The normal-mode option comes first and the edit-mode option second.
        final MusicFragment.FragmentMenuOption[] myOptions = {normalModeMenuOption, editModeMenuOption};
        return myOptions;
    }

    @Override
    public void onStarted(final Bundle bundle) {

        // The delegate learns the current mode before the base class handles the start.
        mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
        super.onStarted(bundle);
    }

    @Override
    public void onStopped(Bundle aBundle)
    {
    	// On stop, and again on destroy, the delegate is told edit mode is off, but the fragment's
    	// own flag is left unchanged.
    	mDelegate.onEditModeEnabledStateChanged(false);
    	super.onStopped(aBundle);
    }

    @Override
    public void onDestroy()
    {
        mDelegate.onEditModeEnabledStateChanged(false);
    	super.onDestroy();
    }

    /* *********************************************************************************************
     *
     * Implementations of Analytics
     * 
     * *******************************************************************************************/
     @Override
     protected String getAnalyticsTag(Analytics.Tag aTag) {
     	String tag = null;
     	switch(aTag)
     	{
     		case SCREEN_NAME:
     			// The same screen reports a different analytics name in each mode.
     			tag = isEditModeEnabled() ? "PlaylistsEdition" : "Playlists";break;
			default:
				break;
     	}
     	
     	return tag;
     }

    @Override
    protected void onNotifyItemRemoved(MusicObject.MusicObjectType aMusicObjectType, long id) {

        // Only playlist removals concern this view, and they are skipped until the view exists.
        if (mGridAndListView != null && aMusicObjectType == MusicObject.MusicObjectType.PLAYLIST)
            mGridAndListView.onRemoveItemById(id);
    }


    @Override
    protected UserDataGridAndListView<Playlist> getGridAndListView() {
        return mGridAndListView;
    }

    @Override
    public ArrayList<Playlist> onDeleteItems(ArrayList<Playlist> items) {
        // Returns null without deleting anything. Likewise onMoveItem below returns false without
        // moving.
        return null;
    }

    @Override
    public boolean onMoveItem(Playlist sourceObject, int fromIndex, int destinationIndex, AbstractGridAndListViewAdapter<Playlist> fromArray) {
        return false;
    }

    @Override
    public void onEditModeStateChanged(boolean isEditModeEnabled) {
    }

    @Override
    public void onItemSelectionChanged(MusicObject musicObject, boolean isChecked) {
    }

    @Override
    public ArrayList<Playlist> onDeleteCheckedItems(ArrayList<Playlist> checkedArray) {
        // Each playlist whose delete succeeds moves from checkedArray to the returned list. The
        // index advances only on failure, because remove shifts later items down. Example: [A,B,C]
        // with B failing leaves checkedArray as [B] and returns [A,C].
        ArrayList<Playlist> tempArray = new ArrayList<Playlist>();

        // Deleted playlists are moved out of checkedArray; the ones that failed stay in it
        int i = 0;
        while (i < checkedArray.size()) {

            Playlist playlist = checkedArray.get(i);

            if (MusicService.deleteUserPlaylist(playlist)) {

                checkedArray.remove(i);
                tempArray.add(playlist);
            } else {
                i++;
            }
        }


        return tempArray;
    }

    @Override
    public void setEditButtonState(boolean isEnabled) {

        if(getActivity() != null) {

            MainActivity activity = ((MainActivity) getActivity());
            if (activity != null && activity.getActionBarWidget() != null) {
                // Enables or disables the menu_item_edit action-bar item, and does nothing while
                // the fragment is detached.
                activity.getActionBarWidget().setItemEnabled(R.id.menu_item_edit, isEnabled);
            }
        }

    }

    @Override
    public void onClick(final Playlist data) {

        // The click is forwarded with the fragment's data source and offline flag.
        mDelegate.onClick(mDataSource, data, mOffline);
    }

    @Override
    public boolean onAuxButtonClicked(final Playlist data, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {

        boolean result = false;

        // Only MORE_OPTIONS is handled, so any other aux button returns false.
        switch(auxButtonType) {

            case MORE_OPTIONS:
               result =  mDelegate.onShowMoreOptions(data, null);
                break;
        }

        return result;
    }
}
