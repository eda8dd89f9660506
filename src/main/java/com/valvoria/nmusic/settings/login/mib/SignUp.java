/*
 * Holds whether account creation is enabled in general and from iOS, loaded as two flags in one
 * batch from the shared Persistency buffers at construction.
 */
package com.valvoria.nmusic.settings.login.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class SignUp {
	public static final int kAttrenabled_ = 506; //Account creation is enabled
	private boolean enabled_;
	public boolean getEnabled() {
		return enabled_;
	}
	public static final int kAttrenabledAtIos_ = 508; //Account creation is allowed from iOS
	private boolean enabledAtIos_;
	public boolean getEnabledAtIos() {
		return enabledAtIos_;
	}
	long oid_;
	public SignUp() {
		this(0);
	}
	public SignUp(long a_oid) {
		oid_ = a_oid;
		this.load(false);
	}
	public boolean load(boolean a_load_roles) {
		int err = 0;
		final String m = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.login.mib");  
		Log.d("com.valvoria.nmusic", m);
		try {
			synchronized (Persistency.shmem_) {
				int[] shint = Persistency.shint_.array();
				byte[] shmem = Persistency.shmem_.array();
				shint[0] = kAttrenabled_;
				shint[1] = kAttrenabledAtIos_;
				// Both flags come back together; a count other than two leaves both at their
				// previous values and makes load return false.
				final int cnt = Persistency.loadAttributes(true,oid_, 2, true);
				int i = 0;
				if (cnt == 2) {
					// Value i is the UTF-8 text from shint[i] to shint[i+1]; parseBoolean gives
					// true only for true in any case, so e.g. TRUE enables and 1 does not.
					enabled_ = Boolean.parseBoolean(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
					++i;
					enabledAtIos_ = Boolean.parseBoolean(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
				} else {
					++err;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			++err;
		}
		return err == 0;
	}
}
