/*
 * Groups the warning settings around the offline flag; load logs and, when asked, loads that child
 * and reports its result.
 */
package com.valvoria.nmusic.settings.warnings.mib;

import android.util.Log;

public class Settings {
	long oid_;
	public Offline offline;

	public Settings() {
		this(0);
	}

	public Settings(long a_oid) {
		oid_ = a_oid;
		// offline is still null at this point, so the argument must stay false.
		load(false);
		
		offline = new Offline();
	}

	public boolean load(boolean a_load_roles) {
		boolean ok = true;
		int err = 0;
		Log.d("com.valvoria.nmusic",String.format("Loading object %s\n","com.valvoria.nmusic.settings.warnings.mib"));
		if (a_load_roles) {
			if (!offline.load(true))
				err++;
		}
		
		if (err > 0)
			ok = false;
		return ok;
	}
}
