// com.valvoria.nmusic.OrcasApi: the player status block, the session and the servers (the
// playback natives are in player.cpp).
#include "http.h"
#include "jni_util.h"
#include "offline.h"
#include "player.h"
#include "user_ops.h"

#include <cstddef>
#include <cstring>
#include <mutex>

using namespace orcas;

namespace orcas {
OrcasState g_orcas;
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

ORCAS(jboolean, allocateOrcasApi)(JNIEnv* env, jclass cls, jobject shmem, jstring) {
    if (g_classes.orcas_api == nullptr) g_classes.orcas_api = static_cast<jclass>(env->NewGlobalRef(cls));
    void* address = env->GetDirectBufferAddress(shmem);
    if (address == nullptr || env->GetDirectBufferCapacity(shmem) < static_cast<jlong>(sizeof(StatusBlock))) return JNI_FALSE;
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    if (g_orcas.status_buffer_ != nullptr) env->DeleteGlobalRef(g_orcas.status_buffer_);
    g_orcas.status_buffer_ = env->NewGlobalRef(shmem);
    g_orcas.status_ = static_cast<StatusBlock*>(address);
    std::memset(g_orcas.status_, 0, sizeof(StatusBlock));
    g_orcas.status_->volume = 1.0f;
    return JNI_TRUE;
}

ORCAS(jboolean, isSessionKeySet)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    return !g_orcas.session_id_.empty() && !g_orcas.session_key_.empty();
}

// Offline, only offline material plays: the player then fetches nothing, nor does the downloader.
ORCAS(void, setOffline)(JNIEnv*, jclass, jboolean offline) {
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        g_orcas.offline_ = offline;
    }
    offline_set_offline(offline);
}

ORCAS(void, setServerURLs)(JNIEnv* env, jclass, jstring, jstring catalog_url, jstring streamer_url, jstring user_url) {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    g_orcas.catalog_url_ = to_string(env, catalog_url);
    g_orcas.streamer_url_ = to_string(env, streamer_url);
    g_orcas.user_url_ = to_string(env, user_url);
}

// Auto-cached tracks and offline downloads (offline.cpp); downloads are written in the temporary
// folder until they are complete.
ORCAS(void, setCacheDirectories)(JNIEnv* env, jclass, jstring ac_directory, jstring otg_directory) {
    offline_set_directories(to_string(env, ac_directory), to_string(env, otg_directory));
}

ORCAS(void, setTempDirectory)(JNIEnv* env, jclass, jstring directory) {
    offline_set_temp_directory(to_string(env, directory));
}

// Settings nothing reads yet: streaming is not throttled, and the player type is not sent.
ORCAS(void, setMaxDownloadSpeeds)(JNIEnv*, jclass, jint) {}
ORCAS(void, setPlayerType)(JNIEnv*, jclass, jstring) {}

// The Java parameter names are stale; callers pass (user id, session id, session key, offline,
// high quality, login token, token timestamp or -1, ISO country, ISO country enabled).
ORCAS(void, setSession)(JNIEnv* env, jclass, jlong user_id, jstring session_id, jstring session_key, jboolean offline,
                        jboolean high_quality, jstring token, jint token_timestamp, jstring iso_country, jboolean iso_enabled) {
    std::string id = to_string(env, session_id);
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        g_orcas.user_id_ = user_id;
        g_orcas.session_id_ = id;
        g_orcas.session_key_ = to_string(env, session_key);
        g_orcas.offline_ = offline;
    }
    user_ops_set_session(user_id, id);
    offline_set_offline(offline);
    offline_set_session(user_id, id);
    // A fresh login: the Java side keeps the token timestamp for its offline-expiry check.
    if (token_timestamp != -1 && !id.empty()) {
        call_static_void(env, g_classes.user_data, "onPlayerUpdateData", "(I)V", token_timestamp);
    }
}

ORCAS(void, setServiceToken)(JNIEnv* env, jclass, jstring header_line) {
    http_set_service_token(to_string(env, header_line));
}

ORCAS(jint, toggleRepeat)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    if (g_orcas.status_ == nullptr) return 0;
    g_orcas.status_->repeat_mode = (g_orcas.status_->repeat_mode + 1) % 3;
    return g_orcas.status_->repeat_mode;
}

