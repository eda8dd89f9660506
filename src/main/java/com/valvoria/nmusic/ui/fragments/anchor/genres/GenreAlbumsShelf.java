package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;

import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;

/**
 * Albums shelf for a single genre. The expected item count is taken from the genre's album count.
 */
public class GenreAlbumsShelf extends AlbumsShelf{
    
    private Genre mGenre = null;

    public GenreAlbumsShelf(Context context, Genre genre, AlbumsShelfAbstract.Delegate delegate) {
        // genre must not be null, because it is read before it is stored.
        super(context, MusicObject.DataSource.GENRE, MusicObject.DataType.ALL, genre.getAlbumsCount(), delegate);
        mGenre = genre;
    }
    
    @Override
    protected boolean onPerformRequest(int[] offsets, int limit, int reference) {
        return MusicService.getAlbums(this, mGenre, offsets, limit, reference);
    }
    
    @Override
    public int getViewTypeForAdapter() {
        // View type 1008 keeps this shelf apart from GenreArtistsShelf, which uses 1007.
        return 1008;
    }
}
