/*
 * Keeps three cache size settings, in kilobytes, for one stored object chosen by oid_, as fields
 * read back from Persistency. The constructor calls load(), which writes attribute ids into the
 * shared shint_ array, has Persistency.loadAttributes fill shmem_, and slices the bytes back into
 * fields. The one setter writes to Persistency first and changes its field only when that write
 * succeeds. Every use of the shared buffers holds the Persistency.shmem_ monitor.
 */
package com.valvoria.nmusic.settings.mib;

import com.valvoria.nmusic.settings.Persistency;

public class Cache
{
    public static final int kAttrminCacheSizeKb_ = 440;
    public static final int kAttrmaxCacheSizeKb_ = 442;
    public static final int kAttrcacheSizeLimitKb_ = 444;

    private int minCacheSizeKb_;
    public int getMinCacheSizeKb() {
        return minCacheSizeKb_;
    }

    private int maxCacheSizeKb_;
    public int getMaxCacheSizeKb() {
        return maxCacheSizeKb_;
    }

    private int cacheSizeLimitKb_;
    public int getCacheSizeLimitKb() {
        return cacheSizeLimitKb_;
    }

    public void setCacheSizeLimitKb(int value) {
        synchronized (Persistency.shmem_) {
            // Whole seconds since the epoch, narrowed to int; if the write returns false the field
            // keeps its old value.
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setIntegerProperty(oid_, kAttrcacheSizeLimitKb_, value, updTm, true))
            {
                cacheSizeLimitKb_ = value;
            }
        }
    }


    

    long oid_;

    public Cache() {
		this(0);
    }
    public Cache(long oid) {
        oid_ = oid;
        // Values under an object are loaded when the object is constructed.
        load(false);
    }

    public boolean load(boolean loadRoles) {
        boolean ok = true;
        int err = 0;
        Object lock = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.mib");
        android.util.Log.d("com.valvoria.nmusic", (String)lock);
        try {
            synchronized (
                /*Lock for the shared memory buffer are loaded and saved*/lock = Persistency.shmem_) {
            int[] shint = Persistency.shint_.array();
            byte[] shmem = Persistency.shmem_.array();
            shint[0] = kAttrminCacheSizeKb_;
            shint[1] = kAttrmaxCacheSizeKb_;
            int rv = Persistency.loadAttributes(true, oid_, /*Number of attributes*/2, true);
            // When the count matches the request, shint[0..n] are read as byte boundaries in
            // shmem: with 0, 3, 7 the min is bytes 0-2 and the max is bytes 3-6, each parsed as an
            // integer, and a non-numeric value throws into the catch.
            if (/*Matches query*/rv == 2) {
                /*begin: Attribute Load*/minCacheSizeKb_ = Integer.parseInt(new String(shmem, shint[0], shint[1] - shint[0], "UTF-8")); /*:end*/
				/*begin: Attribute Load*/maxCacheSizeKb_ = Integer.parseInt(new String(shmem, shint[1], shint[2] - shint[1], "UTF-8")); /*:end*/
            }
            else
            {
              ++err;
            }
            shint[0] = kAttrcacheSizeLimitKb_;
            // Only one slot is set because this query asks for one attribute, the one with a
            // setter; a mismatched count in the first query only adds to err and does not stop
            // this one.
            rv = Persistency.loadAttributes(false, oid_, /*Number of attributes*/1, true);
            if (/*Matches query*/rv == 1) {
                /*begin: Attribute Load*/cacheSizeLimitKb_ = Integer.parseInt(new String(shmem, shint[0], shint[1] - shint[0], "UTF-8")); /*:end*/
            }
            else
            {
              ++err;
            }
            }
        }
        catch (Exception ex)
        {
	        ex.printStackTrace();
	        ++err;
        }

        return err == 0 ? ok : false;
    }
}
