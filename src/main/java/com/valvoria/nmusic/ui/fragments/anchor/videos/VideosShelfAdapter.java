/*
 * Cover shelf adapter that labels each video with its name and its main artist, and loads the
 * cover from a URL built by MusicService.
 */
package com.valvoria.nmusic.ui.fragments.anchor.videos;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.AbstractCoverAdapter;

import java.net.MalformedURLException;

public class VideosShelfAdapter extends AbstractCoverAdapter<Track> {

	//	Static constants 	(none)
	//	Static inner classes	(none)
	//	Constructor
	public VideosShelfAdapter(String instanceIdentifier, Context context,
			MusicObject.DataSource dataSource) {
		super(instanceIdentifier, context, dataSource);
	}
	
	
	//	Fields 				(none)
	//	(Internal) Properties	(none)
	
	
	//	Implement AbstractCoverAdapter ========================////
	@Override
	protected void setText(Context context, AbstractCoverAdapter.ViewHolder holder, Track item) {
		holder.mTextViewTitle.setText(item.getName());
		// Falls back to an empty subtitle when there is no main artist or it has no name, so the
		// subtitle is never set to null.
		String artist = item.getMainArtist() != null && item.getMainArtist().getName() != null ? item.getMainArtist().getName() : "";
		holder.mTextViewSubtitle.setText(artist);
	}
	
	@Override
	protected String getCoverURL(Track item) throws MalformedURLException {
		// A MalformedURLException from MusicService propagates to the caller.
		return MusicService.getCoverBaseURL(item, -1, true);
	}

	//	Internal methods		(none)
}
