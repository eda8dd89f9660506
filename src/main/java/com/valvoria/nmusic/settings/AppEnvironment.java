/*
 * Works out and creates the app's storage directories: the package data dir, a databases path that
 * is that dir plus a trailing slash, subfolders of the internal cache, and an external cache under
 * the external storage "Android/data/<package>/cache". The constructor fills the data and
 * databases slots of mItems, then fills the external slot through
 * resetDirectoriesThatNeedPermissions, which also sets mInitedSuccessfully. Call that reset again
 * once storage and phone-state permissions are granted, because until then the external slot stays
 * null. Path lookups return null on failure instead of throwing.
 */
package com.valvoria.nmusic.settings;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.valvoria.common.base.AbstractAsset;
import com.valvoria.common.base.AssetPaths;

import java.io.File;
import java.io.FileNotFoundException;

import pt.sapo.mobile.android.musicbox.Application;

public class AppEnvironment {

	private final String mCachePath;
	/**
	 * Slots are addressed by the *_INDEX constants below; the external cache slot is null whenever
	 * the permission check failed on the last reset.
	 */
	private final AbstractAsset mItems[];
	/**
	 * True only when the last resetDirectoriesThatNeedPermissions produced an external cache path.
	 */
	private boolean mInitedSuccessfully = false;

	// *********************** constructors ****************************** \\

	public AppEnvironment (Application application) throws PackageManager.NameNotFoundException {

		// Read information about the application directories
		PackageInfo appInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
		String externalCacheDataSubDir = new String(appInfo.applicationInfo.nonLocalizedLabel.toString()).replace(" ", "_");
		mCachePath = application.getCacheDir().getAbsolutePath();

		mItems = new AbstractAsset[MAX_ITEMS];
		mItems[DATA_PATH_INDEX] = new AssetPaths(new String[] {appInfo.applicationInfo.dataDir});
		// The trailing slash means a dataDir of "/x" gives "/x/" here.
		mItems[DATABASES_PATH_INDEX] = new AssetPaths(new String[] {String.format("%s/", appInfo.applicationInfo.dataDir)});

		// Get external cache data path for the application
		resetDirectoriesThatNeedPermissions();

		// Get app version
		@SuppressWarnings("unused") int appversion = appInfo.versionCode;

	}

	/**
	 * Slot positions in mItems; MAX_ITEMS sizes the array and must stay one past the highest
	 * index.
	 */
	private static final int DATA_PATH_INDEX = 0;
	private static final int EXTERNAL_CACHE_PATH_INDEX = 1;
	private static final int DATABASES_PATH_INDEX = 2;
	private static final int MAX_ITEMS = 3;

	// *********************** methods ****************************** \\

	private String mkDir (String a_path, String a_dir) {
		String result = a_path;
		try {
			if (a_dir != null) {
				// Avoids doubling the separator: "/a/b" or "/a/b/" with dir "cache" both give
				// "/a/b/cache/". An empty a_path throws on substring and ends as null.
				if (a_path.substring(a_path.length() - 1).compareTo("/") == 0) {
					result = String.format("%s%s/", a_path, a_dir);
				}
				else {
					result = String.format("%s/%s/", a_path, a_dir);
				}
			}

			// Runs even when a_dir is null, so the bare a_path is still created if missing; a
			// directory that still does not exist after mkdirs becomes null through the catch.
			File file_dir = new File(result);
			if (!file_dir.exists()) {
				file_dir.mkdirs();
				if (!file_dir.exists())
					throw new FileNotFoundException();
			}
		}
		catch (OutOfMemoryError a_oom) {
			result = null;
		}
		catch (Exception a_ex) {
			result = null;;
		}
		return result;
	}

	public final String getDatabasesPath () {
		String result = null;
		try {
			// Any failure, such as a wrong slot type, is swallowed and yields null.
			result = ((AssetPaths) mItems[DATABASES_PATH_INDEX]).getPaths()[0];
		}
		catch (Exception a_ex) {
		}
		return result;
	}

	public final String getInternalCacheDataPath (String a_cache_dir) {
		String result = null;
		try {
			File cache_dir = new File(mCachePath);
			// When the base cache dir is missing nothing is created and null is returned;
			// otherwise "images" gives "<cache>/images/" and null gives "<cache>/".
			if (cache_dir.exists()) {
				if (a_cache_dir != null) {
					result = String.format("%s/%s/", cache_dir.getAbsolutePath(), a_cache_dir);
				}
				else {
					result = String.format("%s/", cache_dir.getAbsolutePath());
				}

				// If the internal cache dir does not exist... then we must create it
				File file_dir = new File(result);
				if (!file_dir.exists()) {
					file_dir.mkdirs();
					if (!file_dir.exists()) {
						throw new FileNotFoundException();
					}
				}
			}
		}
		catch (OutOfMemoryError a_oom) {
			result = null;
		}
		catch (Exception a_ex) {
			result = null;;
		}
		return result;
	}

	public final String getExternalCachePath (String a_cache_dir) {
		String result = null;
		try {
			if (a_cache_dir != null) {
				// If the external slot is null the dereference throws and the catch returns null,
				// so this depends on a successful reset.
				result = mkDir(((AssetPaths) mItems[EXTERNAL_CACHE_PATH_INDEX]).getPaths()[0], a_cache_dir);
			}
			else {
				result = ((AssetPaths) mItems[EXTERNAL_CACHE_PATH_INDEX]).getPaths()[0];
        	}
        }
        catch (OutOfMemoryError a_oom) {
        	result = null;
        }
        catch (Exception a_ex) {
        	result = null;;
        }
        return result;
    }

	protected final String getInternalCachePath() {
		return mCachePath;
    }

	public final String getExternalCachePath() {
		String result = null;
		Application a = Application.getInstance();

		// Both permissions must be granted; if either is denied, null is returned without touching
		// storage.
		if (ContextCompat.checkSelfPermission(a.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(a.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
			return result;
		}

		try {
			// Retrieve external storage directory
			File a_ext_dir = Environment.getExternalStorageDirectory();
			File a_ext_data_dir = new File(a_ext_dir.getAbsolutePath() + "/Android/data/");
			// Requires the shared "Android/data" folder to already exist; only the package's own
			// "cache" folder below it is created by mkDir.
			if (a_ext_dir.exists() && a_ext_data_dir.exists()) {
			    result = mkDir(String.format("%s/Android/data/%s", a_ext_dir.getAbsolutePath(), a.getPackageName()), "cache");
			}
		}
		catch (Exception a_ex) {
			result = null;
		}
		return result;
	}

	public final boolean isExternalStorageRemovable() {
		// Reports removable (true) for the one model name compared here, ignoring case, and on
		// releases before Gingerbread; otherwise the platform is asked.
		if (Build.MODEL == null || (0 != (Build.MODEL.compareToIgnoreCase("GT-I8150")))) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	public final void resetDirectoriesThatNeedPermissions() {
		String externalCachePath = getExternalCachePath();

		// The two branches keep mItems and mInitedSuccessfully in step, so isInitedSuccessfully
		// matches whether the external slot is set.
		if (externalCachePath == null) {
			mItems[EXTERNAL_CACHE_PATH_INDEX] = null;
			mInitedSuccessfully = false;
		} else {
			mItems[EXTERNAL_CACHE_PATH_INDEX] = new AssetPaths(new String[] {externalCachePath});
			mInitedSuccessfully = true;
		}
	}

	public boolean isInitedSuccessfully() {
		return mInitedSuccessfully;
	}
}
