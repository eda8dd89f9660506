// JSON answers of the servers -> the big-endian tag/value records MusicService.onParseData decodes
// (native.md 5). JSON keys are the record field names (native.md 5.3).
#pragma once

#include <nlohmann/json.hpp>

#include <cstdint>
#include <string>
#include <vector>

namespace orcas {

using Record = std::vector<uint8_t>;

// Parser ids of ParseableConsts (JSON_PARSEABLE_*); kParserSearch is what nativeSearch implies.
constexpr int kParserSearch = 14;

// Object ids of ParseableConsts (TAG_OBJ_ID_*).
enum ObjectId : int {
    kObjAlbum = 1, kObjArtist = 2, kObjBanner = 3, kObjChannel = 4, kObjGenre = 5, kObjPlaylist = 6,
    kObjTrack = 7, kObjCreator = 9, kObjHotSummary = 10, kObjSearchTag = 13, kObjOfflineEntry = 14,
    kObjForYouSummary = 15, kObjTribe = 16, kObjHistoryEntry = 18, kObjError = 0x7FFB
};

// One record of the given object id built from a JSON object (fields in the table order).
Record encode_object(int object_id, const nlohmann::json& object);

// A ServerError record.
Record encode_error(const std::string& code, const std::string& message);

// All records of a catalog/user/search answer for the parser id: a ServerError record when
// "success" is false, else one record per element of "results" (or the single object).
std::vector<Record> encode_answer(int parser_id, const nlohmann::json& answer);

}  // namespace orcas
