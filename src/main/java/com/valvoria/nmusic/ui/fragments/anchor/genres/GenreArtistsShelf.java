/*
 * Artist shelf scoped to one genre. It is sized by the genre's artist count and uses fixed artists
 * and see-all labels as title and button text. Page requests go to MusicService's genre-artists
 * query with the offsets, limit and reference from the base shelf. It supplies no placeholder
 * view.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.artists.ArtistsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import pt.sapo.mobile.android.musicbox.R;

public class GenreArtistsShelf extends ArtistsShelfAbstract {
    
    private Genre mGenre = null;
    
    public static interface Delegate extends AbstractShelf.Delegate<Artist>{
    }

    public GenreArtistsShelf(Context context, Genre genre, int numberOfItems, Delegate delegate) {
        // The item count given to the base shelf comes from genre.getArtistsCount(), and the
        // class's simple name is passed as the instance name. A null genre throws here.
        super(GenreArtistsShelf.class.getSimpleName(), context, MusicObject.DataSource.GENRE, MusicObject.DataType.ALL, genre.getArtistsCount(), delegate);
        mGenre = genre;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_artists);
    }

    @Override
    public String getButtonTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_see_all);
    }

    @Override
    protected boolean onPerformRequest(int[] offsets, int limit, int reference) {
        // Unlike the albums shelf, this call takes the genre first and the shelf as listener
        // second.
        return MusicService.getArtistsForGenre(mGenre, this, offsets, limit, reference);
    }

    @Override
    public int getViewTypeForAdapter() {
        // SHELF_GENRE_ARTISTS_VIEW_TYPE keeps this shelf apart from GenreAlbumsShelf, which uses SHELF_GENRE_ALBUMS_VIEW_TYPE.
        return AbstractShelf.SHELF_GENRE_ARTISTS_VIEW_TYPE;
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context context) {
        // No placeholder view is supplied for this shelf.
        return null;
    }
}
