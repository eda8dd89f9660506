/*
 * Supplies the title, subtitle and cover address for playlist cells on a shelf, while
 * AbstractCoverAdapter keeps the data source and the views. The subtitle is the playlist's track
 * count, passed to Formatter.getQuantityString together with a singular string id and a plural
 * string id.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.AbstractCoverAdapter;
import com.valvoria.nmusic.utils.Formatter;

import java.net.MalformedURLException;

import pt.sapo.mobile.android.musicbox.R;

public class PlaylistsShelfAdapter extends AbstractCoverAdapter<Playlist> {

	public PlaylistsShelfAdapter(Context context, MusicObject.DataSource dataSource) {
		super(PlaylistsShelfAdapter.class.getSimpleName(), context, dataSource);
	}

	@Override
	protected void setText(Context context, ViewHolder viewHolder, Playlist data) {
		// A null playlist clears both text views, so the holder shows no leftover name or count
		// from an earlier item.
		if (data != null) {
			viewHolder.mTextViewTitle.setText(data.getName());
			int totalNumberOfTracks = data.getTotalTracks();
			viewHolder.mTextViewSubtitle.setText(Formatter.getQuantityString(context,
					R.string.lbl_number_of_track, R.string.lbl_number_of_tracks, totalNumberOfTracks));
		} else {
			viewHolder.mTextViewTitle.setText(null);
			viewHolder.mTextViewSubtitle.setText(null);
		}
	}

	@Override
	protected String getCoverURL(Playlist item) throws MalformedURLException {
		// Unlike the grid and list adapters in this package, this method does not check the track
		// count, so an empty playlist still gets a cover address.
		return MusicService.getCoverBaseURL(item);
	}

}
