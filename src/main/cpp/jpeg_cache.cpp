// com.valvoria.common.services.music.CatalogAPIJpegCache: covers fetched from the catalog server,
// decoded with libjpeg and kept as 0xAARRGGBB pixels in the int[] CatalogAPI.nativeConstruct gave.
// Each image holds width*height ints at its offset; CachedImageView is told
// through its static callbacks. Downloaded covers are also kept in the cover disk cache.
#include "catalog.h"

#include "http.h"
#include "jni_util.h"
#include "offline.h"

#include <jpeglib.h>

#include <csetjmp>
#include <cstdio>
#include <map>
#include <algorithm>
#include <mutex>
#include <vector>

using namespace orcas;

namespace {

struct Slot {
    jint offset = 0;
    jint width = 0, height = 0;
    int frames = 0;        // 1 once decoded
    int users = 0;         // views holding it (nativeLoadImage minus nativeReleaseImage)
    uint64_t serial = 0;   // tells a download whether its slot still exists
};

struct JpegCache {
    std::mutex mutex_;
    jintArray pixels_ = nullptr;
    jint pixel_count_ = 0;
    std::string catalog_url_;
    std::map<std::string, Slot> slots_;   // by uri
    uint64_t next_serial_ = 1;
    bool keep_downloads_ = false;
};
JpegCache cache_;

// First gap of `size` ints between the slots in use; -1 if none.
jint find_gap(jint size) {
    std::map<jint, jint> used;  // offset -> end
    for (const auto& entry : cache_.slots_) used[entry.second.offset] = entry.second.offset + entry.second.width * entry.second.height;
    jint start = 0;
    for (const auto& range : used) {
        if (range.first - start >= size) return start;
        start = std::max(start, range.second);
    }
    return cache_.pixel_count_ - start >= size ? start : -1;
}

struct JpegError {
    jpeg_error_mgr mgr;
    std::jmp_buf jump;
};

void on_jpeg_error(j_common_ptr info) {
    std::longjmp(reinterpret_cast<JpegError*>(info->err)->jump, 1);
}

// Decodes a JPEG into RGB rows; false if it is not a readable JPEG.
bool decode_jpeg(const std::string& data, std::vector<uint8_t>& rgb, int& width, int& height) {
    jpeg_decompress_struct info;
    JpegError error;
    info.err = jpeg_std_error(&error.mgr);
    error.mgr.error_exit = on_jpeg_error;
    if (setjmp(error.jump)) {
        jpeg_destroy_decompress(&info);
        return false;
    }
    jpeg_create_decompress(&info);
    jpeg_mem_src(&info, reinterpret_cast<const unsigned char*>(data.data()), data.size());
    jpeg_read_header(&info, TRUE);
    info.out_color_space = JCS_RGB;
    jpeg_start_decompress(&info);
    width = info.output_width;
    height = info.output_height;
    rgb.resize(static_cast<size_t>(width) * height * 3);
    while (info.output_scanline < info.output_height) {
        JSAMPROW row = rgb.data() + static_cast<size_t>(info.output_scanline) * width * 3;
        jpeg_read_scanlines(&info, &row, 1);
    }
    jpeg_finish_decompress(&info);
    jpeg_destroy_decompress(&info);
    return true;
}

void notify_updated(JNIEnv* env, jint offset, bool success) {
    call_static_void(env, g_classes.image_view, "onImageUpdated", "(IZZ)V", offset, JNI_TRUE, success ? JNI_TRUE : JNI_FALSE);
}

// Downloads and decodes one cover into its slot, scaled to exactly width x height.
void load(JNIEnv* env, const std::string& uri, std::string url, Slot slot) {
    HttpResponse response;
    bool kept = g_cover_disk_cache.get(uri, response.body) || offline_cover(uri, response.body);
    if (kept) response.status = 200;
    else response = http_get(url);
    std::vector<uint8_t> rgb;
    int w = 0, h = 0;
    bool ok = response.status == 200 && decode_jpeg(response.body, rgb, w, h) && w > 0 && h > 0;
    bool keep;
    {
        std::lock_guard<std::mutex> lock(cache_.mutex_);
        keep = cache_.keep_downloads_;
    }
    if (ok && !kept && keep) g_cover_disk_cache.put(uri, response.body);
    std::vector<jint> argb;
    if (ok) {
        argb.resize(static_cast<size_t>(slot.width) * slot.height);
        for (jint y = 0; y < slot.height; ++y) {
            const uint8_t* row = rgb.data() + static_cast<size_t>(y * h / slot.height) * w * 3;
            for (jint x = 0; x < slot.width; ++x) {
                const uint8_t* p = row + static_cast<size_t>(x * w / slot.width) * 3;
                argb[static_cast<size_t>(y) * slot.width + x] = static_cast<jint>(0xFF000000u | (p[0] << 16) | (p[1] << 8) | p[2]);
            }
        }
    }
    {
        std::lock_guard<std::mutex> lock(cache_.mutex_);
        auto it = cache_.slots_.find(uri);
        if (it == cache_.slots_.end() || it->second.serial != slot.serial) return;  // evicted meanwhile
        if (ok) {
            env->SetIntArrayRegion(cache_.pixels_, slot.offset, static_cast<jsize>(argb.size()), argb.data());
            it->second.frames = 1;
        } else {
            cache_.slots_.erase(it);
        }
    }
    notify_updated(env, slot.offset, ok);
}

}  // namespace

namespace orcas {

void jpeg_cache_construct(JNIEnv* env, jintArray pixels, jint capacity_in_bytes, const std::string& catalog_url) {
    std::lock_guard<std::mutex> lock(cache_.mutex_);
    if (cache_.pixels_ != nullptr) env->DeleteGlobalRef(cache_.pixels_);
    cache_.pixels_ = static_cast<jintArray>(env->NewGlobalRef(pixels));
    cache_.pixel_count_ = std::min<jint>(capacity_in_bytes / 4, env->GetArrayLength(pixels));
    cache_.catalog_url_ = catalog_url;
    cache_.slots_.clear();
}

void jpeg_cache_keep_downloads(bool keep) {
    std::lock_guard<std::mutex> lock(cache_.mutex_);
    cache_.keep_downloads_ = keep;
}

}  // namespace orcas

#define JPEG_CACHE(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_CatalogAPIJpegCache_##name

// Java names the size arguments (height, width) but passes (width, height); the row stride is the width.
JPEG_CACHE(jlong, nativeLoadImage)(JNIEnv* env, jclass, jstring a_url, jint width, jint height) {
    std::string uri = to_string(env, a_url);
    if (uri.empty() || width <= 0 || height <= 0) return -1;
    std::vector<jint> evicted;
    Slot slot;
    std::string url;
    {
        std::lock_guard<std::mutex> lock(cache_.mutex_);
        if (cache_.pixels_ == nullptr) return -1;
        auto it = cache_.slots_.find(uri);
        if (it != cache_.slots_.end() && it->second.width == width && it->second.height == height) {
            ++it->second.users;
            return (static_cast<jlong>(it->second.offset) << 32) | it->second.frames;
        }
        if (it != cache_.slots_.end()) {
            if (it->second.users > 0) return -1;  // the same uri is shown at another size
            evicted.push_back(it->second.offset);
            cache_.slots_.erase(it);
        }
        jint offset = find_gap(width * height);
        if (offset < 0) {
            // Make room: drop the images no view uses any more.
            for (auto e = cache_.slots_.begin(); e != cache_.slots_.end();) {
                if (e->second.users == 0) { evicted.push_back(e->second.offset); e = cache_.slots_.erase(e); }
                else ++e;
            }
            offset = find_gap(width * height);
        }
        if (offset >= 0) {
            slot.offset = offset;
            slot.width = width;
            slot.height = height;
            slot.users = 1;
            slot.serial = cache_.next_serial_++;
            cache_.slots_[uri] = slot;
            url = join_url(cache_.catalog_url_, uri);
        }
    }
    for (jint offset : evicted) call_static_void(env, g_classes.image_view, "onImageRemoved", "(I)V", offset);
    if (url.empty()) return -1;
    run_async([uri, url, slot](JNIEnv* worker_env) { load(worker_env, uri, url, slot); });
    return static_cast<jlong>(slot.offset) << 32;
}

JPEG_CACHE(jboolean, nativeIsImageCached)(JNIEnv* env, jclass, jstring a_url) {
    std::string uri = to_string(env, a_url);
    std::lock_guard<std::mutex> lock(cache_.mutex_);
    auto it = cache_.slots_.find(uri);
    return it != cache_.slots_.end() && it->second.frames > 0;
}

JPEG_CACHE(jboolean, nativeFlushImage)(JNIEnv* env, jclass, jstring a_url) {
    std::string uri = to_string(env, a_url);
    bool on_disk = g_cover_disk_cache.remove(uri);
    std::lock_guard<std::mutex> lock(cache_.mutex_);
    return (cache_.slots_.erase(uri) != 0) || on_disk;
}

JPEG_CACHE(void, nativeReleaseImage)(JNIEnv* env, jclass, jstring a_url) {
    std::string uri = to_string(env, a_url);
    std::lock_guard<std::mutex> lock(cache_.mutex_);
    auto it = cache_.slots_.find(uri);
    if (it != cache_.slots_.end() && it->second.users > 0) --it->second.users;
}

JPEG_CACHE(void, nativeFlushMemoryCache)(JNIEnv* env, jclass) {
    {
        std::lock_guard<std::mutex> lock(cache_.mutex_);
        cache_.slots_.clear();
    }
    call_static_void(env, g_classes.image_view, "onCacheFlushed", "([I)V", nullptr);
}

// Images are decoded in one pass (one frame each), so there are no progressive updates to space out.
JPEG_CACHE(void, nativeSetTimeBetweenFrameUpdates)(JNIEnv*, jclass, jint) {}

JPEG_CACHE(void, nativeDump)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(cache_.mutex_);
    log("orcas", "jpeg cache: %zu images", cache_.slots_.size());
}
