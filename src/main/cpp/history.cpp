// The history natives of com.valvoria.common.services.music.UserDataAPI: each track that starts
// playing (player.cpp), kept per user in a file of the user-data directory, listed newest first by day.
#include "jni_util.h"
#include "player.h"
#include "records.h"

#include <algorithm>
#include <ctime>
#include <fstream>
#include <map>
#include <mutex>

using namespace orcas;

namespace {

using nlohmann::json;

constexpr int kHistoryEntryObject = 18;   // ParseableConsts TAG_OBJ_ID_HISTORY_ENTRY
constexpr int kElement = 0, kSection = 1; // HistoryEntry.EntryType

struct Played {
    int64_t id;
    int64_t timestamp;
    json track;
};

struct History {
    std::mutex mutex_;
    std::string directory_;                          // the user-data path of UserDataAPI.nativeConstruct
    std::map<int64_t, std::vector<Played>> users_;   // oldest first, read from the user's file on first use
    // Plays while the list is being edited join it when the edition ends, so the list the user
    // edits stays as shown.
    std::vector<std::pair<int64_t, Played>> held_;
    bool editing_ = false;
    int64_t next_id_ = 1;
};
History history_;

int64_t user_id() {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    return g_orcas.user_id_;
}

std::string file_of(int64_t user) {
    return history_.directory_ + "/history_" + std::to_string(user) + ".json";
}

// The user's plays (history_.mutex_ held), read back from the user's file on first use.
std::vector<Played>& played_of(int64_t user) {
    auto it = history_.users_.find(user);
    if (it != history_.users_.end()) return it->second;
    std::vector<Played>& played = history_.users_[user];
    std::ifstream in(file_of(user));
    json saved = history_.directory_.empty() ? json() : json::parse(in, nullptr, false);
    for (const json& p : saved.is_array() ? saved : json::array()) {
        played.push_back({history_.next_id_++, p.value("timestamp", int64_t{0}), p.value("track", json::object())});
    }
    return played;
}

// Writes the user's plays to the user's file (history_.mutex_ held).
void save(int64_t user) {
    if (history_.directory_.empty()) return;
    json saved = json::array();
    for (const Played& p : played_of(user)) saved.push_back({{"timestamp", p.timestamp}, {"track", p.track}});
    std::ofstream(file_of(user)) << saved.dump();
}

int64_t day_of(int64_t timestamp) {
    time_t t = static_cast<time_t>(timestamp);
    struct tm day;
    localtime_r(&t, &day);
    day.tm_hour = day.tm_min = day.tm_sec = 0;
    day.tm_isdst = -1;
    return static_cast<int64_t>(mktime(&day));
}

}  // namespace

namespace orcas {

void history_set_directory(const std::string& directory) {
    std::lock_guard<std::mutex> lock(history_.mutex_);
    history_.directory_ = directory;
    history_.users_.clear();
}

void history_record(int64_t user_id, const json& track) {
    std::lock_guard<std::mutex> lock(history_.mutex_);
    Played played{history_.next_id_++, static_cast<int64_t>(std::time(nullptr)), track};
    if (history_.editing_) {
        history_.held_.emplace_back(user_id, std::move(played));
        return;
    }
    played_of(user_id).push_back(std::move(played));
    save(user_id);
}

std::vector<json> history_tracks(int64_t user_id) {
    std::lock_guard<std::mutex> lock(history_.mutex_);
    std::vector<json> tracks;
    const std::vector<Played>& played = played_of(user_id);
    for (auto it = played.rbegin(); it != played.rend(); ++it) tracks.push_back(it->track);
    return tracks;
}

}  // namespace orcas

#define UDA(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_UserDataAPI_##name

// HistoryEntry records, newest first: a SECTION per day, then that day's ELEMENTs with their track.
UDA(jboolean, nativeGetHistoryEntries)(JNIEnv*, jclass, jint request_id) {
    int64_t user = user_id();
    std::vector<Record> records;
    {
        std::lock_guard<std::mutex> lock(history_.mutex_);
        const std::vector<Played>& played = played_of(user);
        int64_t section = -1;
        for (auto it = played.rbegin(); it != played.rend(); ++it) {
            if (day_of(it->timestamp) != section) {
                section = day_of(it->timestamp);
                records.push_back(encode_object(kHistoryEntryObject,
                                                {{"id", section}, {"timestamp", section}, {"entry_type", kSection}}));
            }
            records.push_back(encode_object(kHistoryEntryObject, {{"id", it->id}, {"timestamp", it->timestamp},
                                                                   {"entry_type", kElement}, {"track", it->track}}));
        }
    }
    run_async([records, request_id](JNIEnv* env) mutable {
        for (Record& record : records) {
            jobject buffer = env->NewDirectByteBuffer(record.data(), static_cast<jlong>(record.size()));
            call_static_boolean(env, g_classes.user_data, "onGetDataReceived", "(ILjava/nio/ByteBuffer;I)Z", request_id,
                                buffer, static_cast<jint>(record.size()));
            env->DeleteLocalRef(buffer);
        }
        call_static_void(env, g_classes.user_data, "onGetCompleted", "(I)V", request_id);
    });
    return JNI_TRUE;
}

// Entries played (ELEMENTs), with their day SECTIONs when with_sections.
UDA(jint, nativeGetNumberOfHistoryEntries)(JNIEnv*, jclass, jboolean with_sections) {
    int64_t user = user_id();
    std::lock_guard<std::mutex> lock(history_.mutex_);
    const std::vector<Played>& played = played_of(user);
    jint count = static_cast<jint>(played.size());
    for (size_t i = 0; with_sections && i < played.size(); ++i) {
        if (i == 0 || day_of(played[i].timestamp) != day_of(played[i - 1].timestamp)) ++count;
    }
    return count;
}

// Deletes the entries (track id, timestamp) up to the first 0 track id.
UDA(jboolean, nativeHistoryEdit)(JNIEnv* env, jclass, jlongArray track_ids, jintArray timestamps) {
    if (track_ids == nullptr || timestamps == nullptr) return JNI_FALSE;
    jsize n = std::min(env->GetArrayLength(track_ids), env->GetArrayLength(timestamps));
    std::vector<jlong> ids(n);
    std::vector<jint> times(n);
    env->GetLongArrayRegion(track_ids, 0, n, ids.data());
    env->GetIntArrayRegion(timestamps, 0, n, times.data());
    int64_t user = user_id();
    std::lock_guard<std::mutex> lock(history_.mutex_);
    std::vector<Played>& played = played_of(user);
    for (jsize i = 0; i < n && ids[i] != 0; ++i) {
        played.erase(std::remove_if(played.begin(), played.end(), [&](const Played& p) {
            return p.timestamp == times[i] && p.track.value("id", json()) == ids[i];
        }), played.end());
    }
    save(user);
    return JNI_TRUE;
}

UDA(jboolean, nativeSetHistoryEditionEnabled)(JNIEnv*, jclass, jboolean enabled) {
    std::lock_guard<std::mutex> lock(history_.mutex_);
    history_.editing_ = enabled;
    if (!enabled) {
        for (auto& held : history_.held_) {
            played_of(held.first).push_back(std::move(held.second));
            save(held.first);
        }
        history_.held_.clear();
    }
    return JNI_TRUE;
}
