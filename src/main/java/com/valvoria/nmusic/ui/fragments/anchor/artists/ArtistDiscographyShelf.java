/*
 * Shows albums for one artist as a cover shelf, either the discography or other releases depending
 * on mDataType. setArtist must be called before a request runs, because onPerformRequest passes
 * mArtist to MusicService.getAlbums; excludeAlbum is optional, and both methods return this for
 * chaining. Results are added to the CoversShelfAdapter, skipping the excluded album by id.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;

import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class ArtistDiscographyShelf extends AlbumsShelfAbstract {

    private Artist mArtist = null;
    private Album mExcludeAlbum = null;

    /**
     * This constructor keeps the given data source; the one below passes a null source.
     */
    public ArtistDiscographyShelf(Context ctx, MusicObject.DataSource source, MusicObject.DataType dataType, int totalItems, AlbumsShelfAbstract.Delegate delegate) {
        super(ArtistDiscographyShelf.class.getSimpleName(), ctx, source, dataType, totalItems, delegate);
    }

    public ArtistDiscographyShelf(Context ctx, MusicObject.DataType dataType, int totalItems, AlbumsShelfAbstract.Delegate delegate) {
        super(ArtistDiscographyShelf.class.getSimpleName(), ctx, null, dataType, totalItems, delegate);
    }

    @Override
    protected boolean onPerformRequest(int[] pageable, int offset, int tag) {
        // Paging values, offset and tag are passed to MusicService unchanged, together with the
        // artist and data type.
        return MusicService.getAlbums(this, mArtist, mDataType, pageable, offset, tag);
    }

    public final ArtistDiscographyShelf setArtist(Artist artist) {
        mArtist = artist;
        return this;
    }

    /**
     * Only one album can be excluded; a later call replaces the earlier one.
     */
    public final ArtistDiscographyShelf excludeAlbum(Album album) {
        mExcludeAlbum = album;
        return this;
    }

    @Override
    public String getTitle(Resources resources) {
        String unwrapped;

        // Only OTHER_RELEASES and DISCOGRAPHY have titles. A null type or any other type throws
        // IllegalArgumentException.
        if (mDataType == MusicObject.DataType.OTHER_RELEASES) unwrapped = resources.getString(R.string.lbl_shelf_other_releases);
        else if (mDataType == MusicObject.DataType.DISCOGRAPHY) unwrapped = resources.getString(R.string.lbl_shelf_discography);
        else if (mDataType == null) throw new IllegalArgumentException(String.format("Source must be set first!"));
        else throw new IllegalArgumentException(String.format("Not ready for '%s' source!", mDataType.name()));

        return unwrapped;
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Album> data, int type) {
        // Ids are compared with compareTo. For example, ids a1, a2, a3 with a2 excluded add a1 and
        // a3 one at a time. Without an exclusion, the whole list is added in one call.
        if (mExcludeAlbum != null) {
            for (Album album : data) {
                if (album.getId().compareTo(mExcludeAlbum.getId()) != 0) {
                    ((CoversShelfAdapter) mAdapter).add(album);
                }
            }
        } else ((CoversShelfAdapter) mAdapter).add(data);
        // The adapter is refreshed after either branch.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeForAdapter() {
        return AbstractShelf.SHELF_ARTIST_DISCOGRAPHY_VIEW_TYPE;
    }
}
