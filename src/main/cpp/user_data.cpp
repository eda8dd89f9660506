// com.valvoria.common.services.music.UserDataAPI: the offline ("on the go") store with its status
// block (the user's operations on the user-data server are in user_ops.cpp).
#include "jni_util.h"
#include "player.h"
#include "user_ops.h"

#include <sys/statvfs.h>

#include <cstddef>
#include <cstring>
#include <mutex>

using namespace orcas;

namespace {

// Offline status block inside the 4 MiB direct buffer, read little-endian by Java (native.md 4.2).
struct OfflineStatus {
    int16_t target_object_type;     // native music code, -1 none
    int16_t container_type;         // -1 none (0 means album)
    int8_t container_progress;
    int8_t track_progress;
    int8_t is_working;
    int8_t is_edition_enabled;
    int64_t container_id;
    int64_t track_id;
    int32_t track_file_size;
    int16_t global_progress;
    int8_t is_verifying;
    int64_t used_space;
    int64_t system_available_space;
    int64_t user_defined_space;
    int64_t user_used_space;
    int64_t total_required_space;
    int64_t last_downloadable_priority;
    int64_t max_usable_space;
};

struct UserData {
    std::mutex mutex_;
    OfflineStatus* status_ = nullptr;
    jobject status_buffer_ = nullptr;   // global ref: the block must outlive the UserDataAPI that owns it
};
UserData user_data_;

int64_t available_space(const std::string& path) {
    struct statvfs info;
    if (path.empty() || statvfs(path.c_str(), &info) != 0) return 0;
    return static_cast<int64_t>(info.f_bavail) * static_cast<int64_t>(info.f_frsize);
}

// Ends a list request with no entries (UserDataAPI.onGetCompleted), after the caller returned.
jboolean complete_empty(jint request_id) {
    call_static_void_async(g_classes.user_data, "onGetCompleted", "(I)V", request_id);
    return JNI_TRUE;
}

}  // namespace

#define UDA(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_UserDataAPI_##name
#define OFFSET_OF(name, field) UDA(jint, name)(JNIEnv*, jclass) { return offsetof(OfflineStatus, field); }

UDA(jboolean, nativeConstruct)(JNIEnv* env, jclass, jstring api_url, jstring user_data_url, jstring data_path,
                               jstring streamer_url, jstring otg_path, jstring catalog_url, jobject status_buffer,
                               jint status_buffer_size) {
    void* address = env->GetDirectBufferAddress(status_buffer);
    if (address == nullptr || status_buffer_size < static_cast<jint>(sizeof(OfflineStatus))) return JNI_FALSE;
    std::lock_guard<std::mutex> lock(user_data_.mutex_);
    if (user_data_.status_buffer_ != nullptr) env->DeleteGlobalRef(user_data_.status_buffer_);
    user_data_.status_buffer_ = env->NewGlobalRef(status_buffer);
    OfflineStatus* status = static_cast<OfflineStatus*>(address);
    std::memset(status, 0, sizeof(OfflineStatus));
    status->target_object_type = -1;
    status->container_type = -1;
    status->system_available_space = available_space(to_string(env, otg_path));
    status->max_usable_space = status->system_available_space;
    user_data_.status_ = status;
    history_set_directory(to_string(env, data_path));
    user_ops_construct(to_string(env, user_data_url));
    return JNI_TRUE;
}

OFFSET_OF(nativeOffsetOfTargetObjectType, target_object_type)
OFFSET_OF(nativeOffsetOfContainerType, container_type)
OFFSET_OF(nativeOffsetOfContainerId, container_id)
OFFSET_OF(nativeOffsetOfContainerProgress, container_progress)
OFFSET_OF(nativeOffsetOfTrackId, track_id)
OFFSET_OF(nativeOffsetOfTrackProgress, track_progress)
OFFSET_OF(nativeOffsetOfTrackFileSize, track_file_size)
OFFSET_OF(nativeOffsetOfGlobalProgressValue, global_progress)
OFFSET_OF(nativeOffsetOfIsWorking, is_working)
OFFSET_OF(nativeOffsetOfIsEditionEnabled, is_edition_enabled)
OFFSET_OF(nativeOffsetOfUsedSpaceForOfflineContent, used_space)
OFFSET_OF(nativeOffsetOfSystemAvailableSpaceForOfflineContent, system_available_space)
OFFSET_OF(nativeOffsetOfUserDefinedSpaceForOfflineContent, user_defined_space)
OFFSET_OF(nativeOffsetOfUserUsedSpaceForOfflineContent, user_used_space)
OFFSET_OF(nativeOffsetOfTotalRequiredSpaceForCurrentAudioQuality, total_required_space)
OFFSET_OF(nativeOffsetOfLastDownloadableItemPriority, last_downloadable_priority)
OFFSET_OF(nativeOffsetOfIsVerifying, is_verifying)
OFFSET_OF(nativeOffsetOfMaxUsableSpaceForOfflineContent, max_usable_space)

// --- Settings pushed by Java ---
UDA(jboolean, nativeSetOnTheGoEditionEnabled)(JNIEnv*, jclass, jboolean enabled) {
    std::lock_guard<std::mutex> lock(user_data_.mutex_);
    if (user_data_.status_ == nullptr) return JNI_FALSE;
    user_data_.status_->is_edition_enabled = enabled ? 1 : 0;
    return JNI_TRUE;
}

UDA(jboolean, nativeSetUserDefinedSpaceForOfflineContent)(JNIEnv*, jclass, jlong bytes) {
    std::lock_guard<std::mutex> lock(user_data_.mutex_);
    if (user_data_.status_ == nullptr) return JNI_FALSE;
    user_data_.status_->user_defined_space = bytes;
    return JNI_TRUE;
}

// Settings of the downloads still to do: nothing reads them yet.
UDA(jboolean, nativeSetUsingMobileNetworks)(JNIEnv*, jclass, jboolean) { return JNI_TRUE; }
UDA(jboolean, nativeSetMobileOfflineDownloadsEnabled)(JNIEnv*, jclass, jboolean) { return JNI_TRUE; }
UDA(jboolean, nativeSetMaxDownloadSpeeds)(JNIEnv*, jclass, jint, jint) { return JNI_TRUE; }
UDA(void, nativeSetOnfflineCoverSizes)(JNIEnv*, jclass, jshortArray, jshort) {}

// --- Offline store: nothing is offline yet (downloads are still to do), so queries answer "none". ---
UDA(jstring, nativeGetOfflineCurrentContainerName)(JNIEnv* env, jclass) { return new_string(env, ""); }
UDA(jstring, nativeGetOfflineCurrentTrackName)(JNIEnv* env, jclass) { return new_string(env, ""); }
UDA(jboolean, nativeIsOnTheGo)(JNIEnv*, jclass, jint, jlong) { return JNI_FALSE; }
UDA(jboolean, nativeIsScheduledForOnTheGo)(JNIEnv*, jclass, jint, jlong) { return JNI_FALSE; }
UDA(jboolean, nativeIsReadyForOfflinePlay)(JNIEnv*, jclass, jint, jlong) { return JNI_FALSE; }
UDA(jboolean, nativeOfflineIsVerified)(JNIEnv*, jclass, jint, jlong) { return JNI_FALSE; }
UDA(jboolean, nativeOfflineIsVerifying)(JNIEnv*, jclass, jint, jlong) { return JNI_FALSE; }
UDA(jboolean, nativeOfflineIsCompleted)(JNIEnv*, jclass, jint, jlong) { return JNI_FALSE; }
UDA(jint, nativeGetTotalOfflineEntries)(JNIEnv*, jclass) { return 0; }
UDA(jboolean, nativeGetOfflineObjects)(JNIEnv*, jclass, jint request_id, jint) { return complete_empty(request_id); }
UDA(jboolean, nativeGetOfflineTracks)(JNIEnv*, jclass, jint request_id, jint, jlong) { return complete_empty(request_id); }
UDA(jboolean, nativeGetOnTheGoItems)(JNIEnv*, jclass, jint request_id, jint) { return complete_empty(request_id); }
UDA(jboolean, nativeCancel)(JNIEnv*, jclass, jint) { return JNI_FALSE; }

// {collection total size, max usable space, predicted used space, max index to keep}
UDA(jlongArray, nativeOfflineCalculate)(JNIEnv* env, jclass, jintArray, jlongArray, jlongArray) {
    jlong values[4] = {0, 0, 0, 0};
    {
        std::lock_guard<std::mutex> lock(user_data_.mutex_);
        if (user_data_.status_ != nullptr) values[1] = user_data_.status_->max_usable_space;
    }
    jlongArray result = env->NewLongArray(4);
    if (result != nullptr) env->SetLongArrayRegion(result, 0, 4, values);
    return result;
}

// Still to do: offline downloads and their edition. The strategy's offline restriction is checked already.
UDA(jboolean, nativeAddToOnTheGo)(JNIEnv* env, jclass, jint, jlong, jlong) {
    user_ops_allows(env, kFeatureOffline);
    return JNI_FALSE;
}
UDA(jboolean, nativeRemoveFromOnTheGo)(JNIEnv*, jclass, jint, jlong, jlong) { return JNI_FALSE; }
UDA(jboolean, nativeOfflineEdit)(JNIEnv*, jclass, jintArray, jlongArray, jlongArray, jintArray, jlongArray, jlongArray) { return JNI_FALSE; }
UDA(jboolean, nativeSetupOfflineAndAutoCache)(JNIEnv*, jclass) { return JNI_FALSE; }
UDA(jboolean, nativeOfflineMoveToTop)(JNIEnv*, jclass, jint, jlong, jlong) { return JNI_FALSE; }
UDA(jboolean, nativeSetOnTheGoPriority)(JNIEnv*, jclass, jint, jlong, jlong, jint) { return JNI_FALSE; }

// No Java caller: Java resolves proxies itself; nothing is filtered.
UDA(jboolean, nativeSetUserProxy)(JNIEnv*, jclass, jboolean, jstring, jstring, jint) { return JNI_FALSE; }
UDA(jboolean, nativeShouldFilter)(JNIEnv*, jclass, jstring, jstring) { return JNI_FALSE; }
