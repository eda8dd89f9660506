/*
 * Loads one string attribute, the application key, for an object id from the shared Persistency
 * buffers. The constructor calls load at once, so a new Config already holds the key, or null if
 * loading failed. The getter returns whatever the last successful load stored.
 */
package com.valvoria.common.services.external.distimo.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/*
** MIB default options (application key)
*/

public class Config
{



  private String appKey_;
  public String getAppKey() { return appKey_; }
  public static final int kAttrappKey_ = 457;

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
    Object  lock = String.format("Loading object %s\n", "com.valvoria.common.services.external.distimo.mib");
    Log.d("com.valvoria.nmusic", (String) lock);
    try
    {
      int[]     lint;
      byte[]    lmem;
      lock = Persistency.shmem_;
      // Holding the shmem_ monitor keeps other loaders from rewriting the shared id and byte
      // buffers between the request and the read-back.
      synchronized(lock)
      {
        lint = Persistency.shint_.array();
        lmem = Persistency.shmem_.array();  
        lint[0] = kAttrappKey_;
        int rv = Persistency.loadAttributes(true, oid_, 1, true);
        if(rv == 1)
        {
              appKey_ = new String(lmem, lint[0], lint[1] - lint[0], "UTF-8");      
        }
        else
            err++;
      }      
    }
    catch(Exception a_ex)
    {
      a_ex.printStackTrace();
      err++;
    }
    return err == 0 ? ok : false;
  }
}
