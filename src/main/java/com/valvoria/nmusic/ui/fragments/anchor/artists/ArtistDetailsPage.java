/*
 * Shows one artist's page: a header row, track rows, a floating header and up to three shelves
 * (discography, similar artists and video clips). When the artist is incomplete, onStarted asks
 * MusicService for its details. The answer arrives in onMusicServiceDataReceived, which replaces
 * mData and, if the delegate returns a Context, clears the tracks, rebuilds the shelves through
 * loadContent, requests the tracks again and refreshes the adapter and floating header. Clicks
 * from the floating header, track rows and shelves are forwarded to mDelegate or start playback
 * through MusicService.play, and they all read the shared mData, mAdapter and mOffline.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

import java.util.ArrayList;

public class ArtistDetailsPage extends TrackSetDetailsPageA3<Artist, ArtistDetailsHeader.Header, ArtistDetailsFloatingHeader.Header> implements MusicService.ArtistContentDelegate {

    /**
     * Tag sent with the details request in onStarted; onMusicServiceDataReceived treats every
     * response the same way and never reads the tag.
     */
    private static final int DETAILS_REFERENCE = 1;
    /**
     * Tag sent with the tracks request in getTracksFor.
     */
    private static final int TRACKS_REFERENCE = 2;

    /**
     * Artist-only callbacks; the page casts mDelegate to this type for follow toggling, reload
     * handling and more-info, and every other action goes through the base delegate methods.
     */
    public interface Delegate extends TrackSetDetailsPageA3.Delegate<Artist> {
        boolean onToggleFollowState(Artist artist);

        /**
         * The returned Context is used to rebuild the views; returning null makes the page keep
         * the new artist without refreshing anything.
         */
        Context onArtistReloaded(Artist artist);

        void onShowMoreInfo(Artist artist);
    }

    public ArtistDetailsPage(Context ctx, Artist artist, View headerView, Delegate delegate, boolean offline) {
        super(ctx, ArtistDetailsPage.class.getSimpleName(), artist, delegate, headerView, offline, -1);
    }

    @Override
    public void onStarted(Bundle args) {
        // Details are fetched only while the artist is incomplete and mCompleted is false, and the
        // request goes out before the base start runs; the result comes back through
        // onMusicServiceDataReceived.
        if (!mData.isComplete() && !mCompleted) MusicService.getArtistDetails(mData, this, DETAILS_REFERENCE);
        super.onStarted(args);
    }


    @Override
    protected TrackSetDetailsHeader<Artist, ArtistDetailsFloatingHeader.Header> getNewTrackSetDetailsFloatingHeader(final Context ctx, final Bundle args) {
        // Each floating-header action is passed to the page delegate. The follow and more-info
        // actions need the cast to ArtistDetailsPage.Delegate, which matches the Delegate type the
        // constructor accepts.
        return new ArtistDetailsFloatingHeader(ctx, mData, (short) 1, new ArtistDetailsFloatingHeader.Delegate() {
            @Override
            public void onShowCover(Artist data) {
                mDelegate.onShowCover(data);
            }

            @Override
            public void onPlayAll(Artist data) {

            }

            @Override
            public boolean onToggleFavouriteState(Artist data) {
                return mDelegate.onToggleFavouriteState(data);
            }

            @Override
            public boolean onToggleFollowState(Artist data) {
                return ((ArtistDetailsPage.Delegate) mDelegate).onToggleFollowState(data);
            }

            @Override
            public void onShowShareOptions(Artist data) {
                mDelegate.onShowShareOptions(data);
            }

            @Override
            public void onShowMoreOptions(Artist data) {
                mDelegate.onShowMoreOptions(data);
            }

            @Override
            public void onShowMoreInfo(Artist data) {
                ((ArtistDetailsPage.Delegate) mDelegate).onShowMoreInfo(data);
            }
        }, mOffline);
    }

    @Override
    protected TrackSetDetailsPageA3Adapter getNewAdapterFor(final Context ctx, Artist data) {
        // Tapping a track row gives MusicService.play the whole artist and the chosen track, with
        // the page's offline flag.
        TrackSetDetailsPageA3Adapter adapter = new TrackSetDetailsPageA3Adapter(ctx, getClass().getSimpleName(), new TrackSetDetailsPageA3Adapter.OnTrackClickedListener() {

            @Override
            public void onShowMoreOptions(Track data) {
                mDelegate.onShowMoreOptions(data);
            }

            @Override
            public void onClicked(Track data) {
                MusicService.play(mData, data, null, mOffline, true);
            }
        }, MusicObject.DataSource.ARTIST);
        // The header row is added first, so the header view comes before any shelves that
        // loadContent adds later.
        adapter.addHeader(ctx, new TrackSetDetailsPageA3Adapter.TrackSetDetailsPage3HeaderRow(mHeaderView, null));
        // An incomplete artist gets no shelves here; they are built once the details arrive and
        // loadContent runs with reloaded true.
        if (data.isComplete()) loadContent(ctx, data, false);
        return adapter;
    }

    @Override
    protected boolean getTracksFor(Artist data, MusicService.TracksContentDelegate delegate) {
        // The page passes itself to MusicService as the tracks delegate and tags the request with
        // TRACKS_REFERENCE.
        return MusicService.getTracks(data, MusicObject.DataSource.ARTIST, null, this, 0, 0, TRACKS_REFERENCE);
    }

    @Override
    protected TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener() {
        return new TrackSetDetailsPageAAdapter.OnClickListener() {
            @Override
            public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource source, MusicObject.DataType dataType) {
                // A general see-all passes no music object, while see-all for tracks always uses
                // the artist source and passes the current artist.
                mDelegate.onSeeAll(musicObjectType, source, dataType, null);
            }

            @Override
            public void onSeeAllTracks(MusicObject.MusicObjectType musicObjectType) {
                mDelegate.onSeeAll(musicObjectType, MusicObject.DataSource.ARTIST, null, mData);
            }

            @Override
            public void onClick(MusicObject.DataSource source, Track item) {
                MusicService.play(mData, item, null, mOffline, true);
            }
        };
    }

    @Override
    public void onMusicServiceDataReceived(Artist artist, int reference) {
        // mData is set first so that getTracksFor and the shelf delegates, which read mData, work
        // on the new artist. Old tracks are removed before the content reloads and the tracks are
        // requested again. Any Exception or Error thrown during these steps is swallowed, and the
        // steps after it are skipped.
        try {
            // Refresh data object
            mData = artist;

            final Context ctx = ((ArtistDetailsPage.Delegate) mDelegate).onArtistReloaded(artist);
            if (ctx != null) {
                mAdapter.removeAllTracks();
                loadContent(ctx, artist, true);
                getTracksFor(mData, ArtistDetailsPage.this);
                mAdapter.notifyDataSetChanged();
                mFloatingHeader.recycle(ctx, artist);
            }
        } catch (Exception | Error ignored) {}
    }

    /**
     * Shelves are rebuilt only when the number the artist needs differs from what the adapter
     * holds. Equal counts leave the existing shelves alone. For example, discography 5, similar 3
     * and video clips 0 need 2 shelves, so an adapter already holding 2 is not rebuilt.
     */
    private final void loadContent(final Context ctx, Artist data, boolean reloaded) {
        int requiredShelvesCount = 0;
        ArrayList<AbstractShelf<?, ?>> shelves = new ArrayList<>(2);

        // Each non-zero count needs one shelf, so the result is between 0 and 3.
        if (data.getDiscographyCount() > 0) ++requiredShelvesCount;
        if (data.getVideoclipsCount() > 0) ++requiredShelvesCount;
        if (data.getSimilarArtistsCount() > 0) ++requiredShelvesCount;

        // For example, an artist reloaded with discography 5 and similar 3, where the adapter held
        // only the discography shelf, needs 2 shelves against 1 held, so the shelves are rebuilt.
        boolean reloadShelves = requiredShelvesCount != mAdapter.getShelvesCount();

        if (reloadShelves) {
            // Shelves are added in this order: discography, similar artists, then videos.
            if (data.getDiscographyCount() > 0) {
                // setArtist must be called so that the shelf's album request knows which artist to
                // ask for.
                shelves.add(new ArtistDiscographyShelf(ctx, MusicObject.DataType.DISCOGRAPHY, data.getDiscographyCount(), new AlbumsShelfAbstract.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource source, Album item) {
                        mDelegate.onClick(source, item);
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource source, MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(musicObjectType, source, dataType, mData);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return -1;
                    }
                }).setArtist(data));
            }
            if (data.getSimilarArtistsCount() > 0) {
                shelves.add(new ArtistsSimilarsShelf(ctx, data, data.getSimilarArtistsCount(), new ArtistsSimilarsShelf.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource source, Artist item) {
                        mDelegate.onClick(source, item);
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource source, MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(musicObjectType, source, dataType, mData);
                    }

                    @Override
                    public int getNumberOfItems() {
                        // This reads mData at call time, so it follows the artist most recently
                        // received.
                        return mData.getSimilarArtistsCount();
                    }
                }));
            }
            if (data.getVideoclipsCount() > 0) {
                shelves.add(new ArtistsVideosShelf(ctx, data, data.getVideoclipsCount(), new ArtistsVideosShelf.Delegate() {
                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource source, MusicObject.DataType dataType) {
                        // A see-all from the videos shelf that comes without a source falls back
                        // to the artist source.
                        mDelegate.onSeeAll(musicObjectType, source == null ? MusicObject.DataSource.ARTIST : source, dataType, mData);
                    }

                    @Override
                    public void onItemClicked(MusicObject.DataSource source, Track item) {
                        mDelegate.onClick(source, item);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return mData.getVideoclipsCount() ;
                    }
                }));
            }

            // When the list is empty, null is passed instead of an empty array.
            mAdapter.addShelves(ctx, true, shelves.size() > 0 ? shelves.toArray(new AbstractShelf[shelves.size()]) : null);
            // Track rows are reloaded after the shelves are replaced.
            loadTrackRows();

            // Start the new shelves when the artist was reloaded
            if (reloaded) for (AbstractShelf<?, ?> shelf : shelves) shelf.onStarted(null);

            mAdapter.notifyDataSetChanged();
        }
    }
}
