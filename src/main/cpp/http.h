// Blocking HTTP over libcurl (the transport the app calls "curl_comm_hub").
#pragma once

#include <cstdint>
#include <functional>
#include <string>

namespace orcas {

struct HttpResponse {
    long status = 0;        // HTTP status, 0 when the transfer failed
    std::string body;
    std::string error;      // curl's message when the transfer failed
};

// Header line sent with every request (OrcasApi.setServiceToken: "Name: variable=value").
void http_set_service_token(const std::string& header_line);

HttpResponse http_get(const std::string& url);
HttpResponse http_post(const std::string& url, const std::string& json_body);
// GET into a file (the answer's body, whatever the status); `progress` hears the bytes received
// and the total (0 until known); a cap of 0 bytes/s is none.
HttpResponse http_download(const std::string& url, const std::string& path, int64_t max_bytes_per_second,
                           const std::function<void(int64_t, int64_t)>& progress);

}  // namespace orcas
