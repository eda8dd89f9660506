/*
 * Shows albums from the offline data source, all data types, in a cover shelf with a see-all
 * button, an offline placeholder view and an adapter that draws download status on covers. Each
 * time album data arrives, the parent class handles it first. Then the offline content delegate,
 * while still set, is told the native total of offline entries. onDestroy clears that delegate so
 * no report reaches it afterwards.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.views.placeholders.OfflinePlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineAlbumShelf extends AlbumsShelf {

    /**
     * Receives the offline entry total after each data load; null once onDestroy has run, which
     * the null check in onMusicServiceDataReceived relies on.
     */
    private OfflineFragmentPage.OfflineContentDelegate mOfflineContentDelegate;

    public OfflineAlbumShelf(Context context,
                             int itemsPerRow,
                             OfflineFragmentPage.OfflineContentDelegate offlineContentDelegate,
                             AlbumsShelfAbstract.Delegate delegate) {
        super(context,
                MusicObject.DataSource.OFFLINE,
                MusicObject.DataType.ALL,
                itemsPerRow,
                delegate);
        mOfflineContentDelegate = offlineContentDelegate;
    }

    @Override
    public void onDestroy() {
        // Cleared before the parent teardown so any data callback arriving after destruction skips
        // the report.
        mOfflineContentDelegate = null;
        super.onDestroy();
    }

    @Override
    public String getButtonTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_see_all);
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context context) {
        return new OfflinePlaceholderView(context, this.getMusicObjectType());
    }

    @Override
    public CoversShelfAdapter<Album> getNewAdapter() {
        return new OfflineAlbumShelfAdapter(this.mInstanceName, this.getContext());
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Album> albumsList, int total) {
        // The parent handles the list first; the reported total is read from the native layer, not
        // taken from total or from the list size.
        super.onMusicServiceDataReceived(albumsList, total);
        if (mOfflineContentDelegate != null) {
            mOfflineContentDelegate.onOfflineEntriesReceived(UserDataAPI.nativeGetTotalOfflineEntries());
        }
    }
}
