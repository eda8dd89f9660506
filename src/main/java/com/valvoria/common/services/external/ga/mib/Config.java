/*
 * Reads the tracking id string for one object id out of Persistency's shared buffers, once at
 * construction. A failed load, from a count mismatch or a thrown exception, leaves trackingId_
 * unchanged and makes load return false.
 */
package com.valvoria.common.services.external.ga.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/*
** MIB default options (tracking id)
*/

public class Config
{



  private String trackingId_;
  public String getTrackingId() { return trackingId_; }
  public static final int kAttrtrackingId_ = 451;

  long oid_;

  public Config()
  {
    this(0);
  }

  public Config(long a_oid)
  {
    oid_ = a_oid;

    load(false);
  }

  public boolean load(boolean a_load_roles)
  {
    boolean ok = true;
    int     err = 0;
    Object  lock = String.format("Loading object %s\n", "com.valvoria.common.services.external.ga.mib");
    Log.d("com.valvoria.nmusic", (String) lock);
    try
    {
      int[]     lint;
      byte[]    lmem;
      lock = Persistency.shmem_;
      synchronized(lock)
      {
        lint = Persistency.shint_.array();
        lmem = Persistency.shmem_.array();  
        lint[0] = kAttrtrackingId_;
        int rv = Persistency.loadAttributes(true, oid_, 1, true);
        if(rv == 1)
        {
              trackingId_ = new String(lmem, lint[0], lint[1] - lint[0], "UTF-8");      
        }
        else
            err++;
      }      
    }
    catch(Exception a_ex)
    {
      // Exceptions, including a bad offset pair or an encoding failure, are only printed and
      // counted, so callers learn of them through the false result alone.
      a_ex.printStackTrace();
      err++;
    }
    return err == 0 ? ok : false;
  }
}
