// com.valvoria.common.services.music.CatalogAPI and CatalogAPIJsonCache: catalog, user and search
// JSON fetched over HTTP and handed to Java as records (the cover cache is in jpeg_cache.cpp).
#include "catalog.h"
#include "http.h"
#include "jni_util.h"
#include "records.h"

#include <openssl/evp.h>

#include <atomic>
#include <cctype>
#include <cstdio>
#include <map>
#include <memory>
#include <mutex>
#include <tuple>

using namespace orcas;

namespace {

enum class Kind { kCatalog, kUser, kSearch };

struct Catalog {
    std::mutex mutex_;
    bool constructed_ = false;
    std::string catalog_url_, user_url_;
    // The share-link cipher's initialisation vector and key (AES, CBC), as text.
    std::string share_link_iv_, share_link_key_;
    // Requests in flight, keyed by (kind, id, uri); the flag is set by nativeCancel*.
    std::map<std::tuple<Kind, int, std::string>, std::shared_ptr<std::atomic<bool>>> pending_;
};
Catalog catalog_;

// One CatalogAPIJsonCache callback about (id, uri) and the further arguments its signature names.
template <typename... Args>
void json_callback(JNIEnv* env, const char* name, const char* sig, jint id, const std::string& uri, Args... args) {
    jstring juri = new_string(env, uri);
    call_static_void(env, g_classes.json_cache, name, sig, id, juri, args...);
    env->DeleteLocalRef(juri);
}

// Fetches base + uri on a worker thread and reports through the CatalogAPIJsonCache callbacks.
// Catalog and user answers saved to disk are served from there until nativeFlush or clearCache.
jboolean start_request(Kind kind, int id, const std::string& uri, int parser_id, bool save_to_disk = false) {
    std::string url;
    auto cancelled = std::make_shared<std::atomic<bool>>(false);
    {
        std::lock_guard<std::mutex> lock(catalog_.mutex_);
        if (!catalog_.constructed_) return JNI_FALSE;
        url = join_url(kind == Kind::kUser ? catalog_.user_url_ : catalog_.catalog_url_, uri);
        catalog_.pending_[std::make_tuple(kind, id, uri)] = cancelled;
    }
    run_async([kind, id, uri, parser_id, url, cancelled, save_to_disk](JNIEnv* env) {
        HttpResponse response;
        bool kept = save_to_disk && g_json_disk_cache.get(uri, response.body);
        if (kept) response.status = 200;
        else response = http_get(url);
        nlohmann::json answer = nlohmann::json::parse(response.body, nullptr, false);
        if (save_to_disk && !kept && response.status == 200 && answer.is_object() && answer.value("success", false)) {
            g_json_disk_cache.put(uri, response.body);
        }
        if (!*cancelled && (response.status == 0 || (answer.is_discarded() && response.status != 200))) {
            json_callback(env, "onGetFailed", "(ILjava/lang/String;I)V", id, uri, static_cast<jint>(response.status));
        } else {
            for (Record& record : encode_answer(parser_id, answer)) {
                if (*cancelled) break;
                jobject buffer = env->NewDirectByteBuffer(record.data(), static_cast<jlong>(record.size()));
                json_callback(env, "onGetDataReceived", "(ILjava/lang/String;Ljava/nio/ByteBuffer;I)V", id, uri, buffer,
                              static_cast<jint>(record.size()));
                env->DeleteLocalRef(buffer);
            }
            if (*cancelled) {
                json_callback(env, "onGetCancelled", "(ILjava/lang/String;)V", id, uri);
            } else {
                json_callback(env, "onGetCompleted", "(ILjava/lang/String;Z)V", id, uri, JNI_TRUE);
            }
        }
        std::lock_guard<std::mutex> lock(catalog_.mutex_);
        auto it = catalog_.pending_.find(std::make_tuple(kind, id, uri));
        if (it != catalog_.pending_.end() && it->second == cancelled) catalog_.pending_.erase(it);
    });
    return JNI_TRUE;
}

jboolean cancel_request(Kind kind, int id, const std::string& uri) {
    std::lock_guard<std::mutex> lock(catalog_.mutex_);
    auto it = catalog_.pending_.find(std::make_tuple(kind, id, uri));
    if (it == catalog_.pending_.end()) return JNI_FALSE;
    *it->second = true;
    return JNI_TRUE;
}

// Share paths per native music code (0 album, 1 playlist, 2 track, 4 channel, 5 artist, 6 genre).
const std::map<int, const char*> kSharePaths = {
    {0, "albums"}, {1, "playlists"}, {2, "tracks"}, {4, "channels"}, {5, "artists"}, {6, "genres"}};

// The name as a share path segment: lower-case letters and digits, runs of anything else as one
// '-', non-ASCII bytes percent-encoded.
std::string share_slug(const std::string& name) {
    std::string slug;
    bool gap = false;
    for (unsigned char c : name) {
        if (c < 0x80 && !std::isalnum(c)) {
            gap = true;
            continue;
        }
        if (gap && !slug.empty()) slug += '-';
        gap = false;
        if (c < 0x80) {
            slug += static_cast<char>(std::tolower(c));
        } else {
            char escaped[4];
            std::snprintf(escaped, sizeof escaped, "%%%02X", c);
            slug += escaped;
        }
    }
    return slug;
}

// Lower-case hex of text encrypted with the share-link key and iv (AES-128/192/256 by the key's
// length, CBC, PKCS#7 padding); empty when the key or iv can't be used.
std::string share_hash(const std::string& text, const std::string& key, const std::string& iv) {
    const EVP_CIPHER* cipher = key.size() == 16 ? EVP_aes_128_cbc() : key.size() == 24 ? EVP_aes_192_cbc()
                             : key.size() == 32 ? EVP_aes_256_cbc() : nullptr;
    if (cipher == nullptr || iv.size() != 16) return std::string();
    std::string out(text.size() + 16, '\0');
    int length = 0, last = 0;
    EVP_CIPHER_CTX* ctx = EVP_CIPHER_CTX_new();
    bool ok = ctx != nullptr &&
              EVP_EncryptInit_ex(ctx, cipher, nullptr, reinterpret_cast<const unsigned char*>(key.data()),
                                 reinterpret_cast<const unsigned char*>(iv.data())) == 1 &&
              EVP_EncryptUpdate(ctx, reinterpret_cast<unsigned char*>(&out[0]), &length,
                                reinterpret_cast<const unsigned char*>(text.data()), static_cast<int>(text.size())) == 1 &&
              EVP_EncryptFinal_ex(ctx, reinterpret_cast<unsigned char*>(&out[length]), &last) == 1;
    EVP_CIPHER_CTX_free(ctx);
    if (!ok) return std::string();
    std::string hex;
    char digits[3];
    for (int i = 0; i < length + last; ++i) {
        std::snprintf(digits, sizeof digits, "%02x", static_cast<unsigned char>(out[i]));
        hex += digits;
    }
    return hex;
}

}  // namespace

// --- CatalogAPI ---
#define CATALOG(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_CatalogAPI_##name

CATALOG(jboolean, nativeConstruct)(JNIEnv* env, jclass, jint capacity_in_bytes, jintArray pixel_buffer,
                                   jstring json_cache_path, jint json_cache_max_size, jstring jpeg_cache_path,
                                   jint jpeg_cache_max_size, jstring tmp_cache_path, jstring catalog_url,
                                   jstring api_url, jstring user_url, jstring locale, jlong, jstring sn_link_iv,
                                   jstring sn_link_key) {
    jpeg_cache_construct(env, pixel_buffer, capacity_in_bytes, to_string(env, catalog_url));
    g_json_disk_cache.configure(to_string(env, json_cache_path), json_cache_max_size, to_string(env, tmp_cache_path));
    g_cover_disk_cache.configure(to_string(env, jpeg_cache_path), jpeg_cache_max_size, to_string(env, tmp_cache_path));
    media_construct(to_string(env, api_url));
    std::lock_guard<std::mutex> lock(catalog_.mutex_);
    catalog_.catalog_url_ = to_string(env, catalog_url);
    catalog_.user_url_ = to_string(env, user_url);
    catalog_.share_link_iv_ = to_string(env, sn_link_iv);
    catalog_.share_link_key_ = to_string(env, sn_link_key);
    catalog_.constructed_ = true;
    return JNI_TRUE;
}

// No transfer is throttled or localised yet: these settings have no reader.
CATALOG(jboolean, nativeSetVariant)(JNIEnv*, jclass, jlong, jboolean) { return JNI_TRUE; }
CATALOG(jboolean, nativeSetMaxDownloadSpeeds)(JNIEnv*, jclass, jint, jint) { return JNI_TRUE; }
CATALOG(jboolean, nativeSetCacheTransferredImagesEnabled)(JNIEnv*, jclass, jboolean enabled) {
    jpeg_cache_keep_downloads(enabled);
    return JNI_TRUE;
}

// "<kind>/<id>/<name as slug>?h=<hash of kind/id>": the hash lets the share site tell a link the
// app made; null for a type that can't be shared or without a usable key.
CATALOG(jstring, nativeGetShareURI)(JNIEnv* env, jclass, jint type, jlong id, jstring name) {
    auto it = kSharePaths.find(type);
    if (it == kSharePaths.end()) return nullptr;
    std::string item = std::string(it->second) + "/" + std::to_string(id);
    std::string hash;
    {
        std::lock_guard<std::mutex> lock(catalog_.mutex_);
        hash = share_hash(item, catalog_.share_link_key_, catalog_.share_link_iv_);
    }
    if (hash.empty()) return nullptr;
    std::string slug = share_slug(to_string(env, name));
    return new_string(env, item + (slug.empty() ? "" : "/" + slug) + "?h=" + hash);
}

// The catalog needs no resources beyond what each request fetches: report them loaded.
CATALOG(void, nativeLoadResources)(JNIEnv*, jclass, jboolean) {
    call_static_void_async(g_classes.user_data, "onCatalogResourcesLoaded", "(I)V", 0);
}

// --- CatalogAPIJsonCache ---
#define JSON_CACHE(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_CatalogAPIJsonCache_##name

JSON_CACHE(void, nativeDump)(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(catalog_.mutex_);
    log("curl_comm_hub", "json requests in flight: %zu", catalog_.pending_.size());
}

JSON_CACHE(jboolean, nativeGet)(JNIEnv* env, jclass, jint id, jstring uri, jshort parser_id, jboolean save_to_disk) {
    return start_request(Kind::kCatalog, id, to_string(env, uri), parser_id, save_to_disk);
}

JSON_CACHE(jboolean, nativeCancel)(JNIEnv* env, jclass, jint id, jstring uri) {
    return cancel_request(Kind::kCatalog, id, to_string(env, uri));
}

JSON_CACHE(jboolean, nativeGetUserJSON)(JNIEnv* env, jclass, jint id, jstring uri, jshort parser_id, jboolean save_to_disk) {
    return start_request(Kind::kUser, id, to_string(env, uri), parser_id, save_to_disk);
}

JSON_CACHE(jboolean, nativeCancelUserJSON)(JNIEnv* env, jclass, jint id, jstring uri) {
    return cancel_request(Kind::kUser, id, to_string(env, uri));
}

JSON_CACHE(jboolean, nativeSearch)(JNIEnv* env, jclass, jint id, jstring uri) {
    return start_request(Kind::kSearch, id, to_string(env, uri), kParserSearch);
}

JSON_CACHE(jboolean, nativeCancelSearch)(JNIEnv* env, jclass, jint id, jstring uri) {
    return cancel_request(Kind::kSearch, id, to_string(env, uri));
}

JSON_CACHE(jboolean, nativeFlush)(JNIEnv* env, jclass, jstring uri) {
    return g_json_disk_cache.remove(to_string(env, uri));
}
