package com.valvoria.nmusic.settings.mib;

import com.valvoria.nmusic.settings.Persistency;

/**
 * Read-only settings object; its single value is read when it is constructed.
 */
public class About
{
    public static final int kAttrshowExtraKeys_ = 347;

    private String showExtraKeys_;
    public String getShowExtraKeys() {
        return showExtraKeys_;
    }

    long oid_;

    public About() {
		this(0);
    }
    public About(long oid) {
        oid_ = oid;
        // Values under an object are loaded when the object is constructed.
        load(false);
    }

    public boolean load(boolean loadRoles) {
        boolean ok = true;
        int err = 0;
        Object lock = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.mib");
        android.util.Log.d("com.valvoria.nmusic", (String)lock);
        try {
            // Setters lock the same buffer, so no write can reuse shint between the query and the
            // read below.
            synchronized (
                /*Lock for the shared memory buffer are loaded and saved*/lock = Persistency.shmem_) {
            int[] shint = Persistency.shint_.array();
            byte[] shmem = Persistency.shmem_.array();
            // Before the call shint holds the ids to query. Afterwards value i lies in shmem from
            // shint[i] up to shint[i+1], so a query for n ids needs n+1 slots.
            shint[0] = kAttrshowExtraKeys_;
            int rv = Persistency.loadAttributes(true, oid_, /*Number of attributes*/1, true);
            if (/*Matches query*/rv == 1) {
                /*begin: Attribute Load*/showExtraKeys_ = (new String(shmem, shint[0], shint[1] - shint[0], "UTF-8")); /*:end*/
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
	        ++err;
        }

        return err == 0 ? ok : false;
    }
}
