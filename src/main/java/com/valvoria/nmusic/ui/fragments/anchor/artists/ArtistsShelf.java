/*
 * Cover shelf of artists with a see-all button, filled from favourites or from a general artists
 * source. onPerformRequest picks the favourites request when mDataSource is FAVOURITES and
 * otherwise the paged artists request. A favourites shelf gets a favourites placeholder; other
 * sources use the parent's placeholder.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.views.placeholders.FavouritesPlaceholderView;

import pt.sapo.mobile.android.musicbox.R;

public class ArtistsShelf extends ArtistsShelfAbstract {

    public interface Delegate extends AbstractShelf.Delegate<Artist> {}

    public ArtistsShelf(String instanceName, Context ctx, MusicObject.DataSource source, MusicObject.DataType dataType, int totalItems, Delegate delegate) {
        super(instanceName, ctx, source, dataType, totalItems, delegate);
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
    protected boolean onPerformRequest(int[] pageable, int offset, int tag) {
        // The favourites request takes only the offset, so the paging values and tag are not sent
        // for that source.
        return mDataSource == MusicObject.DataSource.FAVOURITES
                ? MusicService.getFavouriteArtists(this, offset)
                : MusicService.getArtists(mDataSource, this, pageable, offset, tag);
    }

    @Override
    public int getViewTypeForAdapter() {
        return AbstractShelf.SHELF_ARTISTS_VIEW_TYPE;
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context ctx) {
        AbstractPlaceholderView placeholder;

        // mDataSource must not be null here, because a switch on a null enum throws
        // NullPointerException.
        switch (mDataSource) {
            case FAVOURITES:
                placeholder = new FavouritesPlaceholderView(ctx, MusicObject.MusicObjectType.ARTIST);
                break;
            default:
                // For any source other than FAVOURITES, the parent ArtistsShelfAbstract returns
                // null, so no placeholder is shown.
                placeholder = super.getPlaceholderView(ctx);
        }

        return placeholder;
    }
}
