/*
 * Holds Samsung item settings: a group id, an item type and a min/max item range, read in one
 * batch from the shared Persistency buffers. The constructor loads at once, and load returns false
 * when loadAttributes returns a count other than four.
 */
package com.valvoria.nmusic.settings.iaptype.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Samsung {
	public static final int kAttrgroupId_ = 391;
	private String groupId_;
	public String getGroupId() {
		return groupId_;
	}
	public static final int kAttritemRangeMax_ = 395;
	private int itemRangeMax_;
	public int getItemRangeMax() {
		return itemRangeMax_;
	}
	public static final int kAttritemRangeMin_ = 393;
	private int itemRangeMin_;
	public int getItemRangeMin() {
		return itemRangeMin_;
	}
	public static final int kAttritemType_ = 397;
	private String itemType_;
	public String getItemType() {
		return itemType_;
	}
	long oid_;
	public Samsung() {
		this(0);
	}
	public Samsung(long a_oid) {
		oid_ = a_oid;
		this.load(false);
	}
	public boolean load(boolean a_load_roles) {
		int err = 0;
		final String m = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.iaptype.mib");  
		Log.d("com.valvoria.nmusic", m);
		try {
			synchronized (Persistency.shmem_) {
				int[] shint = Persistency.shint_.array();
				byte[] shmem = Persistency.shmem_.array();
				shint[0] = kAttrgroupId_;
				shint[1] = kAttritemRangeMin_;
				shint[2] = kAttritemRangeMax_;
				shint[3] = kAttritemType_;
				// The fields below are decoded in the order of the ids written here, value i being
				// the UTF-8 bytes of shmem from shint[i] to shint[i+1].
				final int cnt = Persistency.loadAttributes(true,oid_, 4, true);
				int i = 0;
				if (cnt == 4) {
					groupId_ = new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8");
					++i;
					// A non-numeric range value makes parseInt throw after groupId_ is already
					// set, so the fields can end up partly updated.
					itemRangeMin_ = Integer.parseInt(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
					++i;
					itemRangeMax_ = Integer.parseInt(new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8"));
					++i;
					itemType_ = new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8");
				} else {
					++err;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return err == 0;
	}
}
