// Shared between the CatalogAPI natives and the cover cache.
#pragma once

#include <jni.h>

#include <string>

namespace orcas {

// Hands the pixel int[] and the catalog server (covers are fetched from it) to the cover cache.
void jpeg_cache_construct(JNIEnv* env, jintArray pixels, jint capacity_in_bytes, const std::string& catalog_url);

}  // namespace orcas
