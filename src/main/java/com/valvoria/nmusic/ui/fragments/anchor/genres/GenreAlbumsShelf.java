/*
 * Album shelf scoped to one genre. The constructor sizes the shelf by the genre's album count and
 * keeps the genre. Each page request then asks MusicService for that genre's albums, using the
 * offsets, limit and reference supplied by the base shelf.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;

import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

public class GenreAlbumsShelf extends AlbumsShelf{
    
    private Genre mGenre = null;

    public GenreAlbumsShelf(Context context, Genre genre, AlbumsShelfAbstract.Delegate delegate) {
        // The genre is dereferenced here for its album count, so a null genre throws before mGenre
        // is set.
        super(context, MusicObject.DataSource.GENRE, MusicObject.DataType.ALL, genre.getAlbumsCount(), delegate);
        mGenre = genre;
    }
    
    @Override
    protected boolean onPerformRequest(int[] offsets, int limit, int reference) {
        return MusicService.getAlbums(this, mGenre, offsets, limit, reference);
    }
    
    @Override
    public int getViewTypeForAdapter() {
        // SHELF_GENRE_ALBUMS_VIEW_TYPE keeps this shelf apart from GenreArtistsShelf, which uses SHELF_GENRE_ARTISTS_VIEW_TYPE.
        return AbstractShelf.SHELF_GENRE_ALBUMS_VIEW_TYPE;
    }
}
