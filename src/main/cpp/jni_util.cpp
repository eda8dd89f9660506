#include "jni_util.h"

#include <condition_variable>
#include <cstdarg>
#include <cstdio>
#include <deque>
#include <mutex>
#include <set>
#include <thread>

namespace orcas {

JavaVM* g_vm = nullptr;
CallbackClasses g_classes;

namespace {

std::mutex log_mutex_;
std::set<std::string> log_tokens_;

// Detaches a thread that thread_env() attached when that thread ends.
struct ThreadAttachment {
    bool attached_ = false;
    ~ThreadAttachment() {
        if (attached_ && g_vm != nullptr) g_vm->DetachCurrentThread();
    }
};
thread_local ThreadAttachment attachment_;

jclass global_class(JNIEnv* env, const char* name) {
    jclass local = env->FindClass(name);
    if (local == nullptr) {
        // Outside the app (plain JVM checks) these classes or their Android parts may be absent.
        env->ExceptionClear();
        log("orcas", "callback class %s not available", name);
        return nullptr;
    }
    jclass global = static_cast<jclass>(env->NewGlobalRef(local));
    env->DeleteLocalRef(local);
    return global;
}

class WorkerPool {
public:
    void post(std::function<void(JNIEnv*)> task) {
        std::lock_guard<std::mutex> lock(mutex_);
        if (threads_.empty()) {
            for (int i = 0; i < kThreads; ++i) {
                threads_.emplace_back([this] { loop(); });
                threads_.back().detach();
            }
        }
        tasks_.push_back(std::move(task));
        cond_.notify_one();
    }

private:
    static constexpr int kThreads = 4;

    void loop() {
        JNIEnv* env = thread_env();
        for (;;) {
            std::function<void(JNIEnv*)> task;
            {
                std::unique_lock<std::mutex> lock(mutex_);
                cond_.wait(lock, [this] { return !tasks_.empty(); });
                task = std::move(tasks_.front());
                tasks_.pop_front();
            }
            task(env);
            clear_exception(env, "worker task");
        }
    }

    std::mutex mutex_;
    std::condition_variable cond_;
    std::deque<std::function<void(JNIEnv*)>> tasks_;
    std::vector<std::thread> threads_;
};

WorkerPool& pool() {
    static WorkerPool* pool = new WorkerPool();  // never destroyed: its threads outlive statics
    return *pool;
}

}  // namespace

JNIEnv* thread_env() {
    JNIEnv* env = nullptr;
    if (g_vm->GetEnv(reinterpret_cast<void**>(&env), JNI_VERSION_1_6) == JNI_OK) return env;
    if (g_vm->AttachCurrentThreadAsDaemon(reinterpret_cast<void**>(&env), nullptr) != JNI_OK) return nullptr;
    attachment_.attached_ = true;
    return env;
}

std::string to_string(JNIEnv* env, jstring s) {
    if (s == nullptr) return std::string();
    const char* chars = env->GetStringUTFChars(s, nullptr);
    std::string result(chars != nullptr ? chars : "");
    if (chars != nullptr) env->ReleaseStringUTFChars(s, chars);
    return result;
}

jstring new_string(JNIEnv* env, const std::string& s) {
    return env->NewStringUTF(s.c_str());
}

bool clear_exception(JNIEnv* env, const char* where) {
    if (!env->ExceptionCheck()) return false;
    log("orcas", "exception pending after %s", where);
    env->ExceptionDescribe();  // prints and clears
    env->ExceptionClear();
    return true;
}

void log(const char* tag, const char* fmt, ...) {
    std::lock_guard<std::mutex> lock(log_mutex_);
    if (tag != std::string("orcas") && log_tokens_.count(tag) == 0) return;
    va_list args;
    va_start(args, fmt);
    std::fprintf(stderr, "[liborcas %s] ", tag);
    std::vfprintf(stderr, fmt, args);
    std::fputc('\n', stderr);
    va_end(args);
}

void run_async(std::function<void(JNIEnv*)> task) {
    pool().post(std::move(task));
}

void call_static_void(JNIEnv* env, jclass cls, const char* name, const char* sig, ...) {
    if (cls == nullptr) return;
    jmethodID method = env->GetStaticMethodID(cls, name, sig);
    if (method == nullptr) { clear_exception(env, name); return; }
    va_list args;
    va_start(args, sig);
    env->CallStaticVoidMethodV(cls, method, args);
    va_end(args);
    clear_exception(env, name);
}

jboolean call_static_boolean(JNIEnv* env, jclass cls, const char* name, const char* sig, ...) {
    if (cls == nullptr) return JNI_FALSE;
    jmethodID method = env->GetStaticMethodID(cls, name, sig);
    if (method == nullptr) { clear_exception(env, name); return JNI_FALSE; }
    va_list args;
    va_start(args, sig);
    jboolean result = env->CallStaticBooleanMethodV(cls, method, args);
    va_end(args);
    if (clear_exception(env, name)) return JNI_FALSE;
    return result;
}

std::string join_url(const std::string& base, const std::string& path) {
    if (base.empty()) return path;
    if (path.empty()) return base;
    bool base_slash = base.back() == '/';
    bool path_slash = path.front() == '/';
    if (base_slash && path_slash) return base + path.substr(1);
    if (!base_slash && !path_slash) return base + "/" + path;
    return base + path;
}

}  // namespace orcas

using namespace orcas;

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    g_vm = vm;
    JNIEnv* env = nullptr;
    if (vm->GetEnv(reinterpret_cast<void**>(&env), JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    // Resolved here, on the Java thread that loads the library (the main thread in the app), so
    // their static initialisers bind their Handlers to its Looper and worker threads can use them.
    g_classes.json_cache = global_class(env, "com/valvoria/common/services/music/CatalogAPIJsonCache");
    g_classes.user_data = global_class(env, "com/valvoria/common/services/music/UserDataAPI");
    g_classes.play_queue = global_class(env, "com/valvoria/common/services/music/PlayQueueAPI");
    g_classes.image_view = global_class(env, "com/valvoria/ui/views/CachedImageView");
    return JNI_VERSION_1_6;
}

extern "C" JNIEXPORT jboolean JNICALL
Java_com_valvoria_common_base_debug_DebugTrace_nativeRegisterToken(JNIEnv* env, jclass, jstring a_tag) {
    std::string tag = to_string(env, a_tag);
    std::lock_guard<std::mutex> lock(log_mutex_);
    log_tokens_.insert(tag);
    return JNI_TRUE;
}
