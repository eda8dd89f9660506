// The session's media calls on the API server (<api>/<session id>/...): the streaming quality
// (UserDataAPI.nativeChangeUserSessionAudioQuality), the report of a watched video
// (nativeReportVideoPlay), and while a video plays (OrcasApi.nativeSetPlayingVideo) the player
// check, which tells the user when the account has started playing on another device.
#include "catalog.h"

#include "http.h"
#include "jni_util.h"
#include "player.h"

#include <nlohmann/json.hpp>

#include <chrono>
#include <condition_variable>
#include <thread>

using namespace orcas;

namespace {

constexpr auto kPlayerCheckInterval = std::chrono::seconds(1);

struct Media {
    std::mutex mutex_;
    std::condition_variable wake_;
    std::string api_url_;
    bool playing_video_ = false;
    bool checking_ = false;   // the player check thread runs
};
Media media_;

std::string session_id() {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    return g_orcas.session_id_;
}

// The answer of <api>/<session id>/<path>; null when there is no session or the transfer failed.
nlohmann::json call(const std::string& path) {
    std::string session = session_id(), url;
    {
        std::lock_guard<std::mutex> lock(media_.mutex_);
        if (session.empty() || media_.api_url_.empty()) return nullptr;
        url = join_url(media_.api_url_, session + "/" + path);
    }
    nlohmann::json answer = nlohmann::json::parse(http_get(url).body, nullptr, false);
    return answer.is_object() ? answer : nullptr;
}

bool succeeded(const nlohmann::json& answer) {
    return answer.is_object() && answer.value("success", false);
}

// Asks the server every interval while a video plays; stops at the first "playing_elsewhere".
void check_player() {
    JNIEnv* env = thread_env();
    std::unique_lock<std::mutex> lock(media_.mutex_);
    while (media_.playing_video_) {
        lock.unlock();
        nlohmann::json answer = call("player");
        bool elsewhere = answer.is_object() && answer.value("error_code", "") == "playing_elsewhere";
        if (elsewhere) call_static_void(env, g_classes.user_data, "onPlayerPauseForced", "()V");
        lock.lock();
        if (elsewhere) media_.playing_video_ = false;
        media_.wake_.wait_for(lock, kPlayerCheckInterval, [] { return !media_.playing_video_; });
    }
    media_.checking_ = false;
}

}  // namespace

namespace orcas {

void media_construct(const std::string& api_url) {
    std::lock_guard<std::mutex> lock(media_.mutex_);
    media_.api_url_ = api_url;
}

bool playing_video() {
    std::lock_guard<std::mutex> lock(media_.mutex_);
    return media_.playing_video_;
}

}  // namespace orcas

#define UDA(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_UserDataAPI_##name

// Answers through UserDataAPI.onAudioQualityChanged(high quality, success).
UDA(jboolean, nativeChangeUserSessionAudioQuality)(JNIEnv*, jclass, jboolean high_quality) {
    run_async([high_quality](JNIEnv* env) {
        nlohmann::json answer = call(std::string("audio_quality?high=") + (high_quality ? "true" : "false"));
        bool ok = succeeded(answer) && answer.value("high_quality", !high_quality) == static_cast<bool>(high_quality);
        call_static_void(env, g_classes.user_data, "onAudioQualityChanged", "(ZZ)V", high_quality, ok ? JNI_TRUE : JNI_FALSE);
    });
    return JNI_TRUE;
}

// False when there is no session to report for.
UDA(jboolean, nativeReportVideoPlay)(JNIEnv*, jclass, jlong video_id, jint last_second) {
    if (session_id().empty()) return JNI_FALSE;
    run_async([video_id, last_second](JNIEnv*) {
        nlohmann::json answer = call("videos/" + std::to_string(video_id) + "/report?last_second=" + std::to_string(last_second));
        if (!succeeded(answer)) log("user_data_api_listener", "video %lld not reported", static_cast<long long>(video_id));
    });
    return JNI_TRUE;
}

// Java pauses the music for a video; while it plays no audio starts and the player is checked.
extern "C" JNIEXPORT void JNICALL Java_com_valvoria_nmusic_OrcasApi_nativeSetPlayingVideo(JNIEnv*, jclass, jboolean playing) {
    std::lock_guard<std::mutex> lock(media_.mutex_);
    media_.playing_video_ = playing;
    if (playing && !media_.checking_) {
        media_.checking_ = true;
        std::thread(check_player).detach();
    }
    media_.wake_.notify_all();
}
