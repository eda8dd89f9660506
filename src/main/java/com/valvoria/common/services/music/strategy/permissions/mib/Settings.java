/*
 * Keeps one string attribute, id 489, for the persisted object oid_, read from and written to the
 * shared Persistency buffers. Every access holds the Persistency.shmem_ lock, because load passes
 * ids in and reads results out of the shared shint_ and shmem_ arrays.
 */
package com.valvoria.common.services.music.strategy.permissions.mib;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.valvoria.nmusic.settings.Persistency;

public class Settings {

  private String mask_;
  public String getMask()
  {
     return mask_;
  }

  /**
   * The cached value changes only when setStringProperty reports success, and the write is stamped
   * with the current time in whole seconds.
   */
  public void setMask(String a_value)
  {
      synchronized(Persistency.shmem_) {
          int now = (int)(System.currentTimeMillis()/1000);
          if (Persistency.setStringProperty(oid_, 489, a_value, now, true)) {
              mask_ = a_value;
          }
      }
  }

  long oid_;
  public static final int kAttrmask_ = 489;

  public Settings() {
      this(0);
  }

  public Settings(long a_oid) {
     oid_ = a_oid;
     load(false);
  }

  public boolean load(boolean a_load_roles)
  {
     boolean ok = true;
     int err = 0;
     
     Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.music.strategy.permissions.mib"));
     int rv;
     try
     {
        synchronized(Persistency.shmem_) {
           IntBuffer shint = Persistency.shint_;
           ByteBuffer shmem = Persistency.shmem_;

           int[] shint_a = shint.array();
           byte[] shmem_a = shmem.array();

           // Fill all the getter data
           shint_a[0] = 489;
           rv = Persistency.loadAttributes(false, oid_, 1, true);
           if (rv == 1) {
              // The value is the UTF-8 bytes of shmem_a from offset shint_a[0] up to, but not
              // including, shint_a[1].
              mask_ = new String(shmem_a, shint_a[0], shint_a[1] - shint_a[0], "UTF-8");
           } else {
               err++;
           }

        }        

     } catch(Exception a_ex) {
         // An exception here leaves err at zero, so load still returns true in that case.
         a_ex.printStackTrace();
     }

     if (err != 0 ) {
        ok = false;
     }
     
     return ok;
  }
    
}
