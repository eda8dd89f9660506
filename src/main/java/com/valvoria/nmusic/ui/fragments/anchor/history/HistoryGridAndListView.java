/*
 * Shows the user's play history as a list: it asks the music service for history entries, links
 * each track entry to the section entry before it, and hands the whole mixed list to a
 * HistoryListAdapter. It registers with PlayQueueAPI in onStarted and unregisters in onStop, so
 * playback callbacks only reach it between those calls. When the current track, the next track or
 * the play state changes, it redraws the rows. update shows the placeholder and disables the edit
 * button when the adapter holds no items. Only a list adapter is built; the grid factory returns
 * null.
 */
package com.valvoria.nmusic.ui.fragments.anchor.history;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.HistoryEntry;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class HistoryGridAndListView extends UserDataGridAndListView<HistoryEntry> implements MusicService.HistoryEntriesContentDelegate, PlayQueueAPI.StatusListener, PlayQueueAPI.ContentListener {
    /**
     * Last current and next track ids seen in onTrackChanged. Both start at 0, so the first
     * notification with real ids always triggers a redraw.
     */
    private long mCurrentTrackId;
    private long mNextTrackId;
    /**
     * Last play state seen in onPlayStatusChanged, compared so that only real changes redraw.
     */
    private boolean mPlaying;

    public HistoryGridAndListView(Context context, AbstractGridAndListViewAdapter.OnCellItemClickListener<HistoryEntry> onItemClickListener,
                                  int maximumWidth, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        // The offline flag is read once, here at construction, and passed to the base view.
        super(context, null, null, null, HistoryGridAndListView.class.getSimpleName(),
                onItemClickListener, maximumWidth, OfflineController.isOffline(), auxButtonType, true, hasStatusOverlay);

        mLazyListView.disableInputFilter();
    }

    /**
     * Restores or starts the view. If the bundle marks a completed load, the item count comes from
     * the saved item list, or from the adapter, or is 0, and update runs with firstUpdate false.
     * For example, five saved items give update(false, 5), which leaves the placeholder hidden.
     * Otherwise update runs with firstUpdate true and the adapter's count.
     */
    @Override
    public void onStarted(Bundle savedInstanceState) {
        super.onStarted(savedInstanceState);

        // Register as status listener
        PlayQueueAPI.register(this);

        // Check if we saved results on the Bundle that we should recover from
        if (savedInstanceState != null && savedInstanceState.getBoolean(mInstanceName + ".mCompleted", false)) {
            // Update (empty list if no bundle)
            update(false, savedInstanceState.getSerializable(mInstanceName + ".mItems") != null ? ((ArrayList<MusicObject>) savedInstanceState.getSerializable(mInstanceName + ".mItems")).size() : getListAdapter() != null ? getListAdapter().getNumberItems() : 0);
        } else
            // Update (empty list if no bundle)
            update(true, getListAdapter() != null ? getListAdapter().getNumberItems() : 0);
    }

    /**
     * Unregisters before the base stop runs, so no play-queue callback arrives while the view is
     * being stopped.
     */
    @Override
    public void onStop(Bundle outState) {
        // Unregister as status listener
        PlayQueueAPI.unregister(this);

        super.onStop(outState);
    }

    @Override
    protected boolean deletePaneHasTwoButtons() {
        return true;
    }

    @Override
    protected boolean shouldDisplayOfflineContentDisclaimer() {
        return false;
    }

    @Override
    protected int getDeleteButtonResourceId(boolean numTracksMoreThanZero) {
        // Picks the label that shows an amount only when at least one track is counted.
        return numTracksMoreThanZero ? R.string.lbl_btn_remove_amount : R.string.lbl_btn_remove;
    }

    @Override
    protected boolean onStartLoadingData(MusicObject mItem, MusicObject.DataSource mDataSource,
                                         MusicObject.DataType mDataType) {
        // Ignores its arguments and always requests the full history. hashCode() is passed as the
        // sign that identifies this request in the service callbacks.
        return MusicService.getHistoryEntries(this, hashCode());
    }

    @Override
    protected MusicObject.MusicObjectType getMainMusicObjectType() {
        return MusicObject.MusicObjectType.HISTORY_ENTRY;
    }

    @Override
    protected AbstractGridAndListViewAdapter<HistoryEntry> getNewListAdapter(Context context, MusicObject.DataSource datasource, MusicObject.DataType dataType, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasDeleteButton, boolean hasStatusOverlay) {
        return new HistoryListAdapter(context, datasource, dataType, mOnItemClickListener, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected AbstractGridAndListViewAdapter<HistoryEntry> getNewGridAdapter(Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource datasource, MusicObject.DataType dataType, boolean offline, boolean hasDeleteButton, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        // History has no grid layout, so callers asking for a grid adapter receive null.
        return null;
    }


    // Receiving data from Music Service
    @Override
    public void onMusicServiceTaskStarted(int sign) {
        super.onMusicServiceTaskStarted(sign);
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<HistoryEntry> data, int sign) {
        // Each element is linked to the most recent section before it, and that section's count is
        // incremented. For [S1, E1, E2, S2, E3], S1 gains 2 and S2 gains 1. Elements that come
        // before any section stay unlinked. The loop reads data, so data must be non-null here.
        super.onMusicServiceDataReceived(data, sign);

        // Loop through the results since it's a combination of sections and entries
        HistoryEntry section = null;
        for (HistoryEntry historyEntry : data) {
            // If it's a section, set it to use later
            if (historyEntry.getEntryType() == HistoryEntry.EntryType.SECTION)
                section = historyEntry;
            else if (historyEntry.getEntryType() == HistoryEntry.EntryType.ELEMENT &&
                    section != null) {
                // Define the section
                section.mEntriesForSection++;
                historyEntry.mSection = section;
            }
        }

        // Add all items to the adapter
        HistoryListAdapter adapter = (HistoryListAdapter) getListAdapter();
        // Sections and elements are added together, and the adapter renders both kinds of row.
        adapter.add(data);

        // Notify changes
        adapter.notifyDataSetChanged();

        // Update edition aware delegate
        if (mEditionAwareDelegate != null && data != null && data.size() > 0)
            mEditionAwareDelegate.setEditButtonState(true);
    }

    @Override
    public void onMusicServiceTaskCancelled(int sign) {
        super.onMusicServiceTaskCancelled(sign);

        // If we cancelled the task, show the placeholder in case there are no items
        if (mListPlaceholderView != null) {
            // The cast relies on getNewListAdapter having supplied a HistoryListAdapter.
            HistoryListAdapter adapter = (HistoryListAdapter) getListAdapter();
            if (adapter.getCount() == 0)
                showPlaceholder(false);
        }
    }

    @Override
    public void onMusicServiceTaskCompleted(int sign) {
        super.onMusicServiceTaskCompleted(sign);
    }

    @Override
    public int getPlaceholderImageResourceId() {
        return R.attr.bsi_mobile_blank_slate_history_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        return R.string.lbl_offline_shelf_auto_cache_blank_slate_offline_msg;
    }


    // PlayQueueAPI.ContentListener
    // Update any UI elements showing info about tracks: next track and following, so we refresh and mark which track is playing.
    @Override
    public void onTrackChanged(long currentTrackId, String currentTrackName,
                               long albumId, String albumName,
                               long artistId, String artistName, long nextTrackId) {
        // Redraws only when either id differs, so repeated notifications for the same pair cost
        // nothing.
        if (currentTrackId != mCurrentTrackId || nextTrackId != mNextTrackId) {
            mCurrentTrackId = currentTrackId;
            mNextTrackId = nextTrackId;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean requiresUpdate(long currentTrackId, long nextTrackId) {
        // Uses the same test as onTrackChanged but does not store the new ids.
        return currentTrackId != mCurrentTrackId || nextTrackId != mNextTrackId;
    }


    // PlayQueueAPI.StatusListener
    @Override
    public void onPlayStatusChanged(boolean to_playing, boolean to_shuffle, RepeatMode to_repeat,
                                    boolean to_4uon) {
        // Update play status icon
        if (to_playing != mPlaying) {
            mPlaying = to_playing;
            notifyDataSetChanged();
        }
    }

    /**
     * Acts only when there are no items. A non-zero count leaves the placeholder and the edit
     * button untouched.
     */
    public final void update(boolean firstUpdate, int adapterItems) {
        // Show placeholder if nothing available
        // In some occasions, show overlay when there are no items to show. This means it have been loaded.
        if (adapterItems == 0) {
            showPlaceholder(firstUpdate);

            // Update edition aware delegate
            if (mEditionAwareDelegate != null)
                mEditionAwareDelegate.setEditButtonState(false);
        }
    }

    /**
     * Reads the count from the current adapter, or uses 0 if no adapter exists yet.
     */
    public final void update(boolean firstUpdate) {
        HistoryListAdapter adapter = (HistoryListAdapter) getListAdapter();
        int adapterItems = adapter != null ? adapter.getNumberItems() : 0;

        update(firstUpdate, adapterItems);
    }
}
