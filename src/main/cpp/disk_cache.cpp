// The disk caches CatalogAPI.nativeConstruct names: JSON answers and covers, one file per uri in
// the cache's folder, the least recently used dropped beyond its size limit; files are written in
// the temporary folder and moved in whole. OrcasApi.clearCache empties both, and the auto-cache.
#include "catalog.h"

#include "jni_util.h"
#include "offline.h"

#include <algorithm>
#include <cstdio>
#include <filesystem>
#include <fstream>
#include <iterator>
#include <system_error>
#include <vector>

namespace fs = std::filesystem;

namespace orcas {

DiskCache g_json_disk_cache;
DiskCache g_cover_disk_cache;

void DiskCache::configure(const std::string& dir, int64_t max_bytes, const std::string& tmp_dir) {
    std::lock_guard<std::mutex> lock(mutex_);
    dir_ = dir;
    max_bytes_ = max_bytes;
    tmp_dir_ = tmp_dir;
}

// FNV-1a of the uri: a file name for any uri.
std::string DiskCache::path_of(const std::string& uri) const {
    uint64_t hash = 14695981039346656037ull;
    for (unsigned char c : uri) hash = (hash ^ c) * 1099511628211ull;
    char name[17];
    std::snprintf(name, sizeof name, "%016llx", static_cast<unsigned long long>(hash));
    return (fs::path(dir_) / name).string();
}

bool DiskCache::get(const std::string& uri, std::string& data) {
    std::lock_guard<std::mutex> lock(mutex_);
    if (dir_.empty()) return false;
    std::string path = path_of(uri);
    std::ifstream in(path, std::ios::binary);
    if (!in) return false;
    data.assign(std::istreambuf_iterator<char>(in), std::istreambuf_iterator<char>());
    std::error_code ec;
    fs::last_write_time(path, fs::file_time_type::clock::now(), ec);  // recently used
    return true;
}

void DiskCache::put(const std::string& uri, const std::string& data) {
    std::lock_guard<std::mutex> lock(mutex_);
    if (dir_.empty() || static_cast<int64_t>(data.size()) > max_bytes_) return;
    std::error_code ec;
    fs::create_directories(dir_, ec);
    fs::create_directories(tmp_dir_, ec);
    std::string path = path_of(uri);
    fs::path tmp = fs::path(tmp_dir_) / fs::path(path).filename();
    {
        std::ofstream out(tmp, std::ios::binary | std::ios::trunc);
        if (!out.write(data.data(), static_cast<std::streamsize>(data.size()))) return;
    }
    fs::rename(tmp, path, ec);
    if (ec) {
        fs::remove(tmp, ec);
        return;
    }
    trim();
}

// Drops the least recently used files while the folder holds more than the limit.
void DiskCache::trim() {
    std::vector<std::pair<fs::file_time_type, fs::path>> files;
    int64_t total = 0;
    std::error_code ec;
    for (const auto& entry : fs::directory_iterator(dir_, ec)) {
        if (!entry.is_regular_file(ec)) continue;
        total += static_cast<int64_t>(entry.file_size(ec));
        files.emplace_back(entry.last_write_time(ec), entry.path());
    }
    std::sort(files.begin(), files.end());
    for (const auto& file : files) {
        if (total <= max_bytes_) break;
        total -= static_cast<int64_t>(fs::file_size(file.second, ec));
        fs::remove(file.second, ec);
    }
}

bool DiskCache::remove(const std::string& uri) {
    std::lock_guard<std::mutex> lock(mutex_);
    std::error_code ec;
    return !dir_.empty() && fs::remove(path_of(uri), ec);
}

bool DiskCache::clear() {
    std::lock_guard<std::mutex> lock(mutex_);
    std::error_code ec;
    for (const auto& entry : fs::directory_iterator(dir_, ec)) fs::remove_all(entry.path(), ec);
    return true;
}

}  // namespace orcas

using namespace orcas;

// Run on a background task after a login as another user and from the settings' clear cache.
extern "C" JNIEXPORT jboolean JNICALL Java_com_valvoria_nmusic_OrcasApi_clearCache(JNIEnv*, jclass) {
    bool cleared = g_json_disk_cache.clear();
    cleared = g_cover_disk_cache.clear() && cleared;
    cleared = auto_cache_clear() && cleared;
    log("orcas", "disk caches cleared");
    return cleared;
}
