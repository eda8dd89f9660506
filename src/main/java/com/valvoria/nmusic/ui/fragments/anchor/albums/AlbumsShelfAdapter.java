/*
 * Binds albums to shelf cover cells: the title line holds the album name, the subtitle its main
 * artist, and the cover URL comes from MusicService.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.AbstractCoverAdapter;

import java.net.MalformedURLException;

/**
 * Albums shelf adapter
 */
public class AlbumsShelfAdapter extends AbstractCoverAdapter<Album>{

	/**
	 * Default constructor
	 * @param instanceName
	 * @param context
	 * @param dataSource
	 */
    public AlbumsShelfAdapter(String instanceName, Context context,
                              MusicObject.DataSource dataSource) {
        super(instanceName, context, dataSource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setText(Context context, AbstractCoverAdapter.ViewHolder holder,
            Album data) {
        holder.mTextViewTitle.setText(data.getName());
        // Set the artist name in the 2nd line of text
        final Artist mainArtist = data.getMainArtist();
        // With no main artist the subtitle is cleared, so a reused holder does not keep the
        // previous album's artist.
        if (mainArtist != null)
            holder.mTextViewSubtitle.setText(data.getMainArtist().getName());
        else
            holder.mTextViewSubtitle.setText(null);
    }

    @Override
    protected String getCoverURL(Album data) throws MalformedURLException {
        // Any MalformedURLException from the service reaches the caller unchanged.
        return MusicService.getCoverBaseURL(data);
    }
}
