package com.valvoria.nmusic.ui.fragments.anchor.channels;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

import java.util.ArrayList;

/**
 * Implementation of a channels details page for side A.
 */
public class ChannelDetailsPage extends TrackSetDetailsPageA3<Channel, ChannelDetailsHeader.Header, ChannelDetailsFloatingHeader.Header>
        implements MusicService.ChannelContentDelegate
{
    // the fragments delegate used by this fragment
    public interface Delegate extends TrackSetDetailsPageA3.Delegate<Channel>
    {
        /**
         * Over to notify when music service is building content for a new channel record.
         *
         * @param channel to be of the new record
         * @return the current activity
         */
        Context onChannelReloaded(Channel channel);

        /**
         * Over to show more info about a channel.
         *
         * @param data to be presented
         */
        void onShowMoreInfo(final Channel data);

        /**
         * Over to swap user follow state.
         *
         * @param data to be presented
         */
        boolean onToggleFollowState(final Channel data);

    }

    // ids for this fragment requests
    private static final int DETAILS_REFERENCE = 1;
    /**
     * Track requests share the details reference, so callbacks carry the same reference for both.
     */
    private static final int TRACKS_REFERENCE = DETAILS_REFERENCE;

    /**
     * Creates a new channel's details page.
     *
     * @param context   to be used
     * @param data      to be of the content
     * @param headerView to be a reference to the page's header view
     * @param delegate  to be receiving user actions
     * @param isOffline flags if page is offline or not
     */
    public ChannelDetailsPage(final Context context, final Channel data, final View headerView,
                              final ChannelDetailsPage.Delegate delegate, final boolean isOffline)
    {
        // Requests are tied to this page instance, which is why onStop and onDestroy cancel
        // everything issued for it.
        super(context, ChannelDetailsPage.class.getSimpleName(), data, delegate, headerView, isOffline, -1);
    }

    /**
     * Overridden to load channel details.
     *
     * @param b to be of the current state
     */
    @Override
    public void onStarted(final Bundle b)
    {
        // load details
        if (mData.isComplete() == false)
        {
            // update state
            MusicService.getChannelDetails(mData, this, DETAILS_REFERENCE);
        }

        // fire
        super.onStarted(b);
    }

    /**
     * Overridden to cancel all previous request for this handler.
     *
     * @param b to be of the current state
     */
    @Override
    public void onStop(Bundle b)
    {
        // cancel all requests
        MusicService.cancelAllRequestFor(this);

        // fire
        super.onStop(b);
    }

    /**
     * Overridden to drop references
     */
    @Override
    public void onDestroy()
    {
        // cancel all requests
        MusicService.cancelAllRequestFor(this);

        // fire
        super.onDestroy();
    }


    /**
     * Overridden to provide a valid floating header instance.
     */
    @Override
    protected TrackSetDetailsHeader<Channel, ChannelDetailsFloatingHeader.Header> getNewTrackSetDetailsFloatingHeader(Context ctx, Bundle bundle) {
        // Follow, info, share and more-options actions go to the page delegate. Cover, play-all
        // and favourite actions do nothing.
        return new ChannelDetailsFloatingHeader(ctx, mData, (short)1 ,new ChannelDetailsFloatingHeader.Delegate()
        {

            @Override
            public void onShowCover(Channel data) {}

            @Override
            public void onPlayAll(final Channel track) {}

            @Override
            public boolean onToggleFavouriteState(final Channel data)
            {
                return false;
            }

            @Override
            public boolean onToggleFollowState(Channel data)
            {
                return ((Delegate) mDelegate).onToggleFollowState(data);
            }

            @Override
            public void onShowShareOptions(final Channel data)
            {
                mDelegate.onShowShareOptions(data);
            }

            @Override
            public void onShowMoreOptions(Channel channel)
            {
                mDelegate.onShowMoreOptions(channel);
            }

            @Override
            public void onShowMoreInfo(Channel channel)
            {
                ((Delegate) mDelegate).onShowMoreInfo(channel);
            }
        },mOffline);
    }

    /**
     * Overridden to load require content.
     *
     * @param context   to be used
     * @param data      to be of the record
     * @return an instance to build to page content
     */
    @Override
    protected TrackSetDetailsPageA3Adapter getNewAdapterFor(final Context context, final Channel data)
    {
        // Track taps and track option taps are reported with the channel as their source.
        final TrackSetDetailsPageA3Adapter adapter = new TrackSetDetailsPageA3Adapter (context, getClass().getSimpleName(), new TrackSetDetailsPageA3Adapter.OnTrackClickedListener() {

            @Override
            public void onShowMoreOptions(final Track track)
            {
                mDelegate.onShowMoreOptions(track);
            }

            @Override
            public void onClicked(final Track track)
            {
                mDelegate.onClick(MusicObject.DataSource.CHANNEL, track);
            }

        }, MusicObject.DataSource.CHANNEL);

        // load data
        loadContent(context, data, adapter, false);
        // The page header row is added after the shelves and tracks have been loaded into the
        // adapter.
        adapter.addHeader(context, new TrackSetDetailsPageA3Adapter.TrackSetDetailsPage3HeaderRow(mHeaderView,null));
        return adapter;
    }

    @Override
    protected boolean getTracksFor(final Channel data, final MusicService.TracksContentDelegate delegate)
    {
        // Results arrive at this page whatever delegate is passed in, and are tagged with the
        // shared reference.
        return MusicService.getTracks(data,MusicObject.DataSource.CHANNEL, null,this,0, 0,TRACKS_REFERENCE);
    }

    /**
     * Over to listen to user clicks.
     *
     * @return an instance of a click listener
     */
    @Override
    protected TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener() {
        return new TrackSetDetailsPageAAdapter.OnClickListener() {

            @Override
            public void onSeeAll(final MusicObject.MusicObjectType ref, final MusicObject.DataSource origin, final MusicObject.DataType type) {
                mDelegate.onSeeAll(ref, origin == null ? MusicObject.DataSource.CHANNEL: origin, type, null);
            }

            @Override
            public void onSeeAllTracks(final MusicObject.MusicObjectType ref) {
                mDelegate.onSeeAll(ref,null, null, mData);
            }

            @Override
            public void onClick(final MusicObject.DataSource ref, final Track data)
            {
                mDelegate.onClick(ref,data);
            }

        };
    }

    /**
     * Overridden to provide a generic reception for new data
     *
     * @param data to be of the content received
     * @param reference  to be of the content received, as defined by the request
     */
    @Override
    public void onMusicServiceDataReceived(final Channel data, final int reference)
    {
        // Runs when the full channel details arrive. The page switches to the new record before
        // the delegate redraws the header and title.
        try
        {
            // normal cases
            mData = data;

            // A null context means the fragment is no longer attached, so nothing is rebuilt.
            final Context context = ((Delegate) mDelegate).onChannelReloaded(data);

            // Old tracks are cleared first so the reload does not append to them. Shelves are
            // added again with force reload, then tracks are requested again.
            if (context != null)
            {
                // remove all from adapter
                mAdapter.removeAllTracks();

                // load new content
                loadContent(context, data, (TrackSetDetailsPageA3Adapter) mAdapter, true);

                // load data again
                getTracksFor(mData,this);
            }

        } catch (Exception | Error e) {
            // ignored
        }
    }

    /**
     * Overridden to reset its content and to notify the delegate that user just received new data
     *
     * @param reference to be of the action completed
     */
    @Override
    public void onMusicServiceTaskCompleted(int reference)
    {
        // fire
        super.onMusicServiceTaskCompleted(reference);

        // notify delegate
        ((Delegate) mDelegate).onChannelReloaded(mData);
    }

    /**
     * Overridden to reset its content and to notify the delegate that user just received new data
     *
     * @param reference of the action cancelled or failed
     */
    @Override
    public void onMusicServiceTaskCancelled(final int reference)
    {
        // fire
        super.onMusicServiceTaskCancelled(reference);

        // notify delegate
        ((Delegate) mDelegate).onChannelReloaded(mData);
    }

    /**
     * Over to load content.
     *
     * @param context to be used
     */
    private final void loadContent(final Context context, final Channel data, final TrackSetDetailsPageA3Adapter adapter, final boolean forceReload)
    {
        // Shelves and track rows are built only once details are complete. An incomplete channel
        // leaves the adapter unchanged until onMusicServiceDataReceived calls this again.
        if (data.isComplete())
        {
            // get new shelves
            boolean changes = false;

            // compute
            int count = 0;
            // Playlists, albums and video clips count toward the number of shelves compared with
            // the adapter.
            count += data.getPlaylistsCount() > 0 ? 1 : 0;
            count += data.getAlbumsCount() > 0 ? 1 : 0;
            count += data.getVideoclipsCount() > 0 ? 1 : 0;

            // update
            if (count != adapter.getShelvesCount())
                changes = true;

            // Shelves are rebuilt only when the shelf count differs from the adapter's current
            // count.
            if (changes)
            {
                // build list
                final ArrayList<AbstractShelf<?,?>> shelves = new ArrayList<>(2);

                // build shelves
                if (changes)
                {
                    // A shelf is added only for a content type the channel has. If the list ends
                    // up empty, null is handed to the adapter.
                    if (data.getPlaylistsCount() > 0)
                        shelves.add(new ChannelPlaylistsShelf(context, mData,new PlaylistsShelf.Delegate()
                        {

                            @Override
                            public int getNumberOfItems() {
                                return mData.getPlaylistsCount();
                            }

                            @Override
                            public void onItemClicked(final MusicObject.DataSource ref, final Playlist data)
                            {
                                mDelegate.onClick(ref,data);
                            }

                            @Override
                            public void onSeeAll(final MusicObject.MusicObjectType ref, final MusicObject.DataSource origin, final MusicObject.DataType type)
                            {
                                mDelegate.onSeeAll(ref,origin, type, mData);
                            }
                        }));

                    if (data.getAlbumsCount() > 0)
                        shelves.add(new ChannelAlbumsShelf(context, mData, new AlbumsShelfAbstract.Delegate()
                        {

                            @Override
                            public int getNumberOfItems() {
                                return mData.getAlbumsCount();
                            }

                            @Override
                            public void onItemClicked(final MusicObject.DataSource ref, final Album data)
                            {
                                mDelegate.onClick(ref,data);
                            }

                            @Override
                            public void onSeeAll(final MusicObject.MusicObjectType ref, final MusicObject.DataSource origin, final MusicObject.DataType type)
                            {
                                mDelegate.onSeeAll(ref,origin, type, mData);
                            }
                        }));

                    if (data.getVideoclipsCount() > 0)
                        shelves.add(new ChannelVideosShelf(context, mData, data.getVideoclipsCount(),new ChannelVideosShelf.Delegate()
                        {

                            @Override
                            public int getNumberOfItems() {
                                return mData.getVideoclipsCount();
                            }

                            @Override
                            public void onItemClicked(final MusicObject.DataSource ref, final Track data)
                            {
                                mDelegate.onClick(ref,data);
                            }

                            @Override
                            public void onSeeAll(final MusicObject.MusicObjectType ref, final MusicObject.DataSource origin, final MusicObject.DataType type)
                            {
                                mDelegate.onSeeAll(ref,origin, type, mData);
                            }
                        }));

                    // all done
                    adapter.addShelves(context, true,shelves.size() > 0 ? shelves.toArray(new AbstractShelf<?,?>[shelves.size()]) : null);

                    // After a reload the page is already started, so new shelves must be started
                    // here to fetch their content.
                    if (forceReload)
                        for (final AbstractShelf<?,?> s : shelves)
                            s.onStarted(null);

                }
            }

            // reload data
            if (forceReload)
                adapter.notifyDataSetChanged();

            // load track rows
            loadTrackRows();

            // notify delegate
            ((Delegate) mDelegate).onChannelReloaded(mData);
        }
    }

}
