/*
 * Groups the offline and automatic cache settings; load(true) reloads both and fails if either
 * does.
 */
package com.valvoria.nmusic.settings.cache.mib;

import android.util.Log;

public class Settings {
	public Offline offline;
	public Auto autoCache;
	long oid_;
	public Settings() {
		this(0);
	}
	public Settings(long a_oid) {
		oid_ = a_oid;
		// With false this only logs, so it is safe before offline and autoCache are set; the
		// children then load themselves under id 0.
		this.load(false);
		offline = new Offline();
		autoCache = new Auto();
	}
	public boolean load(boolean a_load_roles) {
		int err = 0;
		final String m = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.cache.mib");  
		Log.d("com.valvoria.nmusic", m);
		if (a_load_roles) {
			if (!offline.load(true)) ++err; 
			if (!autoCache.load(true)) ++err; 
		}
		return err == 0;
	}
}
