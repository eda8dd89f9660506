// Shared between the CatalogAPI natives, the disk caches (disk_cache.cpp), the cover cache and the
// session's media calls (media.cpp).
#pragma once

#include <jni.h>

#include <cstdint>
#include <mutex>
#include <string>

namespace orcas {

// Answers kept on disk by uri, within a size limit (CatalogAPI.nativeConstruct's paths and limits).
class DiskCache {
public:
    void configure(const std::string& dir, int64_t max_bytes, const std::string& tmp_dir);
    // The kept answer for the uri, now the most recently used; false if none.
    bool get(const std::string& uri, std::string& data);
    void put(const std::string& uri, const std::string& data);
    // True if an answer was kept for the uri.
    bool remove(const std::string& uri);
    bool clear();

private:
    std::string path_of(const std::string& uri) const;
    void trim();

    std::mutex mutex_;
    std::string dir_, tmp_dir_;
    int64_t max_bytes_ = 0;
};

extern DiskCache g_json_disk_cache;
extern DiskCache g_cover_disk_cache;

// Hands the pixel int[] and the catalog server (covers are fetched from it) to the cover cache.
void jpeg_cache_construct(JNIEnv* env, jintArray pixels, jint capacity_in_bytes, const std::string& catalog_url);
// Whether downloaded covers are also kept in g_cover_disk_cache.
void jpeg_cache_keep_downloads(bool keep);

// The API server, which takes the session's media calls.
void media_construct(const std::string& api_url);

}  // namespace orcas
