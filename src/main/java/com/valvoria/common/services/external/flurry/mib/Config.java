/*
 * Loads the Android and iOS API key strings for one object id from Persistency's shared buffers,
 * starting in the constructor. load requests both attribute ids in one call and accepts the result
 * only when exactly two values come back. Otherwise both keys keep their earlier values and load
 * returns false.
 */
package com.valvoria.common.services.external.flurry.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/*
** MIB default options (platform-specific API keys)
*/

public class Config
{



  private String iosApiKey_;
  public String getIosApiKey() { return iosApiKey_; }
  public static final int kAttriosApiKey_ = 557;

  private String androidApiKey_;
  public String getAndroidApiKey() { return androidApiKey_; }
  public static final int kAttrandroidApiKey_ = 555;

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
    Object  lock = String.format("Loading object %s\n", "com.valvoria.common.services.external.flurry.mib");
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
        lint[0] = kAttrandroidApiKey_;
        lint[1] = kAttriosApiKey_;
        int rv = Persistency.loadAttributes(true, oid_, 2, true);
        if(rv == 2)
        {
              // After the call the code reads lint as byte offsets into lmem, value i spanning
              // lint[i] to lint[i+1]; offsets {0, 8, 20} would give an 8-byte Android key and a
              // 12-byte iOS key.
              androidApiKey_ = new String(lmem, lint[0], lint[1] - lint[0], "UTF-8");      
          iosApiKey_ = new String(lmem, lint[1], lint[2] - lint[1], "UTF-8");      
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
