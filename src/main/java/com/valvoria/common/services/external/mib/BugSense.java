/*
 * Holds a bugsense Settings object and forwards load(true) to it, returning false when that load
 * fails. load(false), which the constructor calls before the field is assigned, only logs and
 * returns true.
 */
package com.valvoria.common.services.external.mib;

import android.util.Log;

public class BugSense
{



  public com.valvoria.common.services.external.bugsense.mib.Settings bugsense;

  long oid_;

  public BugSense()
  {
    this(0);
  }

  public BugSense(long a_oid)
  {
    oid_ = a_oid;

    load(false);

    bugsense = new com.valvoria.common.services.external.bugsense.mib.Settings();
  }

  public boolean load(boolean a_load_roles)
  {
    boolean ok = true;
    int     err = 0;
    Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.external.mib"));
    if(a_load_roles)
    {
       if(!bugsense.load(a_load_roles)) err++;
    }
    return err == 0 ? ok : false;
  }
}
