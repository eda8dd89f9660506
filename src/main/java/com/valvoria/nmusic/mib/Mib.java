/*
 * Holds the app-wide Services and Settings objects in static fields. construct creates them.
 * restore and update reload them through Persistency while holding a lock on Persistency.shmem_,
 * passing the structure hashes and version. On success they call the restore hook. construct must
 * run first, because load(true) dereferences both fields.
 */
package com.valvoria.nmusic.mib;

import android.util.Log;

import com.valvoria.common.services.mib.Services;
import com.valvoria.nmusic.settings.Persistency;
import com.valvoria.nmusic.settings.mib.Settings;

public class Mib extends AbstractMi9Mib {
	public static Services services;
	public static Settings settings;
	
	static public String getStructureNoSyncHash() { return "39c3eac720af16fdef72f559e9cc945d0570960b034021b077c24c0af82ad2bf"; }
	static public String getStructureSyncHash() { return "55ce52798f001754b2606252983c1d4eda75bee74603eea2a69a056769d7fccb"; }
	static public String getMibVersion() { return "1"; }
	
	private long oid_;
	
	public Mib () {
		this(0);
	}
	
	public Mib (long a_oid) {
		oid_ = a_oid;
	}
	
	/**
	 * With false it only logs. With true it loads services and then settings, returning false if
	 * either fails; callers ignore the result.
	 */
	private static boolean load(boolean a_load_roles) {
		boolean ok = true;
		int err = 0;
		Log.d("com.valvoria.nmusic",String.format("Loading object %s\n","com.valvoria.nmusic.mib"));
		if (a_load_roles) {
			if (!services.load(true)) err++;
			if (!settings.load(true)) err++;
		}
		if (err>0) ok = false;
		return ok;
	}
	
	public static void construct() {
		// Runs before the fields are assigned, which is fine because load(false) touches neither
		// of them.
		Mib.load(false);
		services = new Services();
		settings = new Settings();
	}
	
	public static void restore() {
		synchronized (Persistency.shmem_) {
			if (Persistency.restore(getStructureNoSyncHash(),getStructureSyncHash(),getMibVersion(),true)) {
				Mib.load(true);
				mibSettingsRestored();
			}
		}
	}
	
	public static void update() {
		synchronized (Persistency.shmem_) {
			// The only difference from restore is the final false argument passed to
			// Persistency.restore.
			if (Persistency.restore(getStructureNoSyncHash(),getStructureSyncHash(),getMibVersion(),false)) {
				Mib.load(true);
				mibSettingsRestored();
			}
		}
	}
}
