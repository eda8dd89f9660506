/*
 * Sits at the top of the services settings tree, holding music, external and social settings.
 * Construction creates all three. load(true) walks them in that order, counts each failure without
 * stopping, and returns true only when none failed.
 */
package com.valvoria.common.services.mib;

import android.util.Log;

import com.valvoria.common.services.music.mib.Settings;

/*
** MIB for the connected service providers
*/

public class Services
{



  public Settings music;
  public com.valvoria.common.services.external.mib.Settings external;
  public com.valvoria.common.services.social.mib.Settings social;

  long oid_;

  public Services()
  {
    this(0);
  }

  public Services(long a_oid)
  {
    oid_ = a_oid;

    // load(false) does not touch the children, so it runs before they are created.
    load(false);

    music = new Settings();
    external = new com.valvoria.common.services.external.mib.Settings();
    social = new com.valvoria.common.services.social.mib.Settings();
  }

  public boolean load(boolean a_load_roles)
  {
    boolean ok = true;
    int     err = 0;
    Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.mib"));
    if(a_load_roles)
    {
       if(!music.load(a_load_roles)) err++;
       if(!external.load(a_load_roles)) err++;
       if(!social.load(a_load_roles)) err++;
    }
    return err == 0 ? ok : false;
  }
}
