/*
 * Shows the offline library page: offline playlist and album shelves above a list of offline
 * tracks, all drawn by one adapter. Tracks come from MusicService.getOfflineTracks and return
 * through onMusicServiceDataReceived. After a refresh, the total offline entry count is pushed to
 * the optional OfflineContentDelegate. While started, the page listens for user-data results: a
 * removed offline track is dropped in place, and an on-the-go sync rebuilds everything. The inner
 * FragmentAdapter registers with OfflineService in start and unregisters in stop, and uses it to
 * show download progress for one track at a time.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.views.placeholders.OfflinePlaceholderView;

import java.util.ArrayList;

public class OfflineFragmentPage extends TrackSetDetailsPageA3<MusicObject,
    OfflineFragmentPage.DummyHeader, OfflineFragmentPage.DummyHeader>
        implements UserDataAPI.OperationResultListener {
    /**
     * Private finals
     */
    private static final int    NUMBER_OF_TRACKS_TO_SHOW = 0;

    /**
     * Delegates
     */
    public interface Delegate extends TrackSetDetailsPageA3.Delegate<MusicObject> {
    }

    /**
     * Receives the total number of offline entries, read from UserDataAPI, each time the page or
     * one of its shelves finishes loading.
     */
    public interface OfflineContentDelegate {
        public void onOfflineEntriesReceived(int count);
    }

    /**
     * Delegates
     */
    private OfflineContentDelegate     mOfflineContentDelegate;

    /**
     * Constructor
     */
    public OfflineFragmentPage(Context context, String instanceName,
                        MusicObject data, TrackSetDetailsPageA3.Delegate<MusicObject> delegate,
                        View statusBarOverlayView,
                        boolean usePaddingForStatusBar, OfflineContentDelegate offlineContentDelegate) {
        super(context, instanceName, data, delegate,
                statusBarOverlayView, usePaddingForStatusBar, NUMBER_OF_TRACKS_TO_SHOW);
        mOfflineContentDelegate = offlineContentDelegate;
    }

    /**
     * Lifecycle management
     */
    @Override
    public void onStarted(Bundle sis) {
        super.onStarted(sis);
        // onStop writes this flag, so a restart after a stop clears and refills the adapter and
        // fetches tracks again. On the very first start the key is absent, getBoolean returns
        // false, and the rebuild is skipped.
        if (sis.getBoolean(mInstanceName + ".shouldGetTracks")) {
            mAdapter.clear();
            // Shelves must be re-added after clear, because clear drops them along with the track
            // rows.
            addShelves(mAdapter, getContext());
            mAdapter.start(null);
            getTracksFor(mData, this);
        }
        if (mOfflineContentDelegate != null)
            mOfflineContentDelegate.onOfflineEntriesReceived(UserDataAPI.nativeGetTotalOfflineEntries());
        // Registered only while started and removed again in onStop, so removal and sync results
        // are handled only while the page is visible.
        MusicServiceUserData.registerOperationResultListener(this);
    }

    @Override
    public void onStop(Bundle sis) {
        // The listener is removed before the adapter is cleared, so a late operation result cannot
        // touch an emptied adapter.
        MusicServiceUserData.unregisterOperationResultListener(this);
        mAdapter.clear();
        sis.putBoolean(mInstanceName + ".shouldGetTracks", true);
        super.onStop(sis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Internal methods
     */
    @Override
    protected TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener() {
        return new TrackSetDetailsPageAAdapter.OnClickListener() {
            @Override
            public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource dataSource,
                                 MusicObject.DataType dataType) {
                mDelegate.onSeeAll(musicObjectType, dataSource, dataType, null);
            }

            @Override
            public void onSeeAllTracks(MusicObject.MusicObjectType musicObjectType) {
                // "See all" on the tracks section always asks for every offline track and passes
                // the page data along, unlike the generic onSeeAll, which passes null.
                mDelegate.onSeeAll(musicObjectType, MusicObject.DataSource.OFFLINE,
                        MusicObject.DataType.ALL, mData);
            }

            @Override
            public void onClick(MusicObject.DataSource source, Track track) {
                mDelegate.onClick(source, track);
            }
        };
    }

    @Override
    protected TrackSetDetailsPageAAdapter getNewAdapterFor(Context context, MusicObject data) {
        // More options are offered only when OfflineController reports that the app is not
        // offline.
        FragmentAdapter adapter = new FragmentAdapter(context, mInstanceName,
                new TrackSetDetailsPageA3Adapter.OnTrackClickedListener() {
                    @Override
                    public void onShowMoreOptions(Track track) {
                        mDelegate.onShowMoreOptions(track);
                    }

                    @Override
                    public void onClicked(Track track) {
                        mDelegate.onClick(MusicObject.DataSource.OFFLINE, track);
                    }
                }, false, !OfflineController.isOffline());
        // A new adapter gets the shelves straight away; onStarted adds them again itself after a
        // clear.
        addShelves(adapter, context);
        return adapter;
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Track> tracks, int requestId) {
        super.onMusicServiceDataReceived(tracks, requestId);
        loadTrackRows();
        mAdapter.notifyDataSetChanged();
        if (mOfflineContentDelegate != null)
            mOfflineContentDelegate.onOfflineEntriesReceived(UserDataAPI.nativeGetTotalOfflineEntries());
    }

    @Override
    public void onMusicServiceTaskCompleted(int requesterId) {
        super.onMusicServiceTaskCompleted(requesterId);
        loadTrackRows();
    }

    @Override
    protected boolean getTracksFor(MusicObject object, MusicService.TracksContentDelegate delegate) {
        // Ignores both arguments: it always loads the offline tracks, uses this page as the
        // receiver and its hashCode as the request id.
        return MusicService.getOfflineTracks(this, hashCode());
    }

    @Override
    public AbstractPlaceholderView getPlaceholder(MusicObject.MusicObjectType musicObjectType) {
        return new OfflinePlaceholderView(getContext(), musicObjectType);
    }

    /**
     * UserDataAPI.OperationResultListener
     */
    @Override
    public void onOperationResultReceived(UserDataAPI.OperationResult result) {
        switch (result.mTarget) {
            case OFFLINE:
                switch (result.mType) {
                    case REMOVE: {
                        // Only track removals are handled here; removals of other item types leave
                        // the list as it is.
                        if (result.mItemType == MusicObject.MusicObjectType.TRACK) {
                            Track track = mAdapter.getTrackById(result.mItemId);
                            if (track != null) {
                                mAdapter.removeTrack(track, false);
                                mAdapter.notifyDataSetChanged();
                                // When the last track row has gone, the rows are reloaded so the
                                // tracks section is rebuilt from an empty list.
                                if (mAdapter.getTrackRowsCount() == 0)
                                    loadTrackRows();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case SYNC:
                // SYNC results are cast to SynOperationResult, and only an ON_THE_GO sync triggers
                // the rebuild. The rebuild repeats the onStarted sequence, then redraws and
                // reports the new entry count.
                if (((UserDataAPI.SynOperationResult) result).mSyncTarget == UserDataAPI.SynOperationResult.SyncTarget.ON_THE_GO) {
                    mAdapter.clear();
                    addShelves(mAdapter, getContext());
                    mAdapter.start(null);
                    getTracksFor(mData, this);
                    mAdapter.notifyDataSetChanged();
                    if (mOfflineContentDelegate != null)
                        mOfflineContentDelegate.onOfflineEntriesReceived(UserDataAPI.nativeGetTotalOfflineEntries());
                }
                break;
        }
    }

    /**
     * Adapter
     */
    private class FragmentAdapter extends TrackSetDetailsPageA3Adapter implements OfflineService.OfflineListener {

        /**
         * Id of the track whose progress was last reported by OfflineService. Shared with
         * getOfflineDownloadProgressForTrack.
         */
        private long                        mCurrentMusicObjectId;
        private byte                        mCurrentMusicObjectProgress;
        private MusicObject.MusicObjectType mCurrentMusicObjectType = MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;

        public FragmentAdapter(Context context, String instanceName,
                               TrackSetDetailsPageA3Adapter.OnTrackClickedListener onTrackClickedListener, boolean changeSeeAllTextIfOffline,
                               boolean hasMoreOptions) {
            super(context, instanceName,
                    onTrackClickedListener, changeSeeAllTextIfOffline, hasMoreOptions, MusicObject.DataSource.OFFLINE);
        }

        @Override
        public int getOfflineDownloadProgressForTrack(Track track) {
            // Matches a track on its offline entry's item id. Example: after a report of TRACK 42
            // with progress 30, a track whose entry id is 42 returns 30; any other track, or one
            // with no offline entry, returns 0.
            return track != null && track.getOfflineEntry() != null &&
                    track.getOfflineEntry().getItemId() == mCurrentMusicObjectId ?
                        (int)mCurrentMusicObjectProgress : 0;
        }

        @Override
        public void start(Bundle sis) {
            super.start(sis);
            // Registration follows super.start and is undone before super.stop, so the adapter
            // gets progress callbacks only between the two.
            OfflineService.getInstance().registerListener(this);
        }

        @Override
        public void stop(Bundle sis) {
            OfflineService.getInstance().unregisterListener(this);
            super.stop(sis);
        }

        @Override
        public void onTrackChanged(String uri, String uuid) {
        }

        @Override
        public void onGlobalProgressChanged(short progress) {
        }

        @Override
        public void onWorkingStateChanged(boolean working, boolean cached) {
        }

        @Override
        public void onEditModeStateChanged(boolean editing, long downloadSpace) {
        }

        @Override
        public void onUpdatedSelectedObject(MusicObject musicObject, boolean toRemove) {
        }

        @Override
        public void onItemProgressChanged(MusicObject.MusicObjectType musicObjectType, long musicObjectId,
                                          byte remainingProgress) {
            // A report for a non-track object drops the tracked id to 0. The method returns
            // without a redraw only when the previous type was not TRACK and the reported id is
            // also 0.
            if (musicObjectType != MusicObject.MusicObjectType.TRACK) {
                mCurrentMusicObjectId = 0;
                if (mCurrentMusicObjectType != MusicObject.MusicObjectType.TRACK &&
                        mCurrentMusicObjectId == musicObjectId)
                    return;
                mCurrentMusicObjectType = MusicObject.MusicObjectType.INVALID_OBJECT_TYPE;
            } else {
                // A track report records its id and byte progress and then redraws the whole list,
                // so the matching row picks up the new value.
                mCurrentMusicObjectType = MusicObject.MusicObjectType.TRACK;
                mCurrentMusicObjectId = musicObjectId;
                mCurrentMusicObjectProgress = remainingProgress;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Dummy header
     */
    public static class DummyHeader extends TrackSetDetailsHeaderViewHolder<MusicObject> {
        /**
         * Header holder that takes no data; the page passes it as both header type arguments.
         */
        public DummyHeader(View coverOverlayView, int coverPlaceholderAttrId) {
            super(coverOverlayView, coverPlaceholderAttrId);
        }

        @Override
        public void recycle(Context context, MusicObject object) {
            //No-op
        }
    }

    /**
     * Adds the playlist shelf first, then the album shelf, both showing offline data with a
     * maximum of 0 items. Each shelf's entry-count callback checks mOfflineContentDelegate only
     * when it fires, so it forwards to whatever delegate the page holds at that moment.
     */
    private void addShelves(TrackSetDetailsPageAAdapter adapter, Context context) {
        ArrayList<AbstractShelf<?, ?>> shelves = new ArrayList<>();
        shelves.add(new OfflinePlaylistShelf(context,
                0,
                new OfflineContentDelegate() {
                    @Override
                    public void onOfflineEntriesReceived(int count) {
                        if (mOfflineContentDelegate != null)
                            mOfflineContentDelegate.onOfflineEntriesReceived(count);
                    }
                },
                new PlaylistsShelf.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource dataSource, Playlist playlist) {
                        mDelegate.onClick(dataSource, playlist);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return 0;
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType,
                                         MusicObject.DataSource dataSource,
                                         MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(musicObjectType, dataSource, dataType, null);
                    }
                }));
        shelves.add(new OfflineAlbumShelf(context,
                0,
                new OfflineContentDelegate() {
                    @Override
                    public void onOfflineEntriesReceived(int count) {
                        if (mOfflineContentDelegate != null)
                            mOfflineContentDelegate.onOfflineEntriesReceived(count);
                    }
                },
                new AlbumsShelfAbstract.Delegate() {
                    @Override
                    public void onItemClicked(MusicObject.DataSource dataSource, Album album) {
                        mDelegate.onClick(dataSource, album);
                    }

                    @Override
                    public int getNumberOfItems() {
                        return 0;
                    }

                    @Override
                    public void onSeeAll(MusicObject.MusicObjectType musicObjectType, MusicObject.DataSource dataSource,
                                         MusicObject.DataType dataType) {
                        mDelegate.onSeeAll(musicObjectType, dataSource, dataType, null);
                    }
                }));
        // The true flag and the shelf array are handed to the adapter together, so the shelves
        // keep this order.
        adapter.addShelves(context, true, shelves.toArray(new AbstractShelf[shelves.size()]));
    }
}
