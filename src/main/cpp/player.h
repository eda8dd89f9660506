// Shared by the OrcasApi natives (orcas_api.cpp, media.cpp), the player (player.cpp) and the history
// (history.cpp): the status block Java reads and the session and servers Java hands in.
#pragma once

#include <jni.h>

#include <nlohmann/json.hpp>

#include <cstdint>
#include <mutex>
#include <string>
#include <vector>

namespace orcas {

// Player status block shared with Java (a direct ByteBuffer read little-endian).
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

struct OrcasState {
    std::mutex mutex_;
    StatusBlock* status_ = nullptr;
    jobject status_buffer_ = nullptr;   // global ref: the block must outlive the OrcasApi that owns it
    int64_t user_id_ = 0;
    std::string session_id_;    // login "session_id"
    std::string session_key_;   // login "encryption_pass_key"
    bool offline_ = false;
    std::string catalog_url_, streamer_url_, user_url_;
};
extern OrcasState g_orcas;

// A track of the history, newest first, as the server described it (the Track record's keys).
std::vector<nlohmann::json> history_tracks(int64_t user_id);
// Keeps a track that started playing for the user.
void history_record(int64_t user_id, const nlohmann::json& track);
// Whether a video plays (OrcasApi.nativeSetPlayingVideo, media.cpp): no audio starts meanwhile.
bool playing_video();
// Where each user's history file is kept (UserDataAPI.nativeConstruct's data path); what was read
// before is read again from there.
void history_set_directory(const std::string& directory);

// A JSON object's member: a number (0 when it is none), a string ("" when it is none).
inline int64_t num(const nlohmann::json& object, const char* key) {
    auto it = object.find(key);
    return it != object.end() && it->is_number() ? it->get<int64_t>() : 0;
}

inline std::string text(const nlohmann::json& object, const char* key) {
    auto it = object.find(key);
    return it != object.end() && it->is_string() ? it->get<std::string>() : std::string();
}

}  // namespace orcas
