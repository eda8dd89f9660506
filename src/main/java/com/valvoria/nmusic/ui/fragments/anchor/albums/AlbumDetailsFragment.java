/*
 * Shows one album's details as a header plus a track page. newInstance packs the album and its
 * flags into the fragment arguments. The header and page factories build their views from mData
 * and fall back to the argument album when it is unset. Every user action is forwarded to the
 * fragment's mDelegate, with a null track when the action concerns the whole album. When the page
 * reloads the album, mData is replaced and the existing header is recycled with the new data.
 */
package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.Album;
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

public class AlbumDetailsFragment extends TrackSetDetailsFragment<Album, AlbumDetailsHeader.Header> {

	public static final String FRAGMENT_TAG = "AlbumDetailFragment";

    /**
     * The album is stored under the key "Album" (the class's simple name); getAlbum,
     * getDataFromArguments and both factory fallbacks read that same key.
     */
    public static final AlbumDetailsFragment newInstance(Album album, boolean reload, boolean offline, boolean hasCoverOverlay) {
		AlbumDetailsFragment fragment = new AlbumDetailsFragment();

			fragment.addArgument(Album.class.getSimpleName(), album);
			fragment.addArgument("reload", reload);
			fragment.addArgument("offline", offline);
			fragment.addArgument("hasCoverOverlay", hasCoverOverlay);

		return fragment;
	}

	public Album getAlbum(){
		// Bundle.get returns null when the key is absent, so this returns null for a fragment not
		// created through newInstance.
		Album album = (Album) getArguments().get(Album.class.getSimpleName());
		return album;
	}

	@Override
	public String getPageTitle(Resources resources) {
		// A null Resources gives an empty title instead of throwing.
		return resources != null ? resources.getString(R.string.lbl_th_album) : "";
	}

	@Override
	public String getPageSubtitle(Resources resources) {
		return null;
	}

	@Override
	public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
		return null;
	}

	@Override
	protected Album getDataFromArguments(Bundle arguments) {
		// Reads the album from the same key that newInstance writes.
		return (Album) arguments.getSerializable(Album.class.getSimpleName());
	}

	@Override
	protected Class<? extends SummaryObject> getSummaryObjectClass() {
        return null;
	}

	@Override
	protected TrackSetDetailsHeader<Album, AlbumDetailsHeader.Header> getNewTrackSetDetailsHeader(
			Context context, Bundle savedState) {

	    // fall back to the album passed in the arguments
	    if (mData == null) {
	        // Both factory methods apply this fallback, so either one can run first and still find
	        // an album.
	        mData = (Album) getArguments().get(Album.class.getSimpleName());
	    }

	    return new AlbumDetailsHeader(
            context,
            mData,
            (short) 1,

            new AlbumDetailsHeader.Delegate() {

                @Override
                public void onShowCover(Album item) {
                    mDelegate.onShowCover(item);
                }

                @Override
                public void onPlayAll(Album item) {
                    // Plays mData instead of the clicked item, so after a reload this plays the
                    // refreshed album.
                    MusicService.play(mData, null, null, mOffline, false);
                }

                @Override
                public void onShowShareOptions(Album item) {
                    // A null track means the options apply to the album as a whole.
                    mDelegate.onShowShareOptions(item, null);
                }

                @Override
                public boolean onToggleFavouriteState(Album item) {
                    return mDelegate.onToggleFavouriteState(item, null);
                }

                @Override
                public void onShowMoreOptions(Album item) {
                    mDelegate.onShowMoreOptions(item, null);
                }
            },

            getMaximumWidth(),
            mOffline
        );
	}

	@Override
	protected TrackSetDetailsPageA<Album, AlbumDetailsHeader.Header> getNewTracksSetDetailsSideA(
			Context context, Bundle savedState) {

        // fall back to the album passed in the arguments
        if (mData == null) {
            mData = (Album) getArguments().get(Album.class.getSimpleName());
        }

        // Computed once when the page is built and captured by the reload callback; getResources
        // needs the fragment to be attached at this point.
        final String pageTitle = getPageTitle(getResources());

        return new AlbumDetailsPage(
            context,
            mData,
            mHeader.getView((short) 0),

    		new AlbumDetailsPage.Delegate() {

                @Override
                public void onAlbumReloaded(Album newAlbumData) {

                    // change data
                    mData = newAlbumData;
                    // newAlbumData is a different instance, so recycle re-reads its favourite
                    // state and refreshes the texts, cover and play button.
                    mHeader.recycle(getActivity(), newAlbumData);

                    // inform about title
                    mDelegate.onUpdatePageTitle(pageTitle);
                }

                @Override
                public void onClick(MusicObject.DataSource action, MusicObject data) {
                    mDelegate.onClick(action, data, mOffline);
                }

                @Override
                public void onSeeAll(MusicObject.MusicObjectType musicObjectType,
                                     MusicObject.DataSource dataSource, MusicObject.DataType dataType, MusicObject parent) {
                    mDelegate.onSeeAll(musicObjectType, dataSource, dataType, parent);
                }

                @Override
                public void onShowCover(Album item) {
                    mDelegate.onShowCover(item);
                }

                @Override
                public boolean onToggleFavouriteState(Album item) {
                    return mDelegate.onToggleFavouriteState(item, null);
                }

                @Override
                public void onShowShareOptions(Album item) {
                    mDelegate.onShowShareOptions(item, null);
                }

                @Override
                public void onShowMoreOptions(Album item) {
                    mDelegate.onShowMoreOptions(item,null);
                }

                @Override
                public void onShowMoreOptions(Track track) {
                    // Unlike the album overload, this pairs the current album in mData with the
                    // chosen track.
                    mDelegate.onShowMoreOptions(mData, track);
                }
            },

    		mOffline
        );
	}

	@Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        // Only the screen-name tag is answered; all other tags give null.
        switch (tag) {
            case SCREEN_NAME:
                return "AlbumDetails";
            default:
                return null;
        }
    }

}
