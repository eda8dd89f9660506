#include "records.h"

#include <cstring>
#include <map>

namespace orcas {

namespace {

using nlohmann::json;

// Object ids of ParseableConsts (TAG_OBJ_ID_*).
enum ObjectId : int {
    kObjAlbum = 1, kObjArtist = 2, kObjBanner = 3, kObjChannel = 4, kObjGenre = 5, kObjPlaylist = 6,
    kObjTrack = 7, kObjCreator = 9, kObjHotSummary = 10, kObjSearchTag = 13, kObjOfflineEntry = 14,
    kObjForYouSummary = 15, kObjTribe = 16, kObjHistoryEntry = 18, kObjError = 0x7FFB
};

// Tag types of ParseableConsts (TAG_TYPE_*).
enum Type : uint16_t { kInt = 2, kLng = 3, kDbl = 4, kBol = 5, kCsq = 6, kObj = 7, kEnd = 0x7FFF };

// One field: JSON key, tag code, type; for kObj the code is the nested object id, and `list`
// says the JSON value is an array of such objects (one nested object each).
struct Field {
    const char* key;
    int code;
    Type type;
    bool list = false;
};

// Field tables per object id, in the order the fields are written.
const std::map<int, std::vector<Field>>& tables() {
    static const std::map<int, std::vector<Field>> t = {
        {kObjAlbum, {{"id", 1, kLng}, {"first_track_id", 49, kLng}, {"title", 2, kCsq}, {"total_disks", 3, kInt},
                     {"total_tracks", 5, kInt}, {"permission_mask", 6, kInt}, {"other_releases_count", 11, kInt},
                     {"total_length", 4, kDbl}, {"allow_stream_after_date", 7, kCsq}, {"release_date", 9, kCsq},
                     {"copyright", 10, kCsq}, {"obj_complete", 41, kBol}, {"main_artist", kObjArtist, kObj},
                     {"genres", kObjGenre, kObj, true}, {"offline_entry", kObjOfflineEntry, kObj}}},
        {kObjArtist, {{"id", 1, kLng}, {"name", 14, kCsq}, {"biography", 18, kCsq}, {"public_url", 42, kCsq},
                      {"info_provider_url", 45, kCsq}, {"videoclips_count", 99, kInt}, {"discography_count", 43, kInt},
                      {"other_releases_count", 11, kInt}, {"similar_artists_count", 69, kInt},
                      {"obj_complete", 41, kBol}, {"has_image", 46, kBol}, {"has_wide_image", 33, kBol},
                      {"has_biography", 44, kBol}, {"genres", kObjGenre, kObj, true}, {"offline_entry", kObjOfflineEntry, kObj}}},
        {kObjTrack, {{"id", 1, kLng}, {"title", 2, kCsq}, {"length", 19, kDbl}, {"popularity", 20, kDbl},
                     {"track_number", 22, kInt}, {"disk_number", 21, kInt}, {"permission_mask", 6, kInt},
                     {"file_size", 56, kInt}, {"is_video", 97, kBol}, {"album", kObjAlbum, kObj},
                     {"main_artist", kObjArtist, kObj}, {"genre", kObjGenre, kObj}, {"offline_entry", kObjOfflineEntry, kObj}}},
        {kObjPlaylist, {{"id", 1, kLng}, {"title", 2, kCsq}, {"name", 14, kCsq}, {"update_timestamp", 16, kLng},
                        {"first_track_id", 49, kLng}, {"type", 15, kInt}, {"total_tracks", 5, kInt},
                        {"total_collaborators", 17, kInt}, {"total_length", 4, kDbl}, {"obj_complete", 41, kBol},
                        {"creator", kObjCreator, kObj}, {"offline_entry", kObjOfflineEntry, kObj}}},
        {kObjCreator, {{"id", 1, kLng}, {"name", 14, kCsq}}},
        {kObjChannel, {{"id", 1, kLng}, {"name", 14, kCsq}, {"description", 30, kCsq}, {"live_radio_url", 40, kCsq},
                       {"followers", 34, kInt}, {"albums_count", 23, kInt}, {"playlists_count", 25, kInt},
                       {"tracks_count", 26, kInt}, {"videoclips_count", 99, kInt}, {"podcasts_count", 35, kInt},
                       {"related_channels_count", 37, kInt}, {"friends_count", 38, kInt}, {"is_following", 31, kBol},
                       {"has_live_radio", 32, kBol}, {"has_wide_image", 33, kBol}, {"obj_complete", 41, kBol}}},
        {kObjGenre, {{"id", 1, kLng}, {"name", 14, kCsq}, {"banners_count", 24, kInt}, {"artists_count", 39, kInt},
                     {"albums_count", 23, kInt}, {"tracks_count", 26, kInt}, {"followers", 34, kInt}}},
        {kObjBanner, {{"id", 1, kLng}, {"content_id", 27, kLng}, {"update_timestamp", 16, kLng},
                      {"content_type", 29, kCsq}, {"content_name", 28, kCsq}, {"description", 30, kCsq},
                      {"content_permission_mask", 114, kInt}, {"has_wide_image", 33, kBol}, {"is_video", 97, kBol}}},
        {kObjHotSummary, {{"albums_count", 23, kInt}, {"banners_count", 24, kInt}, {"playlists_count", 25, kInt},
                          {"tracks_count", 26, kInt}}},
        {kObjForYouSummary, {{"albums_count", 23, kInt}, {"banners_count", 24, kInt}, {"playlists_count", 25, kInt},
                             {"tracks_count", 26, kInt}, {"artists_count", 39, kInt}}},
        {kObjHistoryEntry, {{"id", 1, kLng}, {"timestamp", 104, kInt}, {"entry_type", 105, kInt},
                            {"track", kObjTrack, kObj}}},
        {kObjTribe, {{"id", 1, kLng}, {"single_id", 86, kLng}, {"name", 14, kCsq}, {"genres_count", 47, kInt},
                     {"is_default", 87, kBol}, {"international", 84, kBol}, {"multi_language", 85, kBol}}},
        {kObjOfflineEntry, {{"id", 1, kLng}, {"container_id", 70, kLng}, {"priority", 72, kLng},
                            {"total_size_ogg_low", 100, kLng}, {"total_size_ogg_high", 101, kLng}, {"type", 15, kInt},
                            {"container_type", 71, kInt}, {"total_size", 73, kInt}, {"created_at", 80, kInt},
                            {"updated_at", 81, kInt}, {"total_tracks", 5, kInt}, {"total_verified_tracks", 102, kInt},
                            {"total_non_streamable_tracks", 103, kInt}, {"verified", 82, kBol}, {"ready", 83, kBol}}},
    };
    return t;
}

// Top-level object of each list/detail parser id (ParseableConsts JSON_PARSEABLE_*).
const std::map<int, int> kParserObjects = {
    {1, kObjAlbum}, {2, kObjPlaylist}, {3, kObjTrack}, {4, kObjHotSummary}, {5, kObjBanner}, {6, kObjChannel},
    {7, kObjGenre}, {8, kObjArtist}, {9, kObjChannel}, {10, kObjAlbum}, {11, kObjPlaylist}, {12, kObjArtist},
    {15, kObjForYouSummary}, {16, kObjTribe}};

// Search categories (the `what` names of the search URI): record object and SearchTag code.
struct SearchCategory { const char* name; int object_id; int more_code; };
const SearchCategory kSearchCategories[] = {
    {"artists", kObjArtist, 60}, {"albums", kObjAlbum, 58}, {"playlists", kObjPlaylist, 66},
    {"tracks", kObjTrack, 68}, {"channels", kObjChannel, 62}, {"genres", kObjGenre, 64}, {"videos", kObjTrack, 115}};

class Writer {
public:
    Record out_;

    void u8(uint8_t v) { out_.push_back(v); }
    void u32(uint32_t v) { for (int s = 24; s >= 0; s -= 8) u8(static_cast<uint8_t>(v >> s)); }
    void u64(uint64_t v) { for (int s = 56; s >= 0; s -= 8) u8(static_cast<uint8_t>(v >> s)); }
    void tag(int code, Type type) { u32((static_cast<uint32_t>(code) << 16) | type); }

    void csq(int code, const std::string& s) {
        tag(code, kCsq);
        u32(static_cast<uint32_t>(s.size() + 1));  // Java drops the last byte: UTF-8 plus a NUL
        out_.insert(out_.end(), s.begin(), s.end());
        u8(0);
    }

    // Fields of one object (header and END written by the caller).
    void fields(int object_id, const json& object) {
        for (const Field& f : tables().at(object_id)) {
            auto it = object.find(f.key);
            if (it == object.end() || it->is_null()) continue;
            field(f, *it);
        }
    }

    void nested(int object_id, const json& object) {
        if (!object.is_object()) return;
        tag(object_id, kObj);
        fields(object_id, object);
        tag(object_id, kEnd);
    }

private:
    static int64_t as_long(const json& v) {
        if (v.is_number()) return v.get<int64_t>();
        if (v.is_boolean()) return v.get<bool>() ? 1 : 0;
        if (v.is_string()) { try { return std::stoll(v.get<std::string>()); } catch (...) {} }
        return 0;
    }

    static double as_double(const json& v) {
        if (v.is_number()) return v.get<double>();
        if (v.is_string()) { try { return std::stod(v.get<std::string>()); } catch (...) {} }
        return 0.0;
    }

    void field(const Field& f, const json& v) {
        switch (f.type) {
            case kInt: tag(f.code, kInt); u32(static_cast<uint32_t>(as_long(v))); break;
            case kLng: tag(f.code, kLng); u64(static_cast<uint64_t>(as_long(v))); break;
            case kDbl: {
                double d = as_double(v);
                uint64_t bits;
                std::memcpy(&bits, &d, sizeof bits);
                tag(f.code, kDbl);
                u64(bits);
                break;
            }
            case kBol: tag(f.code, kBol); u8(v.is_boolean() ? v.get<bool>() : as_long(v) != 0); break;
            case kCsq: csq(f.code, v.is_string() ? v.get<std::string>() : v.dump()); break;
            case kObj:
                if (f.list && v.is_array()) {
                    for (const json& item : v) nested(f.code, item);
                } else {
                    nested(f.code, v);
                }
                break;
            default: break;
        }
    }
};

std::string text_of(const json& answer, const char* key) {
    auto it = answer.find(key);
    if (it == answer.end() || it->is_null()) return std::string();
    return it->is_string() ? it->get<std::string>() : it->dump();
}

Record encode_error(const std::string& code, const std::string& message) {
    Writer w;
    w.tag(kObjError, kObj);
    w.csq(0x7FFD, code);
    w.csq(0x7FFE, message);
    w.tag(kObjError, kEnd);
    return std::move(w.out_);
}

}  // namespace

Record encode_object(int object_id, const json& object) {
    Writer w;
    w.tag(object_id, kObj);
    w.fields(object_id, object);
    w.tag(object_id, kEnd);
    return std::move(w.out_);
}

std::vector<Record> encode_answer(int parser_id, const json& answer) {
    if (!answer.is_object()) return {encode_error("invalid_json", "the server answer is not a JSON object")};
    auto success = answer.find("success");
    if (success != answer.end() && success->is_boolean() && !success->get<bool>()) {
        return {encode_error(text_of(answer, "error_code"), text_of(answer, "error_message"))};
    }
    std::vector<Record> records;
    const json results = answer.value("results", json());

    if (parser_id == kParserSearch) {
        // {"results": {"artists": [...], "albums": [...], ...}, "has_more": {"artists": true, ...}}
        for (const SearchCategory& c : kSearchCategories) {
            if (!results.is_object() || !results.contains(c.name) || !results[c.name].is_array()) continue;
            for (const json& item : results[c.name]) records.push_back(encode_object(c.object_id, item));
        }
        auto more = answer.find("has_more");
        for (const SearchCategory& c : kSearchCategories) {
            if (more == answer.end() || !more->is_object() || !more->contains(c.name)) continue;
            Writer w;
            w.tag(kObjSearchTag, kObj);
            w.tag(c.more_code, kBol);
            w.u8((*more)[c.name].get<bool>() ? 1 : 0);
            w.tag(kObjSearchTag, kEnd);
            records.push_back(std::move(w.out_));
        }
        return records;
    }

    auto object = kParserObjects.find(parser_id);
    if (object == kParserObjects.end()) return records;
    if (results.is_array()) {
        for (const json& item : results) records.push_back(encode_object(object->second, item));
    } else if (results.is_object()) {
        records.push_back(encode_object(object->second, results));
    }
    return records;
}

}  // namespace orcas
