// com.valvoria.common.services.music.UserDataAPI's construction: the history, the user's operations
// on the user-data server (user_ops.cpp) and the offline store with its status buffer (offline.cpp).
#include "jni_util.h"
#include "offline.h"
#include "player.h"
#include "user_ops.h"

using namespace orcas;

#define UDA(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_valvoria_common_services_music_UserDataAPI_##name

UDA(jboolean, nativeConstruct)(JNIEnv* env, jclass, jstring api_url, jstring user_data_url, jstring data_path,
                               jstring streamer_url, jstring otg_path, jstring catalog_url, jobject status_buffer,
                               jint status_buffer_size) {
    std::string data = to_string(env, data_path), user_data = to_string(env, user_data_url);
    if (!offline_construct(env, status_buffer, status_buffer_size, data, to_string(env, otg_path))) return JNI_FALSE;
    history_set_directory(data);
    user_ops_construct(user_data);
    return JNI_TRUE;
}

// No Java caller: Java resolves proxies itself; nothing is filtered.
UDA(jboolean, nativeSetUserProxy)(JNIEnv*, jclass, jboolean, jstring, jstring, jint) { return JNI_FALSE; }
UDA(jboolean, nativeShouldFilter)(JNIEnv*, jclass, jstring, jstring) { return JNI_FALSE; }
