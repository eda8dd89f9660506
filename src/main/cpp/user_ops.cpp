// com.valvoria.common.services.music.UserDataAPI user operations: favourites, follows, likes,
// user playlists, the session variant and the commercial strategy, made on the user-data server
// (users/<uid>/<operation>?session_id=<id>, POST with a JSON body for changes), with the local
// mirrors that the synchronous queries read. Results go back through UserDataAPI's callbacks.
#include "user_ops.h"

#include "http.h"
#include "jni_util.h"

#include <nlohmann/json.hpp>

#include <map>
#include <mutex>
#include <set>
#include <utility>

using namespace orcas;
using nlohmann::json;

namespace {

// Native music codes (UserDataAPI.NATIVE_MUSIC_OBJECT) and their names on the server.
constexpr int kPlaylist = 1;
constexpr int kTrack = 2;
const std::map<int, std::string> kKinds = {
    {0, "albums"}, {kPlaylist, "playlists"}, {kTrack, "tracks"}, {4, "channels"}, {5, "artists"}, {6, "genres"}};

using Item = std::pair<int, int64_t>;  // native music code, id

struct UserOps {
    std::mutex mutex_;
    std::string base_url_;
    int64_t user_id_ = 0;
    std::string session_id_;
    uint64_t generation_ = 0;  // one per session, so that a late answer for an old session is dropped
    std::set<Item> favourites_, following_, disliked_;
    int restrictions_ = 0;  // features restrictions of the commercial strategy
};
UserOps ops_;

std::string kind_of(int type) {
    auto it = kKinds.find(type);
    return it == kKinds.end() ? std::string() : it->second;
}

}  // namespace

json orcas::user_ops_request(const std::string& operation, const json* body) {
    std::string url;
    {
        std::lock_guard<std::mutex> lock(ops_.mutex_);
        if (ops_.session_id_.empty() || ops_.base_url_.empty()) return nullptr;
        url = join_url(ops_.base_url_, "users/" + std::to_string(ops_.user_id_) + "/" + operation + "?session_id=" + ops_.session_id_);
    }
    HttpResponse response = body != nullptr ? http_post(url, body->dump()) : http_get(url);
    json answer = json::parse(response.body, nullptr, false);
    if (response.status != 200 || !answer.is_object() || !answer.value("success", false)) {
        log("user_data_api_listener", "%s refused: %ld %s", operation.c_str(), response.status, response.body.c_str());
        return nullptr;
    }
    return answer;
}

namespace {

bool post(const std::string& operation, const json& body) {
    return !user_ops_request(operation, &body).is_null();
}

bool contains(const std::set<Item>& set, const Item& item) {
    std::lock_guard<std::mutex> lock(ops_.mutex_);
    return set.count(item) != 0;
}

void update(std::set<Item>& set, const Item& item, bool add) {
    std::lock_guard<std::mutex> lock(ops_.mutex_);
    if (add) set.insert(item); else set.erase(item);
}

// An operation result: UserDataAPI.<callback>(native type, id, success).
void report(JNIEnv* env, const char* callback, int type, int64_t id, bool ok) {
    call_static_void(env, g_classes.user_data, callback, "(IJZ)V", static_cast<jint>(type), static_cast<jlong>(id),
                     static_cast<jboolean>(ok));
}

// {"albums": [ids], ...} of the state answer -> items.
std::set<Item> items_of(const json& lists) {
    std::set<Item> items;
    for (const auto& kind : kKinds) {
        auto it = lists.is_object() ? lists.find(kind.second) : lists.end();
        if (it == lists.end() || !it->is_array()) continue;
        for (const json& id : *it) {
            if (id.is_number_integer()) items.emplace(kind.first, id.get<int64_t>());
        }
    }
    return items;
}

jobjectArray string_array(JNIEnv* env, const std::vector<std::string>& values) {
    jclass string_class = env->FindClass("java/lang/String");
    jobjectArray array = env->NewObjectArray(static_cast<jsize>(values.size()), string_class, nullptr);
    for (size_t i = 0; i < values.size(); ++i) {
        jstring s = new_string(env, values[i]);
        env->SetObjectArrayElement(array, static_cast<jsize>(i), s);
        env->DeleteLocalRef(s);
    }
    env->DeleteLocalRef(string_class);
    return array;
}

jintArray int_array(JNIEnv* env, const std::vector<jint>& values) {
    jintArray array = env->NewIntArray(static_cast<jsize>(values.size()));
    env->SetIntArrayRegion(array, 0, static_cast<jsize>(values.size()), values.data());
    return array;
}

// Fetches the commercial and permissions strategy and hands it to Java (oACSC, oAPSC).
bool update_strategy(JNIEnv* env) {
    json answer = user_ops_request("strategy", nullptr);
    if (answer.is_null()) return false;
    json commercial = answer.value("commercial", json::object());
    std::vector<jint> values;
    std::vector<std::string> texts;
    for (const char* key : {"mode", "status", "features_restrictions", "validity"}) {
        values.push_back(commercial.value(key, 0));
        texts.push_back(std::to_string(values.back()));
    }
    {
        std::lock_guard<std::mutex> lock(ops_.mutex_);
        ops_.restrictions_ = values[2];
    }
    jintArray ints = int_array(env, values);
    jobjectArray strings = string_array(env, texts);
    call_static_void(env, g_classes.user_data, "oACSC", "([I[Ljava/lang/String;)V", ints, strings);
    env->DeleteLocalRef(ints);
    env->DeleteLocalRef(strings);

    std::string mask = answer.value("permissions", json::object()).value("mask", std::string());
    ints = int_array(env, {static_cast<jint>(std::strtol(mask.c_str(), nullptr, 10))});
    strings = string_array(env, {mask});
    call_static_void(env, g_classes.user_data, "oAPSC", "([I[Ljava/lang/String;)V", ints, strings);
    env->DeleteLocalRef(ints);
    env->DeleteLocalRef(strings);
    return true;
}

// Fills the mirrors from the user's state on the server, then fetches the strategy.
void synchronise(JNIEnv* env, uint64_t generation) {
    json answer = user_ops_request("state", nullptr);
    bool ok = !answer.is_null();
    {
        std::lock_guard<std::mutex> lock(ops_.mutex_);
        if (generation != ops_.generation_) return;
        if (ok) {
            ops_.favourites_ = items_of(answer["favourites"]);
            ops_.following_ = items_of(answer["following"]);
            ops_.disliked_ = items_of(answer["disliked"]);
        }
    }
    call_static_void(env, g_classes.user_data, "onSyncFavouritesOperationFinished", "(ZZ)V", ok, ok);
    call_static_void(env, g_classes.user_data, "onSyncFollowedOperationFinished", "(ZZ)V", ok, ok);
    update_strategy(env);
}

// Adds or removes a favourite; a repeated add or remove is refused without asking the server.
bool favourite(JNIEnv* env, const Item& item, bool add) {
    std::string kind = kind_of(item.first);
    bool ok = !kind.empty() && contains(ops_.favourites_, item) != add &&
              post(add ? "favourites/add" : "favourites/remove", {{"kind", kind}, {"ids", json::array({item.second})}});
    if (ok) update(ops_.favourites_, item, add);
    report(env, add ? "onFavouriteAddOperationFinished" : "onFavouriteRemoveOperationFinished", item.first, item.second, ok);
    return ok;
}

bool follow(JNIEnv* env, const Item& item, bool add) {
    std::string kind = kind_of(item.first);
    bool ok = !kind.empty() && contains(ops_.following_, item) != add &&
              post(add ? "following/add" : "following/remove", {{"kind", kind}, {"ids", json::array({item.second})}});
    if (ok) update(ops_.following_, item, add);
    report(env, add ? "onFollowOperationFinished" : "onUnfollowOperationFinished", item.first, item.second, ok);
    return ok;
}

// A change of a user playlist: playlists/<id>/<operation>.
bool edit_playlist(JNIEnv* env, const char* callback, jlong playlist_id, const std::string& operation, const json& body) {
    bool ok = post("playlists/" + std::to_string(playlist_id) + "/" + operation, body);
    report(env, callback, kPlaylist, playlist_id, ok);
    return ok;
}

}  // namespace

namespace orcas {

void user_ops_construct(const std::string& user_data_url) {
    std::lock_guard<std::mutex> lock(ops_.mutex_);
    ops_.base_url_ = user_data_url;
}

void user_ops_set_session(int64_t user_id, const std::string& session_id) {
    uint64_t generation;
    {
        std::lock_guard<std::mutex> lock(ops_.mutex_);
        if (user_id == ops_.user_id_ && session_id == ops_.session_id_) return;
        ops_.user_id_ = user_id;
        ops_.session_id_ = session_id;
        ops_.favourites_.clear();
        ops_.following_.clear();
        ops_.disliked_.clear();
        ops_.restrictions_ = 0;
        generation = ++ops_.generation_;
    }
    if (!session_id.empty()) run_async([generation](JNIEnv* env) { synchronise(env, generation); });
}

bool user_ops_allows(JNIEnv* env, int feature) {
    {
        std::lock_guard<std::mutex> lock(ops_.mutex_);
        if ((ops_.restrictions_ & feature) == 0) return true;
    }
    call_static_void(env, g_classes.user_data, "oAFD", "(I)V", static_cast<jint>(feature));
    return false;
}

}  // namespace orcas

#define UDA(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_UserDataAPI_##name

// --- Favourites: the object (type, id), or a track (the child id) of an album or playlist. ---
UDA(jboolean, nativeIsFavourite)(JNIEnv*, jclass, jint type, jlong id) {
    return contains(ops_.favourites_, Item(type, id));
}

UDA(jboolean, nativeAddToFavourites)(JNIEnv* env, jclass, jint type, jlong id, jlong child_id) {
    return favourite(env, child_id != 0 ? Item(kTrack, child_id) : Item(type, id), true);
}

UDA(jboolean, nativeRemoveFromFavourites)(JNIEnv* env, jclass, jint type, jlong id, jlong child_id) {
    return favourite(env, child_id != 0 ? Item(kTrack, child_id) : Item(type, id), false);
}

// Ids end with a 0 entry.
UDA(jboolean, nativeMRemoveFromFavourites)(JNIEnv* env, jclass, jint type, jlongArray ids_array) {
    jsize count = env->GetArrayLength(ids_array);
    std::vector<jlong> ids(count);
    env->GetLongArrayRegion(ids_array, 0, count, ids.data());
    json removed = json::array();
    for (jlong id : ids) {
        if (id == 0) break;
        removed.push_back(id);
    }
    std::string kind = kind_of(type);
    bool ok = !kind.empty() && !removed.empty() && post("favourites/remove", {{"kind", kind}, {"ids", removed}});
    if (ok) for (const json& id : removed) update(ops_.favourites_, Item(type, id.get<int64_t>()), false);
    call_static_void(env, g_classes.user_data, "onFavouriteRemoveMOperationFinished", "(I[JZ)V", type, ids_array,
                     static_cast<jboolean>(ok));
    return ok;
}

// --- Follows ---
UDA(jboolean, nativeIsFollowed)(JNIEnv*, jclass, jint type, jlong id) {
    return contains(ops_.following_, Item(type, id));
}

UDA(jboolean, nativeFollow)(JNIEnv* env, jclass, jint type, jlong id) {
    return follow(env, Item(type, id), true);
}

UDA(jboolean, nativeUnfollow)(JNIEnv* env, jclass, jint type, jlong id) {
    return follow(env, Item(type, id), false);
}

// --- Recommendation feedback ---
UDA(jboolean, nativeLike)(JNIEnv* env, jclass, jint type, jlong id) {
    bool ok = !kind_of(type).empty() && post("likes/add", {{"kind", kind_of(type)}, {"ids", json::array({id})}});
    report(env, "onLikeOperationFinished", type, id, ok);
    return ok;
}

UDA(jboolean, nativeUnlike)(JNIEnv* env, jclass, jint type, jlong id) {
    bool ok = !kind_of(type).empty() && post("likes/remove", {{"kind", kind_of(type)}, {"ids", json::array({id})}});
    report(env, "onUnlikeOperationFinished", type, id, ok);
    return ok;
}

// The duration is not a filter: callers pass the track's position in the list there.
UDA(jboolean, nativeDislike)(JNIEnv* env, jclass, jint type, jlong id, jint) {
    bool ok = !kind_of(type).empty() && post("dislikes/add", {{"kind", kind_of(type)}, {"ids", json::array({id})}});
    if (ok) update(ops_.disliked_, Item(type, id), true);
    report(env, "onDislikeOperationFinished", type, id, ok);
    return ok;
}

UDA(jboolean, nativeIsDisliked)(JNIEnv*, jclass, jint type, jlong id, jint) {
    return contains(ops_.disliked_, Item(type, id));
}

// --- User playlists: track arguments are 0-based positions in the playlist. ---
UDA(jboolean, nativeAddToNewUserPlaylist)(JNIEnv* env, jclass, jstring name, jstring description, jint type, jlong id) {
    bool ok = !kind_of(type).empty() &&
              post("playlists/create", {{"title", to_string(env, name)}, {"description", to_string(env, description)},
                                        {"kind", kind_of(type)}, {"id", id}});
    report(env, "onUserPlaylistsAddOperationFinished", type, id, ok);
    return ok;
}

UDA(jboolean, nativeAddToUserPlaylist)(JNIEnv* env, jclass, jlong playlist_id, jint type, jlong id) {
    bool ok = !kind_of(type).empty() &&
              post("playlists/" + std::to_string(playlist_id) + "/add", {{"kind", kind_of(type)}, {"id", id}});
    report(env, "onUserPlaylistsAddOperationFinished", type, id, ok);
    return ok;
}

UDA(jboolean, nativeMoveTrackWithinUserPlaylist)(JNIEnv* env, jclass, jlong playlist_id, jlong from, jlong to) {
    return edit_playlist(env, "onUserPlaylistsMoveOperationFinished", playlist_id, "move", {{"from", from}, {"to", to}});
}

UDA(jboolean, nativeRemoveTrackFromUserPlaylist)(JNIEnv* env, jclass, jlong playlist_id, jlong position) {
    return edit_playlist(env, "onUserPlaylistsRemoveOperationFinished", playlist_id, "remove",
                         {{"positions", json::array({position})}});
}

UDA(jboolean, nativeRemoveTracksFromUserPlaylist)(JNIEnv* env, jclass, jlong playlist_id, jlongArray positions_array) {
    jsize count = env->GetArrayLength(positions_array);
    std::vector<jlong> positions(count);
    env->GetLongArrayRegion(positions_array, 0, count, positions.data());
    return edit_playlist(env, "onUserPlaylistsRemoveOperationFinished", playlist_id, "remove", {{"positions", positions}});
}

UDA(jboolean, nativeDeleteUserPlaylist)(JNIEnv* env, jclass, jlong playlist_id) {
    return edit_playlist(env, "onUserPlaylistsRemoveOperationFinished", playlist_id, "delete", json::object());
}

// --- Session ---
UDA(jboolean, nativeRequestAppStrategyUpdate)(JNIEnv*, jclass) {
    {
        std::lock_guard<std::mutex> lock(ops_.mutex_);
        if (ops_.session_id_.empty()) return JNI_FALSE;
    }
    run_async([](JNIEnv* env) { update_strategy(env); });
    return JNI_TRUE;
}

// Java waits (on a background thread) for onVariantChanged.
UDA(jboolean, nativeChangeUserSessionVariant)(JNIEnv* env, jclass, jlong variant_id) {
    bool ok = post("variant", {{"variant_id", variant_id}});
    call_static_void(env, g_classes.user_data, "onVariantChanged", "(JZ)V", variant_id, static_cast<jboolean>(ok));
    return ok;
}
