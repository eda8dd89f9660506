package com.valvoria.common.services.external.bugsense.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Config
{
    private String iosApiKey_;
    private String androidApiKey_;

    public String getIosApiKey() {
        return iosApiKey_;
    }

    public String getAndroidApiKey() {
        return androidApiKey_;
    }

    public static final int kAttriosApiKey_ = 323;
    public static final int kAttrandroidApiKey_ = 287;

    long oid_;
    public Config() { this(0); }
	public Config(long a_oid) {
        oid_ = a_oid;
        // A failed load leaves both keys null.
        load(false);
    }

    public boolean load(boolean a_load_roles) {
        int err;
        boolean ok = true;

        err = 0;
        String message = String.format("Loading object %s\n", "com.valvoria.common.services.external.bugsense.mib"); Object lock=message; Log.d("com.valvoria.nmusic", message);
        try {
            lock = Persistency.shmem_;
            // Both shared buffers are used under one lock so request ids and returned offsets are
            // not mixed with another load.
            synchronized(lock){
                int shint[] = Persistency.shint_.array();
                byte shmem[] = Persistency.shmem_.array();
                // Field i spans shmem from shint[i] to shint[i+1]; offsets 0, 32, 64 give two
                // 32-byte keys.
                shint[0] = kAttrandroidApiKey_;
                shint[1] = kAttriosApiKey_;
                int rv = Persistency.loadAttributes(true, oid_, 2, true);
                // Only a result equal to the two requested attributes fills the keys; otherwise
                // load returns false.
                if (rv == 2) {
                    androidApiKey_ = new String(shmem, shint[0], (shint[1] - shint[0]), "UTF-8");
                    iosApiKey_ = new String(shmem, shint[1], (shint[2] - shint[1]), "UTF-8");
                }else
                    err++;
            }
        }catch(Exception e) { e.printStackTrace(); }
        return ((err != 0) ? false : ok);
    }
}
