package com.valvoria.nmusic.settings.mib;

import com.valvoria.nmusic.settings.Persistency;

public class Channels
{
    public static final int kAttrwithPlaylists_ = 326;

    private boolean withPlaylists_;
    public boolean getWithPlaylists() {
        return withPlaylists_;
    }


    

    long oid_;

    public Channels() {
		this(0);
    }
    public Channels(long oid) {
        // Construction runs a query, so building this object takes the lock on Persistency.shmem_
        // and may wait for it.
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
            synchronized (
                /*Lock for the shared memory buffer are loaded and saved*/lock = Persistency.shmem_) {
            int[] shint = Persistency.shint_.array();
            byte[] shmem = Persistency.shmem_.array();
            shint[0] = kAttrwithPlaylists_;
            int rv = Persistency.loadAttributes(true, oid_, /*Number of attributes*/1, true);
            // parseBoolean gives true only for "true" in any letter case; an empty or other value
            // becomes false rather than an error.
            if (/*Matches query*/rv == 1) {
                /*begin: Attribute Load*/withPlaylists_ = Boolean.parseBoolean(new String(shmem, shint[0], shint[1] - shint[0], "UTF-8")); /*:end*/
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
