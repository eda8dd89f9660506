/*
 * Holds offline cache limits read through Persistency: three read-only sizes and two settings that
 * have setters. load fills all five in two batches over the shared shint_/shmem_ buffers, and the
 * constructor runs it once. Setters write through Persistency first and change the field only when
 * that write reports success, so a failed write leaves the old value.
 */
package com.valvoria.nmusic.settings.cache.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Offline {
	public static final int kAttrmaxCacheSizeKb_ = 464; //Maximal cache size (kb)
	private int maxCacheSizeKb_;
	public int getMaxCacheSizeKb() {
		return maxCacheSizeKb_;
	}
	public static final int kAttrcacheSizeLimitKb_ = 466; //Cache size limit (kb)
	private int cacheSizeLimitKb_;
	public int getCacheSizeLimitKb() {
		return cacheSizeLimitKb_;
	}
	public void setCacheSizeLimitKb(int a_value) {
		synchronized (Persistency.shmem_) {
			// Timestamp in whole seconds since the epoch, narrowed to int and passed along with
			// the new value.
			final int ts = (int) (System.currentTimeMillis() / 1000);
			if (Persistency.setIntegerProperty(oid_,kAttrcacheSizeLimitKb_, a_value, ts, true))
				cacheSizeLimitKb_ = a_value;
		}
	}
	public static final int kAttrmaxInitialCacheSizeLimitKb_ = 510; //Maximal initial cache size limit (kb)
	private int maxInitialCacheSizeLimitKb_;
	public int getMaxInitialCacheSizeLimitKb() {
		return maxInitialCacheSizeLimitKb_;
	}
	public static final int kAttrminCacheSizeKb_ = 462; //Minimal cache size (kb)
	private int minCacheSizeKb_;
	public int getMinCacheSizeKb() {
		return minCacheSizeKb_;
	}
	public static final int kAttrcalculateCacheSizeLimit_ = 468; //Calculate cache size limit
	private boolean calculateCacheSizeLimit_;
	public boolean getCalculateCacheSizeLimit() {
		return calculateCacheSizeLimit_;
	}
	public void setCalculateCacheSizeLimit(boolean a_value) {
		synchronized (Persistency.shmem_) {
			final int ts = (int) (System.currentTimeMillis() / 1000);
			if (Persistency.setBooleanProperty(oid_,kAttrcalculateCacheSizeLimit_, a_value, ts, true))
				calculateCacheSizeLimit_ = a_value;
		}
	}
	long oid_;
	public Offline() {
		this(0);
	}
	public Offline(long a_oid) {
		oid_ = a_oid;
		this.load(false);
	}
	public boolean load(boolean a_load_roles) {
		int err = 0;
		final String m = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.cache.mib");  
		Log.d("com.valvoria.nmusic", m);
		try {
			// The lock covers both batches, since shint_ and shmem_ are static buffers that any
			// loader overwrites.
			synchronized (Persistency.shmem_) {
				int[] shint = Persistency.shint_.array();
				byte[] shmem = Persistency.shmem_.array();
				shint[0] = kAttrminCacheSizeKb_;
				shint[1] = kAttrmaxCacheSizeKb_;
				shint[2] = kAttrmaxInitialCacheSizeLimitKb_;
				// The code then reads value i as the UTF-8 text in shmem from shint[i] to
				// shint[i+1], decoded in the order of the ids above; e.g. offsets 0, 3, 7, 10 give
				// three values of 3, 4 and 3 bytes.
				final int cnt = Persistency.loadAttributes(true,oid_, 3, true);
				int i = 0;
				if (cnt == 3) {
					minCacheSizeKb_ = Integer.parseInt(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
					++i;
					maxCacheSizeKb_ = Integer.parseInt(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
					++i;
					maxInitialCacheSizeLimitKb_ = Integer.parseInt(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
				} else {
					++err;
				}
				// The second batch reuses slots 0 and 1 and still runs when the first returned the
				// wrong count; any failure leaves err above 0, so load returns false.
				shint[0] = kAttrcacheSizeLimitKb_;
				shint[1] = kAttrcalculateCacheSizeLimit_;
				final int cnt2 = Persistency.loadAttributes(false,oid_, 2, true);
				i = 0;
				if (cnt2 == 2) {
					cacheSizeLimitKb_ = Integer.parseInt(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
					++i;
					// parseBoolean never throws: only text equal to true, ignoring case, gives
					// true.
					calculateCacheSizeLimit_ = Boolean.parseBoolean(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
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
