// The settings store ("MIB") behind com.valvoria.nmusic.settings.Persistency.
//
// Four text files, one `attr<TAB>value` line per attribute (value escaped: \\ \t \n \r; lines
// starting with '#' are comments): the read-only seeds ro_mib_no_sync.db / ro_mib_sync.db that
// Java copies from the assets, and rw_mib_no_sync.db / rw_mib_sync.db written here. Every object
// is built with oid 0 and attribute ids are unique, so the key is the attribute id. A lookup takes
// the read-write value first, then the seeds (which hold every attribute the Mib classes load).
#include "jni_util.h"

#include <cstdio>
#include <fstream>
#include <map>
#include <mutex>
#include <sstream>
#include <vector>

using namespace orcas;

namespace {

using AttrMap = std::map<int, std::string>;

struct Store {
    std::mutex mutex_;
    bool open_ = false;
    std::string rw_path_[2];   // [0] no sync, [1] sync
    AttrMap ro_[2];
    AttrMap rw_[2];
    jbyteArray shmem_ = nullptr;
    jintArray shint_ = nullptr;
    jint shmem_len_ = 0;
    jint shint_len_ = 0;
};
Store store_;

std::string escape(const std::string& value) {
    std::string out;
    for (char c : value) {
        switch (c) {
            case '\\': out += "\\\\"; break;
            case '\t': out += "\\t"; break;
            case '\n': out += "\\n"; break;
            case '\r': out += "\\r"; break;
            default: out += c;
        }
    }
    return out;
}

std::string unescape(const std::string& value) {
    std::string out;
    for (size_t i = 0; i < value.size(); ++i) {
        char c = value[i];
        if (c == '\\' && i + 1 < value.size()) {
            char n = value[++i];
            out += n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n;
        } else {
            out += c;
        }
    }
    return out;
}

bool read_file(const std::string& path, AttrMap& out) {
    std::ifstream in(path, std::ios::binary);
    if (!in) return false;
    std::string line;
    while (std::getline(in, line)) {
        if (!line.empty() && line.back() == '\r') line.pop_back();
        if (line.empty() || line[0] == '#') continue;
        size_t tab = line.find('\t');
        std::string key = line.substr(0, tab);
        try {
            out[std::stoi(key)] = tab == std::string::npos ? std::string() : unescape(line.substr(tab + 1));
        } catch (const std::exception&) {
            log("orcas", "%s: bad line '%s'", path.c_str(), line.c_str());
        }
    }
    return true;
}

// Rewrites the whole file (it is small) through a temporary file, so a kill never leaves half of it.
bool write_file(const std::string& path, const AttrMap& values) {
    std::string tmp = path + ".tmp";
    {
        std::ofstream out(tmp, std::ios::binary | std::ios::trunc);
        if (!out) return false;
        for (const auto& entry : values) out << entry.first << '\t' << escape(entry.second) << '\n';
        out.flush();
        if (!out) return false;
    }
    return std::rename(tmp.c_str(), path.c_str()) == 0;
}

std::string lookup(int attr) {
    for (const AttrMap* map : {&store_.rw_[0], &store_.rw_[1], &store_.ro_[0], &store_.ro_[1]}) {
        auto it = map->find(attr);
        if (it != map->end()) return it->second;
    }
    return std::string();
}

jboolean set_property(int attr, const std::string& value, bool sync_role) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (!store_.open_) return JNI_FALSE;
    int target = sync_role ? 1 : 0;
    // An attribute lives in one read-write file only, the one its last write named.
    if (store_.rw_[1 - target].erase(attr) != 0) write_file(store_.rw_path_[1 - target], store_.rw_[1 - target]);
    store_.rw_[target][attr] = value;
    return write_file(store_.rw_path_[target], store_.rw_[target]) ? JNI_TRUE : JNI_FALSE;
}

void release_arrays(JNIEnv* env) {
    if (store_.shmem_ != nullptr) env->DeleteGlobalRef(store_.shmem_);
    if (store_.shint_ != nullptr) env->DeleteGlobalRef(store_.shint_);
    store_.shmem_ = nullptr;
    store_.shint_ = nullptr;
}

}  // namespace

#define PERSISTENCY(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_nmusic_settings_Persistency_##name

PERSISTENCY(jboolean, open)(JNIEnv* env, jclass, jstring ro_no_sync_path, jstring rw_no_sync_path,
                            jstring ro_sync_path, jstring rw_sync_path, jbyteArray shmem, jint shmem_len,
                            jintArray shint, jint shint_len, jlongArray, jint) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    release_arrays(env);
    store_.open_ = false;
    store_.rw_path_[0] = to_string(env, rw_no_sync_path);
    store_.rw_path_[1] = to_string(env, rw_sync_path);
    std::string ro_path[2] = {to_string(env, ro_no_sync_path), to_string(env, ro_sync_path)};
    for (int i = 0; i < 2; ++i) {
        store_.ro_[i].clear();
        store_.rw_[i].clear();
        if (!read_file(ro_path[i], store_.ro_[i])) {
            log("orcas", "Persistency.open: cannot read %s", ro_path[i].c_str());
            return JNI_FALSE;
        }
        if (!read_file(store_.rw_path_[i], store_.rw_[i]) && !write_file(store_.rw_path_[i], store_.rw_[i])) {
            log("orcas", "Persistency.open: cannot create %s", store_.rw_path_[i].c_str());
            return JNI_FALSE;
        }
    }
    store_.shmem_ = static_cast<jbyteArray>(env->NewGlobalRef(shmem));
    store_.shint_ = static_cast<jintArray>(env->NewGlobalRef(shint));
    store_.shmem_len_ = shmem_len;
    store_.shint_len_ = shint_len;
    store_.open_ = true;
    return JNI_TRUE;
}

PERSISTENCY(jboolean, close)(JNIEnv* env, jclass, jbyteArray, jintArray, jlongArray) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    bool ok = true;
    if (store_.open_) {
        for (int i = 0; i < 2; ++i) ok = write_file(store_.rw_path_[i], store_.rw_[i]) && ok;
    }
    release_arrays(env);
    store_.open_ = false;
    return ok ? JNI_TRUE : JNI_FALSE;
}

// shint[0..n-1] holds the attribute ids; the values go back to back into shmem and shint[0..n]
// receives their start offsets plus the end offset.
PERSISTENCY(jint, loadAttributes)(JNIEnv* env, jclass, jboolean, jlong, jint attribute_count, jboolean) {
    std::lock_guard<std::mutex> lock(store_.mutex_);
    if (!store_.open_ || attribute_count < 0 || attribute_count + 1 > store_.shint_len_) return -1;
    std::vector<jint> ids(attribute_count + 1);
    env->GetIntArrayRegion(store_.shint_, 0, attribute_count, ids.data());
    std::string data;
    for (jint k = 0; k < attribute_count; ++k) {
        int attr = ids[k];
        ids[k] = static_cast<jint>(data.size());
        data += lookup(attr);
    }
    ids[attribute_count] = static_cast<jint>(data.size());
    if (static_cast<jint>(data.size()) > store_.shmem_len_) return -1;
    env->SetByteArrayRegion(store_.shmem_, 0, static_cast<jsize>(data.size()), reinterpret_cast<const jbyte*>(data.data()));
    env->SetIntArrayRegion(store_.shint_, 0, attribute_count + 1, ids.data());
    return attribute_count;
}

PERSISTENCY(jboolean, setStringProperty)(JNIEnv* env, jclass, jlong, jint property, jstring value, jint, jboolean sync_role) {
    return set_property(property, to_string(env, value), sync_role);
}

PERSISTENCY(jboolean, setIntegerProperty)(JNIEnv*, jclass, jlong, jint property, jint value, jint, jboolean sync_role) {
    return set_property(property, std::to_string(value), sync_role);
}

PERSISTENCY(jboolean, setFloatProperty)(JNIEnv*, jclass, jlong, jint property, jfloat value, jint, jboolean sync_role) {
    std::ostringstream text;
    text << value;
    return set_property(property, text.str(), sync_role);
}

PERSISTENCY(jboolean, setBooleanProperty)(JNIEnv*, jclass, jlong, jint property, jboolean value, jint, jboolean sync_role) {
    return set_property(property, value ? "true" : "false", sync_role);
}

// Object-tree and server-synchronisation part of the store: no Java caller; every object of the
// app is the flat oid 0, so there are no child objects and nothing to synchronise.
PERSISTENCY(jint, getSyncTime)(JNIEnv*, jclass) { return 0; }
PERSISTENCY(jboolean, getOidAndParentOidForArrayByAttributeValue)(JNIEnv*, jclass, jint, jstring, jboolean) { return JNI_FALSE; }
PERSISTENCY(jlong, createNewObject)(JNIEnv*, jclass, jlong, jlong, jstring, jint, jboolean) { return 0; }
PERSISTENCY(jboolean, updateObjectParent)(JNIEnv*, jclass, jlong, jlong, jboolean) { return JNI_FALSE; }
PERSISTENCY(jboolean, updateObjectChangeTime)(JNIEnv*, jclass, jlong, jint, jboolean) { return JNI_FALSE; }
PERSISTENCY(jboolean, deleteObject)(JNIEnv*, jclass, jlong, jint, jboolean, jboolean) { return JNI_FALSE; }
PERSISTENCY(jint, getObjectChangeTime)(JNIEnv*, jclass, jlong, jboolean) { return -1; }
PERSISTENCY(jlong, getOidForAttributeValue)(JNIEnv*, jclass, jint, jstring, jboolean) { return 0; }
PERSISTENCY(jboolean, createObjectAttributes)(JNIEnv*, jclass, jlong, jint, jboolean) { return JNI_FALSE; }
PERSISTENCY(jlong, getOid)(JNIEnv*, jclass, jlong, jint, jboolean) { return 0; }
PERSISTENCY(jint, getRoleChildCount)(JNIEnv*, jclass, jlong, jint, jboolean) { return 0; }
PERSISTENCY(jint, loadRoleChildOids)(JNIEnv*, jclass, jlong, jint, jlong, jboolean) { return 0; }
PERSISTENCY(jboolean, applySynchronizationResponse)(JNIEnv*, jclass, jstring, jint) { return JNI_FALSE; }
PERSISTENCY(jstring, generateSynchronizationData)(JNIEnv*, jclass) { return nullptr; }
