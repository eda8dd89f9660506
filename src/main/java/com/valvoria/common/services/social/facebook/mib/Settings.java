/*
 * Groups the Facebook Config and UserData and, when load is called with true, loads both,
 * returning false if either fails.
 */
package com.valvoria.common.services.social.facebook.mib;

import android.util.Log;

public class Settings {

  public Config config;
  public UserData userData;

  long oid_;

  public Settings() {
      this(0);
  }

  public Settings(long a_oid) {
     oid_ = a_oid;
     load(false);
     // Both parts are made after load(false), which skips them, and each uses oid 0.
     config = new Config();
     userData = new UserData();
  }

  public boolean load(boolean a_load_roles)
  {
     boolean ok = true;
     int err = 0;
     
     Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.social.facebook.mib"));
     

     if (a_load_roles)
     {
		  if(!config.load(true)) err++;
		  if(!userData.load(true)) err++;
     }

     if (err != 0 ) {
        ok = false;
     }
     
     return ok;
  }
    
}
