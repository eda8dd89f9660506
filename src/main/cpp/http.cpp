#include "http.h"

#include "jni_util.h"

#include <curl/curl.h>

#include <cstdio>
#include <mutex>

namespace orcas {

namespace {

std::mutex token_mutex_;
std::string service_token_;

size_t append_body(char* data, size_t size, size_t count, void* user) {
    static_cast<std::string*>(user)->append(data, size * count);
    return size * count;
}

}  // namespace

void http_set_service_token(const std::string& header_line) {
    std::lock_guard<std::mutex> lock(token_mutex_);
    service_token_ = header_line;
}

namespace {

// A download's file, speed cap (bytes/s, 0 none) and progress.
struct Download {
    FILE* file;
    int64_t max_bytes_per_second;
    const std::function<void(int64_t, int64_t)>* progress;
};

size_t write_file(char* data, size_t size, size_t count, void* file) {
    return std::fwrite(data, size, count, static_cast<FILE*>(file)) * size;
}

int on_progress(void* download, curl_off_t total, curl_off_t now, curl_off_t, curl_off_t) {
    const Download* d = static_cast<const Download*>(download);
    if (d->progress != nullptr && *d->progress) (*d->progress)(now, total);
    return 0;
}

// GET, or POST of a JSON body when `body` is given; the body goes to `download`'s file when given.
HttpResponse perform(const std::string& url, const std::string* body, const Download* download = nullptr) {
    static std::once_flag init;
    std::call_once(init, [] { curl_global_init(CURL_GLOBAL_DEFAULT); });

    HttpResponse response;
    CURL* curl = curl_easy_init();
    if (curl == nullptr) { response.error = "curl_easy_init failed"; return response; }
    struct curl_slist* headers = nullptr;
    {
        std::lock_guard<std::mutex> lock(token_mutex_);
        if (!service_token_.empty()) headers = curl_slist_append(headers, service_token_.c_str());
    }
    if (body != nullptr) {
        headers = curl_slist_append(headers, "Content-Type: application/json");
        curl_easy_setopt(curl, CURLOPT_POSTFIELDS, body->c_str());
    }
    curl_easy_setopt(curl, CURLOPT_URL, url.c_str());
    curl_easy_setopt(curl, CURLOPT_HTTPHEADER, headers);
    if (download != nullptr) {
        curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, write_file);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, download->file);
        curl_easy_setopt(curl, CURLOPT_MAX_RECV_SPEED_LARGE, static_cast<curl_off_t>(download->max_bytes_per_second));
        curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, on_progress);
        curl_easy_setopt(curl, CURLOPT_XFERINFODATA, download);
        curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
    } else {
        curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, append_body);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, &response.body);
    }
    curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 15L);
    curl_easy_setopt(curl, CURLOPT_TIMEOUT, 60L);
    CURLcode rc = curl_easy_perform(curl);
    if (rc == CURLE_OK) {
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &response.status);
    } else {
        response.error = curl_easy_strerror(rc);
    }
    log("curl_comm_hub", "%s %s -> %ld %s", body != nullptr ? "POST" : "GET", url.c_str(), response.status, response.error.c_str());
    curl_slist_free_all(headers);
    curl_easy_cleanup(curl);
    return response;
}

}  // namespace

HttpResponse http_get(const std::string& url) {
    return perform(url, nullptr);
}

HttpResponse http_post(const std::string& url, const std::string& json_body) {
    return perform(url, &json_body);
}

HttpResponse http_download(const std::string& url, const std::string& path, int64_t max_bytes_per_second,
                           const std::function<void(int64_t, int64_t)>& progress) {
    HttpResponse response;
    FILE* file = std::fopen(path.c_str(), "wb");
    if (file == nullptr) { response.error = "cannot write " + path; return response; }
    Download download{file, max_bytes_per_second, &progress};
    response = perform(url, nullptr, &download);
    if (std::fclose(file) != 0 && response.status == 200) response.status = 0;
    return response;
}

}  // namespace orcas
