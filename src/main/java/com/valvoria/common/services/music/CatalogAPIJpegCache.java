package com.valvoria.common.services.music;

import java.nio.IntBuffer;

/**
 * Holds the heap pixel buffer whose array is shared with the native JPEG cache.
 */
public class CatalogAPIJpegCache {

	/**
	 * Variables
	 */
	private static IntBuffer mPixelBuffer = null; // int reference to the memory pool used by the cache
	
	/**
	 * Native Methods
	 */
	public static native void nativeFlushMemoryCache();
	public static native long nativeLoadImage(String a_url, int a_height, int a_width);
	public static native boolean nativeIsImageCached(String a_url);
	public static native boolean nativeFlushImage(String a_url);
	public static native void nativeReleaseImage(String a_url);
	
	public static native void nativeSetTimeBetweenFrameUpdates(int a_milliseconds);
	
	public static native void nativeDump();
	
	/**
	 * Allocates the pixel buffer used by the cache.
	 * 
	 * @param a_capacity capacity of the pixel buffer, in ints
	 * @return true if the pixel buffer was allocated
	 */
	public static boolean initialize(int a_capacity) {
		// An OutOfMemoryError becomes a false return. The capacity is in ints, so 576000 takes
		// about 2.3 MB.
		try {
			mPixelBuffer = IntBuffer.allocate(a_capacity);
		} catch(OutOfMemoryError x) {
			mPixelBuffer = null;
		}
		
		return (mPixelBuffer != null);
	}
	
	public static void destroy() {		
		// make sure the buffer used by the cache is released for GC
		mPixelBuffer = null;
	}
	
	public static void releaseImage(String a_uri) {
		nativeReleaseImage(a_uri);
	}
	
	public static boolean isAllocated() {
		return (mPixelBuffer != null);
	}
	
	public final static int[] getPixelBuffer() {
		// Returns the backing array itself, not a copy. This throws NullPointerException before
		// initialize succeeds or after destroy.
		return mPixelBuffer.array();
	}
}
