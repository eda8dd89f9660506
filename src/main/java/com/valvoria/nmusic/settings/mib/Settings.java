/*
 * Holds the top-level settings record: five values loaded together, a writable last patch id
 * loaded on its own, and six child setting groups. The constructor loads this object's own
 * attributes first and only then creates the children, so load(true), which also loads each child,
 * needs a fully built object. Reads and writes lock Persistency.shmem_ because the id list and the
 * returned bytes share the static shint and shmem buffers.
 */
package com.valvoria.nmusic.settings.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Settings {
	public static final int kAttrversion_ = 6;
	public static final int kAttrmibName_ = 8;
	public static final int kAttrbranding_ = 310;
	public static final int kAttrappTitle_ = 312;
	public static final int kAttrallowedManufacturers_ = 435;
	public static final int kAttrlastPatchId_ = 306;
	
	private String mibName_;
	private String branding_;
	private String appTitle_;
	private String allowedManufacturers_;
	private int version_;
	private int lastPatchId_;

	long oid_;
	public About about;
	public General general;
	public Channels channels;
	public InAppPurchase inAppPurchase;
	public Tribes tribes;
	public Login login;
	
    public int getLastPatchId() {
        return lastPatchId_;
    }

    public void setLastPatchId(int a_value) {
        synchronized (Persistency.shmem_) {
	        // The current time goes with the value in whole seconds. The cached field changes only
	        // when Persistency reports success, so after a failed write getLastPatchId still
	        // returns the old value.
	        int utcSeconds = (int)(System.currentTimeMillis() / 1000L);
	        if (Persistency.setIntegerProperty(oid_,kAttrlastPatchId_,a_value,utcSeconds,true))
	            lastPatchId_ = a_value;
        }
    }
	
	public String getBranding() {
		return branding_;
	}

	public String getAllowedManufacturers() {
		return allowedManufacturers_;
	}

	public int getVersion() {
		return version_;
	}

	public String getAppTitle() {
		return appTitle_;
	}

	public String getMibName() {
		return mibName_;
	}

	public Settings() {
		this(0);
	}

	public Settings(long a_oid) {
		oid_ = a_oid;
		// This call runs before the children are assigned. Passing true here would call load on a
		// null about, and that call sits outside the try.
		load(false);
		
	    about = new About();
	    general = new General();
	    channels = new Channels();
	    inAppPurchase = new InAppPurchase();
	    tribes = new Tribes();
	    login = new Login();
	}

	public boolean load(boolean a_load_roles) {
		boolean ok = true;
		int err = 0;
		try {
	        Log.d("com.valvoria.nmusic",String.format("Loading object %s\n","com.valvoria.nmusic.settings.mib"));
	        synchronized (Persistency.shmem_) {
		        int[] shint = Persistency.shint_.array();
		        byte[] shmem = Persistency.shmem_.array();
				// When loadAttributes returns 5, shint[0..5] hold byte offsets into shmem, and
				// value i spans shint[i] up to shint[i+1]. version goes through Integer.parseInt,
				// so empty or non-numeric bytes throw and jump to the catch.
				shint[0] = kAttrversion_;
				shint[1] = kAttrmibName_;
				shint[2] = kAttrbranding_;
				shint[3] = kAttrappTitle_;
				shint[4] = kAttrallowedManufacturers_;

				if ((Persistency.loadAttributes(true, oid_, 5, true)) == 5) {
					version_ = Integer.parseInt(new String(shmem,shint[0],shint[1]-shint[0],"UTF-8"));
					mibName_ = new String(shmem,shint[1],shint[2]-shint[1],"UTF-8");
					branding_ = new String(shmem,shint[2],shint[3]-shint[2],"UTF-8");
					appTitle_ = new String(shmem,shint[3],shint[4]-shint[3],"UTF-8");
					allowedManufacturers_ = new String(shmem,shint[4],shint[5]-shint[4],"UTF-8");
				} else {
					err++;
				}

				// This second, single-attribute load reuses the buffer and overwrites the earlier
				// offsets. That is why the first group's values are copied out before this line.
				shint[0] = kAttrlastPatchId_;
				if ((Persistency.loadAttributes(false, oid_, 1, true)) == 1) {
					lastPatchId_ = Integer.parseInt(new String(shmem,shint[0],shint[1]-shint[0],"UTF-8"));
				} else {
					err++;
				}
	        }
		} catch (Exception a_ex) {
			// A parse failure skips the remaining reads and counts as an error. Fields already set
			// keep their new values.
			a_ex.printStackTrace();
			err++;
		}
		// Each child's false result adds to err. An exception from a child load is not caught here
		// and reaches the caller.
		if (a_load_roles) {
			if (!about.load(true))
				err++;

			if (!general.load(true))
				err++;

			if (!channels.load(true))
				err++;

			if (!inAppPurchase.load(true))
				err++;

			if (!tribes.load(true))
				err++;

			if (!login.load(true))
				err++;
		}
		
		if (err > 0)
			ok = false;
		return ok;
	}
}
