/*
 * Groups the settings of five external services and loads them as one unit. The constructor
 * creates each child after its own load(false), and the lastfm, distimo, flurry and ga children
 * load their Config as they are built. A later load(true) reloads all five and returns true only
 * if every one succeeds.
 */
package com.valvoria.common.services.external.mib;

import android.util.Log;

/*
** MIB data
*/

public class Settings
{



  public com.valvoria.common.services.external.bugsense.mib.Settings bugsense;
  public com.valvoria.common.services.external.lastfm.mib.Settings lastfm;
  public com.valvoria.common.services.external.distimo.mib.Settings distimo;
  public com.valvoria.common.services.external.flurry.mib.Settings flurry;
  public com.valvoria.common.services.external.ga.mib.Settings ga;

  long oid_;

  public Settings()
  {
    this(0);
  }

  public Settings(long a_oid)
  {
    oid_ = a_oid;

    load(false);

    bugsense = new com.valvoria.common.services.external.bugsense.mib.Settings();
    lastfm = new com.valvoria.common.services.external.lastfm.mib.Settings();
    distimo = new com.valvoria.common.services.external.distimo.mib.Settings();
    flurry = new com.valvoria.common.services.external.flurry.mib.Settings();
    ga = new com.valvoria.common.services.external.ga.mib.Settings();
  }

  public boolean load(boolean a_load_roles)
  {
    boolean ok = true;
    int     err = 0;
    Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.external.mib"));
    if(a_load_roles)
    {
       // Each child is still loaded after an earlier one fails, because failures are only counted;
       // lastfm and ga failing gives err 2 and a false result.
       if(!bugsense.load(a_load_roles)) err++;
       if(!lastfm.load(a_load_roles)) err++;
       if(!distimo.load(a_load_roles)) err++;
       if(!flurry.load(a_load_roles)) err++;
       if(!ga.load(a_load_roles)) err++;
    }
    return err == 0 ? ok : false;
  }
}
