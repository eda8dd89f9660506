/*
 * Playlist view for the offline section that always loads the offline playlist set and shows it
 * through offline-aware list and grid adapters. Both adapters listen for offline progress and draw
 * download state on each playlist.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataPlaylistsGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSeeAllPlaylistsGridAndListView extends UserDataPlaylistsGridAndListView
{
    public OfflineSeeAllPlaylistsGridAndListView(Context context, final AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> clickListener, int maximumWidth, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
    {
        // The offline flag is read from OfflineController once, at construction, and the class's
        // simple name is passed to the parent as this view's tag.
        super(context, OfflineSeeAllPlaylistsGridAndListView.class.getSimpleName(), clickListener, maximumWidth, OfflineController.isOffline(), auxButtonType, hasStatusOverlay);
    }

    @Override protected boolean onStartLoadingData(MusicObject input, MusicObject.DataSource source, MusicObject.DataType type)
    {
        // The source and type arguments are ignored; loading always asks for OFFLINE and ALL, with
        // this view as callback and its hashCode() as the last argument.
        return MusicService.getPlaylists(input, MusicObject.DataSource.OFFLINE, MusicObject.DataType.ALL, this, null, 0, hashCode());
    }

    @Override protected AbstractGridAndListViewAdapter<Playlist> getNewListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay)
    {
        return new OfflineSeeAllPlaylistsListAdapter(context, dataSource, dataType, mOnItemClickListener, offline, mEditable, auxButtonType, hasStatusOverlay);
    }

    @Override protected AbstractGridAndListViewAdapter<Playlist> getNewGridAdapter(Context context, AbstractGridAndListViewAdapter.GridViewSpec optimalSizeForScreen, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline, boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
    {
        // The grid adapter always gets EAuxButtonType.NONE, whatever auxButtonType was passed in.
        return new OfflineSeeAllPlaylistsGridAdapter(context, dataSource, dataType, optimalSizeForScreen, mOnItemClickListener, offline, isEditable, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, hasStatusOverlay);
    }

    @Override public int getPlaceholderStringId()
    {
        // Message shown when the loaded playlist set is empty.
        return R.string.lbl_playlists_blank_slate_msg;
    }

    @Override public int getPlaceholderImageResourceId()
    {
        // Returns a theme attribute reference (R.attr), not a drawable id.
        return R.attr.bsib_mobile_blank_slate_playlists_icon;
    }
}
