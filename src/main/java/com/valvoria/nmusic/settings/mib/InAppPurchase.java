package com.valvoria.nmusic.settings.mib;

import com.valvoria.nmusic.settings.Persistency;

/**
 * Purchase settings with one role object.
 */
public class InAppPurchase
{
    public static final int kAttrtype_ = 387;

    private String type_;

    public String getType() {
        return type_;
    }


    public com.valvoria.nmusic.settings.inapppurchase.mib.Samsung iapTypeSamsung;

    long oid_;

    public InAppPurchase() {
		this(0);
    }
    public InAppPurchase(long oid) {
        oid_ = oid;
        // Values under an object are loaded when the object is constructed.
        load(false);
        // Assigned after load(false), so iapTypeSamsung is still null during that call and
        // load(true) must not run before this line.
        iapTypeSamsung = new com.valvoria.nmusic.settings.inapppurchase.mib.Samsung();
    }

    public boolean load(boolean loadRoles) {
        boolean ok = true;
        int err = 0;
        Object lock = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.mib");
        android.util.Log.d("com.valvoria.nmusic", (String)lock);
        try {
            synchronized (
                /*Lock for the shared memory buffer are loaded and saved*/lock = Persistency.shmem_) {
            int[] shint = Persistency.shint_.array();
            byte[] shmem = Persistency.shmem_.array();
            // Single read-only attribute, queried with the flag true; its text is taken as it is.
            shint[0] = kAttrtype_;
            int rv = Persistency.loadAttributes(true, oid_, /*Number of attributes*/1, true);
            if (/*Matches query*/rv == 1) {
                /*begin: Attribute Load*/type_ = (new String(shmem, shint[0], shint[1] - shint[0], "UTF-8")); /*:end*/
            }
            else
            {
              ++err;
            }
            }
        }
        catch (Exception ex)
        {
	        ex.printStackTrace();
        }

        // Load all the roles associated with this object.
        if (loadRoles) {
                    // A failed role load makes the method return false even when type_ was read.
                    if (!iapTypeSamsung.load(true))
            {
                ++err;
            }
        }

        return err == 0 ? ok : false;
    }
}
