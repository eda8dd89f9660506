/*
 * Cover shelf of artists similar to one artist. It always uses the SIMILAR data type with no data
 * source. Every page request asks MusicService for similar artists of the artist given at
 * construction. It shows a see-all button and has no placeholder.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import pt.sapo.mobile.android.musicbox.R;

public class ArtistsSimilarsShelf extends ArtistsShelfAbstract {

    /**
     * Set once in the constructor, so every page request is for the same artist.
     */
    private final Artist mArtist;

    public interface Delegate extends AbstractShelf.Delegate<Artist> {}

    public ArtistsSimilarsShelf(Context ctx, Artist artist, int totalItems, Delegate delegate) {
        // The source is null; the shelf is identified only by the SIMILAR data type and its own
        // class name.
        super(ArtistsSimilarsShelf.class.getSimpleName(), ctx, null, MusicObject.DataType.SIMILAR, totalItems, delegate);
        mArtist = artist;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_similar_artists);
    }

    @Override
    public String getButtonTitle(Resources resources) {
        return resources.getString(R.string.lbl_shelf_see_all);
    }

    @Override
    protected boolean onPerformRequest(int[] pageable, int offset, int tag) {
        // Paging values, offset and tag are passed to MusicService unchanged.
        return MusicService.getSimilarArtists(mArtist, this, pageable, offset, tag);
    }

    @Override
    public int getViewTypeForAdapter() {
        // Each shown shelf class returns its own view type: SHELF_ARTISTS_VIEW_TYPE artists, SHELF_ARTIST_DISCOGRAPHY_VIEW_TYPE discography, SHELF_ARTISTS_SIMILARS_VIEW_TYPE
        // similar artists.
        return AbstractShelf.SHELF_ARTISTS_SIMILARS_VIEW_TYPE;
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context ctx) {
        // No place holder for this shelf
        return null;
    }
}
