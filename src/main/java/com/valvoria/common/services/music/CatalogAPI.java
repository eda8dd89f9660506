package com.valvoria.common.services.music;

import com.valvoria.nmusic.mib.Mib;

import java.util.Locale;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * Java side of the native Catalog API library: it sizes and allocates the JPEG pixel buffer, then
 * hands it to the native constructor.
 */
public class CatalogAPI {

	/**
	 * Native Methods
	 */
	public static native boolean nativeConstruct(
			int a_capacity_in_bytes, int[] a_pixel_buffer, 
			String a_json_cache_path, int a_json_cache_max_size,
			String a_jpeg_cache_path, int a_jpeg_cache_max_size,
			String a_tmp_cache_path,
			String a_catalog_server_base_url,
			String a_api_server_base_url,
			String a_user_server_base_url,
			String a_locale, 
			long a_id,
			String a_sn_link_iv,
			String a_sn_link_key);
	
	public static native boolean nativeSetVariant(long a_id, boolean a_supports_multi_languages);
	
	public static native boolean nativeSetMaxDownloadSpeeds(int a_json, int a_jpeg);
	public static native boolean nativeSetCacheTransferredImagesEnabled(boolean a_enabled);
	
	public static native String nativeGetShareURI(int a_type, long a_id, String a_path);
	
	public static native void nativeLoadResources(boolean a_enable);

	/**
	 * Allocates the JPEG cache pixel buffer and initializes the Catalog API library.
	 * 
	 * @return true if the Catalog API was initialized
	 */
	public static boolean construct(
			int a_width, int a_height, float a_multiplier,
			String a_json_cache_path, int a_json_cache_max_size,
			String a_jpeg_cache_path, int a_jpeg_cache_max_size,
			String a_tmp_cache_path,
			String a_catalog_server_base_url, 
			String a_api_server_base_url, 
			String a_user_server_base_url) {
		// calculate int buffer size
		final int int_buffer_size = (int) ((a_width * a_height * a_multiplier) + 0.5f);
		
		// multiply by 4 to get capacity in bytes
		final int capacity_in_bytes = int_buffer_size * 4;
		
		// get the default locale
		String locale = null;
		// When the locale is disabled, null is passed as the locale.
		if (Mib.settings.general.getDisableLocale() == false) {
			locale = Locale.getDefault().getLanguage();
		}
		
		// get social networking link hash initialization vector and encryption secret key
		final String sn_link_iv = Mib.services.social.links.hash.getIv();
		final String sn_link_key = Mib.services.social.links.hash.getKey();
		
		// setup JPEG cache and initialize Catalog API
		boolean rv;
		// The buffer holds width × height × multiplier ints, rounded to nearest, and native gets 4
		// bytes per int. For example, 480 × 800 × 1.5 gives 576000 ints, or 2304000 bytes. The
		// pixel buffer must exist before nativeConstruct, which receives its array; if allocation
		// fails, native is never called.
		if (CatalogAPIJpegCache.initialize(int_buffer_size)) {
			// initialize the core of the Catalog API library
			rv = nativeConstruct(capacity_in_bytes, CatalogAPIJpegCache.getPixelBuffer(), 
					a_json_cache_path, a_json_cache_max_size,
					a_jpeg_cache_path, a_jpeg_cache_max_size, 
					a_tmp_cache_path,
					a_catalog_server_base_url, 
					a_api_server_base_url, 
					a_user_server_base_url, 
					locale, 0, sn_link_iv, sn_link_key);

			// post-process
			if (rv) {
				// calculate next frame updates time
				int milliseconds;
				// Fewer cores get a longer interval between frame updates. It is set only after
				// native construction succeeded.
				final int number_of_cores = Application.getNumCores();
				if (number_of_cores < 2) {
					milliseconds = 350;
				} else if (number_of_cores == 2) {
					milliseconds = 300;
				} else {
					milliseconds = 225;
				}
				
				// set next frame update time according to due calculations
				CatalogAPIJpegCache.nativeSetTimeBetweenFrameUpdates(milliseconds);
			}
		} else {
			rv = false;
		}
		
		return rv;
	}
	
	/**
	 * The native result is discarded here and in the other setters.
	 */
	public static final void setMaxDownloadSpeeds(int a_json, int a_jpeg) {
		nativeSetMaxDownloadSpeeds(a_json, a_jpeg);
	}
	
	public static final void setCacheTransferredImagesEnabled(boolean a_enabled) {
		nativeSetCacheTransferredImagesEnabled(a_enabled);
	}
	
	public static final void setVariant(long a_id, boolean a_supports_multi_languages) {
		nativeSetVariant(a_id, a_supports_multi_languages);
	}	
}
