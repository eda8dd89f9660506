/*
 * Lists artists in both grid and list adapters and chooses the MusicService request from the music
 * object given: a genre requests that genre's artists, an artist with the SIMILAR data type
 * requests similar artists, and no object requests all artists for the data source. Each request
 * is tagged with this view's hashCode. Every response is passed to the base class and then added
 * to each adapter. The class also supplies the placeholder icon attribute, the blank-slate text
 * and the no-results message.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class ArtistsGridAndListView extends AbstractGridAndListView<Artist> implements MusicService.ArtistsContentDelegate {

    public ArtistsGridAndListView(Context ctx, MusicObject data, MusicObject.DataSource source, MusicObject.DataType dataType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Artist> onItemClickListener, int type, boolean editable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean showPlaceholderOfflineContent) {
        super(ctx, data, source, dataType, ArtistsGridAndListView.class.getSimpleName(), onItemClickListener, type, editable, auxButtonType, showPlaceholderOfflineContent);
    }

    @Override
    protected AbstractGridAndListViewAdapter<Artist> getNewListAdapter(Context ctx, MusicObject.DataSource source, MusicObject.DataType dataType, boolean canSave, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean canDelete, boolean showPlaceholderOfflineContent) {
        // The list adapter receives the caller's auxButtonType as given.
        return new SeeAllArtistsListAdapter(ctx, source, dataType, mOnItemClickListener, canSave, auxButtonType, showPlaceholderOfflineContent);
    }

    @Override
    protected MusicObject.MusicObjectType getMainMusicObjectType() {
        return MusicObject.MusicObjectType.ARTIST;
    }

    @Override
    protected AbstractGridAndListViewAdapter<Artist> getNewGridAdapter(Context ctx, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource source, MusicObject.DataType dataType, boolean canSave, boolean canDelete, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean showPlaceholderOfflineContent) {
        // The grid adapter always receives EAuxButtonType.NONE, whatever auxButtonType the caller
        // passed.
        return new SeeAllArtistsGridAdapter(ctx, source, dataType, gridViewSpec, mOnItemClickListener, canSave, false, canDelete, AbstractGridAndListViewAdapter.EAuxButtonType.NONE ,showPlaceholderOfflineContent);
    }

    @Override
    protected boolean onStartLoadingData(MusicObject data, MusicObject.DataSource source, MusicObject.DataType dataType) {
        // The result stays false, with no request made, when data is an artist with a data type
        // other than SIMILAR or is any other kind of object.
        boolean result = false;

        if (data != null) {
            if (data.getMusicObjectType() == MusicObject.MusicObjectType.GENRE) result = MusicService.getArtistsForGenre((Genre) data, this, null, 0, hashCode());
            else if (data.getMusicObjectType() == MusicObject.MusicObjectType.ARTIST && dataType == MusicObject.DataType.SIMILAR) result = MusicService.getSimilarArtists((Artist) data, this, null, 0, hashCode());
        } else result = MusicService.getArtists(source, this, null, 0, hashCode());

        return result;
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Artist> data, int tag) {
        // The base class handles the response first, then the same list is added to every adapter
        // and each one is refreshed.
        super.onMusicServiceDataReceived(data, tag);
        for (AbstractGridAndListViewAdapter<Artist> adapter : getAllAdapters()) {
            adapter.add(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getPlaceholderImageResourceId() {
        // This returns a theme attribute id, not a drawable id.
        return R.attr.bsib_mobile_blank_slate_artists_icon;
    }

    @Override
    public int getPlaceholderStringId() {
        return R.string.lbl_artists_blank_slate_msg;
    }

    @Override
    protected String getEmptyMessage(Context ctx) {
        return ctx.getString(R.string.lbl_filter_no_results);
    }
}
