// com.valvoria.nmusic.OrcasApi and AtPlayLoop: the player status block and the session; playback
// and the PCM hand-over to the Java audio loop are still to do.
#include "http.h"
#include "jni_util.h"

#include <cstddef>
#include <cstring>
#include <mutex>

using namespace orcas;

namespace {

// Player status block shared with Java (a direct ByteBuffer read little-endian, native.md 4.1).
struct StatusBlock {
    float played_track_seconds;
    float total_track_seconds;
    uint16_t download_progress;   // 0..100
    uint16_t shuffle_on;
    int32_t repeat_mode;          // 0 off, 1 all, 2 one
    int64_t current_artist_id;
    int64_t current_track_id;
    int64_t current_container_id;
    int64_t current_album_id;
    int32_t queue_size;
    int32_t current_track_idx;
    int32_t current_container_type;
    float volume;
    int32_t mute;
    int32_t artist_name_length;
    int32_t title_length;
    int32_t album_name_length;
    char artist_name[512];
    char title[512];
    char album_name[512];
};
static_assert(sizeof(StatusBlock) == 1616, "status block layout");

struct Player {
    std::mutex mutex_;
    StatusBlock* status_ = nullptr;
    jobject status_buffer_ = nullptr;   // global ref: the block must outlive the OrcasApi that owns it
    std::string session_id_;    // login "session_id"
    std::string session_key_;   // login "encryption_pass_key"
};
Player player_;

}  // namespace

namespace orcas {

std::string session_id() {
    std::lock_guard<std::mutex> lock(player_.mutex_);
    return player_.session_id_;
}

}  // namespace orcas

#define ORCAS(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_nmusic_OrcasApi_##name
#define OFFSET_OF(name, field) ORCAS(jint, name)(JNIEnv*, jclass) { return offsetof(StatusBlock, field); }

OFFSET_OF(offsetOfPlayedTrackSeconds, played_track_seconds)
OFFSET_OF(offsetOfCurrentDownloadProgress, download_progress)
OFFSET_OF(offsetOfCurrentArtistId, current_artist_id)
OFFSET_OF(offsetOfCurrentTrackId, current_track_id)
OFFSET_OF(offsetOfTotalTrackSeconds, total_track_seconds)
OFFSET_OF(offsetOfQueueSize, queue_size)
OFFSET_OF(offsetOfCurrentTrackIdx, current_track_idx)
OFFSET_OF(offsetOfCurrentContainerId, current_container_id)
OFFSET_OF(offsetOfCurrentAlbumId, current_album_id)
OFFSET_OF(offsetOfCurrentContainerType, current_container_type)
OFFSET_OF(offsetOfShuffleOn, shuffle_on)
OFFSET_OF(offsetOfRepeatMode, repeat_mode)
OFFSET_OF(offsetOfCurrentArtistNameLength, artist_name_length)
OFFSET_OF(offsetOfCurrentArtistName, artist_name)
OFFSET_OF(offsetOfCurrentTitleLength, title_length)
OFFSET_OF(offsetOfCurrentTitle, title)
OFFSET_OF(offsetOfCurrentAlbumNameLength, album_name_length)
OFFSET_OF(offsetOfCurrentAlbumName, album_name)
OFFSET_OF(offsetOfVolume, volume)
OFFSET_OF(offsetOfMute, mute)

ORCAS(jint, getSizeofOrcasApi)(JNIEnv*, jclass) { return sizeof(StatusBlock); }

ORCAS(jboolean, allocateOrcasApi)(JNIEnv* env, jclass, jobject shmem, jstring) {
    void* address = env->GetDirectBufferAddress(shmem);
    if (address == nullptr || env->GetDirectBufferCapacity(shmem) < static_cast<jlong>(sizeof(StatusBlock))) return JNI_FALSE;
    std::lock_guard<std::mutex> lock(player_.mutex_);
    if (player_.status_buffer_ != nullptr) env->DeleteGlobalRef(player_.status_buffer_);
    player_.status_buffer_ = env->NewGlobalRef(shmem);
    player_.status_ = static_cast<StatusBlock*>(address);
    std::memset(player_.status_, 0, sizeof(StatusBlock));
    player_.status_->volume = 1.0f;
    return JNI_TRUE;
}

ORCAS(jboolean, isSessionKeySet)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(player_.mutex_);
    return !player_.session_id_.empty() && !player_.session_key_.empty();
}

// Settings of the playback still to do (streaming, caches): nothing reads them yet.
ORCAS(void, setOffline)(JNIEnv*, jclass, jboolean) {}
ORCAS(void, setMaxDownloadSpeeds)(JNIEnv*, jclass, jint) {}
ORCAS(void, setTempDirectory)(JNIEnv*, jclass, jstring) {}
ORCAS(void, setCacheDirectories)(JNIEnv*, jclass, jstring, jstring) {}
ORCAS(void, setServerURLs)(JNIEnv*, jclass, jstring, jstring, jstring, jstring) {}
ORCAS(void, setPlayerType)(JNIEnv*, jclass, jstring) {}

// The Java parameter names are stale; callers pass (user id, session id, session key, offline,
// high quality, login token, token timestamp or -1, ISO country, ISO country enabled).
ORCAS(void, setSession)(JNIEnv* env, jclass, jlong user_id, jstring session_id, jstring session_key, jboolean offline,
                        jboolean high_quality, jstring token, jint token_timestamp, jstring iso_country, jboolean iso_enabled) {
    std::string id = to_string(env, session_id);
    {
        std::lock_guard<std::mutex> lock(player_.mutex_);
        player_.session_id_ = id;
        player_.session_key_ = to_string(env, session_key);
    }
    // A fresh login: the Java side keeps the token timestamp for its offline-expiry check.
    if (token_timestamp != -1 && !id.empty()) {
        call_static_void(env, g_classes.user_data, "onPlayerUpdateData", "(I)V", token_timestamp);
    }
}

ORCAS(void, setServiceToken)(JNIEnv* env, jclass, jstring header_line) {
    http_set_service_token(to_string(env, header_line));
}

ORCAS(jint, toggleRepeat)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(player_.mutex_);
    if (player_.status_ == nullptr) return 0;
    player_.status_->repeat_mode = (player_.status_->repeat_mode + 1) % 3;
    return player_.status_->repeat_mode;
}

ORCAS(jboolean, toggleShuffle)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(player_.mutex_);
    if (player_.status_ == nullptr) return JNI_FALSE;
    player_.status_->shuffle_on = player_.status_->shuffle_on ? 0 : 1;
    return player_.status_->shuffle_on != 0;
}

ORCAS(jboolean, nativeIsPlayingFromRecommendations)(JNIEnv*, jclass) { return JNI_FALSE; }

ORCAS(jboolean, shouldTogglePlay)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(player_.mutex_);
    return player_.status_ != nullptr && player_.status_->queue_size > 0;
}

// The queue as Track records: PlayQueueAPI.onStarted, onNewEntry per entry, onFinished.
ORCAS(jboolean, retrievePlayQueue)(JNIEnv* env, jclass, jint request_id) {
    if (!call_static_boolean(env, g_classes.play_queue, "onStarted", "(I)Z", request_id)) return JNI_FALSE;
    call_static_void(env, g_classes.play_queue, "onFinished", "(I)V", request_id);
    return JNI_TRUE;
}

// --- Playback: still to do (queue building, streaming, Ogg Vorbis decoding). ---
ORCAS(void, startWorkerThread)(JNIEnv*, jclass) {}
ORCAS(void, setPlayStarted)(JNIEnv*, jclass) {}
ORCAS(jboolean, stopPlayer)(JNIEnv*, jclass) { return JNI_TRUE; }
ORCAS(jboolean, playNext)(JNIEnv*, jclass) { return JNI_FALSE; }
ORCAS(jboolean, playPrevious)(JNIEnv*, jclass, jboolean) { return JNI_FALSE; }
ORCAS(void, scrubToPercent)(JNIEnv*, jclass, jfloat) {}
ORCAS(jboolean, play4U)(JNIEnv*, jclass) { return JNI_FALSE; }
ORCAS(jboolean, playTrackOnPlayQueue)(JNIEnv*, jclass, jlong) { return JNI_FALSE; }
ORCAS(jstring, getCurrentContainerAsJson)(JNIEnv*, jclass) { return nullptr; }
ORCAS(void, flushCircularBuffer)(JNIEnv*, jclass) {}
ORCAS(jboolean, playContainerNative)(JNIEnv*, jclass, jlong, jlong, jint, jstring) { return JNI_FALSE; }
ORCAS(jboolean, playCatalogContainerNative)(JNIEnv*, jclass, jlong, jlong, jint, jstring) { return JNI_FALSE; }
ORCAS(jboolean, playFromUriNative)(JNIEnv*, jclass, jlong, jstring, jstring, jboolean, jboolean) { return JNI_FALSE; }
ORCAS(jboolean, playOfflineTracksNative)(JNIEnv*, jclass, jlong, jlong, jint, jstring) { return JNI_FALSE; }
ORCAS(jboolean, playOfflineTrackEntriesNative)(JNIEnv*, jclass, jlong, jstring) { return JNI_FALSE; }
ORCAS(jboolean, playAutoCachedTracksNative)(JNIEnv*, jclass, jlong, jstring) { return JNI_FALSE; }
ORCAS(jboolean, playHistoryTracksNative)(JNIEnv*, jclass, jlong, jstring) { return JNI_FALSE; }

// --- AtPlayLoop: the Java audio loop pulls 44.1 kHz s16le stereo PCM from here. ---
#define PLAY_LOOP(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_nmusic_AtPlayLoop_##name

// No queue plays yet (playback still to do): the loop starts, gets "no data" and parks.
PLAY_LOOP(jboolean, open)(JNIEnv*, jclass, jbyteArray pcm, jint) { return pcm != nullptr; }
PLAY_LOOP(jint, fillPcmBuffer)(JNIEnv*, jclass) { return -1; }
PLAY_LOOP(jint, nativeFlush)(JNIEnv*, jclass) { return 0; }
PLAY_LOOP(jboolean, close)(JNIEnv*, jclass, jbyteArray) { return JNI_TRUE; }
