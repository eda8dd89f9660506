/*
 * Backs one tab of the tracks screen. It requests tracks from MusicService, appends each delivered
 * batch to its adapters, and highlights the playing track. It only ever creates a list adapter. It
 * registers with PlayQueueAPI in onStarted and unregisters in onStop and onDestroy. Between those
 * calls, track changes update mCurrentTrackId and mNextTrackId and trigger a redraw. The list
 * adapter's selection interceptor reads mCurrentTrackId each time a row is bound, so the highlight
 * follows the latest reported track.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllTracksFragmentView extends AbstractGridAndListView<Track> implements MusicService.TracksContentDelegate, PlayQueueAPI.StatusListener, PlayQueueAPI.ContentListener {

    // Currently playing song id
    private long mCurrentTrackId = 0;
    /**
     * Next track id from the last track change. Together with mCurrentTrackId it lets repeated
     * notifications skip a redraw.
     */
    private long mNextTrackId = 0;

    public SeeAllTracksFragmentView(Context context, MusicObject object, MusicObject.DataSource dataSource,
            MusicObject.DataType dataType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> onCellClickListener, int fixedWidth,
            boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        super(context, object, dataSource, dataType, SeeAllTracksFragmentView.class.getSimpleName(), onCellClickListener, fixedWidth,
                offline, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected MusicObject.MusicObjectType getMainMusicObjectType() {
        return MusicObject.MusicObjectType.TRACK;
    }

    @Override
    protected AbstractGridAndListViewAdapter<Track> getNewListAdapter(Context context, MusicObject.DataSource dataSource,
            MusicObject.DataType dataType, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isGridEditable, boolean hasStatusOverlay) {
        // The interceptor reads mCurrentTrackId at bind time, not at creation, so later track
        // changes are reflected after notifyDataSetChanged.
        return new SeeAllTracksListAdapter(context, dataSource, dataType, mOnItemClickListener, new SeeAllTracksListAdapter.SelectionInterceptor() {
            @Override
            public boolean isSelected(Track item) {
                // An id of 0 means nothing is playing, so no row matches. The item id goes through
                // Long.valueOf and is unboxed for a numeric compare.
                return mCurrentTrackId != 0 && Long.valueOf(item.getId()) == mCurrentTrackId;
            }}, offline, auxButtonType, hasStatusOverlay);
    }

    @Override
    protected AbstractGridAndListViewAdapter<Track> getNewGridAdapter(Context context,
            AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline,
            boolean isGridEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        // No grid adapter is supplied by this view.
        return null;
    }

    @Override
    protected boolean onStartLoadingData(final MusicObject object, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType) {
        // hashCode is passed as the request id. Results come back through
        // onMusicServiceDataReceived.
        return MusicService.getTracks(object, dataSource, dataType, this, 0, 0, hashCode());
    }

    @Override
    public void onStarted(Bundle bundle) {
        super.onStarted(bundle);
        // Play-queue callbacks start only after the base view has started.
        PlayQueueAPI.register(this);
    }

    @Override
    public void onStop(Bundle bundle) {
        // Unregistered before the base stops, so no callback arrives during teardown.
        PlayQueueAPI.unregister(this);
        super.onStop(bundle);
    }

    @Override
    public void onDestroy() {
        // Also unregistered here, which covers a destroy that does not follow onStop.
        PlayQueueAPI.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Track> data, int requestId) {
        // Each batch is appended to every adapter, not swapped in, and then each adapter redraws.
        super.onMusicServiceDataReceived(data, requestId);
        for (AbstractGridAndListViewAdapter<Track> adapter : getAllAdapters()) {
            adapter.add(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying, boolean isShuffling, PlayQueueAPI.StatusListener.RepeatMode repeatMode,
            boolean isPlay4UStreaming) {
        // Any play-state change redraws, because rows show the playing track's background.
        notifyDataSetChanged();
    }

    @Override
    public void onTrackChanged(long trackId, String trackName, long albumId, String albumName, long artistId,
            String artistName, long nextTrackId) {
        // Redraws only when the current or next id actually changed. For example, a repeated
        // notification for track 42 with next 43 does nothing.
        if (trackId != mCurrentTrackId || nextTrackId != mNextTrackId) {
            mCurrentTrackId = trackId;
            mNextTrackId = nextTrackId;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean requiresUpdate(long trackId, long nextTrackId) {
        // Same test as onTrackChanged, but it stores nothing.
        return (trackId != mCurrentTrackId || nextTrackId != mNextTrackId);
    }

    @Override
    protected String getEmptyMessage(final Context context) {
        return context.getString(R.string.lbl_filter_no_results);
    }

    @Override
    public int getPlaceholderImageResourceId() {
        return R.attr.bsib_mobile_blank_slate_tracks_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        return R.string.lbl_tracks_blank_slate_msg;
    }
}
