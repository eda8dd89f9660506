/*
 * Specialises the album-or-playlist header for albums. The title shows the main artist's name, and
 * the subtitle shows the album name. Play is enabled only when the album allows streaming. The
 * album delegate type reaches the inner holder when the base header asks for a new view holder.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.nmusic.ui.fragments.anchor.album_playlist_common.AlbumOrPlaylistDetailsHeader;

public class AlbumDetailsHeader extends AlbumOrPlaylistDetailsHeader<Album, AlbumDetailsHeader.Header> {

	public static interface Delegate extends AlbumOrPlaylistDetailsHeader.Delegate<Album> {
	}

	public static class Header extends AlbumOrPlaylistDetailsHeader.Header<Album> {

		public Header(Album data, View view, final AlbumDetailsHeader.Delegate delegate, final boolean offline) {
			super(data, view, delegate, offline);
		}

		/**
		 * Calls the base recycle first, so mData already points at the new album and its favourite
		 * flag is refreshed before the texts are set.
		 */
		@Override
		public void recycle(Context context, Album data) {
			super.recycle(context, data);

			if (mData == null) {
				mTextViewTitle.setText(null);
				mTextViewSubtitle.setText(null);
				mCachedImageViewCover.unload();
				// With no album, both texts are cleared and play is disabled.
				mHeaderButtonPlay.setEnabled(false);
			} else {
			    Artist mainArtist = mData.getMainArtist();
                // An album without a main artist shows an empty title instead of failing.
                if (mainArtist != null)
				    mTextViewTitle.setText(mainArtist.getName());
                else
                    mTextViewTitle.setText(null);

				mTextViewSubtitle.setText(mData.getName());
				// Example: an album whose isStreamingAllowed() is false shows the play button
				// disabled, even though it stays visible.
				mHeaderButtonPlay.setEnabled(mData.isStreamingAllowed());
			}
		}
	}

	public AlbumDetailsHeader(Context context, Album data, short numberOfShares,
                              final AlbumDetailsHeader.Delegate delegate, int width, boolean offline) {
        super(context, data, numberOfShares, delegate, width, offline);
    }

    @Override
	protected AlbumDetailsHeader.Header getNewInnerViewHolder(View view) {
        // Casts mDelegate back to the album delegate type that this class's constructor accepts,
        // and passes the header's own data and offline flag.
        return new AlbumDetailsHeader.Header(mData, view, (AlbumDetailsHeader.Delegate) mDelegate, mOffline);
    }

}
