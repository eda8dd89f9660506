/*
 * Specializes the artist/channel header for artists. The holder hides the live radio button, the
 * follow button and the info layout, and answers follow, favourite and follower-count queries from
 * MusicService. Its recycle lets the base class bind texts and states, then loads either the wide
 * banner or the square cover.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.artist_channel_common.ArtistOrChannelDetailsHeader;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.HeaderButton;

import pt.sapo.mobile.android.musicbox.R;

public class ArtistDetailsHeader extends ArtistOrChannelDetailsHeader<Artist, ArtistDetailsHeader.Header> {

	/*
	 * CONSTRUCTORS
	 */

	/**
	 * Constructor.
	 * @param context The calling context.
	 * @param data The data.
	 */
	public ArtistDetailsHeader(Context context, Artist data, short numberOfShares, Delegate delegate, int maxWidth, boolean offline) {
		super(context, data, numberOfShares, delegate, maxWidth, offline);
	}

	@Override
	protected ArtistDetailsHeader.Header getNewInnerViewHolder(View view) {
		// Passes the wide flag computed in inflate and the width given to the constructor.
		return new ArtistDetailsHeader.Header(mData, view, (ArtistDetailsHeader.Delegate) mDelegate, mWidth, mWideLayout);
	}

	public static class Header extends ArtistOrChannelDetailsHeader.Header<Artist> {

		/**
		 * Constructor.
		 */
		public Header(Artist musicObject, View view, ArtistDetailsHeader.Delegate delegate, int width, boolean wideLayout) {
			super(musicObject, view, delegate, width, wideLayout);

			HeaderButton headerButtonLiveRadio = (HeaderButton)mView.findViewById(R.id.header_button_live_radio);
			headerButtonLiveRadio.setVisibility(View.GONE);

			HeaderButton headerButtonFollow = (HeaderButton)mView.findViewById(R.id.header_button_follow);
			// Hiding follow here makes the base recycle skip its selection update.
			headerButtonFollow.setVisibility(View.GONE);

			LinearLayout linearLayoutInfo = (LinearLayout)mView.findViewById(R.id.linear_layout_info);
			linearLayoutInfo.setVisibility(View.GONE);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void recycle(Context context, Artist data) {
			// The base binding runs first and stores data in mData, so the checks below act on the
			// new object.
			super.recycle(context, data);

			if (mData != null) {
				if (mCachedImageViewCover != null) {
					if (mWideLayout) {
						// The wide banner uses its own placeholder and size set; the regular cover
						// uses the base placeholder and cover sizes.
						mCachedImageViewCover.load(MusicService.getWideImageBaseURL(mData), mWideCoverPlaceholderDrawableId, CachedImageView.AVAILABLE_ARTIST_BANNERS_SIZES);
					} else {
						mCachedImageViewCover.load(MusicService.getCoverBaseURL(mData), mCoverPlaceHolderDrawableId, CachedImageView.AVAILABLE_COVERS_SIZES);
					}
				}

				// Applies the base rule for artists again: info is enabled only when there is a
				// biography.
				mHeaderButtonInfo.setEnabled(mData.hasBiography());
			} else {
				mHeaderButtonInfo.setEnabled(false);
			}
		}

		@Override
		public int getNumberOfFollowers() {
			// Reads mData, so this is valid only once an artist is bound.
			int rv = mData.getNumberOfFollowers();

			if (0 == rv) {
				// A zero count is shown as 1 when the user follows the artist. For example, a
				// count of 0 while followed gives the single-follower label in the wide layout.
				if (MusicService.isFollowed(mData)) rv = 1;
			}

			return rv;
		}

		@Override
		public boolean isFollowed(Artist data) {
			return MusicService.isFollowed(data);
		}

		@Override
		public boolean isFavourite(Artist data) {
			return MusicService.isFavourite(data);
		}

	}

	/*
	 * DELEGATE
	 */

	/**
	 * Delegate interface.
	 */
	public interface Delegate extends ArtistOrChannelDetailsHeader.Delegate<Artist> {
	}
}
