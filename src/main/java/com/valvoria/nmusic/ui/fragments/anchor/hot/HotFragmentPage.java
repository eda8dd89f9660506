/*
 * Builds the HOT page: a track list whose adapter can hold a banner header row plus playlist and
 * album shelves, depending on the summary the delegate supplies. getNewAdapterFor adds the header
 * row only when the summary counts banners, and adds each shelf only when its count is non-zero;
 * with no summary, the adapter holds only tracks. Tracks come from a HOT/ALL request made with
 * this page as the callback. Track, shelf item and see-all clicks are all passed on to the
 * delegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor.hot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.HotSummary;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

import java.util.ArrayList;

public class HotFragmentPage extends TrackSetDetailsPageA3<MusicObject, TrackSetDetailsHeaderViewHolder<MusicObject>, HotFragmentHeader.Header> {

    /**
     * getSummary is read when the adapter is built and again by each shelf's getNumberOfItems, so
     * shelf sizes follow the delegate's current summary.
     */
    public interface Delegate extends TrackSetDetailsPageA3.Delegate<MusicObject> {
        HotSummary getSummary();
    }

    private static final int TRACKS_REF = 0;
    /**
     * Kept so that the header can be refreshed when its row is attached.
     */
    private final TrackSetDetailsHeader mHeader;

    public HotFragmentPage(Context context, String realClassName, TrackSetDetailsHeader header, View headerView, Delegate delegate, boolean skipLoading) {
        // The page passes null data to its base class.
        super(context, realClassName, null, delegate, headerView, skipLoading, -1);
        mHeader = header;
    }

    @Override
    protected TrackSetDetailsHeader<MusicObject, HotFragmentHeader.Header> getNewTrackSetDetailsFloatingHeader(Context context, Bundle savedInstanceState) {
        // No floating header is created for this page.
        return null;
    }

    @Override
    protected TrackSetDetailsPageAAdapter getNewAdapterFor(Context context, MusicObject data) {
        // init adapter
        final HotFragmentAdapter adapter = new HotFragmentAdapter(context, getClass().getSimpleName(), new TrackSetDetailsPageA3Adapter.OnTrackClickedListener() {
            @Override
            public void onShowMoreOptions(Track item) {
                mDelegate.onShowMoreOptions(item);
            }

            @Override
            public void onClicked(Track item) {
                mDelegate.onClick(MusicObject.DataSource.HOT, item);
                // All rows are redrawn after the click has been passed on.
                mAdapter.notifyDataSetChanged();
            }
        });

        final HotSummary hotSummary = ((Delegate)mDelegate).getSummary();
        if ( hotSummary != null ) {
            // The header row is added only when the summary reports at least one banner.
            if ( hotSummary.getBannersCount() > 0 )
                adapter.addHeader(context, new TrackSetDetailsPageA3Adapter.TrackSetDetailsPage3HeaderRow(mHeaderView, new TrackSetDetailsPageA3Adapter.TrackSetDetailsPage3HeaderRow.AttachListener() {
                    @Override
                    public void onViewAttached() {
                        // The instanceof test already rules out null; only a HotFragmentHeader is
                        // refreshed, and other header types get no call.
                        if (mHeader != null && mHeader instanceof HotFragmentHeader)
                            ((HotFragmentHeader) mHeader).notifyDataSetChanged();
                    }
                }));

            // add other shelves
            final ArrayList<AbstractShelf<?, ?>> shelves = new ArrayList<>();
            // Shelves are added in order, playlists before albums, and each only if its count is
            // above zero.
            if (hotSummary.getPlaylistsCount() > 0)
                shelves.add(new PlaylistsShelf(context, MusicObject.DataSource.HOT, MusicObject.DataType.ALL, hotSummary.getPlaylistsCount(), new PlaylistsShelf.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource dataSource, Playlist item) {
                        mDelegate.onClick(dataSource, item);
                    }

                    @Override
                    public int getNumberOfItems() {
                        // Reads the count from the summary at call time, not the value given when
                        // the shelf was built.
                        return ((Delegate)mDelegate).getSummary().getPlaylistsCount();
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(musicObjectType, dataSource, dataType, null);
                    }
                }));
            if (hotSummary.getAlbumsCount() > 0)
                shelves.add(new AlbumsShelf(context, MusicObject.DataSource.HOT, MusicObject.DataType.ALL, hotSummary.getAlbumsCount(), new AlbumsShelfAbstract.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource dataSource, Album item) {
                        mDelegate.onClick(dataSource, item);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return ((Delegate)mDelegate).getSummary().getAlbumsCount();
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(musicObjectType, dataSource, dataType, null);
                    }
                }));
            adapter.addShelves(context, true, shelves.toArray(new AbstractShelf<?, ?>[shelves.size()]));
        }

        return adapter;
    }

    @Override
    protected boolean getTracksFor(final MusicObject data, MusicService.TracksContentDelegate delegate) {
        // Both parameters are ignored; the request always asks for HOT/ALL tracks, with this page
        // as the callback and TRACKS_REF as its reference.
        return MusicService.getTracks(null, MusicObject.DataSource.HOT, MusicObject.DataType.ALL, this, TRACKS_REF, 0, 0);
    }

    @Override
    protected int loadTrackRows() {
        int rv = super.loadTrackRows();
        // Refreshes the whole adapter after the base class has loaded the track rows.
        mAdapter.notifyDataSetChanged();
        return rv;
    }

    @Override
    protected TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener() {
        return new TrackSetDetailsPageAAdapter.OnClickListener() {
            @Override
            public void onSeeAll(MusicObject.MusicObjectType objectType, MusicObject.DataSource source, MusicObject.DataType type) {
                mDelegate.onSeeAll(objectType, source, type, null);
            }

            @Override
            public void onSeeAllTracks(MusicObject.MusicObjectType objectType) {
                // Unlike onSeeAll, which passes null, this passes the page's mData.
                mDelegate.onSeeAll(objectType, MusicObject.DataSource.HOT, MusicObject.DataType.ALL, mData);
            }

            @Override
            public void onClick(MusicObject.DataSource source, Track item) {
                mDelegate.onClick(source, item);
            }
        };
    }

    /**
     * An adapter fixed to the HOT data source.
     */
    private static class HotFragmentAdapter extends TrackSetDetailsPageA3Adapter {

        public HotFragmentAdapter(Context context, String realClassName, OnTrackClickedListener listener) {
            super(context, realClassName, listener, MusicObject.DataSource.HOT);
        }

    }
}
