/*
 * Connects Java callers to a native music library for user data: favourites, follows, likes, user
 * playlists, offline ("on the go") downloads, listening history and session settings. Java methods
 * turn MusicObject types and string ids into native integer codes and longs, then call static
 * native methods. Native code calls back through the static on... methods. These either fill
 * per-request result buffers or post Messages to a Handler, which passes results to registered
 * delegates and listeners on the Handler's thread. A 4 MiB direct buffer goes to native code in
 * construct and is then read at native-supplied offsets for download progress and storage figures.
 */
package com.valvoria.common.services.music;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvoria.common.services.music.MusicServiceDefinitions.ListenerI;
import com.valvoria.common.services.music.MusicServiceDefinitions.MultipleEntriesListener;
import com.valvoria.common.services.music.MusicServiceDefinitions.Status;
import com.valvoria.nmusic.mib.Mib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static callbacks and static config getters reach the instance only through mSelf. None of them
 * may run before an instance has been constructed, because each one dereferences mSelf without a
 * check.
 */
@SuppressWarnings("unused")
public class UserDataAPI {
    /**
     * Each constructor call sets this. A later construction replaces it, and static callbacks then
     * use the new instance's Handler, request map and delegates.
     */
    private static UserDataAPI mSelf;
    /**
     * Marks an offset that native code has not supplied. Every status getter tests for it and
     * returns a default (0, false or null) instead of reading the buffer.
     */
    private static final int INVALID_NATIVE_SHARED_BUFFER_OFFSET = -1;

    /**
     * Byte offsets into mOnTheGoStatus, one per status field. construct fills them after a
     * successful nativeConstruct and resets them all to the marker after a failed one, so reads
     * never use offsets from an earlier or failed setup.
     */
    private int mTargetObjectTypeOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mContainerTypeOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mContainerIdOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mContainerProgressOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mTrackIdOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mTrackProgressOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mTrackFileSizeOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mGlobalProgressOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mIsWorkingOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mIsEditionEnabledOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mUsedSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mSystemAvailableSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mUserDefinedSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mUserUsedSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mTotalRequiredSpaceForCurrentAudioQualityOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mLastDownloadableItemPriorityOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mIsVerifyingOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
    private int mMaxUsableSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;

    /**
     * Zero is the native "no object" id. It terminates id arrays sent to native code, stands in
     * for an absent child object in the favourites and offline calls, and is what the id getters
     * report when nothing is current.
     */
    public static final long NATIVE_INVALID_MUSIC_OBJECT_TYPE = 0;
    public static final long NATIVE_INVALID_MUSIC_OBJECT_ID = 0;

    /**
     * Native code for "all object types". Both lookup tables include it so they agree, and
     * getOnTheGoContent passes it to fetch every kind of offline item.
     */
    public static final int NATIVE_MUSIC_OBJECT_ALL = 11;

    /**
     * Maps the Java enum to native integer codes. A type missing here makes get return null, and
     * unboxing that null into an int parameter throws NullPointerException. Methods with catch-all
     * blocks then return false; the others let it escape. Keep this table in step with
     * NATIVE_MUSIC_OBJECT_TO_JAVA: for example TRACK maps to 2 here, and 2 maps back to TRACK
     * there.
     */
    public static final Map<MusicObject.MusicObjectType, Integer> NATIVE_MUSIC_OBJECT;
    static {
        // Built as an anonymous HashMap subclass, then wrapped read-only so no caller can change
        // the table after class initialisation.
        Map<MusicObject.MusicObjectType, Integer> tm = new HashMap<MusicObject.MusicObjectType, Integer>() {{
            put(MusicObject.MusicObjectType.ALBUM, 0);
            put(MusicObject.MusicObjectType.PLAYLIST, 1);
            put(MusicObject.MusicObjectType.TRACK, 2);
            put(MusicObject.MusicObjectType.CHANNEL, 4);
            put(MusicObject.MusicObjectType.ARTIST, 5);
            put(MusicObject.MusicObjectType.GENRE, 6);
            put(MusicObject.MusicObjectType.AUTOCACHE_TRACK, 18);
            put(MusicObject.MusicObjectType.ALL, NATIVE_MUSIC_OBJECT_ALL);
        }};
        NATIVE_MUSIC_OBJECT = Collections.unmodifiableMap(tm);
    }

    /**
     * Inverse table for codes coming back from native code, in operation results and in the status
     * buffer. An unknown code yields null rather than an exception.
     */
    public static final Map<Integer, MusicObject.MusicObjectType> NATIVE_MUSIC_OBJECT_TO_JAVA;
    static {
        Map<Integer, MusicObject.MusicObjectType> tm = new HashMap<Integer, MusicObject.MusicObjectType>() {{
            put(0, MusicObject.MusicObjectType.ALBUM);
            put(1, MusicObject.MusicObjectType.PLAYLIST);
            put(2, MusicObject.MusicObjectType.TRACK);
            put(4, MusicObject.MusicObjectType.CHANNEL);
            put(5, MusicObject.MusicObjectType.ARTIST);
            put(6, MusicObject.MusicObjectType.GENRE);
            put(18, MusicObject.MusicObjectType.AUTOCACHE_TRACK);
            put(NATIVE_MUSIC_OBJECT_ALL, MusicObject.MusicObjectType.ALL);
        }};
        NATIVE_MUSIC_OBJECT_TO_JAVA = Collections.unmodifiableMap(tm);
    }

    /**
     * Parses raw record bytes into MusicObjects for onGetDataReceived. It is static, so
     * registering through any instance replaces it for all. While it is null, every record native
     * code delivers is dropped.
     */
    private static MusicServiceDefinitions.DelegateI mDelegate = null;
    public final void registerDelegate(MusicServiceDefinitions.DelegateI a_delegate) {
        mDelegate = a_delegate;
    }

    /**
     * Receives every operation result and every forced pause or forced login notice on the Handler
     * thread. Operation results reach mOperationResultListeners only while this delegate is set,
     * and always after it.
     */
    private static OperationResultDelegate mOperationResultDelegate = null;
    public final void registerOperationResultDelegate(OperationResultDelegate a_delegate) {
        mOperationResultDelegate = a_delegate;
    }

    public interface OperationResultDelegate {
        void onOperationResultReceived(OperationResult operationResult);
        void onPlayerForcedLogin();
        void onPlayerPausedForced();
    }

    /**
     * Record of one finished native operation. It is built on the native caller's thread and
     * handed to the Handler inside a Message, and all fields are final once constructed.
     */
    public static class OperationResult {
        public final MusicObject.MusicObjectType mItemType;
        public final long mItemId;
        public final boolean mSuccess;
        public final Target mTarget;

        public enum Type {
            ADD, REMOVE, MOVE, DOWNLOAD, FOLLOW, UNFOLLOW, LIKE, UNLIKE, DISLIKE
        }
        public final Type mType;

        /**
         * An item type of -1 means "no item" and gives a null mItemType. An unrecognised code also
         * gives null, because the map lookup misses. Example: (FAVOURITE, ADD, 1, 42, true) yields
         * mItemType PLAYLIST and mItemId 42.
         */
        public OperationResult(Target a_target, Type a_type, int a_item_type, long a_item_id, boolean a_success) {
            mTarget = a_target;
            mType = a_type;
            mItemType = (a_item_type == -1) ? null : NATIVE_MUSIC_OBJECT_TO_JAVA.get(a_item_type);
            mItemId = a_item_id;
            mSuccess = a_success;
        }

        /**
         * Names the subsystem that produced a result. Each subclass below fixes it in its super
         * call, so callers can switch on mTarget without instanceof.
         */
        public enum Target {
            SYNC,
            OFFLINE,
            FAVOURITE,
            FOLLOW,
            USER_PLAYLIST,
            FOR_YOU
        }
    }

    /**
     * Outcome of a session change. mSessionOperationType says whether mHighQuality or mVariantId
     * is the meaningful field; the other keeps its default.
     */
    public static class SessionOperationResult {
        public boolean      mSuccess        = false;
        public boolean      mHighQuality    = false;
        public long         mVariantId      = 0L;

        public enum SessionOperationType {
            NOT_SET,
            AUDIO_QUALITY,
            VARIANT
        }

        public SessionOperationType mSessionOperationType = SessionOperationType.NOT_SET;

        /**
         * Java picks this overload when the second argument is a long. new
         * SessionOperationResult(true, 7L) gives type VARIANT with mVariantId 7 and mHighQuality
         * left false.
         */
        public SessionOperationResult(boolean a_success, long a_variant_it){
            mSuccess = a_success;
            mVariantId = a_variant_it;
            mSessionOperationType = SessionOperationType.VARIANT;
        }

        /**
         * Java picks this overload when the second argument is a boolean. (true, false) gives type
         * AUDIO_QUALITY with mHighQuality false and mVariantId left 0.
         */
        public SessionOperationResult(boolean a_success, boolean a_high_quality) {
            mSuccess = a_success;
            mHighQuality = a_high_quality;
            mSessionOperationType = SessionOperationType.AUDIO_QUALITY;
        }
    }

    /**
     * Sync completion result. It names no item, so mType and mItemType are null and mItemId is 0;
     * mSyncTarget says which data set finished syncing.
     */
    public static class SynOperationResult extends OperationResult {
        public enum SyncTarget {
            ON_THE_GO, FAVOURITES, FOLLOWED
        }
        public final SyncTarget mSyncTarget;

        public SynOperationResult(SyncTarget a_sync_target, boolean a_success) {
            super(Target.SYNC, null, -1, 0, a_success);
            mSyncTarget = a_sync_target;
        }
    }

    /**
     * Offline download results all carry target OFFLINE; mType says which of ADD, REMOVE, MOVE or
     * DOWNLOAD finished.
     */
    public static class OnTheGoOperationResult extends OperationResult {
        public OnTheGoOperationResult(Type a_type, int a_item_type, long a_item_id, boolean a_success) {
            super(Target.OFFLINE, a_type, a_item_type, a_item_id, a_success);
        }
    }

    /**
     * A favourite result holds one of two things. Either mItemId has a single id and mItems is
     * null, or, for multi-item removals, mItems has the id array and mItemId is 0.
     */
    public static class FavouriteOperationResult extends OperationResult {
        public final long[] mItems;

        public FavouriteOperationResult(Type a_type, int a_item_type, long a_item_id, boolean a_success) {
            super(Target.FAVOURITE, a_type, a_item_type, a_item_id, a_success);
            mItems = null;
        }

        public FavouriteOperationResult(Type a_type, int a_item_type, long[] a_items_id, boolean a_success) {
            super(Target.FAVOURITE, a_type, a_item_type, 0, a_success);
            mItems = a_items_id;
        }
    }

    public static class UserPlaylistOperationResult extends OperationResult {
        public UserPlaylistOperationResult(Type a_type, int a_item_type, long a_item_id, boolean a_success){
            super(Target.USER_PLAYLIST, a_type, a_item_type, a_item_id, a_success);
        }
    }

    public static class FollowOperationResult extends OperationResult {
        public FollowOperationResult(Type a_type, int a_item_type, long a_item_id, boolean a_success){
            super(Target.FOLLOW, a_type, a_item_type, a_item_id, a_success);
        }
    }

    public static class ForYouOperationResult extends OperationResult {
        public ForYouOperationResult(Type a_type, int a_item_type, long a_item_id, boolean a_success){
            super(Target.FOR_YOU, a_type, a_item_type, a_item_id, a_success);
        }
    }

    /**
     * A single static slot shared by all instances. The Handler calls it on forced pause, after
     * the operation delegate.
     */
    private static ForcePauseListener mForcePauseListener = null;

    public interface ForcePauseListener {
        void onPlayerPausedForced();
    }

    /**
     * Replaces any listener set before; only one is kept.
     */
    public static final void registerForcePauseListener(ForcePauseListener a_force_pause_listener) {
        mForcePauseListener = a_force_pause_listener;
    }

    /**
     * Clears the slot only when the caller passes the listener currently registered, so an
     * unregister from an old listener cannot remove a newer one.
     */
    public static final void unregisterForcePauseListener(ForcePauseListener a_force_pause_listener) {
        if (mForcePauseListener == a_force_pause_listener) {
            mForcePauseListener = null;
        }
    }

    /**
     * Each session listener is a single static slot. The Handler calls it for audio quality or
     * variant change messages and ignores the message while the slot is null.
     */
    private static SessionDataAudioQualityListener mSessionDataAudioQualityListener = null;

    public interface SessionDataAudioQualityListener {
        void onAudioQualityChanged(boolean a_success, boolean a_high_quality);
    }

    private static SessionDataVariantListener mSessionDataVariantListener = null;

    public interface SessionDataVariantListener {
        void onVariantChanged(boolean a_success, long a_variant_id);
    }

    public static void registerSessionDataAudioQualityListener(SessionDataAudioQualityListener a_session_data_audio_quality_listener) {
            mSessionDataAudioQualityListener = a_session_data_audio_quality_listener;
    }

    public static void unregisterSessionDataAudioQualityListener() {
        mSessionDataAudioQualityListener = null;
    }

    public static void registerSessionDataVariantListener(SessionDataVariantListener a_session_data_variant_listener) {
        mSessionDataVariantListener = a_session_data_variant_listener;
    }

    public static void unregisterSessionDataVariantListener() {
        mSessionDataVariantListener = null;
    }

    public interface OperationResultListener {
        void onOperationResultReceived(OperationResult operationResult);
    }

    /**
     * Notified on the Handler thread once native code reports that catalog resources have loaded.
     */
    public interface OperationResourcesLoadDelegate {
        void onCatalogResourcesLoaded();
    }

    /**
     * Declared per instance, but register and unregister work on mSelf's list, which is the one
     * the Handler walks when an operation result arrives.
     */
    private final ArrayList<OperationResultListener> mOperationResultListeners = new ArrayList<>();

    private static OperationResourcesLoadDelegate mOperationResourcesLoadDelegate = null;
    /**
     * Ignores null and duplicates, so each listener is notified at most once per result.
     */
    public final void registerOperationResultListener(OperationResultListener a_listener) {
        if (a_listener != null && !mSelf.mOperationResultListeners.contains(a_listener)) {
            mSelf.mOperationResultListeners.add(a_listener);
        }
    }

    /**
     * A listener that was never added is ignored silently.
     */
    public final void unregisterOperationResultListener(OperationResultListener a_listener) {
        if (a_listener != null && mSelf.mOperationResultListeners.contains(a_listener)) {
            mSelf.mOperationResultListeners.remove(a_listener);
        }
    }

    public final void registerOperationResourcesLoadDelegate(OperationResourcesLoadDelegate a_delegate) {
        mOperationResourcesLoadDelegate = a_delegate;
    }

    public interface JSONCacheListener extends CatalogAPIJsonCache.Listener {
        /**
         * If 'true' the entry will be invalidated, otherwise, it'll stay valid
         */
        boolean acceptsCacheEntryInvalidated(String a_json_cache_entry);
    }

    /**
     * Forwards to CatalogAPIJsonCache, passing the target value through unchanged.
     */
    public static final void registerJSONCacheListener(JSONCacheListener a_listener, int a_listener_target) {
        CatalogAPIJsonCache.registerListener(a_listener, a_listener_target);
    }

    public static final void unregisterJSONCacheListener(JSONCacheListener a_listener, int a_listener_target) {
        CatalogAPIJsonCache.unregisterListener(a_listener, a_listener_target);
    }

    /**
     * Supplies device and user settings to the static getters near the end of the class. construct
     * sets it, and while it is null every getter returns a default and every setter does nothing.
     */
    private ConfigDelegate mConfigDelegate = null;

    /**
     * Lock shared by construct, which publishes mStrategyListener, and the native strategy
     * callbacks, which call the listener while holding it. The callbacks therefore see the
     * listener construct stored.
     */
    private final Object mStrategySyncObject = new Object();
    private UserDataAPI.StrategyListener mStrategyListener = null;

    public interface StrategyListener {
        void onAppCommercialStrategyChanged(int[] a_i_values, String[] a_s_values);
        void onAppPermissionsStrategyChanged(int[] a_i_values, String[] a_s_values);
        void onAppFeatureDenied(int a_feature);
    }

    /**
     * The constructor must run on a thread with a Looper. The no-argument Handler constructor
     * binds to the current thread's Looper and throws if there is none, and every Handler callback
     * below later runs on that thread. Instance field initializers such as mOnTheGoStatus and
     * mListeners run before this body even though they are declared further down, so the buffer
     * already exists when its byte order is set.
     */
    @SuppressLint("UseSparseArrays")
    public UserDataAPI() {
        mSelf = this;

        // Multi-byte reads from the status buffer assume the least significant byte comes first.
        // For example, the bytes 01 00 at an offset read back as the short 1; under the default
        // big-endian order they would read as 256.
        mOnTheGoStatus.order(ByteOrder.LITTLE_ENDIAN);
        mHandler = new Handler() {
            // Scratch lists reused across polling passes. Ids are collected while iterating and
            // removed from mListeners afterwards, because removing from the map during iteration
            // of its key set would throw ConcurrentModificationException.
            private final ArrayList<Integer> mCompletedRequestsIds = new ArrayList<>();
            private final ArrayList<Integer> mCancelledRequestsIds = new ArrayList<>();
            private final ArrayList<Integer> mAbortedRequestsIds = new ArrayList<>();
            @Override
            public void handleMessage(Message a_message) {
                // One polling pass over all pending requests. It runs on the Handler thread while
                // holding the mListeners lock, so a native callback adding results or marking
                // completion waits until the pass ends.
                if (a_message.what == MSG_WHAT_CHECK_DATA) {
                    int request_count = 0;
                    synchronized (mSelf.mListeners) {
                        Iterator<Integer> iterator = mSelf.mListeners.keySet().iterator();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                int id = iterator.next();
                                Request request = mSelf.mListeners.get(id);
                                if (request != null) {
                                    // The flag starts true in the Request constructor, so
                                    // onTaskStarted is sent exactly once, on the first pass after
                                    // the request was registered.
                                    if (request.mSendStartedNotification) {
                                        ((MultipleEntriesListener) request.mListener).onTaskStarted(request.mId);
                                        request.mSendStartedNotification = false;
                                    }
                                    // The listener receives the request's own list, and that list
                                    // is cleared right after the call returns. A listener must
                                    // copy any entries it wants to keep.
                                    if (request.mResults.size() > 0) {
                                        ((MultipleEntriesListener) request.mListener).onTaskDataReceived(id, request.mResults);
                                        request.mResults.clear();
                                    }
                                    // A cancelled request is reported as CANCELLED even if native
                                    // code also marked it completed. A request that is neither
                                    // stays in the map for a later pass.
                                    if (request.mCompleted && !request.mCancelled) {
                                        mCompletedRequestsIds.add(id);
                                    } else {
                                        if (request.mCancelled) {
                                            mCancelledRequestsIds.add(id);
                                        }
                                    }
                                }
                            }
                        }
                        // Completion comes after the data step above in the same pass, so results
                        // buffered before onGetCompleted reach the listener first. Example: a
                        // request with 3 buffered results and mCompleted set gets
                        // onTaskDataReceived with 3 items, then onTaskCompleted with OK, and is
                        // removed.
                        for (Integer id : mCompletedRequestsIds) {
                            Request request = mSelf.mListeners.remove(id);
                            ((MultipleEntriesListener) request.mListener).onTaskCompleted(request.mId, Status.OK);
                        }
                        mCompletedRequestsIds.clear();
                        for (Integer id : mCancelledRequestsIds) {
                            Request request = mSelf.mListeners.remove(id);
                            ((MultipleEntriesListener) request.mListener).onTaskCompleted(request.mId, Status.CANCELLED);
                        }
                        mCancelledRequestsIds.clear();
                        for (Integer id : mAbortedRequestsIds) {
                            mAbortedRequestsIds.remove(id);
                        }
                        request_count = mSelf.mListeners.size();
                    }
                    // The pass reschedules itself every CHECK_DATA_DELAY ms while any request
                    // remains. Once the map is empty, polling stops until a new request or a
                    // cancellation posts another check. removeMessages first keeps at most one
                    // check queued.
                    if (request_count > 0) {
                        mHandler.removeMessages(MSG_WHAT_CHECK_DATA);
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, CHECK_DATA_DELAY);
                    }
                } else
                    if (a_message.what == MSG_WHAT_OPERATION_STATUS) {
                        // Both the payload and the delegate must be non-null. The delegate runs
                        // first, then each registered listener in the order it was added.
                        if (a_message.obj != null && mOperationResultDelegate != null) {
                            mOperationResultDelegate.onOperationResultReceived((OperationResult)a_message.obj);
                            for (OperationResultListener listener : mOperationResultListeners) {
                                listener.onOperationResultReceived((OperationResult)a_message.obj);
                            }
                        }
                    } else
                        if (a_message.what == MSG_WHAT_PLAYER_PAUSED_FORCED) {
                            if (mOperationResultDelegate != null) {
                                mOperationResultDelegate.onPlayerPausedForced();
                            }
                            if (mForcePauseListener != null) {
                                mForcePauseListener.onPlayerPausedForced();
                            }
                        } else
                            if (a_message.what == MSG_WHAT_PLAYER_FORCED_LOGIN) {
                                if (mOperationResultDelegate != null) {
                                    mOperationResultDelegate.onPlayerForcedLogin();
                                }
                            } else
                                if (a_message.what == MSG_WHAT_PLAYER_UPDATE_SESSION_DATA) {
                                    // onPlayerUpdateData sends the timestamp boxed as an Integer,
                                    // and it is unboxed here before being stored in the music
                                    // config.
                                    if (a_message.obj != null) {
                                        Mib.services.music.config.setSessionTokenTimestamp((Integer)a_message.obj);
                                    }
                                } else
                                    if (a_message.what == MSG_WHAT_RESOURCE_TYPE) {
                                        if (mOperationResourcesLoadDelegate != null) {
                                            mOperationResourcesLoadDelegate.onCatalogResourcesLoaded();
                                        }
                                    } else
                                        if (a_message.what == MSG_WHAT_SESSION_AUDIO_QUALITY_CHANGED) {
                                            if (mSessionDataAudioQualityListener != null){
                                                // obj is the SessionOperationResult built by
                                                // onAudioQualityChanged; only mSuccess and
                                                // mHighQuality are forwarded.
                                                SessionOperationResult sor = (SessionOperationResult) a_message.obj;
                                                mSessionDataAudioQualityListener.onAudioQualityChanged(sor.mSuccess, sor.mHighQuality);
                                            }
                                        } else
                                            if (a_message.what == MSG_WHAT_SESSION_VARIANT_CHANGED) {
                                                if (mSessionDataVariantListener != null) {
                                                    // obj is the SessionOperationResult built by
                                                    // onVariantChanged; only mSuccess and mVariantId are
                                                    // forwarded.
                                                    SessionOperationResult sor = (SessionOperationResult) a_message.obj;
                                                    mSessionDataVariantListener.onVariantChanged(sor.mSuccess, sor.mVariantId);
                                                }
                                            }
                super.handleMessage(a_message);
            }
        };
    }

    /**
     * Stores both delegates and starts the native library with the URLs, the paths and the shared
     * status buffer. It then asks native code for the byte offset of each status field. The native
     * call takes its arguments in a different order from this method's parameters: the data path
     * comes third and the catalog URL comes last among the strings, so keep that mapping when
     * editing either signature. Returns the native result unchanged.
     */
    public final boolean construct(ConfigDelegate a_config_delegate, StrategyListener a_strategy_listener,
                                   String a_api_base_url,
                                   String a_user_data_api_server_url,
                                   String a_homepage_streamer_api_server_url,
                                   String a_catalog_api_server_url,
                                   String a_data_path,
                                   String a_on_the_go_cache_path) {
        mConfigDelegate = a_config_delegate;
        synchronized (mStrategySyncObject) {
            mStrategyListener = a_strategy_listener;
        }
        boolean result = nativeConstruct(a_api_base_url,
                                         a_user_data_api_server_url,
                                         a_data_path,
                                         a_homepage_streamer_api_server_url,
                                         a_on_the_go_cache_path,
                                         a_catalog_api_server_url,
                                         mOnTheGoStatus,
                                         mOnTheGoStatus.capacity());
        // Offsets only mean something for a native side that constructed successfully. On failure
        // they all go back to the marker, so every getter returns its default instead of reading
        // stale positions.
        if (result) {
            mTargetObjectTypeOffset = nativeOffsetOfTargetObjectType();
            mContainerTypeOffset = nativeOffsetOfContainerType();
            mContainerIdOffset = nativeOffsetOfContainerId();
            mContainerProgressOffset = nativeOffsetOfContainerProgress();
            mTrackIdOffset = nativeOffsetOfTrackId();
            mTrackProgressOffset = nativeOffsetOfTrackProgress();
            mTrackFileSizeOffset = nativeOffsetOfTrackFileSize();
            mGlobalProgressOffset = nativeOffsetOfGlobalProgressValue();
            mIsWorkingOffset = nativeOffsetOfIsWorking();
            mIsEditionEnabledOffset = nativeOffsetOfIsEditionEnabled();
            mUsedSpaceForOfflineContentOffset = nativeOffsetOfUsedSpaceForOfflineContent();
            mSystemAvailableSpaceForOfflineContentOffset = nativeOffsetOfSystemAvailableSpaceForOfflineContent();
            mUserDefinedSpaceForOfflineContentOffset = nativeOffsetOfUserDefinedSpaceForOfflineContent();
            mUserUsedSpaceForOfflineContentOffset = nativeOffsetOfUserUsedSpaceForOfflineContent();
            mTotalRequiredSpaceForCurrentAudioQualityOffset = nativeOffsetOfTotalRequiredSpaceForCurrentAudioQuality();
            mLastDownloadableItemPriorityOffset = nativeOffsetOfLastDownloadableItemPriority();
            mIsVerifyingOffset = nativeOffsetOfIsVerifying();
            mMaxUsableSpaceForOfflineContentOffset = nativeOffsetOfMaxUsableSpaceForOfflineContent();
        } else {
            mTargetObjectTypeOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mContainerTypeOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mContainerIdOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mContainerProgressOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mTrackIdOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mTrackProgressOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mTrackFileSizeOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mGlobalProgressOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mIsWorkingOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mIsEditionEnabledOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mUsedSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mSystemAvailableSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mUserDefinedSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mUserUsedSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mTotalRequiredSpaceForCurrentAudioQualityOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mLastDownloadableItemPriorityOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mIsVerifyingOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
            mMaxUsableSpaceForOfflineContentOffset = INVALID_NATIVE_SHARED_BUFFER_OFFSET;
        }
        return result;
    }

    /**
     * Pending multi-entry requests keyed by request id. Caller threads, native callbacks and the
     * Handler all share it, and every access locks the map itself. Putting an id that is already
     * present replaces the older request, which then never receives completion.
     */
    private final HashMap<Integer, Request> mListeners = new HashMap<>();
    /**
     * Holds the ids gathered by cancelAllRequestFor, so nativeCancel can run after the mListeners
     * lock is released.
     */
    private final ArrayList<Integer> mCancelList = new ArrayList<>();

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes of direct memory, outside the Java heap, passed to
     * nativeConstruct with its capacity. The getters below read status fields from it at the
     * offsets construct stored.
     */
    private final ByteBuffer mOnTheGoStatus = ByteBuffer.allocateDirect(4 * 1024 * 1024);

    /**
     * One pending multi-entry request: a buffer of results waiting for the next Handler pass, plus
     * started, completed and cancelled flags. All of these are read and written under the
     * mListeners lock.
     */
    private static class Request {
        private final boolean mNotifyOnCancelled = true;
        private final int mId;
        private final ListenerI<? extends MusicObject> mListener;
        private final ArrayList<MusicObject> mResults;
        private boolean mCompleted = false;
        private boolean mCancelled = false;
        private boolean mSendStartedNotification = false;

        public Request(int a_id, ListenerI<? extends MusicObject> a_listener) {
            mId = a_id;
            mListener = a_listener;
            mResults = new ArrayList<>();
            mSendStartedNotification = true;
        }

        /**
         * A null object is refused and reported as false, so null never reaches the listener's
         * result list.
         */
        public final boolean add(MusicObject a_music_object) {
            return (a_music_object != null) ? mResults.add(a_music_object) : false;
        }
    }

    /**
     * Message codes dispatched by the Handler built in the constructor. Each static on... callback
     * posts one of them, so listeners run on the Handler's thread rather than on the native
     * caller's thread.
     */
    private final static int MSG_WHAT_CHECK_DATA = 1;
    private final static int MSG_WHAT_OPERATION_STATUS = 2;
    private final static int MSG_WHAT_PLAYER_PAUSED_FORCED = 3;
    private final static int MSG_WHAT_PLAYER_FORCED_LOGIN = 4;
    private final static int MSG_WHAT_PLAYER_UPDATE_SESSION_DATA = 5;
    private final static int MSG_WHAT_RESOURCE_TYPE = 6;
    private final static int MSG_WHAT_SESSION_AUDIO_QUALITY_CHANGED = 7;
    private final static int MSG_WHAT_SESSION_VARIANT_CHANGED = 8;
    private final Handler mHandler;
    /**
     * Polling interval in milliseconds for MSG_WHAT_CHECK_DATA passes.
     */
    private final static int CHECK_DATA_DELAY = 500;

    /**
     * Source of device and user settings read through the static getters at the end of the class.
     * Each getter falls back to false, 0 or null when construct received no delegate.
     */
    public interface ConfigDelegate {
        boolean usingMobileNetworks();
        boolean areMobileNetworkDownloadsAllowed();
        long userDefinedSpaceForOfflineContent();
        boolean useHighQualityAudio();
        long avgHighQualityAudioFileSize();
        long avgLowQualityAudioFileSize();
        boolean calculateCacheSizeLimit();
        void setCalculateCacheSizeLimit(boolean a_calulate);
        long getDeviceSpaceCapacity();
        long getMaxOfflineCacheSize();
        long getMaxInitialOfflineCacheSizeLimit();
        long getMinAutoCacheSize();
        String[] getAppStrategy();
        void setUserDefinedSpaceForOfflineContent(long a_size);
        boolean shouldMigrateISOCountryCache();
        void setShouldMigrateISOCountryCache(boolean a_migrate);
        long getAppVersionCode();
    }

    public static native String nativeGetOfflineCurrentContainerName();
    public static native String nativeGetOfflineCurrentTrackName();

    /**
     * Receives the direct buffer as an Object together with its capacity in bytes, 4,194,304 as
     * allocated above.
     */
    public static native boolean nativeConstruct(String a_api_base_url,
                                                 String a_user_data_api_server_url,
                                                 String a_data_path,
                                                 String a_homepage_streamer_api_server_url,
                                                 String a_on_the_go_cache_path,
                                                 String a_catalog_api_server_url,
                                                 Object a_on_the_go_status_buffer,
                                                 int a_on_the_go_status_buffer_size);
    /**
     * Each of these returns the byte offset of one status field inside the buffer passed to
     * nativeConstruct. construct calls them only after nativeConstruct returned true.
     */
    public static native int nativeOffsetOfTargetObjectType();
    public static native int nativeOffsetOfContainerType();
    public static native int nativeOffsetOfContainerId();
    public static native int nativeOffsetOfContainerProgress();
    public static native int nativeOffsetOfTrackId();
    public static native int nativeOffsetOfTrackProgress();
    public static native int nativeOffsetOfTrackFileSize();
    public static native int nativeOffsetOfGlobalProgressValue();
    public static native int nativeOffsetOfIsWorking();
    public static native int nativeOffsetOfIsEditionEnabled();
    public static native int nativeOffsetOfUsedSpaceForOfflineContent();
    public static native int nativeOffsetOfSystemAvailableSpaceForOfflineContent();
    public static native int nativeOffsetOfUserDefinedSpaceForOfflineContent();
    public static native int nativeOffsetOfUserUsedSpaceForOfflineContent();
    public static native int nativeOffsetOfTotalRequiredSpaceForCurrentAudioQuality();
    public static native int nativeOffsetOfLastDownloadableItemPriority();
    public static native int nativeOffsetOfIsVerifying();
    public static native int nativeOffsetOfMaxUsableSpaceForOfflineContent();
    public static native boolean nativeRequestAppStrategyUpdate();
    public static native boolean nativeCancel(int a_request_id);

    public final boolean requestAppStrategyUpdate() {
        return nativeRequestAppStrategyUpdate();
    }

    /**
     * Flags every pending request owned by the given delegate as cancelled, asks native code to
     * cancel each one, and schedules a check pass that reports CANCELLED and drops them.
     * nativeCancel runs only for matched ids, so the method returns true exactly when at least one
     * request matched.
     */
    public final boolean cancelAllRequestFor(MusicService.Delegate a_target_delegate) {
        boolean result = false;
        int removed = 0;
        mCancelList.clear();
        synchronized (mSelf.mListeners) {
            Iterator<Request> iterator = mSelf.mListeners.values().iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Request request = iterator.next();
                    if (request.mListener.isOwnedBy(a_target_delegate)) {
                        // The request is only flagged here. The Handler removes the entry later,
                        // so the listener still gets its onTaskCompleted(CANCELLED) callback.
                        request.mCancelled = true;
                        mCancelList.add(request.mId);
                        removed = removed + 1;
                    }
                }
            }
        }
        //Cancel native operations
        while (mCancelList.size() > 0) {
            // The list is drained from the front after the lock is released, so mListeners is not
            // held during the native cancel calls.
            Integer request_id = mCancelList.remove(0);
            result = nativeCancel(request_id) ? true : result;
        }
        if (removed > 0) {
            mHandler.removeMessages(MSG_WHAT_CHECK_DATA);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, CHECK_DATA_DELAY);
        }
        return (result || removed > 0);
    }

    public static native boolean nativeGetOfflineObjects(int a_request_id,
                                                         int a_music_object_type);
    /**
     * Registers a Request before calling native code, so records delivered during the call already
     * find it. If native code refuses, the entry is removed and false is returned with no listener
     * callback. On success a check pass is scheduled to start delivering results. An
     * OutOfMemoryError while creating the Request also gives false.
     */
    public final boolean getOfflineItems(int a_request_id,
                                         MusicObject.MusicObjectType a_music_object_type,
                                         MultipleEntriesListener<? extends MusicObject> a_listener) {
        boolean result = false;
        Request request = null;
        try {
            request = new Request(a_request_id, a_listener);
        } catch (OutOfMemoryError oom) {}
        if (request == null) {
            //Nothing to do!
        } else {
            synchronized (mListeners) {
                mListeners.put(a_request_id, request);
            }
            result = nativeGetOfflineObjects(a_request_id,
                                             NATIVE_MUSIC_OBJECT.get(a_music_object_type));
            if (!result) {
                synchronized (mListeners) {
                    mListeners.remove(a_request_id);
                }
            } else {
                // Dropping any queued check before posting keeps a single polling chain. Each pass
                // reschedules itself, so without this every new request would add another chain.
                mHandler.removeMessages(MSG_WHAT_CHECK_DATA);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, CHECK_DATA_DELAY);
            }
        }
        return result;
    }

    public static native boolean nativeGetOfflineTracks(int a_request_id,
                                                        int a_music_object_type,
                                                        long a_music_object_id);
    /**
     * Only ARTIST, GENRE, PLAYLIST or ALBUM parents start a native query. For any other type the
     * method returns false without registering a request or calling the listener.
     */
    public final boolean getOfflineTracks(int a_request_id,
                                          MusicObject a_parent_object,
                                          MultipleEntriesListener<? extends Track> a_listener) {
        boolean result = false;
        MusicObject parent = null;
        if (a_parent_object.getMusicObjectType() == MusicObject.MusicObjectType.ARTIST ||
            a_parent_object.getMusicObjectType() == MusicObject.MusicObjectType.GENRE ||
            a_parent_object.getMusicObjectType() == MusicObject.MusicObjectType.PLAYLIST ||
            a_parent_object.getMusicObjectType() == MusicObject.MusicObjectType.ALBUM) {
            parent = a_parent_object;
        }
        Request request = null;
        if (parent != null) {
            try {
                request = new Request(a_request_id, a_listener);
            } catch (OutOfMemoryError oom) {}
            if (request != null) {
                synchronized (mListeners) {
                    mListeners.put(a_request_id, request);
                }
                // The parent's string id is parsed with Long.valueOf, so a non-numeric id throws
                // NumberFormatException here.
                result = nativeGetOfflineTracks(a_request_id,
                        NATIVE_MUSIC_OBJECT.get(parent.getMusicObjectType()),
                        Long.valueOf(parent.getId()));
                if (!result) {
                    synchronized (mListeners) {
                        mListeners.remove(a_request_id);
                    }
                } else {
                    mHandler.removeMessages(MSG_WHAT_CHECK_DATA);
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, CHECK_DATA_DELAY);
                }
            }
        }
        return result;
    }

    /**
     * Any failure, such as a null object, an unmapped type or a non-numeric id, is caught and
     * reported as false. That is the same answer as "not a favourite".
     */
    public final boolean isFavourite(MusicObject a_music_object) {
        boolean result = false;
        try {
            result = nativeIsFavourite(
                    NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                    Long.valueOf(a_music_object.getId()));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }
    public static native boolean nativeIsFavourite(int a_music_object_type, long a_music_object_id);

    /**
     * TRACK, ALBUM and PLAYLIST parents send the child's id, or 0 when no child is given; ARTIST
     * always sends 0. Other types throw IllegalArgumentException, which the catch below swallows,
     * so callers only ever see false for them.
     */
    public final boolean addToFavourites(MusicObject a_parent_object, MusicObject a_music_object) {
        boolean result = false;
        try {
            switch (a_parent_object.getMusicObjectType()) {
                case TRACK:
                case ALBUM:
                case PLAYLIST:
                    result = nativeAddToFavourites(
                            NATIVE_MUSIC_OBJECT.get(a_parent_object.getMusicObjectType()),
                            Long.valueOf(a_parent_object.getId()),
                            (a_music_object != null ? Long.valueOf(a_music_object.getId()) :
                                    NATIVE_INVALID_MUSIC_OBJECT_ID));
                    break;
                case ARTIST:
                    result = nativeAddToFavourites(
                            NATIVE_MUSIC_OBJECT.get(a_parent_object.getMusicObjectType()),
                            Long.valueOf(a_parent_object.getId()),
                            NATIVE_INVALID_MUSIC_OBJECT_ID);
                    break;
                default:
                    throw new IllegalArgumentException(String.format("addToFavourites not ready for '%s'",
                            (a_parent_object != null ? a_parent_object.getMusicObjectType().name() : "(null)")));
            }
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }
    public static native boolean nativeAddToFavourites(int a_configuration_target_type,
                                                       long a_configuration_target_id,
                                                       long a_music_object_id);

    /**
     * Mirrors addToFavourites: the same accepted types and the same 0 child id for ARTIST or a
     * missing child. Every failure, including an unsupported type, ends as false.
     */
    public final boolean removeFromFavourites(MusicObject a_parent_object, MusicObject a_music_object) {
        boolean result = false;
        try {
            switch (a_parent_object.getMusicObjectType()) {
                case TRACK:
                case ALBUM:
                case PLAYLIST:
                    result = nativeRemoveFromFavourites(
                            NATIVE_MUSIC_OBJECT.get(a_parent_object.getMusicObjectType()),
                            Long.valueOf(a_parent_object.getId()),
                            (a_music_object != null ? Long.valueOf(a_music_object.getId()) :
                                    NATIVE_INVALID_MUSIC_OBJECT_ID));
                    break;
                case ARTIST:
                    result = nativeRemoveFromFavourites(
                            NATIVE_MUSIC_OBJECT.get(a_parent_object.getMusicObjectType()),
                            Long.valueOf(a_parent_object.getId()),
                            NATIVE_INVALID_MUSIC_OBJECT_ID);
                    break;
                default:
                    throw new IllegalArgumentException(String.format("removeFromFavourites not ready for '%s'",
                            (a_parent_object != null ? a_parent_object.getMusicObjectType().name() : "(null)")));
            }
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }
    public static native boolean nativeRemoveFromFavourites(int a_configuration_target_type,
                                                            long a_configuration_target_id,
                                                            long a_music_object_id);

    /**
     * Sends all ids in one native call as a 0-terminated array. Example: two elements with ids 10
     * and 20 give [10, 20, 0], and an empty list gives [0]. Failures are caught and reported as
     * false.
     */
    public final boolean removeFromFavourites(MusicObject.MusicObjectType a_wildcard_type,
                                              ArrayList<MusicObject> a_elements) {
        boolean result = false;
        try {
            int n = a_elements.size();
            long[] ids = new long[n + 1];
            int i = 0;
            for (MusicObject element : a_elements) {
                ids[i] = element.getIdAsLong();
                ++i;
            }
            ids[i] = NATIVE_INVALID_MUSIC_OBJECT_ID;
            result = nativeMRemoveFromFavourites(
                    NATIVE_MUSIC_OBJECT.get(a_wildcard_type),
                    ids);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }
    public static native boolean nativeMRemoveFromFavourites(int a_configuration_type_wildcard,
                                                             long[] a_elements_ids);

    public static native boolean nativeIsFollowed(int a_music_object_type,
                                                  long a_music_object_id);

    /**
     * Only ARTIST, CHANNEL and GENRE can be queried; other types throw IllegalArgumentException to
     * the caller. An empty id returns false without calling native code.
     */
    public final boolean isFollowed(MusicObject a_music_object) {
        boolean result = false;
        MusicObject.MusicObjectType musicObjectType = a_music_object.getMusicObjectType();
        if( musicObjectType == MusicObject.MusicObjectType.ARTIST ||
            musicObjectType == MusicObject.MusicObjectType.CHANNEL ||
            musicObjectType == MusicObject.MusicObjectType.GENRE){
            //Allowed type for this operation
            if (a_music_object != null && a_music_object.getId().length() > 0) {
                result = nativeIsFollowed(
                        NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                        Long.valueOf(a_music_object.getId()));
            }
        } else {
            throw new IllegalArgumentException(String.format("%s can't be followed!", a_music_object.getMusicObjectType().name()));
        }
        return result;
    }

    public static native boolean nativeFollow(int a_music_object_type, long a_music_object_id);

    /**
     * Uses the same type rule as isFollowed. There is no empty-id check and nothing is caught, so
     * a non-numeric id throws NumberFormatException to the caller.
     */
    public final boolean follow(MusicObject a_music_object) throws IllegalArgumentException {

        MusicObject.MusicObjectType musicObjectType = a_music_object.getMusicObjectType();
        if( musicObjectType == MusicObject.MusicObjectType.ARTIST ||
            musicObjectType == MusicObject.MusicObjectType.CHANNEL ||
            musicObjectType == MusicObject.MusicObjectType.GENRE) {
            //Allowed type for this operation
            return nativeFollow(NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                    Long.valueOf(a_music_object.getId()));
        } else {
            throw new IllegalArgumentException(String.format("%s can't be followed!", a_music_object.getMusicObjectType().name()));
        }
    }

    public static native boolean nativeUnfollow(int a_music_object_type, long a_music_object_id);

    /**
     * Accepts the same three types as follow; the exception message text is shared with follow.
     */
    public final boolean unfollow(MusicObject a_music_object) throws IllegalArgumentException {
        MusicObject.MusicObjectType musicObjectType = a_music_object.getMusicObjectType();
        if( musicObjectType == MusicObject.MusicObjectType.ARTIST ||
            musicObjectType == MusicObject.MusicObjectType.CHANNEL ||
                musicObjectType == MusicObject.MusicObjectType.GENRE) {
            //Allowed type for this operation
            return nativeUnfollow(NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                    Long.valueOf(a_music_object.getId()));
        } else {
            throw new IllegalArgumentException(String.format("%s can't be followed!", a_music_object.getMusicObjectType().name()));
        }
    }

    public static native boolean nativeLike(int a_music_object_type, long a_music_object_id);

    /**
     * There is no type check: any type present in NATIVE_MUSIC_OBJECT is passed through. A missing
     * type throws NullPointerException on unboxing, and nothing is caught here. unlike follows the
     * same rules.
     */
    public final boolean like(MusicObject a_music_object) throws IllegalArgumentException {
        return nativeLike(NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                         Long.valueOf(a_music_object.getId()));
    }

    public static native boolean nativeUnlike(int a_music_object_type, long a_music_object_id);

    public final boolean unlike(MusicObject a_music_object) throws IllegalArgumentException {
        return nativeUnlike(NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                           Long.valueOf(a_music_object.getId()));
    }

    public static native boolean nativeDislike(int a_music_object_type, long a_music_object_id, int a_duration_in_seconds);

    /**
     * The duration in seconds is passed to native code unchanged. Lookup and parsing failures
     * escape to the caller, as in like.
     */
    public final boolean dislike(MusicObject a_music_object, int a_duration_in_seconds) throws IllegalArgumentException {
        return nativeDislike(NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                             Long.valueOf(a_music_object.getId()), a_duration_in_seconds);
    }

    public static native boolean nativeIsDisliked(int a_music_object_type, long a_music_object_id, int a_duration_in_seconds);

    /**
     * Takes the same duration argument as dislike and passes it unchanged to the native query.
     */
    public final boolean isDisliked(MusicObject a_music_object, int a_duration_in_seconds) throws IllegalArgumentException{
        return nativeIsDisliked(NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                                Long.valueOf(a_music_object.getId()), a_duration_in_seconds);
    }

    public static native boolean nativeAddToNewUserPlaylist(String a_playlist_name,
                                                            String a_playlist_description,
                                                            int a_configuration_type,
                                                            long a_configuration_type_id);

    /**
     * Accepts ALBUM, PLAYLIST or TRACK content; other types throw IllegalArgumentException to the
     * caller. The name and description strings go to native code unchanged.
     */
    public final boolean addToNewUserPlaylist(String a_playlist_name,
                                              String a_playlist_description,
                                              MusicObject a_music_object) {
        MusicObject.MusicObjectType music_object_type =  a_music_object.getMusicObjectType();
        if(music_object_type == MusicObject.MusicObjectType.ALBUM ||
           music_object_type == MusicObject.MusicObjectType.PLAYLIST ||
           music_object_type == MusicObject.MusicObjectType.TRACK){
            //Allowed type for this operation
            return nativeAddToNewUserPlaylist(a_playlist_name,
                                              a_playlist_description,
                                              NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                                              Long.valueOf(a_music_object.getId()));
        } else {
            throw new IllegalArgumentException(String.format("%s can't be added to a playlist!", a_music_object.getMusicObjectType().name()));
        }
    }

    public static native boolean nativeAddToUserPlaylist(long a_user_playlist_id,
                                                         int a_music_object_type,
                                                         long a_music_object_id);

    /**
     * The playlist id and the content id are both strings parsed with Long.valueOf, so either can
     * throw NumberFormatException. The type rule matches addToNewUserPlaylist.
     */
    public final boolean addToUserPlaylist(Playlist a_playlist, MusicObject a_music_object) {
        MusicObject.MusicObjectType music_object_type =  a_music_object.getMusicObjectType();
        if(music_object_type == MusicObject.MusicObjectType.ALBUM ||
                music_object_type == MusicObject.MusicObjectType.PLAYLIST ||
                music_object_type == MusicObject.MusicObjectType.TRACK){
            //Allowed type for this operation
            return nativeAddToUserPlaylist(Long.valueOf(a_playlist.getId()),
                    NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                    Long.valueOf((a_music_object.getId())));
        } else {
            throw new IllegalArgumentException(String.format("%s can't be added to a playlist!", a_music_object.getMusicObjectType().name()));
        }
    }

    public static native boolean nativeMoveTrackWithinUserPlaylist(long a_user_playlist_id,
                                                                   long a_source_track_id,
                                                                   long a_target_track_id);

    public final boolean moveTrackWithinUserPlaylist(Playlist a_playlist,
                                                     int a_source_track_index,
                                                     int a_target_track_index) {
        return nativeMoveTrackWithinUserPlaylist(Long.valueOf(a_playlist.getId()),
                                                 a_source_track_index,
                                                 a_target_track_index);
    }

    public static native boolean nativeRemoveTrackFromUserPlaylist(long a_user_playlist_id,
                                                                   long a_track_id);

    /**
     * The int track id is widened to long for the native call.
     */
    public final boolean removeTrackFromUserPlaylist(Playlist a_playlist, int a_track_id) {
        return nativeRemoveTrackFromUserPlaylist(Long.valueOf(a_playlist.getId()), a_track_id);
    }

    public static native boolean nativeRemoveTracksFromUserPlaylist(long a_user_playlist_id,
                                                                    long[] a_items_ids);

    /**
     * The id array is passed exactly as given; unlike removeFromFavourites, no 0 terminator is
     * appended here.
     */
    public final boolean removeTracksFromUserPlaylist(Playlist a_playlist, long[] a_items_ids) {
        return nativeRemoveTracksFromUserPlaylist(Long.valueOf(a_playlist.getId()), a_items_ids);
    }

    public static native boolean nativeDeleteUserPlaylist(long a_user_playlist_id);

    public final boolean deleteUserPlaylist(Playlist a_playlist) {
        return nativeDeleteUserPlaylist(Long.valueOf(a_playlist.getId()));
    }

    /**
     * Same catch-all shape as isFavourite: any failure reads as false, which is the same answer as
     * "not offline".
     */
    public final boolean isOnTheGo(MusicObject a_music_object) {
        boolean result = false;
        try {
            result = nativeIsOnTheGo(
                    NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                    Long.valueOf(a_music_object.getId()));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }
    public static native boolean nativeIsOnTheGo(int a_music_object_type, long a_music_object_id);

    public static native boolean nativeIsScheduledForOnTheGo(int a_music_object_type, long a_music_object_id);

    public final boolean isScheduledForOnTheGo(MusicObject a_music_object) {
        boolean result = false;
        try {
            result = nativeIsScheduledForOnTheGo(
                    NATIVE_MUSIC_OBJECT.get(a_music_object.getMusicObjectType()),
                    Long.valueOf(a_music_object.getId()));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only TRACK, ALBUM and PLAYLIST parents are accepted, with the child's id or 0 when there is
     * no child. Any other type, ARTIST included, ends in a swallowed IllegalArgumentException and
     * a false result.
     */
    public final boolean addToOnTheGo(MusicObject a_parent_object, MusicObject a_music_object) {
        boolean result = false;
        try {
            switch (a_parent_object.getMusicObjectType()) {
                case TRACK:
                case ALBUM:
                case PLAYLIST:
                    result = nativeAddToOnTheGo(
                            NATIVE_MUSIC_OBJECT.get(a_parent_object.getMusicObjectType()),
                            Long.valueOf(a_parent_object.getId()),
                            (a_music_object != null ? Long.valueOf(a_music_object.getId()) :
                                    NATIVE_INVALID_MUSIC_OBJECT_ID));
                    break;
                default:
                    throw new IllegalArgumentException(String.format("addToOnTheGo not ready for '%s'",
                            (a_parent_object != null ? a_parent_object.getMusicObjectType().name() : "(null)")));
            }
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }
    public static native boolean nativeAddToOnTheGo(int a_configuration_target_type,
                                                    long a_configuration_target_id,
                                                    long a_music_object_id);

    /**
     * Same accepted types, child id rule and error handling as addToOnTheGo.
     */
    public final boolean removeFromOnTheGo(MusicObject a_parent_object, MusicObject a_music_object) {
        boolean result = false;
        try {
            switch (a_parent_object.getMusicObjectType()) {
                case TRACK:
                case ALBUM:
                case PLAYLIST:
                    result = nativeRemoveFromOnTheGo(
                            NATIVE_MUSIC_OBJECT.get(a_parent_object.getMusicObjectType()),
                            Long.valueOf(a_parent_object.getId()),
                            (a_music_object != null ? Long.valueOf(a_music_object.getId()) :
                                    NATIVE_INVALID_MUSIC_OBJECT_ID));
                    break;
                default:
                    throw new IllegalArgumentException(String.format("removeFromOnTheGo not ready for '%s'",
                            (a_parent_object != null ? a_parent_object.getMusicObjectType().name() : "(null)")));
            }
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
        return result;
    }
    public static native boolean nativeRemoveFromOnTheGo(int a_configuration_target_type,
                                                         long a_configuration_target_id,
                                                         long a_music_object_id);

    /**
     * Encodes both lists into parallel arrays of type, id and track id. Each array is one slot
     * longer than its list to hold a terminating 0 entry. A TRACK entry is sent as its container's
     * type and id, with the track id in the third array; any other entry is sent as itself with
     * track id 0. Example: deleting track 7 held in album 3 gives types [0, 0], ids [3, 0] and
     * track ids [7, 0]. The first 0 is ALBUM's code, and the last column is the terminator.
     */
    public final boolean offlineEdit(ArrayList<MusicObject> a_deleted_items,
                                     ArrayList<MusicObject> a_remaining_items) {
        int deleted_count = a_deleted_items.size();
        int[] deleted_types = new int[deleted_count + 1];
        long[] deleted_ids = new long[deleted_count + 1];
        long[] deleted_tracks_ids = new long[deleted_count + 1];
        int remaining_count = a_remaining_items.size();
        int[] remaining_types = new int[remaining_count + 1];
        long[] remaining_ids = new long[remaining_count + 1];
        long[] remaining_tracks_ids = new long[remaining_count + 1];
        int index = 0;
        OfflineEntry offline_entry;
        // getOfflineEntry must return non-null for every item, because its fields are read without
        // a check.
        for (MusicObject item : a_deleted_items) {
            offline_entry = item.getOfflineEntry();
            if (offline_entry.getItemType() == MusicObject.MusicObjectType.TRACK) {
                deleted_types[index] = NATIVE_MUSIC_OBJECT.get(offline_entry.getContainerType());
                deleted_ids[index] = Long.valueOf(offline_entry.getContainerId());
                deleted_tracks_ids[index] = offline_entry.getItemId();
            } else {
                deleted_types[index] = NATIVE_MUSIC_OBJECT.get(offline_entry.getItemType());
                deleted_ids[index] = offline_entry.getItemId();
                deleted_tracks_ids[index] = 0;
            }
            ++index;
        }
        // zero-terminated lists for the native side
        deleted_types[index] = 0;
        deleted_ids[index] = NATIVE_INVALID_MUSIC_OBJECT_ID;
        deleted_tracks_ids[index] = 0;
        // index restarts at 0 so the remaining list fills its own arrays from the start.
        index = 0;
        for (MusicObject item : a_remaining_items) {
            offline_entry = item.getOfflineEntry();
            if (offline_entry.getItemType() == MusicObject.MusicObjectType.TRACK) {
                remaining_types[index] = NATIVE_MUSIC_OBJECT.get(offline_entry.getContainerType());
                remaining_ids[index] = Long.valueOf(offline_entry.getContainerId());
                remaining_tracks_ids[index] = offline_entry.getItemId();
            } else {
                remaining_types[index] = NATIVE_MUSIC_OBJECT.get(offline_entry.getItemType());
                remaining_ids[index] = offline_entry.getItemId();
                remaining_tracks_ids[index] = 0;
            }
            ++index;
        }
        remaining_types[index] = 0;
        remaining_ids[index] = NATIVE_INVALID_MUSIC_OBJECT_ID;
        remaining_tracks_ids[index] = 0;
        return nativeOfflineEdit(deleted_types,
                                 deleted_ids,
                                 deleted_tracks_ids,
                                 remaining_types,
                                 remaining_ids,
                                 remaining_tracks_ids);
    }
    public static native boolean nativeOfflineEdit(int[] a_removed_types,
                                                   long[] a_removed_ids,
                                                   long[] a_removed_tracks_ids,
                                                   int[] a_added_types,
                                                   long[] a_added_ids,
                                                   long[] a_added_tracks_ids);

    public static native boolean nativeSetHistoryEditionEnabled(boolean a_enabled);
    public static final boolean setHistoryEditionEnabled(boolean a_enabled) {
        return nativeSetHistoryEditionEnabled(a_enabled);
    }

    public static native boolean nativeHistoryEdit(long[] a_removed_tracks_ids,
                                                   int[] a_removed_timestamps);
    public final boolean historyEdit(ArrayList<HistoryEntry> a_deleted_items) {
        boolean result = true;
        int deleted_count = a_deleted_items.size() + 1;
        long[] deleted_tracks_ids = new long[deleted_count];
        int[] deleted_timestamps = new int[deleted_count];
        // i counts every accepted entry, sections and elements with a track alike. j counts only
        // the elements stored, which fill the arrays from index 0.
        int i = 0, j = 0;
        for (HistoryEntry history : a_deleted_items) {
            if (history.getEntryType() == HistoryEntry.EntryType.SECTION) {
                ++i;
            } else
                if (history.getEntryType() == HistoryEntry.EntryType.ELEMENT && history.getTrack() != null){
                    deleted_tracks_ids[j] = Long.valueOf(history.getTrack().getId());
                    deleted_timestamps[j] = history.getTimestamp();
                    ++i; ++j;
                }
        }
        // The terminator is written at position i, the accepted count. For example, [element A,
        // element B] gives i = j = 2 and track ids [A, B, 0].
        deleted_tracks_ids[i] = NATIVE_INVALID_MUSIC_OBJECT_ID;
        deleted_timestamps[i] = 0;
        // Native code is called only when i equals the input size, that is, when every entry was a
        // section or an element with a track. One element without a track makes the method return
        // false with no native call.
        result = result && (i == (deleted_count - 1)) ? nativeHistoryEdit(deleted_tracks_ids, deleted_timestamps) : false;
        return result;
    }

    public static native long[] nativeOfflineCalculate(int[] a_remaining_types,
                                                       long[] a_remaining_ids,
                                                       long[] a_remaining_tracks_ids);
    /**
     * Encodes the remaining items exactly as offlineEdit does, including the terminating 0 slot,
     * and returns whatever array native code computes from them.
     */
    public final long[] offlineCalculateEditedList(ArrayList<MusicObject> a_remaining_items) {
        int remaining_count = a_remaining_items.size();
        int[] remaining_types = new int[remaining_count + 1];
        long[] remaining_ids = new long[remaining_count + 1];
        long[] remaining_tracks_ids = new long[remaining_count + 1];
        int index = 0;
        OfflineEntry offline_entry;
        for (MusicObject item : a_remaining_items) {
            offline_entry = item.getOfflineEntry();
            if (offline_entry.getItemType() == MusicObject.MusicObjectType.TRACK) {
                remaining_types[index] = NATIVE_MUSIC_OBJECT.get(offline_entry.getContainerType());
                remaining_ids[index] = Long.valueOf(offline_entry.getContainerId());
                remaining_tracks_ids[index] = offline_entry.getItemId();
            } else {
                remaining_types[index] = NATIVE_MUSIC_OBJECT.get(offline_entry.getItemType());
                remaining_ids[index] = offline_entry.getItemId();
                remaining_tracks_ids[index] = 0;
            }
            ++index;
        }
        remaining_types[index] = 0;
        remaining_ids[index] = NATIVE_INVALID_MUSIC_OBJECT_ID;
        remaining_tracks_ids[index] = 0;
        return nativeOfflineCalculate(remaining_types,
                                      remaining_ids,
                                      remaining_tracks_ids);
    }

    public static native int nativeGetTotalOfflineEntries();

    public static native boolean nativeOfflineIsVerified(int a_receiver_position_index,
                                                         long a_receiver_position_context_id);
    /**
     * Follows the same register, call and roll-back steps as getOfflineItems, but queries every
     * object type through NATIVE_MUSIC_OBJECT_ALL.
     */
    public final boolean getOnTheGoContent(int a_request_id,
                                           MultipleEntriesListener<? extends MusicObject> a_listener) {
        boolean result = false;
        Request request = null;
        try {
            request = new Request(a_request_id, a_listener);
        } catch (OutOfMemoryError oom) {}
        if (request == null) {
            //Nothing to do!
        } else {
            synchronized (mListeners) {
                mListeners.put(a_request_id, request);
            }
            result = nativeGetOnTheGoItems(a_request_id, NATIVE_MUSIC_OBJECT_ALL);
            if (!result) {
                synchronized (mListeners) {
                    mListeners.remove(a_request_id);
                }
            } else {
                mHandler.removeMessages(MSG_WHAT_CHECK_DATA);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, CHECK_DATA_DELAY);
            }
        }
        return result;
    }
    public static native boolean nativeGetOnTheGoItems(int a_request_id, int a_item_type);

    public final boolean setOnTheGoEditionEnabled(boolean a_enabled) {
        return nativeSetOnTheGoEditionEnabled(a_enabled);
    }
    public static native boolean nativeSetOnTheGoEditionEnabled(boolean a_enabled);

    public final boolean setUsingMobileNetworks(boolean a_using_mobile_networks) {
        return nativeSetUsingMobileNetworks(a_using_mobile_networks);
    }
    public static native boolean nativeSetUsingMobileNetworks(boolean a_using);

    public final boolean setMobileOfflineDownloadsEnabled(boolean a_enabled_on_mobile_networks) {
        return nativeSetMobileOfflineDownloadsEnabled(a_enabled_on_mobile_networks);
    }
    public static native boolean nativeSetMobileOfflineDownloadsEnabled(boolean a_enabled);

    /**
     * Reads a 16-bit native type code. -1 means there is no current target and gives null, as does
     * any code missing from NATIVE_MUSIC_OBJECT_TO_JAVA. Exceptions from the read, such as an
     * offset beyond the buffer, are caught and also give null.
     */
    public final MusicObject.MusicObjectType getOnTheGoCurrentTargetType() {
        MusicObject.MusicObjectType object_type = null;
        int offset = mTargetObjectTypeOffset;
        try {
            if (offset != INVALID_NATIVE_SHARED_BUFFER_OFFSET) {
                short value = mOnTheGoStatus.getShort(mTargetObjectTypeOffset);
                object_type = (value == -1) ? null : NATIVE_MUSIC_OBJECT_TO_JAVA.get((int) value);
            }
        } catch (Exception e) {}
        return object_type;
    }

    /**
     * Same decoding and fallbacks as getOnTheGoCurrentTargetType, applied to the container field.
     */
    public final MusicObject.MusicObjectType getOnTheGoCurrentContainerType() {
        MusicObject.MusicObjectType object_type = null;
        int offset = mContainerTypeOffset;
        try {
            if (offset != INVALID_NATIVE_SHARED_BUFFER_OFFSET) {
                short value = mOnTheGoStatus.getShort(mContainerTypeOffset);
                object_type = (value == -1) ? null : NATIVE_MUSIC_OBJECT_TO_JAVA.get((int) value);
            }
        } catch (Exception e) {}
        return object_type;
    }

    /**
     * Reads a 64-bit id. A missing offset and the native "no object" value both come back as 0.
     * Unlike the type getters, nothing is caught here.
     */
    public final long getOnTheGoCurrentContainerId() {
        long result = 0;
        if (mContainerIdOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET) {
            result = mOnTheGoStatus.getLong(mContainerIdOffset);
            if (result == NATIVE_INVALID_MUSIC_OBJECT_ID) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Reads a single signed byte, or 0 when the offset is missing. getOnTheGoCurrentTrackProgress
     * follows the same rule for the track.
     */
    public final byte getOnTheGoCurrentContainerProgress() {
        return this.mContainerProgressOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.get(this.mContainerProgressOffset) : (byte)0;
    }

    public final long getOnTheGoCurrentTrackId() {
        long result = 0;
        if (this.mTrackIdOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET) {
            result = this.mOnTheGoStatus.getLong(this.mTrackIdOffset);
            if (result == NATIVE_INVALID_MUSIC_OBJECT_ID) {
                result = 0;
            }
        }
        return result;
    }

    public final byte getOnTheGoCurrentTrackProgress() {
        return this.mTrackProgressOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.get(this.mTrackProgressOffset) : (byte)0;
    }

    /**
     * Reads a 32-bit int, or 0 when the offset is missing.
     */
    public final int getOnTheGoCurrentTrackFileSize() {
        return this.mTrackFileSizeOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getInt(this.mTrackFileSizeOffset) : 0;
    }

    /**
     * Reads a 16-bit value, or 0 when the offset is missing.
     */
    public final short getOnTheGoGlobalProgress() {
        return this.mGlobalProgressOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getShort(this.mGlobalProgressOffset) : (short)0;
    }

    /**
     * Any non-zero byte means true; a missing offset means false. getOnTheGoIsEditionEnabled reads
     * its flag the same way.
     */
    public final boolean getOnTheGoIsWorking() {
        return (this.mIsWorkingOffset == INVALID_NATIVE_SHARED_BUFFER_OFFSET) ? false : this.mOnTheGoStatus.get(this.mIsWorkingOffset) != 0 ? true : false;
    }

    public final boolean getOnTheGoIsEditionEnabled() {
        return (this.mIsEditionEnabledOffset == INVALID_NATIVE_SHARED_BUFFER_OFFSET) ? false : this.mOnTheGoStatus.get(this.mIsEditionEnabledOffset) != 0 ? true : false;
    }

    /**
     * These storage figures are 64-bit reads. Each returns 0 when its offset is missing, which
     * looks the same as a real value of 0.
     */
    public final long getUsedSpaceForOfflineContent() {
        return this.mUsedSpaceForOfflineContentOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getLong(this.mUsedSpaceForOfflineContentOffset) : 0;
    }

    public final long getSystemAvailableSpaceForOfflineContent() {
        return this.mSystemAvailableSpaceForOfflineContentOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getLong(this.mSystemAvailableSpaceForOfflineContentOffset) : 0;
    }

    public final long getUserDefinedSpaceForOfflineContent() {
        return this.mUserDefinedSpaceForOfflineContentOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getLong(this.mUserDefinedSpaceForOfflineContentOffset) : 0;
    }

    public final long getUserUsedSpaceForOfflineContent() {
        return this.mUserUsedSpaceForOfflineContentOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getLong(this.mUserUsedSpaceForOfflineContentOffset) : 0;
    }

    public final long getTotalRequiredSpaceForCurrentAudioQuality() {
        return this.mTotalRequiredSpaceForCurrentAudioQualityOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getLong(this.mTotalRequiredSpaceForCurrentAudioQualityOffset) : 0;
    }

    public final long getLastDownloadableItemPriority() {
        return this.mLastDownloadableItemPriorityOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getLong(this.mLastDownloadableItemPriorityOffset) : 0;
    }

    /**
     * Tests > 0 rather than != 0, so a stored byte that reads as negative gives false here.
     */
    public final boolean getOnTheGoIsVerifying() {
        return (this.mIsVerifyingOffset == INVALID_NATIVE_SHARED_BUFFER_OFFSET) ? false : this.mOnTheGoStatus.get(this.mIsVerifyingOffset) > 0;
    }

    public final long getMaxUsableSpaceForOfflineContent() {
        return this.mMaxUsableSpaceForOfflineContentOffset != INVALID_NATIVE_SHARED_BUFFER_OFFSET ? this.mOnTheGoStatus.getLong(this.mMaxUsableSpaceForOfflineContentOffset) : 0;
    }

    public static native boolean nativeSetupOfflineAndAutoCache();

    public static native boolean nativeOfflineIsVerifying(int a_receiver_position_index,
                                                          long a_receiver_position_context_id);
    public static native boolean nativeOfflineIsCompleted(int a_receiver_position_index,
                                                          long a_receiver_position_context_id);
    public static native boolean nativeOfflineMoveToTop(int a_receiver_position_index,
                                                        long a_receiver_position_context_id,
                                                        long a_track_id);

    /**
     * Nothing is caught, so an unmapped type or a non-numeric id throws to the caller.
     */
    public final boolean isReadyForOfflinePlay(MediaObject a_media_object) {
        return nativeIsReadyForOfflinePlay(NATIVE_MUSIC_OBJECT.get(a_media_object.getMusicObjectType()),
                                           Long.valueOf(a_media_object.getId()));
    }
    public static native boolean nativeIsReadyForOfflinePlay(int a_item_type, long a_item_id);

    public static native boolean nativeSetUserDefinedSpaceForOfflineContent(long a_user_defined_space);
    public static native boolean nativeSetMaxDownloadSpeeds(int a_max_download_speed, int a_max_download_speed_for_mobile);
    public static native boolean nativeSetOnTheGoPriority(int a_position_index,
                                                          long a_position_objectId,
                                                          long a_track_id,
                                                          int a_priority);

    /**
     * The element count is cast to short, so an array longer than 32,767 elements wraps to a
     * negative count. The count is the array length, not the number of width and height pairs.
     */
    public final void setOnfflineCoverSizes(short[] a_width_and_height) {
        nativeSetOnfflineCoverSizes(a_width_and_height, (short)a_width_and_height.length);
    }
    public static native void nativeSetOnfflineCoverSizes(short[] a_width_and_height, short a_width_and_height_count);

    public static native boolean nativeSetUserProxy(boolean a_proxy_enable,
                                                    String a_ip,
                                                    String a_port,
                                                    int a_proxy_type);

    public static native boolean nativeShouldFilter(String song_name, String lyrics);

    public static native boolean nativeChangeUserSessionAudioQuality(boolean a_high_quality);

    public static native boolean nativeChangeUserSessionVariant(long a_variant_id);

    public static native int nativeGetNumberOfHistoryEntries(boolean a_value);

    public static native boolean nativeReportVideoPlay(long a_video_id, int a_last_second_play);

    public static final boolean reportVideoPlay(long a_video_id, int a_last_second_play) {
        return nativeReportVideoPlay(a_video_id, a_last_second_play);
    }

    /**
     * Reports whether a request id is still pending. It turns false once the Handler has removed
     * the request after completion or cancellation.
     */
    public static final boolean onGetStarted(int a_request_id) {
        synchronized (mSelf.mListeners) {
            return (mSelf.mListeners.get(a_request_id) != null);
        }
    }

    public static native boolean nativeGetHistoryEntries(int a_request_id);

    /**
     * Follows the same register, call and roll-back steps as getOfflineItems, with history entries
     * as the listener's element type.
     */
    public final boolean getHistoryEntries(int a_request_id, MultipleEntriesListener<HistoryEntry> a_listener) {
        boolean result = false;
        Request request = null;
        try {
            request = new Request(a_request_id, a_listener);
        } catch (OutOfMemoryError oom) {}
        if (request == null) {
            //Nothing to do!
        } else {
            synchronized (mListeners) {
                mListeners.put(a_request_id, request);
            }
            result = nativeGetHistoryEntries(a_request_id);
            if (!result) {
                synchronized (mListeners) {
                    mListeners.remove(a_request_id);
                }
            } else {
                mHandler.removeMessages(MSG_WHAT_CHECK_DATA);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, CHECK_DATA_DELAY);
            }
        }
        return result;
    }

    /**
     * Runs on the native caller's thread. It parses one record through mDelegate and appends the
     * result to the request's buffer for the next Handler pass. It returns false when no delegate
     * is registered, when parsing yields null, or when the id is no longer pending, for example
     * after the Handler removed a cancelled request.
     */
    public static final boolean onGetDataReceived(int a_request_id, ByteBuffer a_data, int a_size) {
        boolean result = false;
        if (mDelegate != null) {
            MusicObject music_object = mDelegate.onParseData(a_data, a_size);
            if (music_object != null) {
                synchronized (mSelf.mListeners) {
                    Request request = mSelf.mListeners.get(a_request_id);
                    if (request != null) {
                        result = request.add(music_object);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only sets the flag. The Handler delivers onTaskCompleted on its next pass, and nothing here
     * schedules that pass, so delivery depends on the polling chain that the request start already
     * put in place.
     */
    public static final void onGetCompleted(int a_request_id) {
        synchronized (mSelf.mListeners) {
            Request request = mSelf.mListeners.get(a_request_id);
            if (request != null) {
                request.mCompleted = true;
            }
        }
    }

    /**
     * Hands the result to the Handler so delegates and listeners run on its thread instead of the
     * caller's.
     */
    private static void postOperationResult(OperationResult a_result) {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_OPERATION_STATUS;
        msg.obj = a_result;
        mSelf.mHandler.sendMessage(msg);
    }

    /**
     * a_data_set_modified is not forwarded; only the success flag reaches listeners. The two other
     * sync callbacks below do the same.
     */
    public static final void onSyncOfflineOperationFinished(boolean a_success, boolean a_data_set_modified) {
        try {
            postOperationResult(new SynOperationResult(SynOperationResult.SyncTarget.ON_THE_GO, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onSyncFavouritesOperationFinished(boolean a_success, boolean a_data_set_modified) {
        try {
            postOperationResult(new SynOperationResult(SynOperationResult.SyncTarget.FAVOURITES, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onSyncFollowedOperationFinished(boolean a_success, boolean a_data_set_modified) {
        try {
            postOperationResult(new SynOperationResult(SynOperationResult.SyncTarget.FOLLOWED, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * Each operation callback wraps its arguments in the matching result subclass and posts it.
     * Allocation and posting failures are swallowed, so a lost result produces no error.
     */
    public static final void onOnTheGoAddOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new OnTheGoOperationResult(OperationResult.Type.ADD, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onOnTheGoRemoveOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new OnTheGoOperationResult(OperationResult.Type.REMOVE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onOnTheGoMoveOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new OnTheGoOperationResult(OperationResult.Type.MOVE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onOnTheGoDownloadOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new OnTheGoOperationResult(OperationResult.Type.DOWNLOAD, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onFavouriteAddOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new FavouriteOperationResult(OperationResult.Type.ADD, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onFavouriteRemoveOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new FavouriteOperationResult(OperationResult.Type.REMOVE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * Multi-item removal: the id array travels in mItems, and mItemId is 0.
     */
    public static final void onFavouriteRemoveMOperationFinished(int a_type, long[] a_ids, boolean a_success) {
        try {
            postOperationResult(new FavouriteOperationResult(OperationResult.Type.REMOVE, a_type, a_ids, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onFollowOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new FollowOperationResult(OperationResult.Type.FOLLOW, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onUserPlaylistsAddOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new UserPlaylistOperationResult(OperationResult.Type.ADD, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onUserPlaylistsMoveOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new UserPlaylistOperationResult(OperationResult.Type.MOVE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onUserPlaylistsRemoveOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new UserPlaylistOperationResult(OperationResult.Type.REMOVE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onUnfollowOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new FollowOperationResult(OperationResult.Type.UNFOLLOW, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * Like, unlike and dislike results are all tagged with target FOR_YOU.
     */
    public static final void onLikeOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new ForYouOperationResult(OperationResult.Type.LIKE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onUnlikeOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new ForYouOperationResult(OperationResult.Type.UNLIKE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onDislikeOperationFinished(int a_type, long a_id, boolean a_success) {
        try {
            postOperationResult(new ForYouOperationResult(OperationResult.Type.DISLIKE, a_type, a_id, a_success));
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * Posts a message with no payload; the Handler then notifies both the operation delegate and
     * the ForcePauseListener.
     */
    public static final void onPlayerPauseForced() {
        try {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_PLAYER_PAUSED_FORCED;
            mSelf.mHandler.sendMessage(msg);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * The parameters arrive as (quality, success) and are passed to the constructor as (success,
     * quality). The boolean second argument selects the AUDIO_QUALITY constructor.
     */
    public static final void onAudioQualityChanged(boolean a_high_quality, boolean a_success) {
        try {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_SESSION_AUDIO_QUALITY_CHANGED;
            msg.obj = new SessionOperationResult(a_success, a_high_quality);
            mSelf.mHandler.sendMessage(msg);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * Here the long second argument selects the VARIANT constructor.
     */
    public static final void onVariantChanged(long a_variant_id, boolean a_success) {
        try {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_SESSION_VARIANT_CHANGED;
            msg.obj = new SessionOperationResult(a_success, a_variant_id);
            mSelf.mHandler.sendMessage(msg);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onPlayerForcedLogin() {
        try {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_PLAYER_FORCED_LOGIN;
            mSelf.mHandler.sendMessage(msg);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * The int is autoboxed into obj as an Integer, which matches the cast in the Handler.
     */
    public static final void onPlayerUpdateData(int a_session_token_timestamp) {
        try {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_PLAYER_UPDATE_SESSION_DATA;
            msg.obj = a_session_token_timestamp;
            mSelf.mHandler.sendMessage(msg);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    public static final void onCatalogResourcesLoaded(int a_resource_type) {
        try {
            Message msg = Message.obtain();
            msg.what = MSG_WHAT_RESOURCE_TYPE;
            msg.obj = a_resource_type;
            mSelf.mHandler.sendMessage(msg);
        } catch (OutOfMemoryError oom) {
        } catch (Exception e) {
        }
    }

    /**
     * This config getter and the ones below return false, 0 or null when construct was given no
     * delegate. All of them dereference mSelf first.
     */
    public static final boolean usingMobileNetworks() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.usingMobileNetworks() : false;
    }

    public static final boolean areMobileNetworkDownloadsAllowed() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.areMobileNetworkDownloadsAllowed() : false;
    }

    /**
     * True only when the calling thread is the main Looper's thread. It does not compare against
     * the Handler's thread, which is whichever thread constructed the instance.
     */
    public static final boolean usingMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static final long userDefinedSpaceForOfflineContent() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.userDefinedSpaceForOfflineContent() : 0L;
    }

    public static final boolean useHighQualityAudio() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.useHighQualityAudio() : false;
    }

    public static final long avgHighQualityAudioFileSize() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.avgHighQualityAudioFileSize() : 0L;
    }

    public static final long avgLowQualityAudioFileSize() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.avgLowQualityAudioFileSize() : 0L;
    }

    public static final boolean calculateCacheSizeLimit() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.calculateCacheSizeLimit() : false;
    }

    /**
     * Setters like this one do nothing when there is no delegate.
     */
    public static final void setCalculateCacheSizeLimit(boolean a_calulate) {
        if (mSelf.mConfigDelegate != null) {
            mSelf.mConfigDelegate.setCalculateCacheSizeLimit(a_calulate);
        }
    }

    public static final long getDeviceSpaceCapacity() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.getDeviceSpaceCapacity() : 0L;
    }

    public static final long getMaxOfflineCacheSize() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.getMaxOfflineCacheSize() : 0L;
    }

    public static final long getMaxInitialOfflineCacheSizeLimit() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.getMaxInitialOfflineCacheSizeLimit() : 0L;
    }

    public static final long getMinAutoCacheSize() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.getMinAutoCacheSize() : 0L;
    }

    // Called from native code: returns the app strategy
    public static final String[] rAST() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.getAppStrategy() : null;
    }

    public static final void setUserDefinedSpaceForOfflineContent(long a_size) {
        if (mSelf.mConfigDelegate != null) {
            mSelf.mConfigDelegate.setUserDefinedSpaceForOfflineContent(a_size);
        }
    }

    // Called from native code: commercial strategy changed
    public static final void oACSC(int[] a_i_values, String[] a_s_values) {
        // Holds the strategy lock so the call is ordered against construct. There is no null
        // check, so this callback needs construct to have stored a listener first.
        synchronized (mSelf.mStrategySyncObject) {
            mSelf.mStrategyListener.onAppCommercialStrategyChanged(a_i_values, a_s_values);
        }
    }

    // Called from native code: permissions strategy changed
    public static final void oAPSC(int[] a_i_values, String[] a_s_values) {
        // Same lock and precondition as oACSC, forwarding the permissions strategy arrays
        // unchanged.
        synchronized (mSelf.mStrategySyncObject) {
            mSelf.mStrategyListener.onAppPermissionsStrategyChanged(a_i_values, a_s_values);
        }
    }

    // Called from native code: feature denied
    public static final void oAFD(int a_feature) {
        // Same lock and precondition as oACSC; the feature value is passed through unchanged.
        synchronized (mSelf.mStrategySyncObject) {
            mSelf.mStrategyListener.onAppFeatureDenied(a_feature);
        }
    }

    public static final boolean shouldMigrateISOCountryCache() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.shouldMigrateISOCountryCache() : false;
    }

    public static final void setShouldMigrateISOCountryCache(boolean a_migrate) {
        if (mSelf.mConfigDelegate != null) {
            mSelf.mConfigDelegate.setShouldMigrateISOCountryCache(a_migrate);
        }
    }

    public static final long getAppVersionCode() {
        return mSelf.mConfigDelegate != null ? mSelf.mConfigDelegate.getAppVersionCode() : 0L;
    }

}
