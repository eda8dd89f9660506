/*
 * Shows a set of playlists in both a grid and a list, built on AbstractGridAndListView. The base
 * class asks for a list adapter and a grid adapter and starts loading through onStartLoadingData.
 * Loading requests playlists from MusicService with the base's request id, and the results return
 * to onMusicServiceDataReceived. Each batch is appended to every adapter, so both layouts hold the
 * same items. The placeholder icon, the blank-slate message and the filter's no-results text are
 * supplied for empty states.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class PlaylistsGridAndListView extends AbstractGridAndListView<Playlist> implements MusicService.PlaylistsContentDelegate {

    public PlaylistsGridAndListView(final Context context, final MusicObject data, final MusicObject.DataSource source, final MusicObject.DataType dataType, final AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> onItemClickListener, final int maximumWidth, final boolean offline, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, final boolean showStatusAtTapTargetIfNeeded) {
        super(context, data, source, dataType, PlaylistsGridAndListView.class.getSimpleName(), onItemClickListener, maximumWidth, offline, auxButtonType, showStatusAtTapTargetIfNeeded);
    }

    @Override
    protected MusicObject.MusicObjectType getMainMusicObjectType() {
        return MusicObject.MusicObjectType.PLAYLIST;
    }

    @Override
    protected AbstractGridAndListViewAdapter<Playlist> getNewListAdapter(final Context context, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType, final boolean offlineMode, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, final boolean isEditable, final boolean showStatusAtTapTargetIfNeeded) {
        // The list adapter gets the caller's aux button type and offline flag.
        return new SeeAllPlaylistsListAdapter(context, dataSource, dataType, mOnItemClickListener, offlineMode, auxButtonType, showStatusAtTapTargetIfNeeded);
    }

    @Override
    protected AbstractGridAndListViewAdapter<Playlist> getNewGridAdapter(final Context context, final AbstractGridAndListViewAdapter.GridViewSpec gridSpec, final MusicObject.DataSource dataSource, final MusicObject.DataType dataType, final boolean offlineMode, final boolean isEditable, final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, final boolean showStatusAtTapTargetIfNeeded) {
        // The grid adapter always gets EAuxButtonType.NONE, whatever aux button type the caller
        // asks for.
        return new SeeAllPlaylistsGridAdapter(context, dataSource, dataType, gridSpec, mOnItemClickListener, offlineMode, isEditable, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, showStatusAtTapTargetIfNeeded);
    }

    @Override
    protected boolean onStartLoadingData(MusicObject key, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
        // The base's load request id is passed along so that results can be matched to this load.
        return MusicService.getPlaylists(key, dataSource, dataType, this, null, 0, getLoadDataRequestId());
    }

    @Override
    public final void onMusicServiceDataReceived(final ArrayList<Playlist> items, final int requestId) {
        // The base class handles the response first; then every adapter appends the batch, so a
        // second batch adds to the items already shown instead of replacing them.
        super.onMusicServiceDataReceived(items, requestId);
        for (AbstractGridAndListViewAdapter<Playlist> adapter : getAllAdapters()) {
            adapter.add(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getPlaceholderImageResourceId() {
        // This returns a theme attribute, not a drawable id, so the icon is resolved from the
        // current theme.
        return R.attr.bsib_mobile_blank_slate_playlists_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        return R.string.lbl_playlists_blank_slate_msg;
    }

    @Override
    protected String getEmptyMessage(Context context) {
        return context.getString(R.string.lbl_filter_no_results);
    }

}
