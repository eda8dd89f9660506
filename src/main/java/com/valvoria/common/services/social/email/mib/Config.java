/*
 * Loads one string attribute, id 254, for the object oid_ from the shared Persistency buffers into
 * a cached field that has only a getter. Loading runs once in the constructor and can be repeated
 * by calling load, which returns false unless the read yields exactly one value.
 */
package com.valvoria.common.services.social.email.mib;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.valvoria.nmusic.settings.Persistency;

public class Config {

  private String shareBaseUrl_;
  public String getShareBaseUrl()
  {
     return shareBaseUrl_;
  }

  long oid_;
  public static final int kAttrshareBaseUrl_ = 254;

  public Config() {
      this(0);
  }

  public Config(long a_oid) {
     oid_ = a_oid;
     load(false);
  }

  public boolean load(boolean a_load_roles)
  {
     boolean ok = true;
     int err = 0;
     
     Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.social.email.mib"));
     int rv;
     try
     {
        synchronized(Persistency.shmem_) {
           IntBuffer shint = Persistency.shint_;
           ByteBuffer shmem = Persistency.shmem_;

           int[] shint_a = shint.array();
           byte[] shmem_a = shmem.array();

           // Fill all the getter data
           shint_a[0] = 254;
           rv = Persistency.loadAttributes(true, oid_, 1, true);
           if (rv == 1) {
              // The value spans shmem_a from offset shint_a[0] to shint_a[1], decoded as UTF-8.
              shareBaseUrl_ = new String(shmem_a, shint_a[0], shint_a[1] - shint_a[0], "UTF-8");
           } else {
               err++;
           }

        }        

     } catch(Exception a_ex) {
         // Exceptions are printed and counted, so they make load return false.
         a_ex.printStackTrace();
         err++;
     }

     if (err != 0 ) {
        ok = false;
     }
     
     return ok;
  }
    
}
