/*
 * Grid-and-list view of the albums held offline, built on the user-data albums view. Whatever it
 * is asked for, it loads albums from the OFFLINE data source. For both layouts it supplies
 * adapters that follow album download progress through the offline service.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataAlbumsGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

public class OfflineSeeAllAlbumsGridAndListView extends UserDataAlbumsGridAndListView {
    public OfflineSeeAllAlbumsGridAndListView(Context context,
                                              AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener,
                                              int maximumWidth, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                              boolean hasStatusOverlay) {
        // The simple class name goes in as the string argument, and OfflineController.isOffline()
        // is read once, at construction time.
        super(context, OfflineSeeAllAlbumsGridAndListView.class.getSimpleName(),
                onItemClickListener, maximumWidth, OfflineController.isOffline(), auxButtonType, hasStatusOverlay);
    }

    @Override
    protected boolean onStartLoadingData(MusicObject entry, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
        // The entry, data source and data type arguments are ignored. The request always asks for
        // OFFLINE albums of DataType.ALL, with this view as the callback and its hashCode as the
        // last argument. The boolean from MusicService is returned unchanged.
        return MusicService.getAlbums(MusicObject.DataSource.OFFLINE, MusicObject.DataType.ALL, this, null, 0, this.hashCode());
    }

    @Override
    protected AbstractGridAndListViewAdapter<Album> getNewListAdapter(Context context, MusicObject.DataSource dataSource,
                                                                      MusicObject.DataType dataType, boolean isProfileBased,
                                                                      AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                                                      boolean isEditable, boolean hasStatusOverlay) {
        // The list adapter receives the auxButtonType it is given, unlike the grid adapter below.
        return new OfflineSeeAllAlbumsListAdapter(context, dataSource, dataType, mOnItemClickListener,
                isProfileBased, auxButtonType, isEditable, hasStatusOverlay);
    }

    @Override
    protected AbstractGridAndListViewAdapter<Album> getNewGridAdapter(Context context,
                                                                      AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec,
                                                                      MusicObject.DataSource dataSource,
                                                                      MusicObject.DataType dataType,
                                                                      boolean isProfileBased, boolean isEditable,
                                                                      AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                                                      boolean hasStatusOverlay) {
        // The auxButtonType argument is replaced by NONE, so grid cells in this view get no aux
        // button whatever the caller passed.
        return new OfflineSeeAllAlbumsGridAdapter(context, dataSource, dataType, gridViewSpec, mOnItemClickListener,
                isProfileBased, isEditable, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, hasStatusOverlay);
    }
}
