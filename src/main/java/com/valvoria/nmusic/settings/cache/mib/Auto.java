/*
 * Holds the minimal cache size in kb, loaded from shared Persistency buffers as soon as an object
 * is constructed; if loading fails the field keeps 0.
 */
package com.valvoria.nmusic.settings.cache.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Auto {
	public static final int kAttrminCacheSizeKb_ = 472; //Minimal cache size (kb)
	private int minCacheSizeKb_;
	public int getMinCacheSizeKb() {
		return minCacheSizeKb_;
	}
	long oid_;
	public Auto() {
		this(0);
	}
	public Auto(long a_oid) {
		oid_ = a_oid;
		this.load(false);
	}
	public boolean load(boolean a_load_roles) {
		int err = 0;
		final String m = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.cache.mib");  
		Log.d("com.valvoria.nmusic", m);
		try {
			synchronized (Persistency.shmem_) {
				int[] shint = Persistency.shint_.array();
				byte[] shmem = Persistency.shmem_.array();
				shint[0] = kAttrminCacheSizeKb_;
				final int cnt = Persistency.loadAttributes(true,oid_, 1, true);
				int i = 0;
				if (cnt == 1) {
					// The value is the UTF-8 text in shmem from offset shint[0] up to shint[1];
					// non-numeric text makes parseInt throw, and load then returns false.
					minCacheSizeKb_ = Integer.parseInt(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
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
