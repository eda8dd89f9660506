// com.valvoria.common.services.music.UserDataAPI's offline ("On The Go") store: each user's offline
// list (albums, playlists and tracks, highest priority first) from the user-data server's
// users/<uid>/offline, kept in the user-data folder; a downloader that fetches each track's audio from
// the streamer (<session>/<track>/download) and its covers into the offline folder (<otg>/<uid>/) in
// priority order, within the space the user gives, and fills the status buffer OfflineService polls;
// the OfflineEntry records, the edition and the space rules; and the auto-cache of
// streamed tracks (<ac>/).
#include "offline.h"

#include "http.h"
#include "jni_util.h"
#include "player.h"
#include "records.h"
#include "user_ops.h"

#include <sys/statvfs.h>

#include <algorithm>
#include <chrono>
#include <condition_variable>
#include <cstddef>
#include <cstdio>
#include <cstring>
#include <filesystem>
#include <fstream>
#include <iterator>
#include <map>
#include <mutex>
#include <set>
#include <system_error>
#include <thread>

using namespace orcas;
namespace fs = std::filesystem;
using nlohmann::json;

namespace {

// Native music codes (UserDataAPI.NATIVE_MUSIC_OBJECT) and record object ids (ParseableConsts).
constexpr int kAlbum = 0, kPlaylist = 1, kTrack = 2, kArtist = 5, kGenre = 6, kAll = 11, kAutoCached = 18;
constexpr int kObjAlbum = 1, kObjArtist = 2, kObjGenre = 5, kObjPlaylist = 6, kObjTrack = 7;
const char* const kKinds[] = {"albums", "playlists", "tracks"};  // by native music code
constexpr auto kRetry = std::chrono::seconds(3);    // after a download that failed
constexpr auto kRecheck = std::chrono::seconds(1);  // the network type, while nothing may be downloaded

// Offline status block inside the 4 MiB direct buffer, read little-endian by Java.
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

// An offline item as the server describes it: kind, id, container_kind, container_id, added_at,
// record (the album, playlist or track) and tracks (each marked downloadable or not).
struct Item {
    int type = -1;
    int64_t id = 0;
    int container_type = -1;
    int64_t container_id = 0;
    json data;
};

// What Java's ConfigDelegate tells (UserDataAPI's static accessors).
struct Config {
    bool mobile = false, high_quality = false;
    int64_t avg_low = 0, avg_high = 0, auto_cache = 0;
};

// The items that fit in the space, in priority order, and the sizes that decide it.
struct Plan {
    size_t fits = 0;
    int64_t total = 0, used = 0, max_usable = 0, user_used = 0, available = 0;
};

// One download: a track of an item, or one of its covers.
struct Task {
    size_t item = 0;
    int64_t track = 0;
    std::string title, cover;
};

struct Store {
    std::mutex mutex_;
    std::condition_variable wake_;       // the downloader: something changed
    OfflineStatus* status_ = nullptr;
    jobject status_buffer_ = nullptr;    // global ref: the block must outlive the UserDataAPI that owns it
    std::string data_dir_, otg_root_, ac_dir_, tmp_dir_;
    int64_t user_id_ = -1;               // whose list is loaded; -1 none yet
    std::string session_id_;
    uint64_t generation_ = 0;            // changes with the list, the user or the space: a download under way is dropped
    std::vector<Item> items_;            // highest priority first
    std::map<int64_t, int64_t> files_;   // the user's downloaded tracks: id -> bytes
    std::set<std::string> covers_;       // the user's downloaded covers (file names)
    std::set<std::string> missing_;      // covers the catalogue does not have
    std::set<int64_t> refused_;          // tracks the streamer refused
    std::vector<json> auto_cached_;      // most recently played first
    bool auto_cache_loaded_ = false;
    std::vector<int> cover_sizes_;
    bool offline_ = false, editing_ = false, mobile_ = false, mobile_allowed_ = false;
    Config config_;
    int64_t user_defined_ = 0;           // the user's space for offline content, bytes
    int64_t max_speed_ = 0;              // bytes/s, 0 none
    std::string container_name_, track_name_;
    std::set<jint> pending_;             // list requests still to deliver
    bool downloader_ = false;
};
Store store_;

int type_of(const std::string& kind) {
    for (int i = kAlbum; i <= kTrack; ++i) if (kind == kKinds[i]) return i;
    return -1;
}

Item item_of(const json& data) {
    Item item;
    item.type = type_of(text(data, "kind"));
    item.id = num(data, "id");
    item.container_type = type_of(text(data, "container_kind"));
    item.container_id = num(data, "container_id");
    item.data = data;
    return item;
}

const json& tracks_of(const Item& item) {
    static const json none = json::array();
    auto it = item.data.find("tracks");
    return it != item.data.end() && it->is_array() ? *it : none;
}

bool downloadable(const json& track) {
    return track.value("downloadable", false);
}

// A mask's bit (4 stream, 2 cache, 1 download) in the fifth digit of its six-digit form, as
// MediaObject reads it.
bool allows(const json& track, int bit) {
    char mask[24];
    std::snprintf(mask, sizeof mask, "%06lld", static_cast<long long>(num(track, "permission_mask")));
    return ((mask[4] - '0') & bit) != 0;
}

// --- Files (store_.mutex_ held) ---

std::string user_dir() {
    return store_.otg_root_ + "/" + std::to_string(store_.user_id_);
}

std::string track_file(int64_t id) {
    return user_dir() + "/" + std::to_string(id) + ".ogg";
}

std::string cover_name(const std::string& uri) {
    std::string name = uri;
    std::replace(name.begin(), name.end(), '/', '_');
    return name + ".jpg";
}

std::string cover_file(const std::string& name) {
    return user_dir() + "/covers/" + name;
}

std::string list_file() {
    return store_.data_dir_ + "/offline_" + std::to_string(store_.user_id_) + ".json";
}

std::string auto_cache_file(int64_t id) {
    return store_.ac_dir_ + "/" + std::to_string(id) + ".ogg";
}

int64_t file_size(const std::string& path) {
    std::error_code ec;
    auto size = fs::file_size(path, ec);
    return ec ? 0 : static_cast<int64_t>(size);
}

// Free bytes where the folder is (or will be).
int64_t available_space(const std::string& path) {
    struct statvfs info;
    fs::path dir = path;
    std::error_code ec;
    while (!dir.empty() && !fs::exists(dir, ec) && dir != dir.parent_path()) dir = dir.parent_path();
    if (dir.empty() || statvfs(dir.c_str(), &info) != 0) return 0;
    return static_cast<int64_t>(info.f_bavail) * static_cast<int64_t>(info.f_frsize);
}

// Moves a complete download in; a copy when the folders are on different file systems.
bool move_file(const std::string& from, const std::string& to) {
    std::error_code ec;
    fs::create_directories(fs::path(to).parent_path(), ec);
    fs::rename(from, to, ec);
    if (ec) {
        ec.clear();
        fs::copy_file(from, to, fs::copy_options::overwrite_existing, ec);
        fs::remove(from);
    }
    return !ec;
}

void save_list() {
    if (store_.data_dir_.empty() || store_.user_id_ <= 0) return;
    json items = json::array();
    for (const Item& item : store_.items_) items.push_back(item.data);
    std::error_code ec;
    fs::create_directories(store_.data_dir_, ec);
    std::ofstream(list_file()) << json{{"items", items}}.dump();
}

// The user's list from the user-data folder and the files downloaded for it.
void load_user() {
    store_.items_.clear();
    store_.files_.clear();
    store_.covers_.clear();
    store_.missing_.clear();
    store_.refused_.clear();
    if (store_.user_id_ <= 0 || store_.otg_root_.empty()) return;
    std::ifstream in(list_file());
    json saved = store_.data_dir_.empty() ? json() : json::parse(in, nullptr, false);
    auto items = saved.is_object() ? saved.find("items") : saved.end();
    if (saved.is_object() && items != saved.end() && items->is_array()) {
        for (const json& data : *items) store_.items_.push_back(item_of(data));
    }
    std::error_code ec;
    for (const auto& entry : fs::directory_iterator(user_dir(), ec)) {
        const fs::path& path = entry.path();
        if (path.extension() == ".ogg") store_.files_[std::atoll(path.stem().c_str())] = file_size(path.string());
    }
    for (const auto& entry : fs::directory_iterator(user_dir() + "/covers", ec)) store_.covers_.insert(entry.path().filename().string());
}

void load_auto_cache() {
    if (store_.auto_cache_loaded_ || store_.ac_dir_.empty()) return;
    store_.auto_cache_loaded_ = true;
    std::ifstream in(store_.ac_dir_ + "/index.json");
    json saved = json::parse(in, nullptr, false);
    for (const json& track : saved.is_array() ? saved : json::array()) {
        if (fs::exists(auto_cache_file(num(track, "id")))) store_.auto_cached_.push_back(track);
    }
}

void save_auto_cache() {
    std::error_code ec;
    fs::create_directories(store_.ac_dir_, ec);
    std::ofstream(store_.ac_dir_ + "/index.json") << json(store_.auto_cached_).dump();
}

// --- Sizes and the space (store_.mutex_ held) ---

// A track's size at a quality: its file's once downloaded, until then the average size the
// server's configuration gives for that quality.
int64_t size_of(int64_t track_id, bool high) {
    auto file = store_.files_.find(track_id);
    if (file != store_.files_.end()) return file->second;
    return high ? store_.config_.avg_high : store_.config_.avg_low;
}

struct Sizes {
    int64_t low = 0, high = 0;
    int64_t current() const { return store_.config_.high_quality ? high : low; }
};

// An item's size; the tracks in `counted` (of items before it) count once.
Sizes sizes_of(const Item& item, std::set<int64_t>* counted) {
    Sizes sizes;
    for (const json& track : tracks_of(item)) {
        int64_t id = num(track, "id");
        if (!downloadable(track) || (counted != nullptr && !counted->insert(id).second)) continue;
        sizes.low += size_of(id, false);
        sizes.high += size_of(id, true);
    }
    return sizes;
}

int64_t user_used() {
    int64_t used = 0;
    for (const auto& file : store_.files_) used += file.second;
    return used;
}

// The items that fit, in the given order, within the space: the user's, or less when the device
// has less room.
Plan plan_for(const std::vector<const Item*>& items) {
    Plan plan;
    plan.user_used = user_used();
    plan.available = available_space(store_.otg_root_);
    plan.max_usable = std::min(store_.user_defined_, plan.user_used + plan.available);
    std::set<int64_t> counted;
    bool full = false;
    for (const Item* item : items) {
        int64_t size = sizes_of(*item, &counted).current();
        plan.total += size;
        if (!full && plan.used + size <= plan.max_usable) {
            plan.used += size;
            ++plan.fits;
        } else {
            full = true;
        }
    }
    return plan;
}

// The plan of the list; the status buffer's space fields follow it.
Plan plan() {
    std::vector<const Item*> items;
    for (const Item& item : store_.items_) items.push_back(&item);
    Plan plan = plan_for(items);
    if (OfflineStatus* s = store_.status_) {
        int64_t auto_cached = 0;
        for (const json& track : store_.auto_cached_) auto_cached += file_size(auto_cache_file(num(track, "id")));
        s->user_used_space = plan.user_used;
        s->used_space = plan.user_used + auto_cached;
        s->system_available_space = plan.available;
        s->user_defined_space = store_.user_defined_;
        s->total_required_space = plan.total;
        s->last_downloadable_priority = static_cast<int64_t>(plan.fits);
        s->max_usable_space = plan.max_usable;
    }
    return plan;
}

// Covers of an item: its own and those of its tracks' albums, without their size.
std::vector<std::string> cover_uris(const Item& item) {
    std::vector<std::string> uris;
    if (item.type != kTrack) uris.push_back(std::string(kKinds[item.type]) + "/" + std::to_string(item.id));
    for (const json& track : tracks_of(item)) {
        std::string uri = "albums/" + std::to_string(num(track.value("album", json::object()), "id"));
        if (std::find(uris.begin(), uris.end(), uri) == uris.end()) uris.push_back(uri);
    }
    return uris;
}

// Drops the downloads of what is no longer offline or no longer fits, then the status follows.
void prune() {
    Plan p = plan();
    std::set<int64_t> kept_tracks;
    std::set<std::string> kept_covers;
    for (size_t i = 0; i < p.fits; ++i) {
        for (const json& track : tracks_of(store_.items_[i])) kept_tracks.insert(num(track, "id"));
        for (const std::string& uri : cover_uris(store_.items_[i])) {
            for (int size : store_.cover_sizes_) kept_covers.insert(cover_name(uri + "/" + std::to_string(size)));
        }
    }
    std::error_code ec;
    for (auto it = store_.files_.begin(); it != store_.files_.end();) {
        if (kept_tracks.count(it->first)) { ++it; continue; }
        fs::remove(track_file(it->first), ec);
        it = store_.files_.erase(it);
    }
    for (auto it = store_.covers_.begin(); it != store_.covers_.end();) {
        if (kept_covers.count(*it)) { ++it; continue; }
        fs::remove(cover_file(*it), ec);
        it = store_.covers_.erase(it);
    }
    plan();
}

// --- Item states and records (store_.mutex_ held) ---

struct Counts {
    int total = 0, verified = 0, not_downloadable = 0;
};

// Tracks that may not be downloaded count as verified: there is nothing to fetch for them.
Counts counts_of(const Item& item) {
    Counts counts;
    for (const json& track : tracks_of(item)) {
        ++counts.total;
        if (!downloadable(track)) {
            ++counts.not_downloadable;
            ++counts.verified;
        } else if (store_.files_.count(num(track, "id"))) {
            ++counts.verified;
        }
    }
    return counts;
}

bool complete(const Item& item) {
    Counts counts = counts_of(item);
    return counts.verified == counts.total;
}

// An item's key as the edition and the action sheet give it: (type, id, track id or 0).
Item* find(int type, int64_t id, int64_t track_id) {
    for (Item& item : store_.items_) {
        if (track_id != 0 ? (item.type == kTrack && item.id == track_id) : (item.type == type && item.id == id)) return &item;
    }
    return nullptr;
}

size_t index_of(const Item& item) {
    return static_cast<size_t>(&item - store_.items_.data());
}

// The OfflineEntry record of an item.
json entry_of(const Item& item) {
    Counts counts = counts_of(item);
    Sizes sizes = sizes_of(item, nullptr);
    bool done = counts.verified == counts.total;
    int64_t added = num(item.data, "added_at");
    return {{"id", item.id}, {"type", item.type}, {"container_id", item.container_id},
            {"container_type", item.container_type}, {"priority", static_cast<int64_t>(index_of(item) + 1)},
            {"total_size_ogg_low", sizes.low}, {"total_size_ogg_high", sizes.high}, {"total_size", sizes.current()},
            {"created_at", added}, {"updated_at", added}, {"total_tracks", counts.total},
            {"total_verified_tracks", counts.verified}, {"total_non_streamable_tracks", counts.not_downloadable},
            {"verified", done}, {"ready", done}};
}

// A track of an item, with its own entry (its container is the item, or the item's container for a
// track made available by itself).
json track_record(const json& track, const Item& item) {
    json record = track;
    record.erase("downloadable");
    int64_t id = num(track, "id");
    bool present = store_.files_.count(id) != 0, wanted = downloadable(track);
    int64_t low = wanted ? size_of(id, false) : 0, high = wanted ? size_of(id, true) : 0;
    int64_t added = num(item.data, "added_at");
    record["offline_entry"] = {
        {"id", id}, {"type", kTrack}, {"container_id", item.type == kTrack ? item.container_id : item.id},
        {"container_type", item.type == kTrack ? item.container_type : item.type},
        {"priority", static_cast<int64_t>(index_of(item) + 1)}, {"total_size_ogg_low", low}, {"total_size_ogg_high", high},
        {"total_size", store_.config_.high_quality ? high : low}, {"created_at", added}, {"updated_at", added},
        {"total_tracks", 1}, {"total_verified_tracks", present || !wanted ? 1 : 0},
        {"total_non_streamable_tracks", wanted ? 0 : 1}, {"verified", present}, {"ready", present}};
    return record;
}

json auto_cached_record(const json& track) {
    json record = track;
    int64_t size = file_size(auto_cache_file(num(track, "id")));
    record["offline_entry"] = {{"id", num(track, "id")}, {"type", kAutoCached}, {"total_size_ogg_low", size},
                               {"total_size_ogg_high", size}, {"total_size", size}, {"total_tracks", 1},
                               {"total_verified_tracks", 1}, {"verified", true}, {"ready", true}};
    return record;
}

using Object = std::pair<int, json>;  // record object id, fields

Object object_of(const Item& item) {
    if (item.type == kTrack) {
        const json& tracks = tracks_of(item);
        return {kObjTrack, tracks.empty() ? json::object() : track_record(tracks[0], item)};
    }
    json record = item.data.value("record", json::object());
    record["offline_entry"] = entry_of(item);
    return {item.type == kAlbum ? kObjAlbum : kObjPlaylist, record};
}

bool listed(const std::vector<Object>& objects, int64_t id) {
    return std::any_of(objects.begin(), objects.end(), [id](const Object& o) { return num(o.second, "id") == id; });
}

// Records of the offline items of a type (nativeGetOfflineObjects, nativeGetOnTheGoItems): tracks
// are those made available by themselves, then the auto-cached ones.
std::vector<Object> objects_of(int type) {
    std::vector<Object> objects;
    if (type == kArtist || type == kGenre) {
        for (const Item& item : store_.items_) {
            for (const json& track : tracks_of(item)) {
                json object = track.value(type == kArtist ? "main_artist" : "genre", json::object());
                if (object.is_object() && !object.empty() && !listed(objects, num(object, "id"))) {
                    objects.emplace_back(type == kArtist ? kObjArtist : kObjGenre, object);
                }
            }
        }
        return objects;
    }
    for (const Item& item : store_.items_) {
        if (type == kAll || item.type == type) objects.push_back(object_of(item));
    }
    if (type == kTrack || type == kAutoCached) {
        load_auto_cache();
        for (const json& track : store_.auto_cached_) {
            if (!listed(objects, num(track, "id"))) objects.emplace_back(kObjTrack, auto_cached_record(track));
        }
    }
    return objects;
}

// Whether a track belongs to an offline container: an album or playlist item (or a track made
// available from it), an artist or a genre.
bool in_container(const Item& item, const json& track, int type, int64_t id) {
    if (type == kArtist) return num(track.value("main_artist", json::object()), "id") == id;
    if (type == kGenre) return num(track.value("genre", json::object()), "id") == id;
    return item.type == type ? item.id == id : (item.type == kTrack && item.container_type == type && item.container_id == id);
}

// The tracks of an offline container, each once, with the item that holds it.
std::vector<std::pair<const json*, const Item*>> container_tracks(int type, int64_t id) {
    std::vector<std::pair<const json*, const Item*>> tracks;
    std::set<int64_t> seen;
    for (const Item& item : store_.items_) {
        for (const json& track : tracks_of(item)) {
            if (in_container(item, track, type, id) && seen.insert(num(track, "id")).second) tracks.emplace_back(&track, &item);
        }
    }
    return tracks;
}

// --- Java ---

jlong call_long(JNIEnv* env, const char* name) {
    jmethodID method = env->GetStaticMethodID(g_classes.user_data, name, "()J");
    if (method == nullptr) { clear_exception(env, name); return 0; }
    jlong value = env->CallStaticLongMethod(g_classes.user_data, method);
    return clear_exception(env, name) ? 0 : value;
}

bool call_boolean(JNIEnv* env, const char* name) {
    return call_static_boolean(env, g_classes.user_data, name, "()Z");
}

Config read_config(JNIEnv* env) {
    Config config;
    config.mobile = call_boolean(env, "usingMobileNetworks");
    config.high_quality = call_boolean(env, "useHighQualityAudio");
    config.avg_low = call_long(env, "avgLowQualityAudioFileSize");
    config.avg_high = call_long(env, "avgHighQualityAudioFileSize");
    config.auto_cache = call_long(env, "getMinAutoCacheSize");
    return config;
}

void refresh_config(JNIEnv* env) {
    Config config = read_config(env);
    std::lock_guard<std::mutex> lock(store_.mutex_);
    store_.config_ = config;
    store_.mobile_ = config.mobile;
}

// An operation result: UserDataAPI.<callback>(native type, id, success).
void report(JNIEnv* env, const char* callback, int type, int64_t id, bool ok) {
    call_static_void(env, g_classes.user_data, callback, "(IJZ)V", static_cast<jint>(type), static_cast<jlong>(id),
                     static_cast<jboolean>(ok));
}

// Delivers records to a UserDataAPI request after the calling native returned.
void deliver(jint request_id, std::vector<Object> objects) {
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        store_.pending_.insert(request_id);
    }
    run_async([request_id, objects](JNIEnv* env) {
        for (const Object& object : objects) {
            {
                std::lock_guard<std::mutex> lock(store_.mutex_);
                if (!store_.pending_.count(request_id)) return;  // cancelled
            }
            Record record = encode_object(object.first, object.second);
            jobject buffer = env->NewDirectByteBuffer(record.data(), static_cast<jlong>(record.size()));
            call_static_boolean(env, g_classes.user_data, "onGetDataReceived", "(ILjava/nio/ByteBuffer;I)Z", request_id,
                                buffer, static_cast<jint>(record.size()));
            env->DeleteLocalRef(buffer);
        }
        {
            std::lock_guard<std::mutex> lock(store_.mutex_);
            if (!store_.pending_.erase(request_id)) return;
        }
        call_static_void(env, g_classes.user_data, "onGetCompleted", "(I)V", request_id);
    });
}

json key_of(int type, int64_t id, int64_t track_id) {
    return {{"kind", track_id != 0 ? "tracks" : (type >= kAlbum && type <= kTrack ? kKinds[type] : "")},
            {"id", track_id != 0 ? track_id : id}};
}

// The edition's lists: (types, ids, track ids), each up to its first 0 type-and-id slot.
std::vector<json> keys_of(JNIEnv* env, jintArray types, jlongArray ids, jlongArray track_ids) {
    std::vector<json> keys;
    if (types == nullptr || ids == nullptr || track_ids == nullptr) return keys;
    jsize n = std::min({env->GetArrayLength(types), env->GetArrayLength(ids), env->GetArrayLength(track_ids)});
    std::vector<jint> t(n);
    std::vector<jlong> i(n), k(n);
    env->GetIntArrayRegion(types, 0, n, t.data());
    env->GetLongArrayRegion(ids, 0, n, i.data());
    env->GetLongArrayRegion(track_ids, 0, n, k.data());
    for (jsize j = 0; j < n && (i[j] != 0 || k[j] != 0); ++j) {
        json key = key_of(t[j], i[j], k[j]);
        key["type"] = t[j];
        key["container_id"] = i[j];
        key["track_id"] = k[j];
        keys.push_back(key);
    }
    return keys;
}

Item* find(const json& key) {
    return find(static_cast<int>(num(key, "type")), num(key, "container_id"), num(key, "track_id"));
}

// Puts the list in the keys' order (the rest after them), then the downloads follow.
void reorder(const std::vector<json>& order) {
    std::vector<Item> items;
    for (const json& key : order) {
        Item* item = find(key);
        if (item != nullptr && item->type >= 0) {
            items.push_back(std::move(*item));
            item->type = -1;
        }
    }
    for (Item& item : store_.items_) if (item.type >= 0) items.push_back(std::move(item));
    store_.items_ = std::move(items);
}

// The list changed: downloads follow it and it is kept (store_.mutex_ held).
void changed() {
    ++store_.generation_;
    prune();
    save_list();
    store_.wake_.notify_all();
}

// --- The downloader ---

void show_idle() {
    OfflineStatus* s = store_.status_;
    if (s == nullptr) return;
    s->is_working = 0;
    s->target_object_type = -1;
    s->container_type = -1;
    s->container_id = 0;
    s->track_id = 0;
    s->container_progress = 0;
    s->track_progress = 0;
    s->track_file_size = 0;
    store_.container_name_.clear();
    store_.track_name_.clear();
}

// The status of a download under way, `fraction` of it done.
void show_task(const Task& task, const Plan& plan, double fraction) {
    OfflineStatus* s = store_.status_;
    const Item& item = store_.items_[task.item];
    int done = 0, total = 0;
    for (size_t i = 0; i < plan.fits; ++i) {
        Counts counts = counts_of(store_.items_[i]);
        done += counts.verified;
        total += counts.total;
    }
    Counts counts = counts_of(item);
    double part = task.track != 0 ? fraction : 0;
    s->target_object_type = static_cast<int16_t>(item.type);
    s->container_type = static_cast<int16_t>(item.type == kTrack ? -1 : item.type);
    s->container_id = item.type == kTrack ? 0 : item.id;
    s->container_progress = static_cast<int8_t>(counts.total > 0 ? 100 * (counts.verified + part) / counts.total : 100);
    s->track_id = task.track;
    s->track_progress = static_cast<int8_t>(100 * fraction);
    s->global_progress = static_cast<int16_t>(total > 0 ? 100 * (done + part) / total : 100);
    s->is_working = 1;
    store_.container_name_ = item.type == kTrack ? std::string() : text(item.data.value("record", json::object()), "title");
    store_.track_name_ = task.title;
}

// The next download: the tracks, then the covers, of each item that fits, in priority order.
bool next_task(const Plan& plan, Task& task) {
    for (size_t i = 0; i < plan.fits; ++i) {
        const Item& item = store_.items_[i];
        for (const json& track : tracks_of(item)) {
            int64_t id = num(track, "id");
            if (downloadable(track) && !store_.files_.count(id) && !store_.refused_.count(id)) {
                task = {i, id, text(track, "title"), ""};
                return true;
            }
        }
        for (const std::string& uri : cover_uris(item)) {
            for (int size : store_.cover_sizes_) {
                std::string sized = uri + "/" + std::to_string(size);
                if (!store_.covers_.count(cover_name(sized)) && !store_.missing_.count(sized)) {
                    task = {i, 0, "", sized};
                    return true;
                }
            }
        }
    }
    return false;
}

// Downloads one at a time while there is a session, the app is online, the list is not being
// edited and the connection allows it (mobile networks only when the user allows them).
void download_loop() {
    JNIEnv* env = thread_env();
    std::unique_lock<std::mutex> lock(store_.mutex_);
    for (;;) {
        lock.unlock();
        refresh_config(env);
        std::string streamer, catalog;
        {
            std::lock_guard<std::mutex> orcas(g_orcas.mutex_);
            streamer = g_orcas.streamer_url_;
            catalog = g_orcas.catalog_url_;
        }
        lock.lock();
        Plan p = plan();
        Task task;
        bool allowed = store_.status_ != nullptr && store_.user_id_ > 0 && !store_.session_id_.empty() && !store_.offline_ &&
                       !store_.editing_ && (!store_.mobile_ || store_.mobile_allowed_);
        if (!allowed || !next_task(p, task)) {
            show_idle();
            store_.wake_.wait_for(lock, kRecheck);
            continue;
        }
        uint64_t generation = store_.generation_;
        const Item& item = store_.items_[task.item];
        int type = item.type;
        int64_t id = item.id;
        bool was_complete = complete(item);
        show_task(task, p, 0);
        std::string dir = user_dir(), tmp_dir = store_.tmp_dir_.empty() ? dir : store_.tmp_dir_;
        std::string url = task.track != 0 ? join_url(streamer, store_.session_id_ + "/" + std::to_string(task.track) + "/download")
                                          : join_url(catalog, task.cover);
        std::string target = task.track != 0 ? track_file(task.track) : cover_file(cover_name(task.cover));
        std::string tmp = tmp_dir + "/otg_" + std::to_string(store_.user_id_) + "_" + fs::path(target).filename().string() + ".part";
        int64_t max_speed = store_.max_speed_;
        lock.unlock();

        std::error_code ec;
        fs::create_directories(tmp_dir, ec);
        HttpResponse response = http_download(url, tmp, max_speed, [&](int64_t now, int64_t total) {
            std::lock_guard<std::mutex> guard(store_.mutex_);
            if (generation != store_.generation_ || total <= 0) return;
            store_.status_->track_file_size = static_cast<int32_t>(total);
            show_task(task, p, static_cast<double>(now) / total);
        });
        bool ok = response.status == 200 && move_file(tmp, target);
        fs::remove(tmp, ec);

        lock.lock();
        if (generation != store_.generation_) {  // the list changed meanwhile
            if (ok) fs::remove(target, ec);
            continue;
        }
        if (ok && task.track != 0) store_.files_[task.track] = file_size(target);
        else if (ok) store_.covers_.insert(cover_name(task.cover));
        else if (task.track != 0 && (response.status == 451 || response.status == 404)) store_.refused_.insert(task.track);
        else if (task.track == 0 && response.status == 404) store_.missing_.insert(task.cover);
        else store_.wake_.wait_for(lock, kRetry);  // no network or no server: the same download again
        bool now_complete = !was_complete && ok && task.track != 0 && find(type, id, 0) != nullptr && complete(*find(type, id, 0));
        if (now_complete) {
            lock.unlock();
            // Open offline pages reload their lists (OfflineFragmentPage), the sync page drops the item.
            report(env, "onOnTheGoDownloadOperationFinished", type, id, true);
            call_static_void(env, g_classes.user_data, "onSyncOfflineOperationFinished", "(ZZ)V", JNI_TRUE, JNI_TRUE);
            lock.lock();
        }
    }
}

// Replaces the list with the server's (the same user), then the downloads follow it.
void synchronise(JNIEnv* env, uint64_t generation) {
    json answer = user_ops_request("offline", nullptr);
    bool ok = !answer.is_null() && answer.value("results", json()).is_array(), modified = false;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        if (generation != store_.generation_) return;
        if (ok) {
            std::vector<Item> items;
            for (const json& data : answer["results"]) items.push_back(item_of(data));
            modified = items.size() != store_.items_.size() ||
                       !std::equal(items.begin(), items.end(), store_.items_.begin(),
                                   [](const Item& a, const Item& b) { return a.type == b.type && a.id == b.id; });
            store_.items_ = std::move(items);
            store_.refused_.clear();
            changed();
        }
    }
    call_static_void(env, g_classes.user_data, "onSyncOfflineOperationFinished", "(ZZ)V", static_cast<jboolean>(ok),
                     static_cast<jboolean>(modified));
}

void start_downloader() {
    if (store_.downloader_) return;
    store_.downloader_ = true;
    std::thread(download_loop).detach();
}

void synchronise_later() {
    uint64_t generation;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        if (store_.session_id_.empty() || store_.user_id_ <= 0 || store_.offline_) return;
        generation = store_.generation_;
    }
    run_async([generation](JNIEnv* env) { synchronise(env, generation); });
}

}  // namespace

namespace orcas {

bool offline_construct(JNIEnv* env, jobject status_buffer, jint size, const std::string& data_dir,
                       const std::string& otg_dir) {
    void* address = env->GetDirectBufferAddress(status_buffer);
    if (address == nullptr || size < static_cast<jint>(sizeof(OfflineStatus))) return false;
    Config config = read_config(env);
    bool mobile_allowed = call_boolean(env, "areMobileNetworkDownloadsAllowed");
    int64_t space = call_long(env, "userDefinedSpaceForOfflineContent");
    std::string otg = otg_dir;
    while (otg.size() > 1 && otg.back() == '/') otg.pop_back();
    // A first start sets the space from the device: its room, up to the initial limit.
    if (call_boolean(env, "calculateCacheSizeLimit")) {
        space = std::min<int64_t>(call_long(env, "getMaxInitialOfflineCacheSizeLimit"), available_space(otg));
        call_static_void(env, g_classes.user_data, "setUserDefinedSpaceForOfflineContent", "(J)V", static_cast<jlong>(space));
        call_static_void(env, g_classes.user_data, "setCalculateCacheSizeLimit", "(Z)V", JNI_FALSE);
    }
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (store_.status_buffer_ != nullptr) env->DeleteGlobalRef(store_.status_buffer_);
    store_.status_buffer_ = env->NewGlobalRef(status_buffer);
    store_.status_ = static_cast<OfflineStatus*>(address);
    std::memset(store_.status_, 0, sizeof(OfflineStatus));
    show_idle();
    store_.data_dir_ = data_dir;
    store_.otg_root_ = otg;
    store_.config_ = config;
    store_.mobile_ = config.mobile;
    store_.mobile_allowed_ = mobile_allowed;
    store_.user_defined_ = space;
    store_.user_id_ = -1;  // the session that follows loads the user's list from this folder
    store_.session_id_.clear();
    store_.items_.clear();
    store_.files_.clear();
    ++store_.generation_;
    plan();
    start_downloader();
    return true;
}

void offline_set_directories(const std::string& ac_dir, const std::string& otg_dir) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    store_.ac_dir_ = ac_dir;
    while (store_.ac_dir_.size() > 1 && store_.ac_dir_.back() == '/') store_.ac_dir_.pop_back();
    store_.auto_cached_.clear();
    store_.auto_cache_loaded_ = false;
    std::string otg = otg_dir;
    while (otg.size() > 1 && otg.back() == '/') otg.pop_back();
    if (otg != store_.otg_root_) {  // storage permission granted later, or another storage
        store_.otg_root_ = otg;
        if (store_.user_id_ > 0) load_user();
        ++store_.generation_;
        store_.wake_.notify_all();
    }
}

void offline_set_temp_directory(const std::string& dir) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    store_.tmp_dir_ = dir;
}

void offline_set_session(int64_t user_id, const std::string& session_id) {
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        if (user_id == store_.user_id_ && session_id == store_.session_id_) return;
        store_.session_id_ = session_id;
        if (user_id != store_.user_id_) {
            store_.user_id_ = user_id;
            load_user();
        }
        ++store_.generation_;
        store_.refused_.clear();
        plan();
        store_.wake_.notify_all();
    }
    synchronise_later();
}

void offline_set_offline(bool offline) {
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        if (offline == store_.offline_) return;
        store_.offline_ = offline;
        store_.wake_.notify_all();
    }
    if (!offline) synchronise_later();
}

std::vector<LocalTrack> offline_container_tracks(int type, int64_t id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    std::vector<LocalTrack> tracks;
    for (const auto& track : container_tracks(type, id)) {
        int64_t track_id = num(*track.first, "id");
        if (store_.files_.count(track_id)) tracks.emplace_back(track_record(*track.first, *track.second), track_file(track_id));
    }
    return tracks;
}

std::vector<LocalTrack> offline_single_tracks() {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    std::vector<LocalTrack> tracks;
    for (const Object& object : objects_of(kTrack)) {
        int64_t id = num(object.second, "id");
        if (store_.files_.count(id)) tracks.emplace_back(object.second, track_file(id));
        else if (fs::exists(auto_cache_file(id))) tracks.emplace_back(object.second, auto_cache_file(id));
    }
    return tracks;
}

std::vector<LocalTrack> auto_cached_tracks() {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    load_auto_cache();
    std::vector<LocalTrack> tracks;
    for (const json& track : store_.auto_cached_) tracks.emplace_back(auto_cached_record(track), auto_cache_file(num(track, "id")));
    return tracks;
}

// Kept within the auto-cache's size (ConfigDelegate.getMinAutoCacheSize); the least recently
// played go first.
void auto_cache_keep(const json& track, const std::string& audio) {
    if (!allows(track, 2)) return;
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (store_.ac_dir_.empty() || store_.config_.auto_cache <= 0) return;
    load_auto_cache();
    int64_t id = num(track, "id");
    auto& cached = store_.auto_cached_;
    cached.erase(std::remove_if(cached.begin(), cached.end(), [id](const json& t) { return num(t, "id") == id; }), cached.end());
    std::error_code ec;
    fs::create_directories(store_.ac_dir_, ec);
    {
        std::ofstream out(auto_cache_file(id), std::ios::binary | std::ios::trunc);
        if (!out.write(audio.data(), static_cast<std::streamsize>(audio.size()))) return;
    }
    json kept = track;
    kept.erase("offline_entry");
    cached.insert(cached.begin(), kept);
    int64_t total = 0;
    for (auto it = cached.begin(); it != cached.end();) {
        int64_t size = file_size(auto_cache_file(num(*it, "id")));
        if (total + size > store_.config_.auto_cache) {
            fs::remove(auto_cache_file(num(*it, "id")), ec);
            it = cached.erase(it);
        } else {
            total += size;
            ++it;
        }
    }
    save_auto_cache();
    plan();
}

std::string offline_file(int64_t track_id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (store_.files_.count(track_id)) return track_file(track_id);
    load_auto_cache();
    for (const json& track : store_.auto_cached_) {
        if (num(track, "id") == track_id) return auto_cache_file(track_id);
    }
    return std::string();
}

bool offline_cover(const std::string& uri, std::string& data) {
    std::string path;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        if (!store_.covers_.count(cover_name(uri))) return false;
        path = cover_file(cover_name(uri));
    }
    std::ifstream in(path, std::ios::binary);
    if (!in) return false;
    data.assign(std::istreambuf_iterator<char>(in), std::istreambuf_iterator<char>());
    return true;
}

bool auto_cache_clear() {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    std::error_code ec;
    for (const auto& entry : fs::directory_iterator(store_.ac_dir_, ec)) fs::remove_all(entry.path(), ec);
    store_.auto_cached_.clear();
    store_.auto_cache_loaded_ = true;
    plan();
    return true;
}

}  // namespace orcas

#define UDA(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_UserDataAPI_##name
#define OFFSET_OF(name, field) UDA(jint, name)(JNIEnv*, jclass) { return offsetof(OfflineStatus, field); }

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

// --- The list ---

// The parent (album, playlist or track) and, for a track of an album or playlist, the track. The
// server refuses what the item's rights or the strategy forbid; the strategy is checked first.
UDA(jboolean, nativeAddToOnTheGo)(JNIEnv* env, jclass, jint type, jlong id, jlong track_id) {
    if (!user_ops_allows(env, kFeatureOffline)) return JNI_FALSE;
    json answer;
    if (type >= kAlbum && type <= kTrack) {
        json body = {{"kind", kKinds[type]}, {"id", id}, {"track_id", track_id}};
        answer = user_ops_request("offline/add", &body);
    }
    bool ok = !answer.is_null() && answer.value("results", json()).is_object();
    if (ok) {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        store_.items_.push_back(item_of(answer["results"]));
        changed();
    }
    report(env, "onOnTheGoAddOperationFinished", track_id != 0 ? kTrack : type, track_id != 0 ? track_id : id, ok);
    return ok;
}

UDA(jboolean, nativeRemoveFromOnTheGo)(JNIEnv* env, jclass, jint type, jlong id, jlong track_id) {
    json body = key_of(type, id, track_id);
    bool ok = !user_ops_request("offline/remove", &body).is_null();
    if (ok) {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        Item* item = find(type, id, track_id);
        if (item != nullptr) store_.items_.erase(store_.items_.begin() + index_of(*item));
        changed();
    }
    report(env, "onOnTheGoRemoveOperationFinished", track_id != 0 ? kTrack : type, track_id != 0 ? track_id : id, ok);
    return ok;
}

// The removed items, and the remaining ones in their new order (the priority), on the server and
// here; the files follow.
UDA(jboolean, nativeOfflineEdit)(JNIEnv* env, jclass, jintArray removed_types, jlongArray removed_ids,
                                 jlongArray removed_tracks, jintArray types, jlongArray ids, jlongArray tracks) {
    std::vector<json> removed = keys_of(env, removed_types, removed_ids, removed_tracks);
    std::vector<json> order = keys_of(env, types, ids, tracks);
    json body = {{"removed", removed}, {"order", order}};
    if (user_ops_request("offline/edit", &body).is_null()) return JNI_FALSE;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        for (const json& key : removed) {
            Item* item = find(key);
            if (item != nullptr) store_.items_.erase(store_.items_.begin() + index_of(*item));
        }
        reorder(order);
        changed();
    }
    call_static_void(env, g_classes.user_data, "onSyncOfflineOperationFinished", "(ZZ)V", JNI_TRUE, JNI_TRUE);
    return JNI_TRUE;
}

// No Java caller (MusicService.onTheGoSendToTop has none): the item downloads first.
UDA(jboolean, nativeOfflineMoveToTop)(JNIEnv*, jclass, jint type, jlong id, jlong track_id) {
    std::vector<json> order;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        if (find(type, id, track_id) == nullptr) return JNI_FALSE;
        order.push_back(key_of(type, id, track_id));
        for (const Item& item : store_.items_) order.push_back(key_of(item.type, item.id, 0));
    }
    json body = {{"order", order}};
    if (user_ops_request("offline/edit", &body).is_null()) return JNI_FALSE;
    std::lock_guard<std::mutex> lock(store_.mutex_);
    Item* item = find(type, id, track_id);
    if (item == nullptr) return JNI_FALSE;
    Item moved = std::move(*item);
    store_.items_.erase(store_.items_.begin() + index_of(*item));
    store_.items_.insert(store_.items_.begin(), std::move(moved));
    changed();
    return JNI_TRUE;
}

// No Java caller (left as they are).
UDA(jboolean, nativeSetOnTheGoPriority)(JNIEnv*, jclass, jint, jlong, jlong, jint) { return JNI_FALSE; }
UDA(jboolean, nativeSetupOfflineAndAutoCache)(JNIEnv*, jclass) { return JNI_FALSE; }

// --- Queries ---

UDA(jboolean, nativeIsOnTheGo)(JNIEnv*, jclass, jint type, jlong id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    return find(type, id, 0) != nullptr;
}

UDA(jboolean, nativeIsScheduledForOnTheGo)(JNIEnv*, jclass, jint type, jlong id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    const Item* item = find(type, id, 0);
    return item != nullptr && !complete(*item);
}

// A track plays offline when its audio is here (downloaded or auto-cached); an album or playlist
// when all of it is.
UDA(jboolean, nativeIsReadyForOfflinePlay)(JNIEnv*, jclass, jint type, jlong id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (type == kTrack || type == kAutoCached) {
        if (store_.files_.count(id)) return JNI_TRUE;
        load_auto_cache();
        return std::any_of(store_.auto_cached_.begin(), store_.auto_cached_.end(), [id](const json& t) { return num(t, "id") == id; });
    }
    const Item* item = find(type, id, 0);
    return item != nullptr && complete(*item);
}

UDA(jboolean, nativeOfflineIsCompleted)(JNIEnv*, jclass, jint type, jlong id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    const Item* item = find(type, id, 0);
    return item != nullptr && complete(*item);
}

UDA(jboolean, nativeOfflineIsVerified)(JNIEnv* env, jclass cls, jint type, jlong id) {
    return Java_com_valvoria_common_services_music_UserDataAPI_nativeOfflineIsCompleted(env, cls, type, id);
}

// Still to download, and within the space: the sync page lists it.
UDA(jboolean, nativeOfflineIsVerifying)(JNIEnv*, jclass, jint type, jlong id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    const Item* item = find(type, id, 0);
    return item != nullptr && !complete(*item) && index_of(*item) < plan().fits;
}

UDA(jint, nativeGetTotalOfflineEntries)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    return static_cast<jint>(store_.items_.size());
}

UDA(jstring, nativeGetOfflineCurrentContainerName)(JNIEnv* env, jclass) {
    std::string name;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        name = store_.container_name_;
    }
    return new_string(env, name);
}

UDA(jstring, nativeGetOfflineCurrentTrackName)(JNIEnv* env, jclass) {
    std::string name;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        name = store_.track_name_;
    }
    return new_string(env, name);
}

// --- Lists, delivered through UserDataAPI.onGetDataReceived and onGetCompleted ---

UDA(jboolean, nativeGetOfflineObjects)(JNIEnv*, jclass, jint request_id, jint type) {
    std::vector<Object> objects;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        objects = objects_of(type);
    }
    deliver(request_id, std::move(objects));
    return JNI_TRUE;
}

UDA(jboolean, nativeGetOnTheGoItems)(JNIEnv* env, jclass cls, jint request_id, jint type) {
    return Java_com_valvoria_common_services_music_UserDataAPI_nativeGetOfflineObjects(env, cls, request_id, type);
}

UDA(jboolean, nativeGetOfflineTracks)(JNIEnv*, jclass, jint request_id, jint type, jlong id) {
    std::vector<Object> objects;
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        for (const auto& track : container_tracks(type, id)) objects.emplace_back(kObjTrack, track_record(*track.first, *track.second));
    }
    deliver(request_id, std::move(objects));
    return JNI_TRUE;
}

// Java marks the request cancelled itself; what is left of it is not delivered.
UDA(jboolean, nativeCancel)(JNIEnv*, jclass, jint request_id) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    return store_.pending_.erase(request_id) != 0;
}

// --- The edition and the space ---

// The downloads wait while the list is edited.
UDA(jboolean, nativeSetOnTheGoEditionEnabled)(JNIEnv*, jclass, jboolean enabled) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (store_.status_ == nullptr) return JNI_FALSE;
    store_.editing_ = enabled;
    store_.status_->is_edition_enabled = enabled ? 1 : 0;
    store_.wake_.notify_all();
    return JNI_TRUE;
}

// {collection total size, max usable space, predicted used space, index of the last item kept} of
// the remaining list in its order.
UDA(jlongArray, nativeOfflineCalculate)(JNIEnv* env, jclass, jintArray types, jlongArray ids, jlongArray tracks) {
    std::vector<json> keys = keys_of(env, types, ids, tracks);
    refresh_config(env);
    jlong values[4];
    {
        std::lock_guard<std::mutex> lock(store_.mutex_);
        std::vector<const Item*> items;
        for (const json& key : keys) {
            const Item* item = find(key);
            if (item != nullptr) items.push_back(item);
        }
        Plan p = plan_for(items);
        values[0] = p.total;
        values[1] = p.max_usable;
        values[2] = p.used;
        values[3] = static_cast<jlong>(p.fits) - 1;
    }
    jlongArray result = env->NewLongArray(4);
    if (result != nullptr) env->SetLongArrayRegion(result, 0, 4, values);
    return result;
}

// What no longer fits is deleted; what fits again is downloaded.
UDA(jboolean, nativeSetUserDefinedSpaceForOfflineContent)(JNIEnv* env, jclass, jlong bytes) {
    refresh_config(env);
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (store_.status_ == nullptr || bytes < 0) return JNI_FALSE;
    store_.user_defined_ = bytes;
    ++store_.generation_;
    prune();
    store_.wake_.notify_all();
    return JNI_TRUE;
}

UDA(jboolean, nativeSetUsingMobileNetworks)(JNIEnv*, jclass, jboolean using_mobile) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    store_.mobile_ = using_mobile;
    store_.wake_.notify_all();
    return JNI_TRUE;
}

UDA(jboolean, nativeSetMobileOfflineDownloadsEnabled)(JNIEnv*, jclass, jboolean enabled) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    store_.mobile_allowed_ = enabled;
    store_.wake_.notify_all();
    return JNI_TRUE;
}

// Offline downloads are capped at the first (bytes/s); the second is for the lists, which are small.
UDA(jboolean, nativeSetMaxDownloadSpeeds)(JNIEnv*, jclass, jint file_speed, jint) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    store_.max_speed_ = std::max(0, file_speed);
    return JNI_TRUE;
}

// Square sizes of the covers downloaded with offline content.
UDA(void, nativeSetOnfflineCoverSizes)(JNIEnv* env, jclass, jshortArray sizes, jshort count) {
    if (sizes == nullptr) return;
    jsize n = std::min<jsize>(count, env->GetArrayLength(sizes));
    std::vector<jshort> values(std::max<jsize>(n, 0));
    env->GetShortArrayRegion(sizes, 0, static_cast<jsize>(values.size()), values.data());
    std::lock_guard<std::mutex> lock(store_.mutex_);
    store_.cover_sizes_.assign(values.begin(), values.end());
    store_.wake_.notify_all();
}
