/*
 * Track view for the offline section that loads the offline track list and shows it only as a list
 * with offline-aware rows. Row selection follows the current track id, and the empty-state message
 * depends on whether the app was offline when the view was built.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksListAdapter;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataTracksGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSeeAllTracksGridAndListView extends UserDataTracksGridAndListView
{
    public OfflineSeeAllTracksGridAndListView(Context context, final AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> clickListener, int maximumWidth, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
    {
        // The offline flag comes from OfflineController once, at construction;
        // getPlaceholderStringId later reads it as mOffline.
        super(context, OfflineSeeAllTracksGridAndListView.class.getSimpleName(), clickListener, maximumWidth, OfflineController.isOffline(), auxButtonType, hasStatusOverlay);
    }

    @Override
    protected boolean onStartLoadingData(MusicObject input, MusicObject.DataSource source, MusicObject.DataType type)
    {
        // The input, source and type arguments are ignored; loading goes through getOfflineTracks
        // with this view's load request id.
        return MusicService.getOfflineTracks(this, getLoadDataRequestId());
    }

    @Override
    protected AbstractGridAndListViewAdapter<Track> getNewListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay)
    {
        // The list adapter gets a selection interceptor but no editable flag.
        return new OfflineSeeAllTracksListAdapter(context, dataSource, dataType
                , mOnItemClickListener
                , new SeeAllTracksListAdapter.SelectionInterceptor()
        {
            @Override public boolean isSelected(Track t)
            {
                // Selected only when the track is non-null, a current track id is set (non-zero)
                // and the ids match; with id 0 no row is selected.
                return null != t && 0 != mCurrentTrackId && Long.valueOf(t.getId()) == mCurrentTrackId;
            }
        }
                , offline, auxButtonType, hasStatusOverlay
        );
    }

    @Override
    protected AbstractGridAndListViewAdapter<Track> getNewGridAdapter(Context context, AbstractGridAndListViewAdapter.GridViewSpec optimalSizeForScreen, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean offline, boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay)
    {
        // Returns null, so this method builds no grid adapter.
        return null;
    }

    @Override public int getPlaceholderStringId()
    {
        // Chooses the empty-state text by offline state: offline gives the offline message,
        // otherwise the online one.
        return mOffline ? R.string.lbl_offline_shelf_tracks_blank_slate_offline_msg : R.string.lbl_offline_shelf_tracks_blank_slate_online_msg;
    }

    @Override public int getPlaceholderImageResourceId()
    {
        // Returns a theme attribute reference (R.attr) for the empty-state icon.
        return R.attr.bsib_mobile_blank_slate_tracks_icon;
    }
}
