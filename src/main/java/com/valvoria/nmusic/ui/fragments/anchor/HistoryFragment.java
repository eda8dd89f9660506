/*
 * Shows the listening history as one untabbed list or grid, where a tap plays an entry, an aux
 * button opens more options, and two paired menu options switch edit mode on and off. The
 * edit-mode state is copied into MusicService on start, on stop and on every toggle. Deletion runs
 * in stages: onDeleteCheckedItems or onDeleteItems collect the chosen elements plus any section
 * they empty, deleteItemsTask sends them to MusicService.historyEdit behind a wait dialog, and
 * only on success does it prune the adapter and refresh the view. On start, a one-time notice
 * appears when the arguments say the screen was opened from offline mode.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.HistoryEntry;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.history.HistoryGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

public class HistoryFragment extends AbstractListAndGridTabFragment<HistoryEntry> implements AbstractGridAndListView.EditionAwareDelegate {

    /**
     * Set by the tab factory's getNewViewHolder and read by getInputFilter. It stays null until
     * the first view holder is built, and then it holds the same object as
     * mHistoryGridAndListView.
     */
    protected AbstractGridAndListView<HistoryEntry> mGridAndListView = null;
    /**
     * Set in getNewGridAndListView. The edit menu option reads it to check whether any items
     * exist, and the deletion task uses it to reach the adapter.
     */
    protected HistoryGridAndListView mHistoryGridAndListView = null;
    /**
     * Boolean argument key read in onStarted to decide whether to show the offline redirect
     * notice.
     */
    public static final String REDIRECTED_FROM_OFFLINE_KEY = "redirected_from_offline_key";
    /**
     * Taken from the arguments in onStarted and cleared again once the notice has been shown.
     */
    private boolean mRedirectedFromOffline = false;


    // Constructor
    public HistoryFragment() {

        // Pass flags to base implementation class
        super(
                /* Default offline mode to show */
                OfflineController.isOffline(),
                /* Aux Button type */
                OfflineController.isOffline() ? AbstractGridAndListViewAdapter.EAuxButtonType.NONE : AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS,
                /* Show Status Overlay */
                true
        );

        // Registers this fragment as the edition delegate. getRequiredMenuOptions returns null
        // when mEditionAwareDelegate is null, so without this line the edit menu options would not
        // exist.
        mEditionAwareDelegate = this;
    }

    public static final HistoryFragment newInstance() {

        return new HistoryFragment();
    }

    @Override
    public String getPageTitle(Resources resources) {

        return resources.getString(R.string.lbl_drawer_item_history);
    }

    @Override
    public String getPageSubtitle(Resources resources) {

        return null;
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        String analyticsTag = null;

        // Only SCREEN_NAME is mapped, so any other tag yields null.
        switch (tag) {
            case SCREEN_NAME:
                // The name follows edit mode, so each toggle logs a different screen,
                // "HistoryEdition" or "History".
                analyticsTag = isEditModeEnabled() ? "HistoryEdition" : "History";
                break;
        }

        return analyticsTag;
    }

    @Override
    protected TabsBasedFragment.TabHostEntryFactory<HistoryEntry> getNewTabHostEntryFactory() {

        // Declares a single tab with a hidden indicator and no name, which makes the tab host show
        // one plain list.
        return new TabsBasedFragment.TabHostEntryFactory<HistoryEntry>() {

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
            public AbstractGridAndListView<HistoryEntry> getNewViewHolder(Context context, int position) {

                // Store reference
                mGridAndListView = getNewGridAndListView(context);

                // Return view holder
                return mGridAndListView;
            }

            // Runs on tab change and logs the current screen name, which depends on edit mode.
            @Override
            public void OnTabDidChanged(Context context, int newPosition) {

                // Log screen
                Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        MusicFragment.FragmentMenuOption[] options = null;

        if (mEditionAwareDelegate != null) {
            // Entry option, shown only outside edit mode. Its enablement depends on the list
            // having at least one item.
            MusicFragment.FragmentMenuOption normalModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit, new MusicFragment.FragmentMenuOption.Delegate() {

                @Override
                public boolean onWillOptionLoad(int id) {
                    return true;
                }

                @Override
                public int onOptionSelected() {
                    int success = 0;

                    // Acts only when edit mode is off. The state is flipped first, so that
                    // mDelegate and the edition delegate both receive the new value. The return
                    // value is the id of the option that should take over, or 0 if nothing
                    // changed.
                    if (!isEditModeEnabled()) {
                        setEditModeEnabled(mEditionAwareDelegate, !isEditModeEnabled(), false);
                        mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
                        mEditionAwareDelegate.onEditModeStateChanged(isEditModeEnabled());

                        // Log screen
                        if (getView() != null && getView().getContext() != null) {
                            Analytics.getInstance().logScreenChanged(getView().getContext(), getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
                        }

                        success = R.id.menu_item_edit_selected;
                    }

                    return success;
                }

                @Override
                public int getDrawerMenuEntryId() {

                    return 0;
                }

                @Override
                public boolean isEnabled(int id) {

                    // Disabled while the view or its active adapter is missing, or when the
                    // adapter is empty, so edit mode cannot be entered on an empty history.
                    return mHistoryGridAndListView != null && mHistoryGridAndListView.getActiveAdapter() != null && mHistoryGridAndListView.getActiveAdapter().getCount() > 0;
                }
            }) {

                @Override
                public boolean isVisible() {

                    return !isEditModeEnabled();
                }
            };

            // Exit option, shown only in edit mode and always enabled. It mirrors the entry option
            // and returns menu_item_edit after switching edit mode off.
            MusicFragment.FragmentMenuOption editModeMenuOption = new MusicFragment.FragmentMenuOption(R.id.menu_item_edit_selected, new MusicFragment.FragmentMenuOption.Delegate() {

                @Override
                public boolean onWillOptionLoad(int id) {
                    return true;
                }

                @Override
                public int onOptionSelected() {
                    int success = 0;

                    if (isEditModeEnabled()) {
                        setEditModeEnabled(mEditionAwareDelegate, !isEditModeEnabled(), false);
                        mDelegate.onEditModeEnabledStateChanged(isEditModeEnabled());
                        mEditionAwareDelegate.onEditModeStateChanged(isEditModeEnabled());

                        // Log screen
                        if (getView() != null && getView().getContext() != null) {
                            Analytics.getInstance().logScreenChanged(getView().getContext(), getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
                        }

                        success = R.id.menu_item_edit;
                    }

                    return success;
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

                    return isEditModeEnabled();
                }
            };

            // Both options are always returned, and their isVisible overrides decide which one
            // appears for the current mode.
            options = new MusicFragment.FragmentMenuOption[] {
                    normalModeMenuOption,
                    editModeMenuOption,
            };
        }

        return options;
    }

    protected AbstractGridAndListView<HistoryEntry> getNewGridAndListView(Context context) {

        AbstractGridAndListViewAdapter.OnCellItemClickListener<HistoryEntry> onCellItemClickListener = new AbstractGridAndListViewAdapter.OnCellItemClickListener<HistoryEntry>() {

            @Override
            public void onClick(HistoryEntry item) {

                // If NOT in edit mode
                if (!isEditModeEnabled()) {

                    // Play History Track on background
                    MusicService.play(null, MusicObject.DataSource.HISTORY, MusicObject.DataType.ALL, getInputFilter(), item.getTrack());
                }
            }

            @Override
            public boolean onAuxButtonClicked(HistoryEntry item, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {

                // Only the MORE_OPTIONS button is handled, and it opens options for the entry's
                // track and album. For any other button type the method returns false.
                if (auxButtonType == AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS) {

                    // Show more options menu
                    return mDelegate.onShowMoreOptions(item.getTrack().getAlbum(), item.getTrack());

                } else {

                    return false;
                }
            }
        };

        // Instantiate an HistoryGridAndListView
        mHistoryGridAndListView = new HistoryGridAndListView(
                /* Context reference */
                context,
                /* OnCellItemClickListener delegate */
                onCellItemClickListener,
                /* Maximum Width for Cover Art */
                getMaximumWidth(),
                /* Aux Button Type */
                mAuxButtonType,
                /* Has Status Overlay */
                mHasStatusOverlay
        );

        return mHistoryGridAndListView;
    }

    public final String getInputFilter() {

        // Returns an empty string until the tab factory has built the view.
        return mGridAndListView != null ? mGridAndListView.getInputFilter() : "";
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        super.onStarted(savedInstanceState);

        // Update history edition state on shared structures
        MusicService.setHistoryEditionEnabled(isEditModeEnabled());

        // Check if we were redirected to the History fragment from Offline Mode
        mRedirectedFromOffline = getArguments() != null && getArguments().getBoolean(REDIRECTED_FROM_OFFLINE_KEY, false);

        // The notice shows only if the persisted flag says it has never been displayed and the
        // arguments say the screen was reached from offline mode.
        if ( ! Mib.settings.general.warnings.offline.getOfflineRedirectedToHistoryDisplayed() && mRedirectedFromOffline) {

            // Reset flag to its original value
            mRedirectedFromOffline = false;

            // Show "redirected from offline mode" info message dialog
            DialogsBuilder.getNewClickableAlertDialog(
                    /* Activity */
                    getActivity(),
                    /* Title */
                    getString(R.string.lbl_history_redirected_from_offline_notice_title),
                    /* Message */
                    getString(R.string.lbl_history_redirected_from_offline_notice_msg),
                    /* Close button */
                    new DialogsBuilder.Button(getString(R.string.lbl_btn_ok), null),
                    /* More info button */
                    null

            ).show();

            // Update flag state
            Mib.settings.general.warnings.offline.setOfflineRedirectedToHistoryDisplayed(true);
        }
    }

    @Override
    public void onStopped(Bundle savedInstanceState) {
        super.onStopped(savedInstanceState);

        // Update history edition state on shared structures
        MusicService.setHistoryEditionEnabled(isEditModeEnabled());
    }

    @Override
    public void setEditButtonState(boolean enabled) {
        // Casts the host to MainActivity. It does nothing while the fragment is detached or the
        // action bar widget is missing.
        if (getActivity() != null && ((MainActivity) getActivity()).getActionBarWidget() != null) {
            ((MainActivity) getActivity()).getActionBarWidget().
                    setItemEnabled(
                            R.id.menu_item_edit,
                            enabled
                    );
        }
    }

    /**
     * Selection changes need no handling here.
     */
    @Override
    public void onItemSelectionChanged(MusicObject musicObjectItem, boolean isItemSelected) {


    }

    /**
     * Takes a list that holds element entries and may also hold section entries.
     * MusicService.historyEdit runs in the background. The adapter is changed only when that call
     * reports success, so on failure the list is left as it was.
     */
    private void deleteItemsTask(final ArrayList items) {

        DialogsBuilder.startNewDialogTask(
                /* Activity */
                getActivity(),
                /* Dialog title */
                getString(R.string.lbl_history_clear_confirmation_title),
                /* Dialog description */
                getString(R.string.lbl_please_wait_msg),
                /* Task delegate */
                new DialogsBuilder.Task.Delegate() {

                    @Override
                    public boolean onExecutingOnBackground() {

                        // Execute operation
                        return MusicService.historyEdit(items);
                    }

                },
                /* Task Listener */
                new DialogsBuilder.Task.Listener() {

                    @Override
                    public void onExecutionCompleted(boolean wasOperationSuccessful) {

                        // Update UI if operation was successful
                        if (wasOperationSuccessful) {
                            // Works on the list adapter after the removal has succeeded.
                            AbstractGridAndListViewAdapter<HistoryEntry> adapter = mHistoryGridAndListView.getListAdapter();

                            // Delete items
                            adapter.remove(items);

                            // Recounts sections after the removal, because deleting elements can
                            // leave a section header with nothing under it.
                            final int n = adapter.getCount();
                            int numberOfSections = 0;

                            // First pass: counts section headers to size the per-section array.
                            for (int i = 0; i < n; i++) {

                                HistoryEntry e = adapter.getItemAt(i);

                                if (e.getEntryType() == HistoryEntry.EntryType.SECTION) {

                                    numberOfSections++;
                                }
                            }

                            if (numberOfSections > 0) {
                                // Second pass: counts the elements after each header up to the
                                // next one. For example, [S1, a, S2, S3, b] gives
                                // entriesPerSection = [1, 0, 1].
                                int[] entriesPerSection = new int[numberOfSections];
                                int j = 0;
                                int w = 0;

                                for (int i = 0; i < n; i++) {

                                    HistoryEntry e = adapter.getItemAt(i);

                                    if (e.getEntryType() == HistoryEntry.EntryType.SECTION) {

                                        // Store current section
                                        w = j;

                                        // Reset entries count counter for this section
                                        entriesPerSection[w] = 0;

                                        // Advance counter
                                        j++;

                                    } else {

                                        // Increment number of entries for current section
                                        entriesPerSection[w]++;
                                    }
                                }

                                // Compute list of sections to delete
                                ArrayList<HistoryEntry> historySectionsToRemove = new ArrayList<HistoryEntry>(entriesPerSection.length);

                                // Third pass: w walks the headers in the same order as the second
                                // pass. In the example above only S2 has zero entries, so only S2
                                // is queued for removal.
                                w = 0;

                                for (int i = 0; i < n; i++) {

                                    HistoryEntry e = adapter.getItemAt(i);

                                    if (e.getEntryType() == HistoryEntry.EntryType.SECTION) {

                                        if (entriesPerSection[w] == 0) {

                                            historySectionsToRemove.add(e);
                                        }

                                        // Advance to next section
                                        w++;
                                    }
                                }

                                // Delete history sections left with no elements
                                adapter.remove(historySectionsToRemove);
                            }

                            // Notify adapter items were removed
                            adapter.notifyDataSetChanged();
                            // Update list area
                            mHistoryGridAndListView.update(false);
                        }
                    }
                }
        );
    }

    @Override
    public ArrayList onDeleteCheckedItems(ArrayList checkedItems) {
        // Only ELEMENT entries are kept, and section entries in the selection are ignored. Each
        // element decrements its section's shared counter in place, and the section is queued once
        // the counter reaches 0 or less. For example, a section with a count of 2 and both entries
        // checked goes 2→1→0 and is added once. The task starts asynchronously, and the list is
        // returned before it finishes.
        ArrayList<HistoryEntry> itemsToRemove = new ArrayList();
        for (Object object : checkedItems) {

            HistoryEntry historyEntry = (HistoryEntry) object;

            if (historyEntry.getEntryType() == HistoryEntry.EntryType.ELEMENT) {

                // Check for associated section
                if (historyEntry.mSection != null) {

                    // Remove entry from corresponding section
                    historyEntry.mSection.mEntriesForSection--;

                    // Assert we have to remove corresponding section along thus element
                    if (historyEntry.mSection.mEntriesForSection <= 0) {

                        // Add associated section for idle removal
                        itemsToRemove.add(historyEntry.mSection);
                    }
                }

                // Add item to be removed
                itemsToRemove.add(historyEntry);
            }
        }

        deleteItemsTask(itemsToRemove);

        return itemsToRemove;
    }

    @Override
    public ArrayList onDeleteItems(ArrayList selectedItems) {
        // Builds the list in the same way as onDeleteCheckedItems, but returns null instead of the
        // list.
        ArrayList<HistoryEntry> itemsToRemove = new ArrayList();
        for (Object object : selectedItems) {

            HistoryEntry historyEntry = (HistoryEntry) object;

            if (historyEntry.getEntryType() == HistoryEntry.EntryType.ELEMENT) {

                // Check for associated section
                if (historyEntry.mSection != null) {

                    // Remove entry from corresponding section
                    historyEntry.mSection.mEntriesForSection--;

                    // Assert we have to remove corresponding section along thus element
                    if (historyEntry.mSection.mEntriesForSection <= 0) {

                        // Add associated section for idle removal
                        itemsToRemove.add(historyEntry.mSection);
                    }
                }

                // Add item to be removed
                itemsToRemove.add(historyEntry);
            }
        }

        deleteItemsTask(itemsToRemove);

        return null;
    }

    @Override
    public boolean onMoveItem(MusicObject musicObjectToMove, int itemPositionToInsertAt, int currentItemPosition, AbstractGridAndListViewAdapter adapter) {

        // Reordering is not supported, so every move request is declined.
        return false;
    }

    @Override
    public void onEditModeStateChanged(boolean enabled) {

        // Update history edition state on shared structures
        MusicService.setHistoryEditionEnabled(enabled);
    }

}
