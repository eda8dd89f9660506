/*
 * Loads six string attributes for object oid_ from the shared Persistency buffers in one call and
 * caches them for read-only getters. The ids go into shint_a, and the call fills shmem_a with the
 * values back to back. Load then slices them out using offsets it reads back from shint_a. All of
 * this runs under the Persistency.shmem_ lock because those arrays are shared.
 */
package com.valvoria.common.services.social.facebook.mib;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.valvoria.nmusic.settings.Persistency;

public class Config {

  private String webAppDomain_;
  private String appName_;
  private String appNamespace_;
  private String appId_;
  private String baseUrl_;
  private String shareBaseUrl_;
  public String getWebAppDomain()
  {
     return webAppDomain_;
  }
  public String getAppName()
  {
     return appName_;
  }
  public String getAppNamespace()
  {
     return appNamespace_;
  }
  public String getAppId()
  {
     return appId_;
  }
  public String getBaseUrl()
  {
     return baseUrl_;
  }
  public String getShareBaseUrl()
  {
     return shareBaseUrl_;
  }

  long oid_;
  public static final int kAttrwebAppDomain_ = 330;
  public static final int kAttrappId_ = 281;
  public static final int kAttrbaseUrl_ = 178;
  public static final int kAttrshareBaseUrl_ = 230;
  public static final int kAttrappName_ = 228;
  public static final int kAttrappNamespace_ = 332;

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
           shint_a[0] = 178;
           shint_a[1] = 228;
           shint_a[2] = 230;
           shint_a[3] = 281;
           shint_a[4] = 330;
           shint_a[5] = 332;
           rv = Persistency.loadAttributes(true, oid_, 6, true);
           if (rv == 6) {
              // Value i spans shint_a[i] to shint_a[i+1], so six values need seven offsets; for
              // example appName_, the second id, is the bytes from shint_a[1] to shint_a[2].
              baseUrl_ = new String(shmem_a, shint_a[0], shint_a[1] - shint_a[0], "UTF-8");
              appName_ = new String(shmem_a, shint_a[1], shint_a[2] - shint_a[1], "UTF-8");
              shareBaseUrl_ = new String(shmem_a, shint_a[2], shint_a[3] - shint_a[2], "UTF-8");
              appId_ = new String(shmem_a, shint_a[3], shint_a[4] - shint_a[3], "UTF-8");
              webAppDomain_ = new String(shmem_a, shint_a[4], shint_a[5] - shint_a[4], "UTF-8");
              appNamespace_ = new String(shmem_a, shint_a[5], shint_a[6] - shint_a[5], "UTF-8");
           } else {
               err++;
           }

        }        

     } catch(Exception a_ex) {
         // Printed and counted, so an exception makes load return false.
         a_ex.printStackTrace();
         err++;
     }

     if (err != 0 ) {
        ok = false;
     }
     
     return ok;
  }
    
}
