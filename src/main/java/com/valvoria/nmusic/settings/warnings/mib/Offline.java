/*
 * Caches one boolean warning flag for a Persistency object id, loading it at construction and
 * writing changes back through setBooleanProperty.
 */
package com.valvoria.nmusic.settings.warnings.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Offline {
	public static final int kAttrofflineRedirectedToHistoryDisplayed_ = 494;
	
	private boolean offlineRedirectedToHistoryDisplayed_;

	long oid_;
	
	public boolean getOfflineRedirectedToHistoryDisplayed() {
		return offlineRedirectedToHistoryDisplayed_;
	}

	public void setOfflineRedirectedToHistoryDisplayed(boolean a_value) {
        synchronized (Persistency.shmem_) {
	        int utcSeconds = (int)(System.currentTimeMillis() / 1000L);
	        // The field takes a_value only when the stored write succeeds, so after a failure the
	        // getter still returns the persisted state.
	        if (Persistency.setBooleanProperty(oid_,kAttrofflineRedirectedToHistoryDisplayed_,a_value,utcSeconds,true))
	            offlineRedirectedToHistoryDisplayed_ = a_value;
        }
	}

	public Offline() {
		this(0);
	}

	public Offline(long a_oid) {
		oid_ = a_oid;
		load(false);
	}
	
	public boolean load(boolean a_load_roles) {
		boolean ok = true;
		int err = 0;
		try {
	        Log.d("com.valvoria.nmusic",String.format("Loading object %s\n","com.valvoria.nmusic.settings.warnings.mib"));
	        synchronized (Persistency.shmem_) {
	        int[] shint = Persistency.shint_.array();
	        byte[] shmem = Persistency.shmem_.array();

	        shint[0] = kAttrofflineRedirectedToHistoryDisplayed_;
			// After a count of 1, shint[0] and shint[1] bound the stored text. parseBoolean gives
			// false for anything but true, so unexpected text reads as false instead of throwing.
			if ((Persistency.loadAttributes(false, oid_, 1, true)) == 1) {
				offlineRedirectedToHistoryDisplayed_ = Boolean.parseBoolean(new String(shmem,shint[0],shint[1]-shint[0],"UTF-8"));
			} else {
				err++;
			}
	        }
		} catch (Exception a_ex) {
			// The String constructor that takes a charset name declares
			// UnsupportedEncodingException, so the decoding has to sit inside a try.
			a_ex.printStackTrace();
			err++;
		}

		if (err > 0)
			ok = false;
		return ok;
	}
}
