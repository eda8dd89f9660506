package com.valvoria.nmusic.ui.fragments.anchor.albums;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.AbstractTrackListRow;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.EditableTrackListRow;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA1;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA1Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.widgets.CoverOverlayView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Implements AlbumContentDelegate so the details request made in onStarted answers through
 * onMusicServiceDataReceived(Album).
 */
public class AlbumDetailsPage extends TrackSetDetailsPageA1<Album, AlbumDetailsHeader.Header> implements MusicService.AlbumContentDelegate{

    /**
     * The constructor only accepts this Delegate type, which is what lets this class cast
     * mDelegate to Delegate when it reports reloads and more-options clicks.
     */
    public interface Delegate extends TrackSetDetailsPageA1.Delegate<Album>{

        /**
         * Notify delegate that album has been reloaded
         * @param album the reloaded album
         */
        void onAlbumReloaded(Album album);

        /**
         * {@inheritDoc}
         */
        @Override
        void onShowMoreOptions(Track track);
    }

    /**
     * Constructor
     * @param context Context
     * @param data album
     * @param headerView to be inflated
     * @param delegate
     * @param offline true if this equals an offline album
     */
    public AlbumDetailsPage(Context context, Album data, View headerView, Delegate delegate, boolean offline) {
        super(context, AlbumDetailsPage.class.getSimpleName(), data, headerView, delegate, offline);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getEmptyMessage(Context context){
        return context.getString(R.string.lbl_filter_no_results);
    }

    /**
     * {@inheritDoc}
     * But also, start to load data if necessary...
     * @param state
     */
    @Override
    public void onStarted(Bundle state) {
        // The key must match the one onStop writes, and onStop stores only complete albums, so a
        // restored album normally skips the network requests below.
        final String dataKey = mInstanceName + ".mData";
        if (state.containsKey(dataKey)){
            mData = (Album) state.getSerializable(dataKey);
        }
        // An incomplete album needs two requests at once: details with request id 1, and tracks
        // tagged with hashCode(), whose completion is the only one onMusicServiceTaskCompleted
        // acts on.
        if (!mData.isComplete()){
            MusicService.getAlbumDetails(mData, this, 1);
            getTracksFor(mData, this);
        } else {
            // A complete album already has its counts, so rows, statistics and shelves are built
            // directly without restarting the adapter.
            loadContent(getContext(), mData, false);
        }
        super.onStarted(state);
        // A non-empty filter left in the adapter is shown again: the list goes into filtering mode
        // and the text box gets the filter string. A null or empty filter leaves both untouched.
        if (mAdapter.getFilter() != null && mAdapter.getFilter().length() > 0){
            mLazyListView.setFiltering(true);
            mEditText.setText(mAdapter.getFilter());
        }
    }
    /**
     * {@inheritDoc}
     * @param state
     */
    @Override
    public void onStop(Bundle state) {
        // An incomplete album is neither saved nor kept: its partial track rows are dropped, so
        // the next onStarted fetches details and tracks again. A complete album is saved under the
        // key onStarted reads.
        if(!mData.isComplete()){
            mAdapter.removeAllTracks();
        }else{
            state.putSerializable(mInstanceName + ".mData", mData);
        }
        super.onStop(state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TrackSetDetailsPageA1Adapter getNewAdapterFor(Context context, Album data) {
        // Row clicks forward more-options to the Delegate and play the album from the tapped
        // track. The final null is the data source handed to the adapter.
        final AlbumsDetailsAdapter adapter = new AlbumsDetailsAdapter(context, getClass().getSimpleName(), new AbstractTrackListRow.OnClickListener() {

            @Override
            public void onMoreOptionsClick(Track data) {
                ((Delegate)mDelegate).onShowMoreOptions(data);
            }

            @Override
            public void onRowClick(Track data) {
                //play the track 
                if (mData != null && mAdapter != null &&
                        mAdapter.getTracksCount() > 0 && data != null){
                    // Playback receives the whole album, the tapped track, the current filter and
                    // the offline flag, so a filtered list plays within that filter.
                    MusicService.play(mData, data, mAdapter.getFilter(), mOffline,true);
                }
            }
        }, mOffline, new AlbumsDetailsAdapter.MissingRowsDelegate() {
            @Override
            public void addMissingRows(int totalTracks) {
                // This uses the page's mAdapter and mData rather than the local adapter, so it
                // relies on mAdapter already holding this adapter when missing rows are requested.
                addTrackRows(context, (AlbumsDetailsAdapter) mAdapter, mData, totalTracks);
            }
        }, null);
        // A complete album's content is loaded in onStarted, once mAdapter holds this adapter.
        return adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getExpectedTracksCount(Album data) {
        // Offline pages expect 0 tracks up front because their count comes from what is loaded;
        // online pages expect the album's declared total.
        return mOffline ? 0 : data.getTotalTracks();
    }

    @Override
    protected boolean getTracksFor(Album data, MusicService.TracksContentDelegate delegate) {
        // Offline pages, and online albums that have an offline copy, read local tracks; others
        // request the range from index 0 to the declared total. Both use hashCode() as the request
        // id that onMusicServiceTaskCompleted checks.
        if (mOffline || data.getOfflineEntry() != null) {
            return MusicService.getOfflineTracks(data, delegate, hashCode());
        } else {
            return MusicService.getAlbumTracks(data, delegate, 0, data.getTotalTracks(), hashCode());
        }
    }

    @Override
    protected Drawable getEvenRowBackgroundDrawable(TrackSetDetailsPageAAdapter adapter, Context context) {
        // Both row drawables come from the page's mAdapter, cast to AlbumsDetailsAdapter, rather
        // than from the adapter argument.
        return ((AlbumsDetailsAdapter)mAdapter).getEvenRowBackgroundDrawable(context);
    }

    @Override
    protected Drawable getOddRowBackgroundDrawable(TrackSetDetailsPageAAdapter adapter, Context context) {
        return ((AlbumsDetailsAdapter)mAdapter).getOddRowBackgroundDrawable(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean filterStartVisibility() {
        // filter is not required visible at start for albums
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMusicServiceDataReceived(Album data, int requestID) {
        try{
            final Context context = getContext();
            // mData is replaced before the delegate and loadContent run, so if either throws, the
            // page keeps the new album without rebuilt rows. loadContent calls onAlbumReloaded
            // again, so the delegate is told twice per details response.
            mData = data;
            ((Delegate)mDelegate).onAlbumReloaded(data);
            loadContent(context, data, false);
        }catch(Exception e){
            // prevent errors from reaching the end user
        } catch (Error err){
            // prevent errors from reaching the end user
        }
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Track> data, int requestID) {
        super.onMusicServiceDataReceived(data, requestID);
        // Once the base class has taken the batch, the track rows are rebuilt only when their
        // count differs from the tracks loaded. For example, 10 rows against 12 tracks leads to
        // addTrackRows with 12, while equal counts just refresh the list.
        final int totalTracks = mAdapter.getTracksCount();
        if (mAdapter.getTrackRowsCount() != totalTracks) {
            addTrackRows(getContext(), (AlbumsDetailsAdapter) mAdapter, mData, totalTracks);
        }
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onMusicServiceTaskCompleted(int requestID) {
        super.onMusicServiceTaskCompleted(requestID);

        // Only the track request tagged with hashCode() finishes the page; the details request
        // with id 1 passes through here with no effect.
        if (requestID == hashCode()) {
            if (mOffline) { // process the tracks and add statistics, copyright and disclaimer if required
                // The real track count and total length come from the loaded tracks. For example,
                // two tracks of length 180 and 200 give a total of 380.
                mData.setRealNumberOfTracks(mAdapter.getTracksCount());
                int totalLength = 0;
                final ArrayList<Track> tracks = mAdapter.getTracks();
                for (Track track : tracks) {
                    totalLength += track.getLength();
                }
                mData.setTotalLength(totalLength);
                mAdapter.addStatistics(getContext(), mData);
                if (mData.getCopyright() != null && mData.getCopyright().isComplete()){
                    mAdapter.addCopyrightRow(getContext(), mData.getCopyright());
                }
            } else {
                // Online, the layout is rebuilt with hasReloadedData true, which restarts the
                // adapter now that the tracks are in.
                loadContent(getContext(), mData, true);
            }
            // With tracks missing, offline pages also show a notice dialog whose OK listener does
            // nothing more. In both modes the regular footer disclaimer is swapped for the
            // missing-items one.
            if (mAdapter.hasMissingTracks()) {
                if (mOffline){
                    final Resources r = getContext().getResources();
                    DialogsBuilder.getNewAlertDialog(getContext(),
                            r.getString(R.string.lbl_offline_offline_details_notice_incomplete_item_will_be_downloaded_title),
                            r.getString(R.string.lbl_offline_offline_details_notice_incomplete_item_will_be_downloaded_msg),
                            r.getString(R.string.lbl_btn_ok), new DialogsBuilder.Button.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
                mAdapter.removeFooterDisclaimerView();
                mAdapter.addFooterMissingItemsDisclaimerView(getContext());
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Add the track rows to the details adapter
     * @param context
     * @param adapter
     * @param data
     * @param totalTracks
     */
    private final void addTrackRows(Context context, AlbumsDetailsAdapter adapter, Album data, int totalTracks){
        // Rows are built from index 0 up to totalTracks with the track-row view type. "See all
        // tracks" passes mData as the parent, while the generic see-all passes no parent.
        adapter.addTracksRows(context, totalTracks, 0, new TrackSetDetailsPageAAdapter.OnClickListener() {
            @Override
            public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType queryType) {
                mDelegate.onSeeAll(type, dataSource, queryType, null) ;
            }

            @Override
            public void onSeeAllTracks(MusicObject.MusicObjectType type) {
                mDelegate.onSeeAll(type, null, null, mData);
            }

            @Override
            public void onClick(MusicObject.DataSource dataSource, Track data) {
                mDelegate.onClick(dataSource, data) ;
            }
        }, false, AbstractShelf.TRACK_ROW_VIEW_TYPE, null);
    }

    /**
     * Load/create appropriate content for adapter.
     * @param context
     * @param data
     */
    private final void loadContent(Context context, final Album data, boolean hasReloadedData) {
        final ArrayList<AbstractShelf<?, ?>> shelves = new ArrayList<AbstractShelf<?,?>>();
        // get the number of shelves expected
        int numberOfShelvesExpected = 0;
        // At most one shelf is expected, for other releases, and only if the album has some: 3
        // other releases give 1, none give 0.
        numberOfShelvesExpected += (data.getOtherReleasesCount() > 0) ? 1 : 0;

        // Lets create the TrackRows header (if the number of Tracks has changed)
        final int tracksCount = mOffline ? mAdapter.getTracksCount() : data.getTotalTracks();
        if (mAdapter.getTrackRowsCount() != tracksCount) { // we just need to reload since the number of tracks has changed.
            addTrackRows(getContext(), (AlbumsDetailsAdapter) mAdapter, data, tracksCount);
        }
        // statistics and copyright
        if (!mOffline){
            mAdapter.addStatistics(getContext(), mData);
            mAdapter.addCopyrightRow(getContext(), mData.getCopyright());
        }

        // determine if we need to reload the shelves
        final boolean reloadShelves = (mAdapter.getShelvesCount() != numberOfShelvesExpected) && !mOffline;


        if (reloadShelves) {
            // other releases
            final AlbumsShelfOtherReleases othersReleasesShelf = new AlbumsShelfOtherReleases(context, data,
                    new AlbumsShelfAbstract.Delegate() {
                        @Override
                        public void onItemClicked(MusicObject.DataSource dataSource, Album aData) {
                            mDelegate.onClick(dataSource, aData);
                        }

                        @Override
                        public int getNumberOfItems() {
                            // The count comes from the album passed to loadContent, captured when
                            // the shelf is created.
                            return data.getOtherReleasesCount();
                        }

                        @Override
                        public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType queryType) {
                            mDelegate.onSeeAll(type, dataSource, queryType, data);
                        }
                    });
            shelves.add(othersReleasesShelf);
            mAdapter.addShelves(context, true, shelves.size() > 0 ? shelves.toArray(new AbstractShelf<?, ?>[shelves.size()]) : null);
        }
        ((Delegate) mDelegate).onAlbumReloaded(data);
        // restart the adapter
        if (hasReloadedData){
            // Only the online completion path passes true, restarting the adapter with no saved
            // state.
            mAdapter.start(null);
        }
        mAdapter.notifyDataSetChanged(); // refresh views.
    }

    /**
     * Track rows use the medium track-set row layout, and their cover status is remapped in
     * getView so album rows show a limited set of states.
     */
    protected static class AlbumsDetailsAdapter extends TrackSetDetailsPageA1Adapter {


        private final AbstractTrackListRow.OnClickListener mOnClickListener;
        private final boolean mOffline;

        public AlbumsDetailsAdapter(Context context, String instanceName, AbstractTrackListRow.OnClickListener onClickListener,
                                    boolean offline, MissingRowsDelegate missingRowsDelegate, MusicObject.DataSource dataSource) {
            super(context, instanceName, AbstractShelf.VIEW_TYPE_COUNT, missingRowsDelegate, false, true, dataSource);
            mOnClickListener = onClickListener;
            mOffline = offline;
        }

        @Override
        protected EditableTrackListRow getNewTrackViewHolder(Context context, int position, boolean hasMoreOptions) {
            // Position and hasMoreOptions are ignored; the row decides from its own offline flag
            // whether more options show.
            return new AlbumDetailsTrackListRow(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.TRACK_SET_TRACK_LIST_ROW_MEDIUM), mOffline, mOnClickListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            // Rows carry their AbstractTrackListRow as the view tag; other views pass through
            // untouched. NOT_AVAILABLE becomes MISSING, the five listed states are kept, and any
            // other state is forced to DISABLED.
            if (view != null && view.getTag() instanceof AbstractTrackListRow){
                final AbstractTrackListRow row = (AbstractTrackListRow) view.getTag();
                final CoverOverlayView.Status status = row.getStatus();
                if (status == CoverOverlayView.Status.NOT_AVAILABLE){
                    row.setTrackStatus(CoverOverlayView.Status.MISSING);
                } else if (status == CoverOverlayView.Status.DISABLED ||
                        status == CoverOverlayView.Status.PLAYING ||
                        status == CoverOverlayView.Status.PAUSED ||
                        status == CoverOverlayView.Status.NO_STREAMING_ALLOWED ||
                        status == CoverOverlayView.Status.MISSING) {
                    // keep the current status
                }else{
                    row.setTrackStatus(CoverOverlayView.Status.DISABLED);
                }
            }
            return view;
        }

        /**
         * The album details track list row
         */
        protected static class AlbumDetailsTrackListRow extends EditableTrackListRow{
            private final boolean mOffline;

            public AlbumDetailsTrackListRow(Context context, int layoutID, boolean offline, AbstractTrackListRow.OnClickListener onClickListener) {
                super(context, layoutID, offline, onClickListener);
                mOffline = offline;
            }

            @Override
            protected boolean hasMoreOptions() {
                // More options are offered only on online rows.
                return !mOffline;
            }
        }

    }

}
