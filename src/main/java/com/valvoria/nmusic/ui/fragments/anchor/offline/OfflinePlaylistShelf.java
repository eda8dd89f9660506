/*
 * Playlist shelf bound to offline data with the DataType ALL. It shows its items through
 * OfflinePlaylistShelfAdapter and uses an offline placeholder. Each time playlists arrive, it
 * reports the total offline entry count to an optional OfflineContentDelegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.views.placeholders.OfflinePlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class OfflinePlaylistShelf extends PlaylistsShelf {

    /**
     * Internal data
     */
    private OfflineFragmentPage.OfflineContentDelegate mOfflineContentDelegate;

    /**
     * Constructors
     */
    public OfflinePlaylistShelf(Context context, int maximumNumberOfItems,
                                OfflineFragmentPage.OfflineContentDelegate delegateOffline,
                                PlaylistsShelf.Delegate delegate) {
        super(context, MusicObject.DataSource.OFFLINE, MusicObject.DataType.ALL, maximumNumberOfItems, delegate);
        mOfflineContentDelegate = delegateOffline;
    }

    /**
     * Lifecycle management
     */
    @Override
    public void onDestroy() {
        // Clearing the delegate first means any playlist data that arrives after destroy reports
        // nothing.
        mOfflineContentDelegate = null;
        super.onDestroy();
    }

    @Override
    public String getButtonTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_see_all);
    }

    @Override
    public CoversShelfAdapter<Playlist> getNewAdapter() {
        return new OfflinePlaylistShelfAdapter(getContext());
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context context) {
        return new OfflinePlaceholderView(context, MusicObject.MusicObjectType.PLAYLIST);
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Playlist> playlists, int requestId) {
        super.onMusicServiceDataReceived(playlists, requestId);
        if (mOfflineContentDelegate != null)
            mOfflineContentDelegate.onOfflineEntriesReceived(UserDataAPI.nativeGetTotalOfflineEntries());
    }
}
