// JNI plumbing shared by the subsystems: the VM, the callback classes resolved at load time,
// thread attachment, string conversion, logging and a small pool of worker threads.
#pragma once

#include <jni.h>

#include <cstdint>
#include <functional>
#include <string>

namespace orcas {

// Callback classes, global refs taken in JNI_OnLoad on the Java thread that loads the library.
struct CallbackClasses {
    jclass json_cache = nullptr;   // com/valvoria/common/services/music/CatalogAPIJsonCache
    jclass user_data = nullptr;    // com/valvoria/common/services/music/UserDataAPI
    jclass play_queue = nullptr;   // com/valvoria/common/services/music/PlayQueueAPI
    jclass image_view = nullptr;   // com/valvoria/ui/views/CachedImageView
    jclass orcas_api = nullptr;    // com/valvoria/nmusic/OrcasApi, taken in its allocateOrcasApi: found here, its
                                   // static initialiser would run and call natives not bound yet
};

extern JavaVM* g_vm;
extern CallbackClasses g_classes;

// JNIEnv of the calling thread; attaches it (as a daemon) when it is not a Java thread yet.
// Threads of the worker pool stay attached for their whole life and detach on exit.
JNIEnv* thread_env();

std::string to_string(JNIEnv* env, jstring s);
jstring new_string(JNIEnv* env, const std::string& s);
// Clears (and logs) an exception a callback left pending; returns true if there was one.
bool clear_exception(JNIEnv* env, const char* where);

// Logging to stderr; the tags named through DebugTrace.nativeRegisterToken are enabled.
void log(const char* tag, const char* fmt, ...) __attribute__((format(printf, 2, 3)));

// Runs the task on one of the native worker threads (attached to the VM).
void run_async(std::function<void(JNIEnv*)> task);

// Static callback helpers: look the method up on the given class and call it, clearing exceptions.
void call_static_void(JNIEnv* env, jclass cls, const char* name, const char* sig, ...);
jboolean call_static_boolean(JNIEnv* env, jclass cls, const char* name, const char* sig, ...);

// call_static_void from a worker thread, so the callback comes after the calling native returned.
template <typename... Args>
void call_static_void_async(jclass cls, const char* name, const char* sig, Args... args) {
    run_async([=](JNIEnv* env) { call_static_void(env, cls, name, sig, args...); });
}

// Joins a base URL and a relative path with exactly one '/' between them.
std::string join_url(const std::string& base, const std::string& path);

}  // namespace orcas
