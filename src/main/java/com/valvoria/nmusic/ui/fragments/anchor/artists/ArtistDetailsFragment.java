/*
 * Shows an artist's detail screen: the artist arrives in the fragment arguments, and a header and
 * a first page are built from it. Both forward display actions to the fragment's delegate.
 * Favourite and follow toggles are handled here through MusicService; afterwards the page is
 * notified and the header is rebound with mData, so its buttons show the new state. The header
 * must exist before the page, because the page is built around the header's view.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsFragment;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA;

import pt.sapo.mobile.android.musicbox.R;

public class ArtistDetailsFragment extends TrackSetDetailsFragment<Artist, ArtistDetailsHeader.Header> {

	/**
	 * The fragment's tag.
	 */
	public static final String FRAGMENT_TAG = "ArtistDetailsFragment";

	/**
	 * The details page.
	 */
	private ArtistDetailsPage mArtistDetailsPage = null;

	/**
	 * Creates a new instance of this fragment.
	 * @param artist The artist on which the information will be displayed.
	 * @return The new instance.
	 */
	public static final ArtistDetailsFragment newInstance(Artist artist, boolean reload) {
		// Stores the artist under the class simple name, the key that getDataFromArguments and
		// both builder methods read back, and the reload flag under "reload".
		return (ArtistDetailsFragment)((ArtistDetailsFragment)new ArtistDetailsFragment().addArgument(Artist.class.getSimpleName(), artist)).addArgument("reload", reload);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPageTitle(Resources resources) {
		// Requires mData to be set; the page's reload callback assigns it before calling this.
		return mData.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPageSubtitle(Resources resources) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Artist getDataFromArguments(Bundle arguments) {
		return (Artist)arguments.getSerializable(Artist.class.getSimpleName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Class<? extends SummaryObject> getSummaryObjectClass() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected TrackSetDetailsHeader<Artist, ArtistDetailsHeader.Header> getNewTrackSetDetailsHeader(Context context, Bundle arguments) {
		// Falls back to the arguments when the data has not been loaded yet.
		if (mData == null) {
			mData = (Artist)getArguments().get(Artist.class.getSimpleName());
		}

		// get the width from the xml.
		final TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.details_cover_placeholder_width});
		// The width comes from the theme. It is 0 when the attribute is missing, which leaves the
		// cover width unrestricted in the header.
		final int imageWidth = typedArray.getDimensionPixelSize(0, 0);
		typedArray.recycle();

		// Two is passed as the number of shares. The delegate below forwards display actions and
		// handles the toggles here.
		return new ArtistDetailsHeader(context, mData, (short) 2, new ArtistDetailsHeader.Delegate() {
			@Override
			public void onShowCover(Artist musicObject) {
				mDelegate.onShowCover(musicObject);
			}

			// Play-all is ignored for this header.
			@Override
			public void onPlayAll(Artist musicObject) {
			}

			@Override
			public boolean onToggleFavouriteState(Artist musicObject) {
				boolean rv;
				// Checks the current state and calls the opposite operation. The service result is
				// returned, so the header updates its button only on success.
				if (MusicService.isFavourite(musicObject)) {
					rv = MusicService.removeFromFavourites(musicObject, null);
				} else {
					rv = MusicService.addToFavourites(musicObject, null);
				}

				if (mArtistDetailsPage != null) {
					mArtistDetailsPage.notifyDataSetChanged(getActivity());
				}

				// Rebinds the fragment's own mData rather than the argument, which makes the
				// header re-read the favourite and follow state.
				mHeader.recycle(getActivity(), mData);

				return rv;
			}

			@Override
			public boolean onToggleFollowState(Artist musicObject) {
				boolean rv;

				if (MusicService.isFollowed(musicObject)) {
					rv = MusicService.unfollow(musicObject);
				} else {
					rv = MusicService.follow(musicObject);
				}

				if (mArtistDetailsPage != null) {
					mArtistDetailsPage.notifyDataSetChanged(getActivity());
				}

				mHeader.recycle(getActivity(), mData);

				return rv;
			}

			@Override
			public void onShowShareOptions(Artist musicObject) {
				mDelegate.onShowShareOptions(musicObject, null);
			}

			@Override
			public void onShowMoreOptions(Artist musicObject) {
				mDelegate.onShowMoreOptions(musicObject, null);
			}

			@Override
			public void onShowMoreInfo(Artist musicObject) {
				mDelegate.onShowMoreInfo(musicObject);
			}
		}, imageWidth, mOffline);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected TrackSetDetailsPageA<Artist, ArtistDetailsHeader.Header> getNewTracksSetDetailsSideA(Context context, Bundle arguments) {
		if (mData == null) {
			mData = (Artist)getArguments().get(Artist.class.getSimpleName());
		}

		// Dereferences mHeader, so the header must already be created when the page is built; the
		// page reuses the header's view at index 0.
		mArtistDetailsPage = new ArtistDetailsPage(context, mData, mHeader.getView((short) 0), new ArtistDetailsPage.Delegate() {
			@Override
			public Context onArtistReloaded(Artist artist) {
				// mData is replaced before the title update because getPageTitle reads its name.
				mData = artist;
				mHeader.recycle(getActivity(), artist);
				mDelegate.onUpdatePageTitle(getPageTitle(getResources()));

				return getActivity();
			}

			@Override
			public void onShowCover(Artist musicObject) {
				mDelegate.onShowCover(musicObject);
			}

			@Override
			public boolean onToggleFavouriteState(Artist musicObject) {
				boolean rv;

				// Same toggle as in the header delegate, so an action from either the page or the
				// header refreshes both.
				if (MusicService.isFavourite(musicObject)) {
					rv = MusicService.removeFromFavourites(musicObject, null);
				} else {
					rv = MusicService.addToFavourites(musicObject, null);
				}

				if (mArtistDetailsPage != null) {
					mArtistDetailsPage.notifyDataSetChanged(getActivity());
				}

				mHeader.recycle(getActivity(), mData);

				return rv;
			}

			@Override
			public boolean onToggleFollowState(Artist musicObject) {
				boolean rv;

				if (MusicService.isFollowed(musicObject)) {
					rv = MusicService.unfollow(musicObject);
				} else {
					rv = MusicService.follow(musicObject);
				}

				if (mArtistDetailsPage != null) {
					mArtistDetailsPage.notifyDataSetChanged(getActivity());
				}

				mHeader.recycle(getActivity(), mData);

				return rv;
			}

			@Override
			public void onShowShareOptions(Artist musicObject) {
				mDelegate.onShowShareOptions(musicObject, null);
			}

			@Override
			public void onShowMoreOptions(Artist musicObject) {
				mDelegate.onShowMoreOptions(musicObject, null);
			}

			@Override
			public void onClick(MusicObject.DataSource dataSource, MusicObject musicObject) {
				mDelegate.onClick(dataSource, musicObject, mOffline);
			}

			@Override
			public void onShowMoreOptions(Track track) {
				// A track action has no owning object, so null is passed in its place.
				mDelegate.onShowMoreOptions(null, track);
			}

			@Override
			public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType, MusicObject filter) {
				mDelegate.onSeeAll(musicObjectType, dataSource, dataType, filter);
			}

			@Override
			public void onShowMoreInfo(Artist musicObject) {
				mDelegate.onShowMoreInfo(musicObject);
			}
		}, mOffline);

		return mArtistDetailsPage;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getAnalyticsTag(Analytics.Tag tag) {
		String tagName = null;

		switch (tag) {
			// Only the screen-name tag is mapped; every other tag yields null.
			case SCREEN_NAME: tagName = "ArtistDetails";
		}

		return tagName;
	}
}
