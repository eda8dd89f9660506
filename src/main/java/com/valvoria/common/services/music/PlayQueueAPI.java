/*
 * Collects play-queue entries into timed batches and forwards player status to registered
 * listeners, with all delivery done on a handler. One static instance, mSelf, holds the shared
 * state. Static callbacks post messages to its handler, which reads the player state from
 * OrcasApi, caches it in fields and passes it to listeners. A queue retrieval runs as get, then
 * onStarted, any number of onNewEntry calls, then onFinished. Entries are gathered under the
 * mItems lock and flushed to the request's listener every MSG_SEND_DELAY milliseconds until the
 * run ends. The status listener map records whether each listener has had its first notification.
 */
package com.valvoria.common.services.music;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.valvoria.nmusic.OrcasApi;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
* @hide
* The PlayQueueAPI class is a wrapper around the OrcasApi play queue that provides convenient support
* for usage in different components, like activities, services or widgets.
*/
public class PlayQueueAPI {

    // Listeners interfaces...

    private interface AbstractStatusListener {
    }

    public interface StatusListener extends AbstractStatusListener {

        /**
         * Built by indexing values() with OrcasApi.getRepeatMode(), so the order OFF, ALL, ONE
         * must match the integers that call returns.
         */
        public enum RepeatMode {
            OFF, ALL, ONE
        }

        public void onPlayStatusChanged(boolean a_is_playing, boolean a_is_shuffle_on,
                                        RepeatMode a_repeat_mode, boolean a_is_play_4_u_on);
    };

    public interface NowPlayingStatusListener extends AbstractStatusListener {
        public void onNowPlayingStatusChanged(boolean a_now_playing_opened);
    }

    /**
     * Inherits onPlayStatusChanged, so it also gets play status; progress is sent only while
     * playing or on a listener's first notification.
     */
    public interface ProgressListener extends StatusListener {
        public void onProgressChanged(int a_download_progress, int a_playback_progress,
                int a_elapsed_time, int a_remaining_time);
    }

    public interface ContentListener extends AbstractStatusListener {
        public void onTrackChanged(final long a_current_track_id,
                                   final String a_current_track_name,
                                   final long a_current_album_id,
                                   final String a_current_album_name,
                                   final long a_current_artist_id,
                                   final String a_current_artist_name,
                                   long a_next_track_id);

        /**
         * Asked on every notification pass; returning true forces the cached track, album and
         * artist names to be re-read and onTrackChanged to fire even when no change flag is set.
         */
        public boolean requiresUpdate(long a_current_track_id, long a_next_track_id);
    }

    public interface FullListener
            extends StatusListener, NowPlayingStatusListener, ProgressListener, ContentListener {
    }

    public interface RecommendationsStatusListener extends AbstractStatusListener {
        public void onRecommendationsReloaded();
    }

    // Internal definitions...

    private static PlayQueueAPI mSelf = new PlayQueueAPI();
    /**
     * Every static method acts only on mSelf; another instance gets its own handler and state,
     * which no static entry point reaches.
     */
    @SuppressLint("UseSparseArrays")
    public PlayQueueAPI() { }

    // Internal definitions for PlayQueueHandler

    private static final int MSG_SEND_DATA = 2;
    private static final int MSG_SEND_STARTED = 1;
    private static final int MSG_SEND_FINISHED = 3;
    private static final int MSG_STATUS_CHANGED = 4;
    private static final int MSG_STATUS_TRACK_CHANGED = 5;
    private static final int MSG_STATUS_TRACK_WILL_PLAY = 6;
    private static final int MSG_NOTIFY_STATUS_LISTENERS = 7;
    private static final int MSG_NOTIFY_NOW_PLAYING_STATUS = 8;
    private static final int MSG_STATUS_PLAY_QUEUE_FINISHED = 9;

    /**
     * Delay in milliseconds for the start, finish and each batch flush, so entries that arrive
     * within one interval are delivered together.
     */
    private static final int MSG_SEND_DELAY = 125;

    // Internal members...

    private MusicServiceDefinitions.DelegateI mDelegate = null;
    private MusicServiceDefinitions.MultipleEntriesListener<MusicObject> mListener = null;
    /**
     * Id of the retrieval in progress; onStarted and onNewEntry ignore callbacks carrying any
     * other id, and a failed get resets it to 0.
     */
    private int mRequestID = 0;
    /**
     * True between the started and finished messages; while it is true each flush schedules the
     * next one.
     */
    private boolean mRunning = false;

    private boolean mNowPlayingOpen = false;

    private long mCurrentArtistId = 0;
    private String mCurrentArtistName = null;

    private long mCurrentTrackId = 0;
    /**
     * 0 means no next track is known; set by the will-play message and reset to 0 on every track
     * change.
     */
    private long mNextTrackId = 0;

    private String mCurrentTrackName = null;
    private int mElapsedTimeInSeconds = 0;
    private int mRemainingTimeInSeconds = 0;
    private int mDownloadPercentage = 0;
    private int mPlaybackPercentage = 0;
    private long mCurrentAlbumId = 0;
    private String mCurrentAlbumName = null;
    private boolean mPlaying = false;
    private boolean mShuffleOn = false;
    private StatusListener.RepeatMode mRepeatMode = StatusListener.RepeatMode.OFF;
    private boolean mPlay4UOn = false;
    /**
     * Change flags set by handler cases and read by the notification pass, which resets
     * mStatusChanged and mTrackChanged at its end and recomputes mNextTrackChanged at its start.
     */
    private boolean mStatusChanged = false;
    private boolean mTrackChanged = false;
    private boolean mNextTrackChanged = false;
    /**
     * Set when a next-track id replaces a nonzero one, so the following pass still reports a
     * next-track change even if the new id is 0.
     */
    private boolean mNextTrackIdInvalidated = false;

    /**
     * Uses the looper of the thread that constructs it, which for mSelf is the thread that first
     * initializes this class; the weak reference lets the handler run without keeping its
     * PlayQueueAPI reachable.
     */
    private static class PlayQueueHandler extends Handler{

        private final WeakReference<PlayQueueAPI> mPlayQueueAPIWeakReference;

        public PlayQueueHandler(PlayQueueAPI a_playQueueAPI) {
            this.mPlayQueueAPIWeakReference = new WeakReference<>(a_playQueueAPI);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayQueueAPI pqa = mPlayQueueAPIWeakReference.get();
            if (pqa != null) {
                switch (msg.what) {
                    case MSG_SEND_STARTED:
                        // mItems also serves as the lock for mRunning, mListener and mRequestID,
                        // which the static callbacks change from other threads.
                        synchronized (pqa.mItems) {
                            pqa.mRunning = true;
                        }
                        pqa.mHandler.sendEmptyMessageDelayed(MSG_SEND_DATA, MSG_SEND_DELAY);
                        break;
                    case MSG_SEND_DATA:
                        synchronized (pqa.mItems) {
                            // Empty batches are skipped; the list object itself is passed and then
                            // cleared inside the lock, so a listener that needs the entries after
                            // the call must copy them.
                            if ((pqa.mListener != null) && (pqa.mItems.size() > 0)) {
                                pqa.mListener.onTaskDataReceived(pqa.mRequestID, pqa.mItems);
                            }
                            pqa.mItems.clear();
                            if (pqa.mRunning) {
                                pqa.mHandler.sendEmptyMessageDelayed(MSG_SEND_DATA, MSG_SEND_DELAY);
                            } else {
                                // Once the run has finished, this last flush delivers the
                                // remaining entries and detaches the listener instead of
                                // rescheduling.
                                pqa.mListener = null;
                            }
                            break;
                        }
                    case MSG_SEND_FINISHED:
                        synchronized (pqa.mItems) {
                            pqa.mRunning = false;
                        }
                        // mRunning is cleared before this flush so that it takes the detaching
                        // branch.
                        pqa.mHandler.sendEmptyMessageDelayed(MSG_SEND_DATA, MSG_SEND_DELAY);
                        break;
                    case MSG_STATUS_PLAY_QUEUE_FINISHED:
                        break;
                    case MSG_STATUS_CHANGED:
                        OrcasApi.isPlayingFromRecommendations();
                        OrcasApi.isPlaying();

                        boolean shuffle_on = OrcasApi.isShuffleOn();
                        StatusListener.RepeatMode m =
                                StatusListener.RepeatMode.values()[ OrcasApi.getRepeatMode() ];


                        pqa.mStatusChanged = true;
                        pqa.mPlaying = OrcasApi.isPlaying();
                        pqa.mShuffleOn = OrcasApi.isShuffleOn();
                        // getRepeatMode must return 0 to 2, or values() throws
                        // ArrayIndexOutOfBoundsException on the handler thread.
                        pqa.mRepeatMode = StatusListener.RepeatMode.values()[ OrcasApi.getRepeatMode() ];
                        pqa.mPlay4UOn = OrcasApi.isPlayingFromRecommendations();
                        pqa.mElapsedTimeInSeconds = (int) OrcasApi.getPlayedSeconds();
                        // Seconds left are track length minus played seconds, truncated to int; a
                        // 240 s track at 75 s played gives 165.
                        pqa.mRemainingTimeInSeconds =
                                (int) (OrcasApi.getCurrentTrackLength()  -
                                        OrcasApi.getPlayedSeconds());
                        pqa.mDownloadPercentage = OrcasApi.getDownloadProgress();
                        pqa.mPlaybackPercentage = OrcasApi.getPlaybackProgress();

                        // Removing any pending request before posting folds bursts of changes into
                        // one notification pass.
                        pqa.mHandler.removeMessages(MSG_NOTIFY_STATUS_LISTENERS);
                        pqa.mHandler.sendEmptyMessage(MSG_NOTIFY_STATUS_LISTENERS);
                        break;
                    case MSG_STATUS_TRACK_CHANGED:
                        // obj must hold a Long; arg1 == 1 reads fresh metadata from OrcasApi,
                        // while 0 clears it. Only the end-of-queue path posts 0, with track id 0.
                        long new_track_id = ((Long)msg.obj).longValue();

                        pqa.mTrackChanged = true;
                        pqa.mCurrentTrackId = new_track_id;
                        pqa.mNextTrackId = 0;

                        if (msg.arg1 == 1) {
                            pqa.mCurrentTrackName = OrcasApi.getCurrentTitle();
                            pqa.mCurrentArtistId = OrcasApi.getCurrentArtistId();
                            pqa.mCurrentArtistName = OrcasApi.getCurrentArtistName();
                            pqa.mCurrentAlbumId = OrcasApi.getCurrentAlbumId();
                            pqa.mCurrentAlbumName =  OrcasApi.getCurrentAlbumName();
                        } else {
                            pqa.mCurrentTrackName = null;
                            pqa.mCurrentArtistId = 0;
                            pqa.mCurrentArtistName = null;
                            pqa.mCurrentAlbumId = 0;
                            pqa.mCurrentAlbumName = null;
                        }

                        pqa.mHandler.removeMessages(MSG_NOTIFY_STATUS_LISTENERS);
                        pqa.mHandler.sendEmptyMessage(MSG_NOTIFY_STATUS_LISTENERS);

                        break;

                    // Notifies no one by itself; the next-track change is reported by the next
                    // notification pass.
                    case MSG_STATUS_TRACK_WILL_PLAY:
                        if (pqa.mNextTrackId != 0) {
                            pqa.mNextTrackIdInvalidated = true;
                        }

                        pqa.mNextTrackId = (Long)msg.obj;
                        pqa.mNextTrackChanged = true;

                        // arg2 is 1 only from onPlayQueueReachedEnd, which also posts a change to
                        // track 0 without metadata, and that change starts a notification pass.
                        if (msg.arg2 == 1) {
                            Message new_msg = Message.obtain();
                            new_msg.what = MSG_STATUS_TRACK_CHANGED;
                            new_msg.obj = 0L;
                            new_msg.arg1 = 0;

                            PlayQueueAPI.mSelf.mHandler.sendMessage(new_msg);
                        }

                        break;

                    case MSG_NOTIFY_STATUS_LISTENERS:

                        // Example: next id 42 replaced by 0 at the end of the queue sets the
                        // invalidated flag, so this evaluates true although the id is now 0.
                        pqa.mNextTrackChanged = pqa.mNextTrackIdInvalidated || pqa.mNextTrackId != 0;
                        pqa.mNextTrackIdInvalidated = false;

                        for (AbstractStatusListener sl : pqa.mStatusListeners.keySet()) {
                            // A listener unregistered after iteration began yields null here and
                            // is skipped.
                            Boolean notified = pqa.mStatusListeners.get(sl);
                            if (notified == null) {
                                continue;
                            }
                            // A false value means the listener was registered but never notified,
                            // so it gets the full state once, whatever the change flags say.
                            boolean did_add_listener = !notified;

                            if ((sl instanceof StatusListener) &&
                                    (pqa.mNextTrackChanged || pqa.mTrackChanged ||
                                     pqa.mStatusChanged || (did_add_listener == true))) {
                                ((StatusListener)sl).onPlayStatusChanged(
                                        pqa.mPlaying, pqa.mShuffleOn, pqa.mRepeatMode,
                                        pqa.mPlay4UOn);
                            }

                            if (sl instanceof ContentListener) {
                                // The current id is read from OrcasApi rather than the message.
                                // Cached fields are re-read only when an id differs or the
                                // listener forces it. After the first listener in a pass updates
                                // the cache, for example track 7 to 9, later listeners find equal
                                // ids and no names are fetched again.
                                long new_id = OrcasApi.getCurrentTrackId();
                                boolean forced_update =
                                        ((ContentListener)sl).requiresUpdate(new_id, pqa.mNextTrackId);

                                if (pqa.mNextTrackChanged || pqa.mTrackChanged || did_add_listener ||
                                        forced_update) {
                                    long aid = OrcasApi.getCurrentAlbumId();
                                    long arid = OrcasApi.getCurrentArtistId();

                                    if ((new_id != pqa.mCurrentTrackId) || forced_update) {
                                        pqa.mCurrentTrackId = new_id;
                                        pqa.mCurrentTrackName = OrcasApi.getCurrentTitle();
                                    }

                                    if ((aid != pqa.mCurrentAlbumId) || forced_update) {
                                        pqa.mCurrentAlbumId = aid;
                                        pqa.mCurrentAlbumName = OrcasApi.getCurrentAlbumName();
                                    }

                                    if ((arid != pqa.mCurrentArtistId) || forced_update) {
                                        pqa.mCurrentArtistId = arid;
                                        pqa.mCurrentArtistName = OrcasApi.getCurrentArtistName();
                                    }

                                    ((ContentListener)sl).onTrackChanged(
                                            pqa.mCurrentTrackId, pqa.mCurrentTrackName,
                                            pqa.mCurrentAlbumId, pqa.mCurrentAlbumName,
                                            pqa.mCurrentArtistId, pqa.mCurrentArtistName,
                                            pqa.mNextTrackId);
                                }
                            }

                            // Paused players send no progress, except to a listener receiving its
                            // first notification.
                            if ((sl instanceof ProgressListener) &&
                                    (pqa.mPlaying || (did_add_listener == true))) {
                                ((ProgressListener)sl).onProgressChanged(
                                        pqa.mDownloadPercentage,
                                        pqa.mPlaybackPercentage,
                                        pqa.mElapsedTimeInSeconds,
                                        pqa.mRemainingTimeInSeconds);
                            }

                            // Flips only a false value to true, marking the first notification
                            // done; an entry removed meanwhile is not re-added.
                            pqa.mStatusListeners.replace(sl, false, true);
                        }

                        // The next-track flag is left set here because the next pass recomputes it
                        // before use.
                        pqa.mStatusChanged = false;
                        pqa.mTrackChanged = false;

                        break;

                        // Sends the cached open state to every NowPlayingStatusListener on the
                        // handler thread.
                        case MSG_NOTIFY_NOW_PLAYING_STATUS: {
                            for (AbstractStatusListener sl : pqa.mStatusListeners.keySet()) {
                                if (sl instanceof NowPlayingStatusListener) {
                                    ((NowPlayingStatusListener) sl).onNowPlayingStatusChanged(pqa.mNowPlayingOpen);
                                }
                            }
                            break;
                        }
                }
                super.handleMessage(msg);
            }
        }
    }

    private final PlayQueueHandler mHandler = new PlayQueueHandler(this);
    /**
     * Entries of the batch awaiting the next flush.
     */
    private final ArrayList<MusicObject> mItems = new ArrayList<MusicObject>();
    /**
     * The value is false until the listener's first notification pass and true afterwards.
     */
    private final ConcurrentHashMap<AbstractStatusListener, Boolean> mStatusListeners =
            new ConcurrentHashMap<PlayQueueAPI.AbstractStatusListener, Boolean>();

    /**
     * Must be called before any entry arrives, since onNewEntry calls mDelegate.onParseData
     * without a null check.
     */
    public static final void registerDelegate(MusicServiceDefinitions.DelegateI a_delegate) {
        PlayQueueAPI.mSelf.mDelegate = a_delegate;
    }

    /**
     * The request id and listener are stored before the retrieval starts so callbacks fired during
     * retrievePlayQueue already match; if it returns false, both are reset.
     */
    public static final boolean get(
            int a_internal_request_id,
            MusicServiceDefinitions.MultipleEntriesListener<MusicObject> a_listener) {
        boolean rv = false;

        synchronized (mSelf.mItems) {
            mSelf.mRequestID = a_internal_request_id;
            mSelf.mListener = a_listener;
        }

        rv = OrcasApi.retrievePlayQueue(a_internal_request_id);

        if (!rv) {
            synchronized (mSelf.mItems) {
                mSelf.mRequestID = 0;
                mSelf.mListener = null;
            }
        }

        return rv;
    }

    /**
     * Clears entries left from any earlier run; the started message is scheduled only when the id
     * matches the current request.
     */
    public static final boolean onStarted(int a_request_id) {
        boolean rv = false;

        synchronized (mSelf.mItems) {
            rv = a_request_id == mSelf.mRequestID;
            mSelf.mItems.clear();

            if (rv) {
                mSelf.mHandler.sendEmptyMessageDelayed(MSG_SEND_STARTED, MSG_SEND_DELAY);
            }
        }

        return rv;
    }

    /**
     * Parses one entry with the delegate; a null parse result is dropped and returns false, as
     * does a mismatched request id.
     */
    public static final boolean onNewEntry(int a_request_id, ByteBuffer a_data, int a_size) {
        boolean rv = false;

        synchronized (mSelf.mItems) {
            if (mSelf.mRequestID == a_request_id) {
                MusicObject e = mSelf.mDelegate.onParseData(a_data, a_size);
                if (e != null) {
                    rv = mSelf.mItems.add(e);
                }
            }
        }
        return rv;
    }

    /**
     * Schedules the end of the run after the same delay used for batching.
     */
    public static final void onFinished(int a_request_id) {
        mSelf.mHandler.sendEmptyMessageDelayed(MSG_SEND_FINISHED, MSG_SEND_DELAY);
    }

    /**
     * Posted without delay; the handler reads the full status from OrcasApi.
     */
    public static final void onStatusChanged() {
        mSelf.mHandler.sendEmptyMessage(MSG_STATUS_CHANGED);
    }

    /**
     * arg2 0 means no track change is posted after the next id is stored.
     */
    public static final void onWillPlayTrack(long a_track_id) {
        Message m = Message.obtain();
        m.what = MSG_STATUS_TRACK_WILL_PLAY;
        m.obj = a_track_id;
        m.arg2 = 0;

        mSelf.mHandler.sendMessage(m);
    }

    /**
     * Always posts arg1 1, so the handler reads metadata from OrcasApi.
     */
    public static final void onTrackChanged(long a_track_id, boolean a_has_metadata) {
        Message m = Message.obtain();
        m.what = MSG_STATUS_TRACK_CHANGED;
        m.obj = a_track_id;
        m.arg1 = 1;

        mSelf.mHandler.sendMessage(m);
    }

    public static final void onFinishedPlay() {
        Message m = Message.obtain();
        m.what = MSG_STATUS_PLAY_QUEUE_FINISHED;

        mSelf.mHandler.sendMessage(m);
    }

    /**
     * Marks the end of the queue: next track becomes 0 and the handler follows with a change to
     * track 0 with cleared metadata.
     */
    public static final void onPlayQueueReachedEnd() {
        Message m = Message.obtain();
        m.what = MSG_STATUS_TRACK_WILL_PLAY;
        m.obj = 0L;
        m.arg2 = 1;

        mSelf.mHandler.sendMessage(m);
    }

    /**
     * A listener is stored as not yet notified, so the pass posted here sends it the full state;
     * registering it again resets it to not yet notified.
     */
    public static boolean register(AbstractStatusListener a_listener) {
        boolean rv = (a_listener != null);

        if (a_listener != null) {
            PlayQueueAPI.mSelf.mStatusListeners.put(a_listener, false);
        }

        if (rv) {
            PlayQueueAPI.mSelf.mHandler.removeMessages(MSG_NOTIFY_STATUS_LISTENERS);
            PlayQueueAPI.mSelf.mHandler.sendEmptyMessage(MSG_NOTIFY_STATUS_LISTENERS);
        }

        return  rv;
    }

    /**
     * Returns true for any non-null listener, whether or not it was registered, and posts a
     * notification pass.
     */
    public static boolean unregister(AbstractStatusListener a_listener) {
        boolean rv = (a_listener != null);

        if (a_listener != null) {
            PlayQueueAPI.mSelf.mStatusListeners.remove(a_listener);
        }

        rv = (a_listener != null);

        if (rv) {
            PlayQueueAPI.mSelf.mHandler.removeMessages(MSG_NOTIFY_STATUS_LISTENERS);
            PlayQueueAPI.mSelf.mHandler.sendEmptyMessage(MSG_NOTIFY_STATUS_LISTENERS);
        }

        return rv;
    }

    /**
     * Posts no notification pass.
     */
    public static boolean unregisterAll() {
        PlayQueueAPI.mSelf.mStatusListeners.clear();
        return (PlayQueueAPI.mSelf.mStatusListeners.size() == 0);
    }


    /**
     * Notifies NowPlayingStatusListeners directly on the calling thread and also posts a message,
     * so each receives the state from the caller and again from the handler.
     */
    public static void setNowPlayingOpen(boolean a_open) {
        mSelf.mNowPlayingOpen = a_open;
        mSelf.mHandler.removeMessages(MSG_NOTIFY_NOW_PLAYING_STATUS);
        mSelf.mHandler.sendEmptyMessage(MSG_NOTIFY_NOW_PLAYING_STATUS);

        for (AbstractStatusListener sl : mSelf.mStatusListeners.keySet()) {
            if (sl instanceof NowPlayingStatusListener) {
                ((NowPlayingStatusListener) sl).onNowPlayingStatusChanged(a_open);
            }
        }
    }

    public static boolean isNowPlayingOpen() {
        return mSelf.mNowPlayingOpen;
    }

    /**
     * A track id of 0 never counts as queued next.
     */
    public static final boolean isQueuedToPlayNext(long a_track_id) {
        return (mSelf.mNextTrackId != 0) && (mSelf.mNextTrackId == a_track_id);
    }

    /**
     * Cached value, updated on track-change messages and when a notification pass refreshes
     * content.
     */
    public static final long getCurrentTrackId() {
        return mSelf.mCurrentTrackId;
    }
}
