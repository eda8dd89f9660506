package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.nmusic.ui.fragments.shelves.views.CoversShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.views.placeholders.FavouritesPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Shelf of playlist covers. The favourites source uses its own request.
 */
public class PlaylistsShelf extends CoversShelf<Playlist> implements MusicService.PlaylistsContentDelegate {

    public static interface Delegate extends AbstractShelf.Delegate<Playlist> {
    }

    public PlaylistsShelf(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, int maxItems, Delegate delegate) {
        super(PlaylistsShelf.class.getSimpleName(), context, dataSource, dataType, maxItems, delegate);
    }

    @Override
    protected int getNumberOfExpectedTextViews() {
        // Each cover expects two text views.
        return 2;
    }

    /**
     * Requests the playlists for this shelf, from the favourites when that is the data source.
     *
     * @param offsets   The offsets to request from.
     * @param limit     The maximum number of playlists to request.
     * @param requestId The id for this request.
     * @return true if the request was successfully submitted for processing, false otherwise.
     */
    @Override
    protected boolean onPerformRequest(int[] offsets, int limit, int requestId) {
        // For favourites, offsets, limit and data type are not passed on. Other sources pass all
        // of them with a null key.
        return mDataSource == MusicObject.DataSource.FAVOURITES ? MusicService.getFavouritePlaylists(this, requestId) : MusicService.getPlaylists(null, mDataSource, mDataType, this, offsets, limit, requestId);
    }

    /**
     * Returns the shelf title in a provided language given the input localizable @param resources object.
     *
     * @param resources A localizable object
     * @return The localized shelf title.
     */
    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_playlists);
    }

    /**
     * Returns the shelf button title in a provided language given the input localizable @param resources object.
     *
     * @param resources A localizable object
     * @return The localized shelf button title.
     */
    @Override
    public String getButtonTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_see_all);
    }

    /**
     * Returns the MusicObjectType for this shelf.
     *
     * @return the MusicObjectType for this shelf.
     */
    @Override
    public MusicObject.MusicObjectType getMusicObjectType() {
        return MusicObject.MusicObjectType.PLAYLIST;
    }

    /**
     * Returns a new shelf main adapter instance for this class.
     *
     * @return A new adapter for this shelf type.
     */
    @Override
    public CoversShelfAdapter<Playlist> getNewAdapter() {
        return new PlaylistsShelfAdapter(getContext(), mDataSource);
    }

    /**
     * Returns the view type for adapter.
     * This is used to allow proper view caching validation for recycling when setting the adapter to the shelf.
     *
     * @return the view type.
     */
    @Override
    public int getViewTypeForAdapter() {
        // Must stay distinct from other shelf adapters' values for the recycling check to hold.
        return AbstractShelf.SHELF_PLAYLISTS_VIEW_TYPE;
    }

    /**
     * Called when playlists are received from the Music Service.
     *
     * @param response  The received playlists.
     * @param requestId The id for this request to match against the one given to the
     *                  API after submitting an async request.
     */
    @Override
    public void onMusicServiceDataReceived(final ArrayList<Playlist> response, final int requestId) {
        boolean repaint = false;
        for (Playlist element : response) {
            // The cap counts items already in the adapter. For example, with a cap of 10, 8
            // present and 5 received, 2 are added and the rest are dropped.
            if (mAdapter.getCount() >= MusicService.MAX_COVERS_PER_SHELF) {
                break;
            }
            ((CoversShelfAdapter<Playlist>) mAdapter).add(element);
            repaint = true;
        }
        // An empty response or an already full shelf causes no redraw.
        if (repaint) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context context) {
        AbstractPlaceholderView view = null;
        // Only FAVOURITES has a placeholder. Every other source returns null.
        switch (mDataSource) {
            case FAVOURITES:
                view = new FavouritesPlaceholderView(context, MusicObject.MusicObjectType.PLAYLIST);
                break;
        }
        return view;
    }

}
