/*
 * Holds four settings values read for one Persistency object id: a group id, an integer range and
 * an item type. The constructor stores the id and loads at once; afterwards the values are only
 * read through getters.
 */
package com.valvoria.nmusic.settings.mib.IAPType;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Samsung {
	public static final int kAttrgroupId_ = 391;
	public static final int kAttritemRangeMin_ = 393;
	public static final int kAttritemRangeMax_ = 395;
	public static final int kAttritemType_ = 397;
	
	private String groupId_;
	private int itemRangeMin_;
	private int itemRangeMax_;
	private String itemType_;

	/**
	 * Object id passed to Persistency; the no-argument constructor uses 0.
	 */
	long oid_;
	
	public int getItemRangeMin() {
		return itemRangeMin_;
	}

	public String getItemType() {
		return itemType_;
	}

	public String getGroupId() {
		return groupId_;
	}

	public int getItemRangeMax() {
		return itemRangeMax_;
	}

	public Samsung() {
		this(0);
	}

	public Samsung(long a_oid) {
		oid_ = a_oid;
		load(false);
	}
	
	public boolean load(boolean a_load_roles) {
		boolean ok = true;
		int err = 0;
		try {
	        Log.d("com.valvoria.nmusic",String.format("Loading object %s\n","com.valvoria.nmusic.settings.mib.IAPType"));
	        synchronized (Persistency.shmem_) {
	        int[] shint = Persistency.shint_.array();
	        byte[] shmem = Persistency.shmem_.array();

	        // After the load, shint[i] and shint[i+1] bound the bytes of the i-th value in shmem,
	        // so four ids need five slots. For example, offsets {0, 3, 5, 8, 12} give the group id
	        // from bytes 0 to 2 and the minimum from bytes 3 to 4.
	        shint[0] = kAttrgroupId_;
	        shint[1] = kAttritemRangeMin_;
	        shint[2] = kAttritemRangeMax_;
	        shint[3] = kAttritemType_;
			if ((Persistency.loadAttributes(true, oid_, 4, true)) == 4) {
				groupId_ = new String(shmem,shint[0],shint[1]-shint[0],"UTF-8");
				itemRangeMin_ = Integer.parseInt(new String(shmem,shint[1],shint[2]-shint[1],"UTF-8"));
				itemRangeMax_ = Integer.parseInt(new String(shmem,shint[2],shint[3]-shint[2],"UTF-8"));
				itemType_ = new String(shmem,shint[3],shint[4]-shint[3],"UTF-8");
			} else {
				err++;
			}
	        }
		} catch (Exception a_ex) {
			a_ex.printStackTrace();
		}

		if (err > 0)
			ok = false;
		return ok;
	}
}
