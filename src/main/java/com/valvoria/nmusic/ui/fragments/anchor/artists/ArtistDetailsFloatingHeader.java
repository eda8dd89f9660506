/*
 * Artist header variant that always inflates the floating layout, sets no cover width limit and
 * forces the wide display mode, reusing the artist holder for all binding.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valvoria.common.services.music.Artist;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;

import pt.sapo.mobile.android.musicbox.R;

public class ArtistDetailsFloatingHeader extends TrackSetDetailsHeader<Artist, ArtistDetailsFloatingHeader.Header> {

	/**
	 * Constructor.
	 * @param context The calling context.
	 * @param data The data.
	 */
	public ArtistDetailsFloatingHeader(Context context, Artist data, short numberOfShares, ArtistDetailsFloatingHeader.Delegate delegate, boolean offline) {
		// Width 0 means the holder never sets a minimum cover width.
		super(context, data, numberOfShares, delegate, 0, offline);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected View inflate(Context context) {
		// The layout is fixed, so unlike the artist header this never checks for a wide image.
		return LayoutInflater.from(context).inflate(R.layout.artist_channel_details_floating_header_view, null);
	}

	@Override
	protected Header getNewInnerViewHolder(View view) {
		// The cast relies on mDelegate holding the delegate passed to the constructor, which has
		// this type.
		return new Header(mData, view, (ArtistDetailsFloatingHeader.Delegate) mDelegate);
	}

	public static class Header extends ArtistDetailsHeader.Header {

		/**
		 * Constructor.
		 * @param view The view where the header will live.
		 */
		public Header(Artist data, View view, ArtistDetailsFloatingHeader.Delegate delegate) {
			// wideLayout is always true, so recycle loads the wide banner URL with banner sizes
			// and formats followers in the wide style, even for artists without a wide image.
			super(data, view, delegate, 0, true);
		}
	}

	public interface Delegate extends ArtistDetailsHeader.Delegate {
	}
}
