// The user's operations on the user-data server, shared with the player and the offline store.
#pragma once

#include <jni.h>

#include <nlohmann/json.hpp>

#include <cstdint>
#include <string>

namespace orcas {

// Features of the commercial strategy (Strategy.Commercial FEATURES_RESTRICTIONS_MAP bits).
constexpr int kFeatureFullPlay = 2;
constexpr int kFeatureOffline = 8;

// UserDataAPI.nativeConstruct: the user-data server base.
void user_ops_construct(const std::string& user_data_url);

// OrcasApi.setSession: a new session (empty id = none) reloads the mirrors and the strategy.
void user_ops_set_session(int64_t user_id, const std::string& session_id);

// Whether the user's commercial strategy allows the feature; when it does not, UserDataAPI.oAFD
// tells the user.
bool user_ops_allows(JNIEnv* env, int feature);

// The answer of users/<uid>/<operation> on the user-data server (POST of `body` when given), or
// null when the request failed or the server refused it ("success": false).
nlohmann::json user_ops_request(const std::string& operation, const nlohmann::json* body);

}  // namespace orcas
