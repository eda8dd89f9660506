/*
 * Binds artists to cover cells: the title shows the artist name, the subtitle is hidden and the
 * cover URL comes from MusicService.getCoverBaseURL.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.view.View;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.AbstractCoverAdapter;

import java.net.MalformedURLException;

public class ArtistsShelfAdapter extends AbstractCoverAdapter<Artist> {

    public ArtistsShelfAdapter(String instanceName, Context ctx, MusicObject.DataSource source) {
        super(instanceName, ctx, source);
    }

    @Override
    protected void setText(Context ctx, AbstractCoverAdapter.ViewHolder holder, Artist data) {
        holder.mTextViewTitle.setText(data.getName());
        // GONE hides the subtitle and also frees its space in the layout.
        holder.mTextViewSubtitle.setVisibility(View.GONE);
    }

    @Override
    protected String getCoverURL(Artist item) throws MalformedURLException {
        return MusicService.getCoverBaseURL(item);
    }
}
