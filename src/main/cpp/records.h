// JSON answers of the servers -> the big-endian tag/value records MusicService.onParseData decodes.
// JSON keys are the record field names.
#pragma once

#include <nlohmann/json.hpp>

#include <cstdint>
#include <string>
#include <vector>

namespace orcas {

using Record = std::vector<uint8_t>;

// Parser ids of ParseableConsts (JSON_PARSEABLE_*); kParserSearch is what nativeSearch implies.
constexpr int kParserSearch = 14;

// One record of an object id (ParseableConsts TAG_OBJ_ID_*) from a JSON object with its field keys.
Record encode_object(int object_id, const nlohmann::json& object);

// All records of a catalog/user/search answer for the parser id: a ServerError record when
// "success" is false, else one record per element of "results" (or the single object).
std::vector<Record> encode_answer(int parser_id, const nlohmann::json& answer);

}  // namespace orcas
