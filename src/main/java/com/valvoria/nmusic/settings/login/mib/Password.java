/*
 * Holds whether password recovery is enabled, read from the shared Persistency buffers when the
 * object is constructed.
 */
package com.valvoria.nmusic.settings.login.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Password {
	public static final int kAttrrecoverEnabled_ = 502; //Use password recovery
	private boolean recoverEnabled_;
	public boolean getRecoverEnabled() {
		return recoverEnabled_;
	}
	long oid_;
	public Password() {
		this(0);
	}
	public Password(long a_oid) {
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
				shint[0] = kAttrrecoverEnabled_;
				final int cnt = Persistency.loadAttributes(true,oid_, 1, true);
				int i = 0;
				if (cnt == 1) {
					// The single value spans shmem from shint[0] to shint[1]; parseBoolean never
					// throws, so only text equal to true, ignoring case, sets the flag, and e.g.
					// yes or 1 give false.
					recoverEnabled_ = Boolean.parseBoolean(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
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
