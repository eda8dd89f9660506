/*
 * Wraps this service's Config, which the constructor creates with oid 0 so that it loads at once.
 * load(true) reloads it and returns its result; load(false) only logs and returns true.
 */
package com.valvoria.common.services.external.distimo.mib;

import android.util.Log;

/*
** MIB data
*/

public class Settings
{



  public Config config;

  long oid_;

  public Settings()
  {
    this(0);
  }

  public Settings(long a_oid)
  {
    oid_ = a_oid;

    load(false);

    config = new Config();
  }

  public boolean load(boolean a_load_roles)
  {
    boolean ok = true;
    int     err = 0;
    Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.external.distimo.mib"));
    if(a_load_roles)
    {
       if(!config.load(a_load_roles)) err++;
    }
    return err == 0 ? ok : false;
  }
}
