/*
 * Base class for artist cover shelves. It fixes the object type to ARTIST, expects one text view
 * per cover, creates an ArtistsShelfAdapter and shows no placeholder. Subclasses supply the
 * request, title and view type; each MusicService response is added to the shelf's adapter.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.nmusic.ui.fragments.shelves.views.CoversShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import java.util.ArrayList;

public abstract class ArtistsShelfAbstract extends CoversShelf<Artist> implements MusicService.ArtistsContentDelegate {

    public ArtistsShelfAbstract(String instanceName, Context ctx, MusicObject.DataSource source, MusicObject.DataType dataType, int totalItems, AbstractShelf.Delegate<Artist> delegate) {
        super(instanceName, ctx, source, dataType, totalItems, delegate);
    }

    @Override
    protected int getNumberOfExpectedTextViews() {
        // One text view matches ArtistsShelfAdapter, which fills the title and hides the subtitle.
        return 1;
    }

    @Override
    public MusicObject.MusicObjectType getMusicObjectType() {
        return MusicObject.MusicObjectType.ARTIST;
    }

    @Override
    public CoversShelfAdapter<Artist> getNewAdapter() {
        return new ArtistsShelfAdapter(mInstanceName, getContext(), mDataSource);
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Artist> data, int tag) {
        ((CoversShelfAdapter) mAdapter).add(data);
        // notifyDataSetAdded is called, not notifyDataSetChanged, after the new artists are added.
        mAdapter.notifyDataSetAdded();
    }

    @Override
    public AbstractPlaceholderView getPlaceholderView(Context ctx) {
        return null;
    }
}
