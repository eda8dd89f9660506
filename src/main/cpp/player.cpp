// com.valvoria.nmusic.OrcasApi playback and AtPlayLoop: the play queue (a catalogue container, a
// catalogue URI, a JSON track list, the history, or offline and auto-cached tracks), each track
// streamed from the streamer (or read from its local file, offline.h) and decoded (audio.h) into the
// PCM the Java audio loop pulls at the pace it plays, the status block and the PlayQueueAPI callbacks.
#include "audio.h"
#include "http.h"
#include "jni_util.h"
#include "offline.h"
#include "player.h"
#include "records.h"
#include "user_ops.h"

#include <algorithm>
#include <chrono>
#include <condition_variable>
#include <cstdio>
#include <cstring>
#include <fstream>
#include <iterator>
#include <map>
#include <memory>
#include <numeric>
#include <random>
#include <regex>
#include <sstream>

using namespace orcas;

namespace {

using nlohmann::json;
using Clock = std::chrono::steady_clock;

constexpr int kTrackObject = 7;                     // ParseableConsts TAG_OBJ_ID_TRACK
constexpr int kPlaylistContainer = 1;               // native music codes (UserDataAPI.NATIVE_MUSIC_OBJECT)
constexpr int kAllContainer = 11;
constexpr auto kLead = std::chrono::milliseconds(250);   // PCM handed out ahead of what plays
constexpr auto kStatusPeriod = std::chrono::seconds(1);
constexpr int kRepeatAll = 1, kRepeatOne = 2;

const json& part(const json& object, const char* key) {
    static const json none = json::object();
    auto it = object.find(key);
    return it != object.end() && it->is_object() ? *it : none;
}

// One queue entry: the track as the server described it (the Track record's keys) and, for offline
// entries, the local file of its audio (empty: streamed).
struct Entry {
    json track;
    std::string file;
    int64_t id() const { return num(track, "id"); }
};

// Tracks of a list answer; videos have no audio to play.
std::vector<Entry> entries_of(const json& tracks) {
    std::vector<Entry> entries;
    for (const json& t : tracks.is_array() ? tracks : json::array()) {
        auto video = t.find("is_video");
        if (t.is_object() && !(video != t.end() && video->is_boolean() && video->get<bool>())) entries.push_back({t, ""});
    }
    return entries;
}

// PlayQueueAPI callbacks (and OrcasApi.play() for a new queue) to make once the lock is released.
struct Events {
    bool status = false, track = false, end = false, start = false;
    int64_t track_id = 0;
};

// Guarded by g_orcas.mutex_.
struct Player {
    std::condition_variable cond_;      // queue, audio and state changes
    std::vector<Entry> queue_;
    std::vector<int> order_;            // play order (queue indices), shuffled when shuffle is on
    int position_ = 0;                  // in order_
    bool recommendations_ = false;
    uint64_t load_ = 0;                 // the latest track list request
    bool loading_ = false;
    uint64_t generation_ = 0;           // changes with every track start: late audio is dropped
    bool ended_ = true;                 // the queue ended or stopped: play() starts the current entry
    std::unique_ptr<Decoder> audio_;    // the current track's audio, once fetched
    bool failed_ = false;
    double seek_to_ = -1;               // seconds, for audio still on its way
    bool recorded_ = false;             // the current track is in the history
    Clock::time_point clock_;           // when the PCM handed out so far has played
    Clock::time_point last_status_;
    std::mt19937 random_{std::random_device{}()};
    jbyteArray pcm_ = nullptr;          // AtPlayLoop's buffer (global ref)
    int pcm_size_ = 0;
    std::vector<int16_t> samples_;
};
Player player_;

// No onWillPlayTrack: Java takes the track it names for one on its way in place of the current one
// (a spinner ahead of the playing one, Now Playing's covers turned to it), and a track that ends
// here gives way to the next at once.
void notify(JNIEnv* env, const Events& e) {
    jclass pq = g_classes.play_queue;
    // A new queue plays, even if the loop was paused: Java's play() unpauses it.
    if (e.start) call_static_boolean(env, g_classes.orcas_api, "play", "()Z");
    if (e.track) call_static_void(env, pq, "onTrackChanged", "(JZ)V", static_cast<jlong>(e.track_id), JNI_TRUE);
    if (e.end) {
        call_static_void(env, pq, "onPlayQueueReachedEnd", "()V");
        call_static_void(env, pq, "onFinishedPlay", "()V");
    }
    if (e.status || e.track || e.end) call_static_void(env, pq, "onStatusChanged", "()V");
}

// String bytes go in before their length: Java reads the block without a lock.
void set_text(char* field, int32_t* length, const std::string& value) {
    size_t n = std::min(value.size(), static_cast<size_t>(512));
    std::memcpy(field, value.data(), n);
    *length = static_cast<int32_t>(n);
}

// Whether the track's rights allow streaming: the stream bit (4) of the fifth character of the
// zero-padded six-digit mask, as MediaObject.isStreamAllowed reads it.
bool streamable(const Entry& entry) {
    char mask[24];
    std::snprintf(mask, sizeof mask, "%06lld", static_cast<long long>(num(entry.track, "permission_mask")));
    return mask[4] & 4;
}

// The first position from `position` on, stepping by `step` (1 or -1), whose track may be
// streamed; past either end it wraps around with repeat all, else it gives -1.
int streamable_from(int position, int step) {
    int size = static_cast<int>(player_.order_.size());
    for (int i = 0; i < size; ++i, position += step) {
        if (position < 0 || position >= size) {
            if (g_orcas.status_->repeat_mode != kRepeatAll) return -1;
            position = (position + size) % size;
        }
        if (streamable(player_.queue_[player_.order_[position]])) return position;
    }
    return -1;
}

// The position that follows the current one: -1 at the end of the queue. At a track's end, repeat
// one plays the same entry again.
int next_position(bool at_track_end) {
    if (at_track_end && g_orcas.status_->repeat_mode == kRepeatOne) return player_.position_;
    return streamable_from(player_.position_ + 1, 1);
}

const Entry& current() {
    return player_.queue_[player_.order_[player_.position_]];
}

// The current entry in the status block (none when `entry` is null).
void show(const Entry* entry) {
    StatusBlock* s = g_orcas.status_;
    const json& t = entry != nullptr ? entry->track : json::object();
    s->played_track_seconds = 0;
    s->download_progress = 0;
    s->total_track_seconds = t.contains("length") && t["length"].is_number() ? t["length"].get<float>() : 0;
    s->current_track_id = num(t, "id");
    s->current_album_id = num(part(t, "album"), "id");
    s->current_artist_id = num(part(t, "main_artist"), "id");
    set_text(s->title, &s->title_length, text(t, "title"));
    set_text(s->album_name, &s->album_name_length, text(part(t, "album"), "title"));
    set_text(s->artist_name, &s->artist_name_length, text(part(t, "main_artist"), "name"));
    s->queue_size = static_cast<int32_t>(player_.queue_.size());
    s->current_track_idx = player_.position_;
}

// Reads the current entry's file (its own, or the track's offline or auto-cached one), else streams
// it and keeps it in the auto-cache, on a worker thread.
void fetch_audio() {
    Player& p = player_;
    const Entry& entry = current();
    uint64_t generation = p.generation_;
    std::string file = entry.file;
    json track = entry.track;
    bool offline = g_orcas.offline_;
    std::string url = join_url(g_orcas.streamer_url_, g_orcas.session_id_ + "/" + std::to_string(entry.id()) + "/play");
    run_async([generation, file, track, offline, url](JNIEnv* env) {
        std::string data, path = file.empty() ? offline_file(num(track, "id")) : file;
        long status = 0;
        if (!path.empty()) {
            std::ifstream in(path, std::ios::binary);
            data.assign(std::istreambuf_iterator<char>(in), std::istreambuf_iterator<char>());
        } else if (!offline) {
            HttpResponse response = http_get(url);
            status = response.status;
            if (status == 200) data = std::move(response.body);
            if (status == 200) auto_cache_keep(track, data);
        }
        auto audio = std::make_unique<Decoder>();
        bool ok = !data.empty() && audio->open(std::move(data));
        {
            std::lock_guard<std::mutex> lock(g_orcas.mutex_);
            Player& p = player_;
            if (generation != p.generation_) return;
            if (ok) {
                g_orcas.status_->total_track_seconds = static_cast<float>(audio->seconds());
                g_orcas.status_->download_progress = 100;
                if (p.seek_to_ >= 0) audio->seek(p.seek_to_);
                p.audio_ = std::move(audio);
            } else {
                p.failed_ = true;
                // The streamer refuses a session that ended: Java logs in again on the next play.
                if (status == 403) g_orcas.session_id_.clear();
            }
            p.cond_.notify_all();
        }
        call_static_void(env, g_classes.play_queue, "onStatusChanged", "()V");
    });
}

// Starts the entry at position_: status block, audio fetch, callbacks.
void start_track(Events& events) {
    Player& p = player_;
    ++p.generation_;
    p.audio_.reset();
    p.failed_ = false;
    p.ended_ = false;
    p.recorded_ = false;
    p.seek_to_ = -1;
    show(&current());
    fetch_audio();
    events.track = true;
    events.track_id = current().id();
    p.cond_.notify_all();
}

// Play order with the queue index `first` current: in queue order, or shuffled with it first.
void build_order(int first) {
    Player& p = player_;
    p.order_.resize(p.queue_.size());
    std::iota(p.order_.begin(), p.order_.end(), 0);
    p.position_ = first;
    if (g_orcas.status_->shuffle_on) {
        std::swap(p.order_[0], p.order_[first]);
        std::shuffle(p.order_.begin() + 1, p.order_.end(), p.random_);
        p.position_ = 0;
    }
}

// The queue becomes `entries`, playing from the entry of track_id (the first that may be streamed
// when absent). A track_id that may not be streamed plays nothing: the player stays as it was.
bool set_queue(std::vector<Entry> entries, int64_t track_id, int64_t container_id, int container_type,
               bool recommendations, Events& events) {
    Player& p = player_;
    p.loading_ = false;
    auto asked = std::find_if(entries.begin(), entries.end(), [track_id](const Entry& e) { return e.id() == track_id; });
    int first = asked == entries.end() ? -1 : static_cast<int>(asked - entries.begin());
    if (first >= 0 && !streamable(*asked)) {
        p.cond_.notify_all();
        return false;
    }
    p.queue_ = std::move(entries);
    p.recommendations_ = recommendations;
    g_orcas.status_->current_container_id = container_id;
    g_orcas.status_->current_container_type = container_type;
    if (!p.queue_.empty()) {
        build_order(std::max(first, 0));
        if (first < 0) p.position_ = streamable_from(p.position_, 1);
    }
    if (p.queue_.empty() || p.position_ < 0) {
        ++p.generation_;
        p.audio_.reset();
        p.order_.clear();
        p.position_ = 0;
        p.ended_ = true;
        show(nullptr);
        events.status = true;
        p.cond_.notify_all();
        return false;
    }
    start_track(events);
    events.start = true;
    return true;
}

// Fetches a track list and plays it. The loop waits for it meanwhile (Java opened it already).
jboolean play_list(std::vector<std::string> urls, int64_t track_id, int64_t container_id, int container_type,
                   bool recommendations) {
    uint64_t load;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        if (g_orcas.status_ == nullptr || g_orcas.offline_) return JNI_FALSE;
        load = ++player_.load_;
        player_.loading_ = true;
        player_.cond_.notify_all();
    }
    run_async([=](JNIEnv* env) {
        json tracks;
        for (const std::string& url : urls) {
            json answer = json::parse(http_get(url).body, nullptr, false);
            if (answer.is_object() && answer.value("success", json()) == true) { tracks = answer.value("results", json()); break; }
        }
        Events events;
        {
            std::lock_guard<std::mutex> lock(g_orcas.mutex_);
            if (load != player_.load_) return;
            set_queue(entries_of(tracks), track_id, container_id, container_type, recommendations, events);
        }
        notify(env, events);
    });
    return JNI_TRUE;
}

// A queue known at once (history, a JSON list): played from the entry of track_id.
jboolean play_entries(JNIEnv* env, std::vector<Entry> entries, int64_t track_id, int64_t container_id,
                      int container_type) {
    Events events;
    bool ok;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        if (g_orcas.status_ == nullptr) return JNI_FALSE;
        ++player_.load_;
        ok = set_queue(std::move(entries), track_id, container_id, container_type, false, events);
    }
    notify(env, events);
    return ok;
}

// Runs `change` on the queue (when there is one) and reports what it did.
template <typename F>
jboolean change_queue(JNIEnv* env, F change) {
    Events events;
    bool ok = false;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        if (g_orcas.status_ != nullptr && !player_.order_.empty()) ok = change(events);
    }
    notify(env, events);
    return ok;
}

// Goes to a position of the play order and starts it.
bool go_to(int position, Events& events) {
    if (position < 0) return false;
    player_.position_ = position;
    start_track(events);
    return true;
}

// One buffer of PCM for the Java loop; -1 when there is nothing (more) to play.
jint fill(JNIEnv* env, Events& events) {
    Player& p = player_;
    std::unique_lock<std::mutex> lock(g_orcas.mutex_);
    // Java opens the loop before it calls play*Native: give the request a moment to arrive. What
    // ended or stopped starts over only on play() (shouldTogglePlay), never on this wake.
    p.cond_.wait_for(lock, std::chrono::seconds(1), [&p] { return !p.ended_ || p.loading_; });
    for (;;) {
        if (p.loading_) { p.cond_.wait(lock); continue; }
        if (p.ended_ || p.order_.empty() || p.pcm_ == nullptr) return -1;
        if (p.failed_) {
            p.ended_ = true;
            events.status = true;
            return -1;
        }
        if (!p.audio_) { p.cond_.wait(lock); continue; }
        // Hand out PCM as fast as it plays, a little ahead.
        Clock::time_point now = Clock::now();
        if (p.clock_ < now) p.clock_ = now;
        if (p.clock_ - now > kLead) { p.cond_.wait_until(lock, p.clock_ - kLead); continue; }
        int frames = p.audio_->read(p.samples_.data(), p.pcm_size_ / 4);
        if (frames == 0) {
            if (go_to(next_position(true), events)) continue;
            p.ended_ = true;
            p.position_ = streamable_from(0, 1);
            show(nullptr);
            events.end = true;
            return -1;
        }
        if (!p.recorded_) {
            history_record(g_orcas.user_id_, current().track);
            p.recorded_ = true;
        }
        env->SetByteArrayRegion(p.pcm_, 0, frames * 4, reinterpret_cast<const jbyte*>(p.samples_.data()));
        p.clock_ += std::chrono::duration_cast<Clock::duration>(std::chrono::duration<double>(frames / double(kOutputRate)));
        g_orcas.status_->played_track_seconds += frames / static_cast<float>(kOutputRate);
        if (now - p.last_status_ >= kStatusPeriod) {
            p.last_status_ = now;
            events.status = true;
        }
        return frames * 4;
    }
}

// The container an URI names: (native music code, id); (all, 0) for lists such as hot tracks.
std::pair<int, int64_t> container_of(const std::string& uri) {
    static const std::regex container("(albums|playlists|channels|artists|genres)/(\\d+)/");
    static const std::map<std::string, int> codes = {{"albums", 0}, {"playlists", 1}, {"channels", 4}, {"artists", 5}, {"genres", 6}};
    std::smatch m;
    if (!std::regex_search(uri, m, container)) return {kAllContainer, 0};
    return {codes.at(m[1].str()), std::stoll(m[2].str())};
}

}  // namespace

#define ORCAS(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_nmusic_OrcasApi_##name

ORCAS(jboolean, playCatalogContainerNative)(JNIEnv* env, jclass, jlong track_id, jlong container_id, jint container_type,
                                             jstring) {
    if (!user_ops_allows(env, kFeatureFullPlay)) return JNI_FALSE;
    std::string path = std::string(container_type == kPlaylistContainer ? "playlists/" : "albums/") +
                       std::to_string(container_id) + "/tracks";
    std::vector<std::string> urls;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        urls.push_back(join_url(g_orcas.catalog_url_, path));
        // The user's own playlists are on the user server.
        if (container_type == kPlaylistContainer) urls.push_back(join_url(g_orcas.user_url_, path));
    }
    return play_list(urls, track_id, container_id, container_type, false);
}

ORCAS(jboolean, playFromUriNative)(JNIEnv* env, jclass, jlong track_id, jstring uri, jstring, jboolean,
                                    jboolean from_recommendations) {
    if (!user_ops_allows(env, kFeatureFullPlay)) return JNI_FALSE;
    std::string path = to_string(env, uri), url;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        url = join_url(g_orcas.catalog_url_, path);
    }
    auto container = container_of(path);
    return play_list({url}, track_id, container.second, container.first, from_recommendations);
}

// Play4U: the user's recommended tracks.
ORCAS(jboolean, play4U)(JNIEnv* env, jclass) {
    if (!user_ops_allows(env, kFeatureFullPlay)) return JNI_FALSE;
    std::string url;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        url = join_url(g_orcas.catalog_url_, "users/" + std::to_string(g_orcas.user_id_) + "/tracks.rec");
    }
    return play_list({url}, 0, 0, kAllContainer, true);
}

// A track list given as JSON: an array of tracks, or an answer with them as "results".
ORCAS(jboolean, playContainerNative)(JNIEnv* env, jclass, jlong track_id, jlong container_id, jint container_type,
                                      jstring track_list_json) {
    json list = json::parse(to_string(env, track_list_json), nullptr, false);
    if (list.is_object()) list = list.value("results", json());
    return play_entries(env, entries_of(list), track_id, container_id, container_type);
}

ORCAS(jboolean, playHistoryTracksNative)(JNIEnv* env, jclass, jlong track_id, jstring) {
    int64_t user_id;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        user_id = g_orcas.user_id_;
    }
    std::vector<Entry> entries;
    for (json& track : history_tracks(user_id)) entries.push_back({std::move(track), ""});
    return play_entries(env, std::move(entries), track_id, 0, kAllContainer);
}

// Offline ("On The Go") and auto-cached tracks play from their files (offline.h), with or without a
// network: the downloaded tracks of an album, playlist, artist or genre; the offline page's tracks;
// the auto-cached ones.
static jboolean play_local(JNIEnv* env, std::vector<LocalTrack> tracks, int64_t track_id, int64_t container_id, int container_type) {
    if (!user_ops_allows(env, kFeatureFullPlay)) return JNI_FALSE;
    std::vector<Entry> entries;
    for (LocalTrack& t : tracks) entries.push_back({std::move(t.first), std::move(t.second)});
    return play_entries(env, std::move(entries), track_id, container_id, container_type);
}

ORCAS(jboolean, playOfflineTracksNative)(JNIEnv* env, jclass, jlong track_id, jlong container_id, jint container_type, jstring) {
    return play_local(env, offline_container_tracks(container_type, container_id), track_id, container_id, container_type);
}

ORCAS(jboolean, playOfflineTrackEntriesNative)(JNIEnv* env, jclass, jlong track_id, jstring) {
    return play_local(env, offline_single_tracks(), track_id, 0, kAllContainer);
}

ORCAS(jboolean, playAutoCachedTracksNative)(JNIEnv* env, jclass, jlong track_id, jstring) {
    return play_local(env, auto_cached_tracks(), track_id, 0, kAllContainer);
}

ORCAS(jboolean, playNext)(JNIEnv* env, jclass) {
    return change_queue(env, [](Events& events) { return go_to(next_position(false), events); });
}

// true (what the UI sends) goes to the previous entry; false restarts a track that played for over 3 s.
ORCAS(jboolean, playPrevious)(JNIEnv* env, jclass, jboolean force_previous) {
    return change_queue(env, [force_previous](Events& events) {
        Player& p = player_;
        if (!force_previous && g_orcas.status_->played_track_seconds > 3) return go_to(p.position_, events);
        int previous = streamable_from(p.position_ - 1, -1);
        return go_to(previous < 0 ? p.position_ : previous, events);
    });
}

ORCAS(jboolean, playTrackOnPlayQueue)(JNIEnv* env, jclass, jlong track_id) {
    return change_queue(env, [track_id](Events& events) {
        Player& p = player_;
        for (size_t i = 0; i < p.order_.size(); ++i) {
            const Entry& entry = p.queue_[p.order_[i]];
            if (entry.id() == track_id) return streamable(entry) && go_to(static_cast<int>(i), events);
        }
        return false;
    });
}

ORCAS(void, scrubToPercent)(JNIEnv* env, jclass, jfloat fraction) {
    change_queue(env, [fraction](Events& events) {
        Player& p = player_;
        double seconds = std::clamp(fraction, 0.0f, 1.0f) * g_orcas.status_->total_track_seconds;
        if (p.audio_) p.audio_->seek(seconds); else p.seek_to_ = seconds;
        g_orcas.status_->played_track_seconds = static_cast<float>(seconds);
        events.status = true;
        return true;
    });
}

ORCAS(jboolean, toggleShuffle)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    if (g_orcas.status_ == nullptr) return JNI_FALSE;
    bool on = !g_orcas.status_->shuffle_on;
    g_orcas.status_->shuffle_on = on;
    if (!player_.order_.empty()) {
        build_order(player_.order_[player_.position_]);
        g_orcas.status_->current_track_idx = player_.position_;
    }
    return on;
}

ORCAS(jboolean, nativeIsPlayingFromRecommendations)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    return player_.recommendations_ && !player_.queue_.empty();
}

// Java's play() and togglePlay() ask this before they let the loop run (a new queue's play() too,
// once it started): after the queue ended or stopped, the current entry starts over.
ORCAS(jboolean, shouldTogglePlay)(JNIEnv* env, jclass) {
    if (playing_video()) return JNI_FALSE;
    Events events;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        if (player_.queue_.empty()) return JNI_FALSE;
        if (player_.ended_ && !player_.loading_ && !player_.order_.empty()) start_track(events);
    }
    notify(env, events);
    return JNI_TRUE;
}

ORCAS(jboolean, stopPlayer)(JNIEnv* env, jclass) {
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        ++player_.load_;
        ++player_.generation_;
        player_.loading_ = false;
        player_.audio_.reset();
        player_.ended_ = true;
        if (g_orcas.status_ != nullptr) g_orcas.status_->played_track_seconds = 0;
        player_.cond_.notify_all();
    }
    call_static_void(env, g_classes.play_queue, "onStatusChanged", "()V");
    return JNI_TRUE;
}

// The queue as Track records: PlayQueueAPI.onStarted, onNewEntry per entry, onFinished.
ORCAS(jboolean, retrievePlayQueue)(JNIEnv* env, jclass, jint request_id) {
    std::vector<Record> records;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        for (const Entry& entry : player_.queue_) records.push_back(encode_object(kTrackObject, entry.track));
    }
    if (!call_static_boolean(env, g_classes.play_queue, "onStarted", "(I)Z", request_id)) return JNI_FALSE;
    for (Record& record : records) {
        jobject buffer = env->NewDirectByteBuffer(record.data(), static_cast<jlong>(record.size()));
        call_static_boolean(env, g_classes.play_queue, "onNewEntry", "(ILjava/nio/ByteBuffer;I)Z", request_id, buffer,
                            static_cast<jint>(record.size()));
        env->DeleteLocalRef(buffer);
    }
    call_static_void(env, g_classes.play_queue, "onFinished", "(I)V", request_id);
    return JNI_TRUE;
}

ORCAS(jstring, getCurrentContainerAsJson)(JNIEnv* env, jclass) {
    json container;
    {
        std::lock_guard<std::mutex> lock(g_orcas.mutex_);
        if (g_orcas.status_ == nullptr || player_.queue_.empty()) return nullptr;
        container = {{"container_id", g_orcas.status_->current_container_id},
                     {"container_type", g_orcas.status_->current_container_type}, {"results", json::array()}};
        for (const Entry& entry : player_.queue_) container["results"].push_back(entry.track);
    }
    return new_string(env, container.dump());
}

// The decoder runs on the audio loop's own thread (fillPcmBuffer) and plays are recorded when
// their audio starts, so there is no worker to start and no start to mark.
ORCAS(void, startWorkerThread)(JNIEnv*, jclass) {}
ORCAS(void, setPlayStarted)(JNIEnv*, jclass) {}

// --- AtPlayLoop: the Java audio loop pulls 44.1 kHz s16le stereo PCM from here. ---
#define PLAY_LOOP(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_nmusic_AtPlayLoop_##name

PLAY_LOOP(jboolean, open)(JNIEnv* env, jclass, jbyteArray pcm, jint size) {
    if (pcm == nullptr || size < 4) return JNI_FALSE;
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    if (player_.pcm_ != nullptr) env->DeleteGlobalRef(player_.pcm_);
    player_.pcm_ = static_cast<jbyteArray>(env->NewGlobalRef(pcm));
    player_.pcm_size_ = std::min(size, static_cast<jint>(env->GetArrayLength(pcm))) / 4 * 4;
    player_.samples_.resize(player_.pcm_size_ / 2);
    return JNI_TRUE;
}

PLAY_LOOP(jint, fillPcmBuffer)(JNIEnv* env, jclass) {
    Events events;
    jint bytes = fill(env, events);
    notify(env, events);
    return bytes;
}

// Java dropped what the AudioTrack held: the PCM handed out from now on plays at once.
PLAY_LOOP(jint, nativeFlush)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    player_.clock_ = Clock::now();
    return 0;
}

ORCAS(void, flushCircularBuffer)(JNIEnv* env, jclass cls) {
    Java_com_valvoria_nmusic_AtPlayLoop_nativeFlush(env, cls);
}

// An earlier loop that ends leaves the buffer of the one that replaced it alone.
PLAY_LOOP(jboolean, close)(JNIEnv* env, jclass, jbyteArray pcm) {
    std::lock_guard<std::mutex> lock(g_orcas.mutex_);
    if (player_.pcm_ == nullptr || !env->IsSameObject(pcm, player_.pcm_)) return JNI_FALSE;
    env->DeleteGlobalRef(player_.pcm_);
    player_.pcm_ = nullptr;
    player_.cond_.notify_all();
    return JNI_TRUE;
}
