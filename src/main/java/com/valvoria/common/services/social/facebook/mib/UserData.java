/*
 * Caches six Facebook user attributes for object oid_, five strings and an expiry integer, loaded
 * together from the shared Persistency buffers, each with its own setter. Every setter and load
 * hold the Persistency.shmem_ lock. A setter persists first, stamped with the current time in
 * seconds, and updates the cached field only when the store reports success, so a failed write
 * leaves the old value visible.
 */
package com.valvoria.common.services.social.facebook.mib;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.valvoria.nmusic.settings.Persistency;

public class UserData {

  private String userId_;
  private String name_;
  private String avatar_;
  private String legacyToken_;
  private int tokenExpireDate_;
  private String token_;
  public int getTokenExpireDate()
  {
     return tokenExpireDate_;
  }

  /**
   * Writes through setIntegerProperty under id 190, while load reads the same attribute back as
   * text and parses it.
   */
  public void setTokenExpireDate(int a_value)
  {
      synchronized(Persistency.shmem_) {
          int now = (int)(System.currentTimeMillis()/1000);
          if (Persistency.setIntegerProperty(oid_, 190, a_value, now, true)) {
              tokenExpireDate_ = a_value;
          }
      }
  }

  public String getUserId()
  {
     return userId_;
  }

  public void setUserId(String a_value)
  {
      synchronized(Persistency.shmem_) {
          int now = (int)(System.currentTimeMillis()/1000);
          if (Persistency.setStringProperty(oid_, 182, a_value, now, true)) {
              userId_ = a_value;
          }
      }
  }

  public String getName()
  {
     return name_;
  }

  public void setName(String a_value)
  {
      synchronized(Persistency.shmem_) {
          int now = (int)(System.currentTimeMillis()/1000);
          if (Persistency.setStringProperty(oid_, 184, a_value, now, true)) {
              name_ = a_value;
          }
      }
  }

  public String getToken()
  {
     return token_;
  }

  public void setToken(String a_value)
  {
      synchronized(Persistency.shmem_) {
          int now = (int)(System.currentTimeMillis()/1000);
          if (Persistency.setStringProperty(oid_, 297, a_value, now, true)) {
              token_ = a_value;
          }
      }
  }

  public String getAvatar()
  {
     return avatar_;
  }

  public void setAvatar(String a_value)
  {
      synchronized(Persistency.shmem_) {
          int now = (int)(System.currentTimeMillis()/1000);
          if (Persistency.setStringProperty(oid_, 186, a_value, now, true)) {
              avatar_ = a_value;
          }
      }
  }

  public String getLegacyToken()
  {
     return legacyToken_;
  }

  public void setLegacyToken(String a_value)
  {
      synchronized(Persistency.shmem_) {
          int now = (int)(System.currentTimeMillis()/1000);
          if (Persistency.setStringProperty(oid_, 188, a_value, now, true)) {
              legacyToken_ = a_value;
          }
      }
  }

  long oid_;
  public static final int kAttruserId_ = 182;
  public static final int kAttrname_ = 184;
  public static final int kAttravatar_ = 186;
  public static final int kAttrlegacyToken_ = 188;
  public static final int kAttrtokenExpireDate_ = 190;
  public static final int kAttrtoken_ = 297;

  public UserData() {
      this(0);
  }

  /**
   * Fields start as null and zero and stay that way if this first load fails, since load reports
   * failure only through its return value, which the constructor ignores.
   */
  public UserData(long a_oid) {
     oid_ = a_oid;
     load(false);
  }

  public boolean load(boolean a_load_roles)
  {
     boolean ok = true;
     int err = 0;
     
     Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.social.facebook.mib"));
     int rv;
     try
     {
        synchronized(Persistency.shmem_) {
           IntBuffer shint = Persistency.shint_;
           ByteBuffer shmem = Persistency.shmem_;

           int[] shint_a = shint.array();
           byte[] shmem_a = shmem.array();

           // Fill all the getter data
           shint_a[0] = 182;
           shint_a[1] = 184;
           shint_a[2] = 186;
           shint_a[3] = 188;
           shint_a[4] = 190;
           shint_a[5] = 297;
           // Only a result of exactly six counts as success; any other count adds one error and
           // leaves every cached field unchanged.
           rv = Persistency.loadAttributes(false, oid_, 6, true);
           if (rv == 6) {
              // Seven offsets bound six values: value i spans shint_a[i] to shint_a[i+1], in
              // request order.
              // Expiry is stored as text. It is parsed first, so non-numeric text throws
              // NumberFormatException before any field is updated.
              int expire = Integer.parseInt(new String(shmem_a, shint_a[4], shint_a[5] - shint_a[4], "UTF-8"));
              // For example, userId_ is the UTF-8 bytes between shint_a[0] and shint_a[1], and
              // token_, the sixth id, ends at shint_a[6].
              userId_ = new String(shmem_a, shint_a[0], shint_a[1] - shint_a[0], "UTF-8");
              name_ = new String(shmem_a, shint_a[1], shint_a[2] - shint_a[1], "UTF-8");
              avatar_ = new String(shmem_a, shint_a[2], shint_a[3] - shint_a[2], "UTF-8");
              legacyToken_ = new String(shmem_a, shint_a[3], shint_a[4] - shint_a[3], "UTF-8");
              tokenExpireDate_ = expire;
              token_ = new String(shmem_a, shint_a[5], shint_a[6] - shint_a[5], "UTF-8");
           } else {
               err++;
           }

        }        

     } catch(Exception a_ex) {
         // Printed and counted, so load returns false after an exception.
         a_ex.printStackTrace();
         err++;
     }

     if (err != 0 ) {
        ok = false;
     }
     
     // True only when all six values were read and no exception was raised.
     return ok;
  }
    
}
