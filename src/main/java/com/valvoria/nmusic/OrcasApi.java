/*
 * Connects Java callers to a native player engine through a direct little-endian byte buffer,
 * static native calls and a Java-side AtPlayLoop. Class initialisation asks native code for the
 * buffer size and for the byte offset of each state field. construct() then passes the buffer to
 * native allocation, sends directories and server URLs, and creates the play loop, so the
 * controller methods need construct() (or at least startAudioLoop) to have run first. The
 * play-starting methods call the loop's flushAfterUnpause, then the matching native call, then
 * notify PlayQueueAPI. The getters decode fields straight out of the buffer, which Java never
 * writes, so its contents come from the native side it is handed to.
 */
package com.valvoria.nmusic;

import com.valvoria.common.services.music.PlayQueueAPI;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OrcasApi
{
    private static final boolean status_dump_ = false;
    /**
     * Byte size of param_shmem_, set by the constructor from getSizeofOrcasApi so the Java
     * allocation matches the native layout.
     */
    protected static int param_shmem_size_;
    /**
     * Stays null until startAudioLoop runs, and construct calls that last; any controller method
     * that dereferences it before then throws NullPointerException.
     */
    protected static AtPlayLoop play_loop_;

    /**
     * Byte positions of each state field inside param_shmem_, supplied by native code. Static
     * initialisers run in declaration order, so all of these are resolved before sOrcasApiInstance
     * below is constructed.
     */
    private static int played_track_seconds_offset_ = offsetOfPlayedTrackSeconds();
    private static int current_download_progress_offset_ = offsetOfCurrentDownloadProgress();
    private static int current_artist_id_offset_ = offsetOfCurrentArtistId();
    private static int current_track_id_offset_ = offsetOfCurrentTrackId();
    private static int total_track_seconds_offset_ = offsetOfTotalTrackSeconds();
    private static int queue_size_offset_ = offsetOfQueueSize();
    private static int current_track_idx_offset_ = offsetOfCurrentTrackIdx();
    private static int current_container_id_offset_ = offsetOfCurrentContainerId();
    private static int current_album_id_offset_ = offsetOfCurrentAlbumId();
    private static int current_container_type_offset_ = offsetOfCurrentContainerType();
    private static int shuffle_on_offset_ = offsetOfShuffleOn();
    private static int repeat_mode_offset_ = offsetOfRepeatMode();
    private static int current_artist_name_length_offset_ = offsetOfCurrentArtistNameLength();
    private static int current_artist_name_offset_ = offsetOfCurrentArtistName();
    private static int current_title_length_offset_ = offsetOfCurrentTitleLength();
    private static int current_title_offset_ = offsetOfCurrentTitle();
    private static int current_album_name_length_offset_ = offsetOfCurrentAlbumNameLength();
    private static int current_album_name_offset_ = offsetOfCurrentAlbumName();
    private static int volume_offset_ = offsetOfVolume();
    private static int mute_offset_ = offsetOfMute();

    /**
     * Eager singleton; its constructor runs only after every offset above has been read.
     */
    private static OrcasApi sOrcasApiInstance = new OrcasApi();
    /**
     * Optional; while null, a missing session key is not reported and playback is attempted
     * anyway.
     */
    private static Listener mListener = null;

    private final ByteBuffer param_shmem_;
    /**
     * Added to field offsets when strings are decoded from the buffer's backing array. If the
     * buffer exposes no accessible array, arrayOffset throws UnsupportedOperationException and 0
     * is used.
     */
    private int param_shmem_array_offset;

    public interface Listener {
        void onSessionKeyIsMissing();
    }

    public static OrcasApi getInstance()
    {
        return sOrcasApiInstance;
    }

    private OrcasApi()
    {
        param_shmem_size_ = getSizeofOrcasApi();
        // A direct buffer lives outside the Java heap, so native code can address it. Its size
        // comes from native code so both sides agree on the layout.
        param_shmem_ = ByteBuffer.allocateDirect(param_shmem_size_);
        // ByteBuffer defaults to big-endian; without this every getInt, getLong, getFloat and
        // getChar below would read the fields byte-swapped.
        param_shmem_.order(ByteOrder.LITTLE_ENDIAN);
        try {
            param_shmem_array_offset = param_shmem_.arrayOffset();
        } catch (UnsupportedOperationException e) {
            param_shmem_array_offset = 0;
        }
    }

    /**
     * The buffer is registered with native code before any setter runs, and the play loop is
     * created last. The method returns true in every case; the boolean from allocateOrcasApi is
     * not consulted.
     */
    public boolean construct(
        String a_temp_directory, String a_ac_directory,
        String a_otg_directory, String a_api_url,
        String a_catalog_url, String a_streamer_url,
        String a_user_url, String a_player_type)
    {
        allocateOrcasApi(param_shmem_, a_player_type);
        setTempDirectory(a_temp_directory);
        setCacheDirectories(a_ac_directory, a_otg_directory);
        setServerURLs(a_api_url, a_catalog_url, a_streamer_url, a_user_url);
        startAudioLoop();

        return true;
    }

    /**
     * Re-sends only the two cache directories to native code; the temp directory and server URLs
     * keep the values construct set.
     */
    public final void resetDirectoriesThatNeedPermissions(String a_ac_directory, String a_otg_directory){
        setCacheDirectories(a_ac_directory, a_otg_directory);
    }

    /**
     * Static and shared by all callers; each call replaces the previous listener, and passing null
     * turns the notification off.
     */
    public static final void setListener(Listener listener) {
        mListener = listener;
    }

    // BEGIN: Public controller API

    public static boolean playContainer(long a_track_id, long a_container_id, int a_container_type, String a_track_list_json)
    {
        // The listener is only notified; there is no early return, so the native play call still
        // runs without a session key.
        if (!isSessionKeySet() && mListener != null)
            mListener.onSessionKeyIsMissing();

        play_loop_.flushAfterUnpause();

        // PlayQueueAPI is notified only after the native call, so listeners see the state of the
        // new content.
        boolean rv = playContainerNative(a_track_id, a_container_id, a_container_type, a_track_list_json);
        PlayQueueAPI.onStatusChanged();

        return rv;
    }

    public static boolean playCatalogContainer(long a_track_id, long a_container_id, int a_container_type, String a_filter)
    {
        if (!isSessionKeySet() && mListener != null)
            mListener.onSessionKeyIsMissing();

        play_loop_.flushAfterUnpause();

        boolean rv = playCatalogContainerNative(a_track_id, a_container_id, a_container_type, a_filter);
        PlayQueueAPI.onStatusChanged();

        return rv;
    }

    public static boolean playFromUri(long a_track_id, String a_uri, String a_filter, boolean a_use_cache, boolean a_playing_from_recomm)
    {
        if (!isSessionKeySet() && mListener != null)
            mListener.onSessionKeyIsMissing();

        play_loop_.flushAfterUnpause();

        boolean rv = playFromUriNative(a_track_id, a_uri, a_filter, a_use_cache, a_playing_from_recomm);
        PlayQueueAPI.onStatusChanged();

        return rv;
    }

    /**
     * Unlike the three methods above, this one skips the session-key check and reports the
     * requested track id through onTrackChanged instead of a general status change.
     */
    public static boolean playOfflineTracks(long a_initial_track_id, long a_container_id, int a_container_type, String a_filter)
    {
        play_loop_.flushAfterUnpause();

        boolean rv = playOfflineTracksNative(a_initial_track_id, a_container_id, a_container_type, a_filter);
        PlayQueueAPI.onTrackChanged(a_initial_track_id, true);

        return rv;
    }

    public static boolean playOfflineTrackEntries(long a_track_id, String a_filter)
    {
        play_loop_.flushAfterUnpause();

        boolean rv = playOfflineTrackEntriesNative(a_track_id, a_filter);
        PlayQueueAPI.onTrackChanged(a_track_id, true);

        return rv;
    }

    public static boolean playAutoCachedTracks(long a_track_id, String a_filter) {

        play_loop_.flushAfterUnpause();

        boolean rv = playAutoCachedTracksNative(a_track_id,a_filter);
        PlayQueueAPI.onTrackChanged(a_track_id, true);

        return rv;
    }

    public static boolean playHistoryTracks(long a_track_id, String a_filter) {
        play_loop_.flushAfterUnpause();

        boolean rv = playHistoryTracksNative(a_track_id,a_filter);
        PlayQueueAPI.onTrackChanged(a_track_id, true);

        return rv;
    }

    /**
     * Each call replaces play_loop_ with a fresh AtPlayLoop, and the previous instance is no
     * longer referenced here.
     */
    public static boolean startAudioLoop()
    {
        play_loop_ = new AtPlayLoop();
        return true;
    }

    /**
     * When native code refuses the toggle, a playing loop is still toggled and status is notified.
     * A stopped loop is left alone and nothing is notified. Either way the result stays false.
     * Otherwise the loop is toggled, and setPlayStarted fires only on a stopped-to-playing
     * transition. startWorkerThread runs on every permitted toggle. For example, with was_playing
     * false and shouldTogglePlay false, nothing changes and false is returned.
     */
    public static boolean togglePlay()
    {
        boolean was_playing = play_loop_.isPlaying();
        boolean is_playing = false;
        if (!shouldTogglePlay())
        {
            if (was_playing)
            {
                play_loop_.togglePlay();
                PlayQueueAPI.onStatusChanged();
            }
        }
        else
        {
            is_playing = play_loop_.togglePlay();
            if ( !was_playing && is_playing )
                setPlayStarted();
            startWorkerThread();
            PlayQueueAPI.onStatusChanged();
        }
        return is_playing;
    }

    public static boolean play()
    {
        boolean rv = false;

        // When native code says not to play, neither the loop nor PlayQueueAPI is touched and
        // false is returned.
        if (shouldTogglePlay())
        {
            try {
                // Any exception from the loop is swallowed, which leaves rv false, and the status
                // notification below still runs.
                rv = play_loop_.play();
            } catch (Exception e) {
            }
            PlayQueueAPI.onStatusChanged();
        }

        return rv;
    }

    public static boolean stop()
    {
        boolean rv;
        rv = play_loop_.stopPlayback();
        PlayQueueAPI.onStatusChanged();
        return rv;
    }

    public static boolean stopAndFlush()
    {
        // The loop is stopped and status is notified first; the result comes only from the native
        // stopPlayer call.
        stop();
        return stopPlayer();
    }

    public static boolean pause()
    {
        boolean is_playing;
        is_playing = play_loop_.pause();
        PlayQueueAPI.onStatusChanged();
        return is_playing;
    }

    public static float setVolume(float a_volume)
    {
        play_loop_.setVolume(a_volume);
        // Echoes the argument; it is not a value read back from the loop or the buffer.
        return a_volume;
    }

    public static boolean isPlaying()
    {
        boolean is_playing = play_loop_.isPlaying();
        return is_playing;
    }

    public static boolean isMutted()
    {
        return play_loop_.isMutted();
    }

    public static boolean toggleMute()
    {
        return play_loop_.toggleMute();
    }

    // END: Public controller API

    // BEGIN: Public controller data model API

    public static final String getCurrentTitle()
    {
        String rv = null;
        try
        {
            // The length field is a byte count, not a character count, because it is passed as the
            // byte length to the String constructor. For example, a length of 6 decodes bytes
            // offset through offset+5 as UTF-8. Any exception, such as no accessible array or a
            // length past the buffer end, leaves the result null.
            int title_length = getInstance().param_shmem_.getInt(current_title_length_offset_);
            rv = new String(getInstance().param_shmem_.array(),
                            current_title_offset_ + getInstance().param_shmem_array_offset,
                            title_length, "UTF-8");
        } catch (Exception e) {}
        return rv;
    }

    public static final String getCurrentArtistName()
    {
        String rv = null;
        try
        {
            int artist_length = getInstance().param_shmem_.getInt(current_artist_name_length_offset_);
            rv = new String(getInstance().param_shmem_.array(),
                            current_artist_name_offset_ + getInstance().param_shmem_array_offset,
                            artist_length, "UTF-8");
        } catch (Exception e) {}
        return rv;
    }

    public static long getCurrentArtistId()
    {
        // Absolute get, so the buffer's position is never moved and concurrent readers do not
        // disturb each other's offsets.
        long rv = getInstance().param_shmem_.getLong(current_artist_id_offset_);
        return rv;
    }

    public static float getCurrentTrackLength()
    {
        float rv = getInstance().param_shmem_.getFloat(total_track_seconds_offset_);
        return rv;
    }

    public static long getCurrentTrackId()
    {
        long rv = getInstance().param_shmem_.getLong(current_track_id_offset_);
        return rv;
    }

    public static float getPlayedSeconds()
    {
        float rv = getInstance().param_shmem_.getFloat(played_track_seconds_offset_);
        return rv;
    }

    public static int getPlaybackProgress()
    {
        float played_secs = getInstance().param_shmem_.getFloat(played_track_seconds_offset_);
        float total_secs = getInstance().param_shmem_.getFloat(total_track_seconds_offset_);
        // Rounds half up. Played 30.0 of 240.0 gives 12.5 + 0.5 = 13.0, so 13. A total of 0 makes
        // the division NaN (when played is also 0), which casts to 0, or +Infinity (when played is
        // above 0), which casts to Integer.MAX_VALUE.
        int rv = (int)(100.0f*played_secs/total_secs + 0.5f);
        return rv;
    }

    public static int getDownloadProgress()
    {
        // getChar reads two bytes as an unsigned 16-bit value, so the result is in 0..65535.
        int rv = getInstance().param_shmem_.getChar(current_download_progress_offset_);
        return rv;
    }

    public static int getQueueSize()
    {
        int rv = getInstance().param_shmem_.getInt(queue_size_offset_);
        return rv;
    }

    public static int getCurrentIndex()
    {
        int rv = getInstance().param_shmem_.getInt(current_track_idx_offset_);
        return rv;
    }

    public static long getCurrentContainerId()
    {
        long rv = getInstance().param_shmem_.getLong(current_container_id_offset_);
        return rv;
    }

    public static long getCurrentAlbumId()
    {
        long rv = getInstance().param_shmem_.getLong(current_album_id_offset_);
        return rv;
    }

    public static int getCurrentContainerType()
    {
        int rv = getInstance().param_shmem_.getInt(current_container_type_offset_);
        return rv;
    }

    public static String getCurrentAlbumName()
    {
        String rv = null;
        try
        {
            int album_length = getInstance().param_shmem_.getInt(current_album_name_length_offset_);
            rv = new String(getInstance().param_shmem_.array(),
                    current_album_name_offset_ + getInstance().param_shmem_array_offset,
                    album_length, "UTF-8");
        } catch (Exception e) {}
        return rv;
    }

    public static boolean isShuffleOn()
    {
        // Reads a two-byte field; any non-zero value counts as shuffle on.
        return ((getInstance().param_shmem_.getChar(shuffle_on_offset_) != 0x0) ? true : false);
    }

    public static boolean isPlayingFromRecommendations()
    {
        // Asked from native code directly rather than read from the shared buffer.
        boolean rv = nativeIsPlayingFromRecommendations();
        return rv;
    }

    public static int getRepeatMode()
    {
        int rv = getInstance().param_shmem_.getInt(repeat_mode_offset_);
        return rv;
    }

    // END: Public controller data model API

    public static native int getSizeofOrcasApi();
    /**
     * Receives the direct buffer as an Object; construct passes param_shmem_ here before any other
     * native setup call.
     */
    public static native boolean allocateOrcasApi(Object shmem, String player_type);
    public static native void startWorkerThread();
    public static native void setPlayStarted();
    /**
     * Consulted by togglePlay and play to decide whether the loop may start.
     */
    public static native boolean shouldTogglePlay();
    public static native boolean stopPlayer();
    public static native boolean playNext();
    public static native boolean playPrevious(boolean restart_song);
    public static native int toggleRepeat();
    public static native boolean toggleShuffle();
    public static native void scrubToPercent(float percent);
    /**
     * Consulted by playContainer, playCatalogContainer and playFromUri before they start playback.
     */
    public static native boolean isSessionKeySet();
    public static native boolean clearCache();
    public static native void nativeSetPlayingVideo(boolean playing_video);
    public static native boolean nativeIsPlayingFromRecommendations();
    public static native boolean play4U();
    public static native boolean playTrackOnPlayQueue(long track_id);
    public static native boolean retrievePlayQueue(int queue_offset);
    public static native String  getCurrentContainerAsJson();
    public static native void setOffline(boolean offline);
    public static native void flushCircularBuffer();
    public static native void setMaxDownloadSpeeds(int kbps);

    // Public controller methods that set data model parameters
    public static native boolean playContainerNative(long a_track_id, long a_container_id, int a_container_type, String a_track_list_json);
    public static native boolean playCatalogContainerNative(long a_track_id, long a_container_id, int a_container_type, String a_filter);
    public static native boolean playFromUriNative(long a_track_id, String a_uri, String a_filter, boolean a_use_cache, boolean a_playing_from_recomm);
    public static native boolean playOfflineTracksNative(long a_initial_track_id, long a_container_id, int a_container_type, String a_filter);
    public static native boolean playOfflineTrackEntriesNative(long a_track_id, String a_filter);
    public static native boolean playAutoCachedTracksNative(long a_track_id, String a_filter);
    public static native boolean playHistoryTracksNative(long a_track_id, String a_filter);

    // Accessors to data model
    public static native int offsetOfPlayedTrackSeconds();
    public static native int offsetOfCurrentDownloadProgress();
    public static native int offsetOfCurrentArtistId();
    public static native int offsetOfCurrentTrackId();
    public static native int offsetOfTotalTrackSeconds();
    public static native int offsetOfQueueSize();
    public static native int offsetOfCurrentTrackIdx();
    public static native int offsetOfCurrentContainerId();
    public static native int offsetOfCurrentAlbumId();
    public static native int offsetOfCurrentContainerType();
    public static native int offsetOfShuffleOn();
    public static native int offsetOfRepeatMode();
    public static native int offsetOfCurrentArtistNameLength();
    public static native int offsetOfCurrentArtistName();
    public static native int offsetOfCurrentTitleLength();
    public static native int offsetOfCurrentTitle();
    public static native int offsetOfCurrentAlbumNameLength();
    public static native int offsetOfCurrentAlbumName();
    public static native int offsetOfVolume();
    public static native int offsetOfMute();

    // Configuration setters
    public static native void setTempDirectory(String a_temp_directory);
    public static native void setCacheDirectories(String a_ac_directory, String a_otg_directory);
    public static native void setServerURLs(String a_api_url, String a_catalog_url, String a_streamer_url,String a_user_video_streamer_url);
    public static native void setSession(long a_user_id, String api_key, String session_key, boolean has_subscription, boolean is_trial, String a_country_code, int a_max_bitrate, String a_locale, boolean a_allow_explict_content);
    public static native void setPlayerType(String a_player_type);
    public static native void setServiceToken(String a_service_token);
}
