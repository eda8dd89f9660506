/*
 * Loads the API key and API secret strings for one object id from Persistency's shared buffers,
 * starting in the constructor. Both attribute ids go into the shared int buffer before one
 * loadAttributes call, and the pair is read back only if that call reports two values.
 */
package com.valvoria.common.services.external.lastfm.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/*
** MIB default options (API key and secret)
*/

public class Config
{



  private String apiKey_;
  public String getApiKey() { return apiKey_; }
  public static final int kAttrapiKey_ = 289;

  private String apiSecret_;
  public String getApiSecret() { return apiSecret_; }
  public static final int kAttrapiSecret_ = 291;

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
    Object  lock = String.format("Loading object %s\n", "com.valvoria.common.services.external.lastfm.mib");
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
        // The order written here fixes the read order: slot 0 becomes apiKey_ and slot 1
        // apiSecret_, so swapping these two lines swaps the strings.
        lint[0] = kAttrapiKey_;
        lint[1] = kAttrapiSecret_;
        int rv = Persistency.loadAttributes(true, oid_, 2, true);
        if(rv == 2)
        {
              apiKey_ = new String(lmem, lint[0], lint[1] - lint[0], "UTF-8");      
          apiSecret_ = new String(lmem, lint[1], lint[2] - lint[1], "UTF-8");      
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
