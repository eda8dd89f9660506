// The offline ("On The Go") store and the auto-cache (offline.cpp), shared with the session
// (orcas_api.cpp), UserDataAPI.nativeConstruct (user_data.cpp), the player and the cover cache.
#pragma once

#include <jni.h>

#include <nlohmann/json.hpp>

#include <cstdint>
#include <string>
#include <utility>
#include <vector>

namespace orcas {

// A track that plays from a local file: its record (the Track record's keys) and the file.
using LocalTrack = std::pair<nlohmann::json, std::string>;

// UserDataAPI.nativeConstruct: the status buffer, the user-data folder (where each
// user's offline list is kept) and the offline folder.
bool offline_construct(JNIEnv* env, jobject status_buffer, jint size, const std::string& data_dir,
                       const std::string& otg_dir);
// OrcasApi.setCacheDirectories and setTempDirectory (downloads are written there until complete).
void offline_set_directories(const std::string& ac_dir, const std::string& otg_dir);
void offline_set_temp_directory(const std::string& dir);
// OrcasApi.setSession: the user's offline list, synchronised with the server when online.
void offline_set_session(int64_t user_id, const std::string& session_id);
// OrcasApi.setOffline: nothing is downloaded meanwhile.
void offline_set_offline(bool offline);

// The downloaded tracks of an offline album (0) or playlist (1), or of the offline content of an
// artist (5) or genre (6), in order.
std::vector<LocalTrack> offline_container_tracks(int type, int64_t id);
// The offline page's tracks: the downloaded tracks made available one by one, then the auto-cached.
std::vector<LocalTrack> offline_single_tracks();
// Auto-cached tracks, the most recently played first.
std::vector<LocalTrack> auto_cached_tracks();
// The player keeps a track it streamed in the auto-cache, when its rights allow caching.
void auto_cache_keep(const nlohmann::json& track, const std::string& audio);
// The local file of a track (downloaded or auto-cached), empty when there is none.
std::string offline_file(int64_t track_id);
// A cover downloaded with offline content, by the uri the cover cache asks for.
bool offline_cover(const std::string& uri, std::string& data);
// OrcasApi.clearCache: the auto-cache is emptied.
bool auto_cache_clear();

}  // namespace orcas
