package com.valvoria.common.services.external.bugsense.mib;

import android.util.Log;

public class Settings
{
	long oid_;
	public Config config;
	public Settings() { this(0); }
	
	public Settings(long a_oid)
    {
        oid_ = a_oid;
        load(false);
        // config is assigned only after this first load(false); load(true) needs config to be set.
        config = new Config();
    }

    public boolean load(boolean a_load_roles) {
        int err;
        boolean ok = true;
        err = 0;
        Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.external.bugsense.mib"));
        if (a_load_roles) if (!config.load(true)) err++;
        return ((err != 0) ? false : ok);
    }

}
