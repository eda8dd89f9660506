/*
 * Groups the email Config and loads it only when load is called with true, returning false if that
 * load fails.
 */
package com.valvoria.common.services.social.email.mib;

import android.util.Log;

public class Settings {

  public Config config;

  long oid_;

  public Settings() {
      this(0);
  }

  public Settings(long a_oid) {
     oid_ = a_oid;
     load(false);
     // Config is made after load(false), which does not touch it, and it uses oid 0.
     config = new Config();
  }

  public boolean load(boolean a_load_roles)
  {
     boolean ok = true;
     int err = 0;
     
     Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.social.email.mib"));
     

     if (a_load_roles)
     {
		  if(!config.load(true)) err++;
     }

     if (err != 0 ) {
        ok = false;
     }
     
     return ok;
  }
    
}
