// Player side shared with the other subsystems: the session OrcasApi.setSession gave.
#pragma once

#include <cstdint>
#include <string>

namespace orcas {

struct Session {
    int64_t user_id = 0;
    std::string session_id;     // login "session_id"
    std::string session_key;    // login "encryption_pass_key"
    bool offline = true;
    bool high_quality = false;
    std::string token;
    std::string iso_country;
    bool iso_country_enabled = false;
};

Session current_session();

}  // namespace orcas
