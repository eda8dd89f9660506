/*
 * Builds the For You page from the ForYouSummary that the delegate supplies. If the summary has
 * content, the adapter gets a header row holding the shared header view when there are tracks,
 * plus artist and album shelves for positive counts. Otherwise it shows only a no-data disclaimer.
 * Tracks are requested from MusicService under the same condition. Each service callback also
 * drives ForYouFragmentHeader: it is cleared when a task starts, given the adapter's whole track
 * list per batch, and marked completed on cancel or completion. Stop and destroy clear the
 * header's tracks, and start resends the full list when loading had already finished.
 */
package com.valvoria.nmusic.ui.fragments.anchor.for_you;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.ForYouSummary;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.anchor.artists.ArtistsShelf;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * A shelf-display page
 */
public class ForYouFragmentPage extends TrackSetDetailsPageA3<MusicObject, ForYouFragmentHeader.Header, ForYouFragmentHeader.Header> {

    /**
     * getNewAdapterFor and getTracksFor cast mDelegate to this interface, so the delegate given to
     * the constructor must implement it.
     */
    public interface Delegate extends TrackSetDetailsPageA3.Delegate<MusicObject>{
        public ForYouSummary getSummary();
        public void onBannerClicked(Banner banner);
    }

    // Request reference
    private final static int TRACKS_REF = 0;

    // Member data
    private final ForYouFragmentHeader mHeader;

    // Movel data
    private boolean mIsEmpty = false;

    public ForYouFragmentPage(Context context, String ID, ForYouFragmentHeader headerFrame, View headerView, Delegate delegate, boolean offline) {
        // No data object is passed to the base page. The header view is handed to the base page,
        // while the header frame is kept here to receive track updates.
        super(context, ID, null, delegate, headerView, offline, -1);

        mHeader = headerFrame;
    }

    @Override
    protected TrackSetDetailsHeader<MusicObject, ForYouFragmentHeader.Header> getNewTrackSetDetailsFloatingHeader(Context context, Bundle savedInstanceState){
        // Returning null gives this page no floating header.
        return null;
    }

    @Override
    protected TrackSetDetailsPageAAdapter getNewAdapterFor(Context context, MusicObject data) {
        // A track tap starts playback from the FOR_YOU source, then notifyDataSetChanged re-binds
        // the rows after the play call.
        TrackSetDetailsPageA3Adapter adapter = new TrackSetDetailsPageA3Adapter(context, getClass().getSimpleName(), new TrackSetDetailsPageA3Adapter.OnTrackClickedListener() {
            @Override
            public void onClicked(Track track) {
                MusicService.play(null, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, null, track);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onShowMoreOptions(Track track) {
                mDelegate.onShowMoreOptions(track);
            }
        }, MusicObject.DataSource.FOR_YOU);

        // The summary is read again each time an adapter is built, so its counts at that moment
        // decide the layout.
        ForYouSummary summary = (((Delegate)mDelegate).getSummary());
        // Example: total 5, tracks 0, artists 2, albums 3 gives no header row, then an artists
        // shelf followed by an albums shelf. A null summary or a total of 0 gives only the
        // disclaimer.
        if(summary != null && summary.getTotalCount() > 0){
            // Add header
            if(summary.getTracksCount() > 0){
                // Each time the header row's view is attached, the header widget is refreshed.
                adapter.addHeader(context, new TrackSetDetailsPageA3Adapter.TrackSetDetailsPage3HeaderRow(mHeaderView, new TrackSetDetailsPageA3Adapter.TrackSetDetailsPage3HeaderRow.AttachListener() {
                    @Override
                    public void onViewAttached() {
                        mHeader.refresh();
                    }
                }));
            }

            // The order of the add calls below sets the shelf order: artists first, then albums.
            ArrayList<AbstractShelf<?, ?>> shelves = new ArrayList<AbstractShelf<?, ?>>();
            if(summary.getArtistsCount() > 0){
                shelves.add(new ArtistsShelf(mInstanceName, context, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, -1, new ArtistsShelf.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource dataSource, Artist item) {
                        mDelegate.onClick(dataSource, item);
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(type, dataSource, dataType, null);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return -1;
                    }
                }));
            }

            if(summary.getAlbumsCount() > 0){
                shelves.add(new AlbumsShelf(context, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, -1, new AlbumsShelfAbstract.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource dataSource, Album item) {
                        mDelegate.onClick(dataSource, item);
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(type, dataSource, dataType,null);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return -1;
                    }
                }));
            }

            // When only the track count is positive, this still runs with an empty shelf array.
            adapter.addShelves(context, true, shelves.toArray(new AbstractShelf<?, ?>[shelves.size()]));
            mIsEmpty = false;
        }
        else{
            // Add disclaimer
            adapter.addFooterDisclaimerView(context.getResources().getString(R.string.lbl_foryou_nodata_disclaimer));
            // Records that the last adapter was built with the disclaimer instead of content.
            mIsEmpty = true;
        }

        return adapter;
    }

    @Override
    protected boolean getTracksFor(MusicObject data, MusicService.TracksContentDelegate delegate) {
        ForYouSummary summary = (((Delegate)mDelegate).getSummary());
        // Uses the same condition as getNewAdapterFor, so no track request is made when the page
        // shows the disclaimer. Offset and limit are both 0, and TRACKS_REF is the reference.
        if(summary != null && summary.getTotalCount() > 0)
            return MusicService.getTracks(null, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, this, 0, 0, TRACKS_REF);
        else
            return false;
    }

    // **********************************************************************************************
    // LIFECYCLE
    // **********************************************************************************************

    @Override
    public void onStarted(Bundle savedInstance) {
        super.onStarted(savedInstance);

        // The header is resent the adapter's tracks, marked completed and not from the service,
        // only when loading had finished and there is either no data object or a complete one.
        if(mCompleted && (mData == null || (mData != null && mData.isComplete()))){
            // There's no more tracks
            if(mHeader != null){
                // Restores the tracks that onStop and onDestroy removed from the header.
                mHeader.addTracks(mAdapter.getTracks(), false, true);
            }
        }
    }

    @Override
    public void onStop(Bundle outState) {
        if(mHeader != null){
            // The header is cleared before the base page stops, and onStarted refills it if
            // loading had completed.
            mHeader.removeAllTracks();
        }
        super.onStop(outState);
    }

    @Override
    public void onDestroy(){
        if(mHeader != null){
            mHeader.removeAllTracks();
        }
        super.onDestroy();
    }

    // **********************************************************************************************
    // TRACKS
    // **********************************************************************************************

    @Override
    protected TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener(){
        // In this listener, see-all for tracks passes mData as the parent with FOR_YOU and ALL,
        // while general see-all passes a null parent.
        return new TrackSetDetailsPageAAdapter.OnClickListener() {
            @Override
            public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
                mDelegate.onSeeAll(type, dataSource, dataType, null);
            }

            @Override
            public void onSeeAllTracks(MusicObject.MusicObjectType type) {
                mDelegate.onSeeAll(type, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, mData);
            }

            // Track rows play from FOR_YOU whatever data source the row reports.
            @Override
            public void onClick(MusicObject.DataSource dataSource, Track track) {
                // Play music
                MusicService.play(null, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, null, track);
            }
        };
    }

    // **********************************************************************************************
    // MUSIC SERVICE
    // **********************************************************************************************

    @Override
    public void onMusicServiceTaskStarted(int requestID) {
        // Clearing the header when a task starts lets the following batches rebuild its list from
        // the adapter.
        super.onMusicServiceTaskStarted(requestID);
        if(mHeader != null)
            mHeader.removeAllTracks();
    }

    @Override
    public void onMusicServiceTaskCancelled(int requestID) {
        super.onMusicServiceTaskCancelled(requestID);

        // Cancellation is reported like completion: no new tracks, completed true, so the header
        // stops waiting for more.
        if(mHeader != null)
            mHeader.addTracks(null, true, true);
    }

    @Override
    public void onMusicServiceTaskCompleted(int requestID) {
        super.onMusicServiceTaskCompleted(requestID);

        if(mHeader != null)
            mHeader.addTracks(null, true, true);
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Track> tracks, int requestID) {
        super.onMusicServiceDataReceived(tracks, requestID);

        // The adapter's whole accumulated list is sent after the base page has handled the batch,
        // not only the tracks just received.
        if(mHeader != null)
            mHeader.addTracks(mAdapter.getTracks(), true, false);
    }

    /**
     * The index argument is not used; the track is removed by value and the list is redrawn at
     * once.
     */
    public final void removeTrack(Track track, int index){
        mAdapter.removeTrack(track, true);
        mAdapter.notifyDataSetChanged();
    }

}
