/*
 * Holds general application settings for one stored object, plus four nested settings groups kept
 * as member objects. Construction loads this object's own values with load(false) and then builds
 * the nested groups; a later load(true) reloads the own values and then each group, adding one
 * error per group that fails. Values come from two Persistency queries sharing the shint_ and
 * shmem_ buffers under the shmem_ monitor. Setters write through Persistency before updating the
 * cached field.
 */
package com.valvoria.nmusic.settings.mib;

import com.valvoria.nmusic.settings.Persistency;

public class General
{
    public static final int kAttrtheme_ = 12;
    public static final int kAttroffline_ = 14;
    public static final int kAttrlastSelectedOnlineMenuEntry_ = 16;
    public static final int kAttrlastSelectedOfflineMenuEntry_ = 18;
    public static final int kAttrlegacyMaxCacheSize_ = 224;
    public static final int kAttrlegacyMinCacheSize_ = 262;
    public static final int kAttrlegacyCacheSizeLimit_ = 226;
    public static final int kAttrdisableLocale_ = 320;
    public static final int kAttrhighQuality_ = 220;
    public static final int kAttrallow3GSync_ = 222;
    public static final int kAttriso2Locale_ = 308;

    private String theme_;

    public String getTheme() {
        return theme_;
    }

    /**
     * The field changes only when setStringProperty returns true, so a failed save leaves
     * getTheme() returning the previous value.
     */
    public void setTheme(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrtheme_, value, updTm, true))
            {
                theme_ = value;
            }
        }
    }

    private boolean offline_;
    public boolean getOffline() {
        return offline_;
    }

    /**
     * Booleans are saved through setBooleanProperty with the same seconds-since-epoch stamp
     * narrowed to int.
     */
    public void setOffline(boolean value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setBooleanProperty(oid_, kAttroffline_, value, updTm, true))
            {
                offline_ = value;
            }
        }
    }

    private String lastSelectedOnlineMenuEntry_;

    public String getLastSelectedOnlineMenuEntry() {
        return lastSelectedOnlineMenuEntry_;
    }

    public void setLastSelectedOnlineMenuEntry(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrlastSelectedOnlineMenuEntry_, value, updTm, true))
            {
                lastSelectedOnlineMenuEntry_ = value;
            }
        }
    }

    private String lastSelectedOfflineMenuEntry_;

    public String getLastSelectedOfflineMenuEntry() {
        return lastSelectedOfflineMenuEntry_;
    }

    public void setLastSelectedOfflineMenuEntry(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrlastSelectedOfflineMenuEntry_, value, updTm, true))
            {
                lastSelectedOfflineMenuEntry_ = value;
            }
        }
    }

    /**
     * legacyMaxCacheSize_, legacyMinCacheSize_ and disableLocale_ have no setters and are filled
     * only by the first query in load().
     */
    private int legacyMaxCacheSize_;
    public int getLegacyMaxCacheSize() {
        return legacyMaxCacheSize_;
    }

    private int legacyMinCacheSize_;
    public int getLegacyMinCacheSize() {
        return legacyMinCacheSize_;
    }

    private int legacyCacheSizeLimit_;

    public int getLegacyCacheSizeLimit() {
        return legacyCacheSizeLimit_;
    }

    /**
     * Unlike the other two legacy sizes this one can be written, and it is read in the second
     * query together with the other settable values.
     */
    public void setLegacyCacheSizeLimit(int value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setIntegerProperty(oid_, kAttrlegacyCacheSizeLimit_, value, updTm, true))
            {
                legacyCacheSizeLimit_ = value;
            }
        }
    }

    private boolean disableLocale_;
    public boolean getDisableLocale() {
        return disableLocale_;
    }

    private boolean highQuality_;

    public boolean getHighQuality() {
        return highQuality_;
    }

    public void setHighQuality(boolean value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setBooleanProperty(oid_, kAttrhighQuality_, value, updTm, true))
            {
                highQuality_ = value;
            }
        }
    }

    private boolean allow3GSync_;

    public boolean getAllow3GSync() {
        return allow3GSync_;
    }

    public void setAllow3GSync(boolean value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setBooleanProperty(oid_, kAttrallow3GSync_, value, updTm, true))
            {
                allow3GSync_ = value;
            }
        }
    }

    private String iso2Locale_;

    public String getIso2Locale() {
        return iso2Locale_;
    }

    public void setIso2Locale(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttriso2Locale_, value, updTm, true))
            {
                iso2Locale_ = value;
            }
        }
    }


    /**
     * The four nested groups stay null until the constructor has finished its own load(false);
     * load(true) calls each of them, so it can run only after construction.
     */
    public Cache legacyCache;    public com.valvoria.nmusic.settings.cache.mib.Settings cache;    public Display display;    public com.valvoria.nmusic.settings.warnings.mib.Settings warnings;

    long oid_;

    public General() {
		this(0);
    }
    public General(long oid) {
        oid_ = oid;
        // Values under an object are loaded when the object is constructed.
        load(false);
        // Created after load(false) so that call never touches them; Cache and Display built this
        // way use oid 0 and load their own values in their constructors.
        legacyCache = new Cache();        cache = new com.valvoria.nmusic.settings.cache.mib.Settings();        display = new Display();        warnings = new com.valvoria.nmusic.settings.warnings.mib.Settings();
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
            // The first query, passing true, covers the three attributes without setters; the
            // second, passing false, covers the eight that have setters. The slots are reused, so
            // each batch must write all of its ids before its call.
            shint[0] = kAttrlegacyMaxCacheSize_;
            shint[1] = kAttrlegacyMinCacheSize_;
            shint[2] = kAttrdisableLocale_;
            int rv = Persistency.loadAttributes(true, oid_, /*Number of attributes*/3, true);
            // With three attributes, shint[0..3] bound the values: with 0, 4, 7, 12, bytes 0-3
            // give the max size, 4-6 the min size and 7-11 the locale flag. A non-numeric size
            // throws into the catch, and a value already assigned stays.
            if (/*Matches query*/rv == 3) {
                /*begin: Attribute Load*/legacyMaxCacheSize_ = Integer.parseInt(new String(shmem, shint[0], shint[1] - shint[0], "UTF-8")); /*:end*/
				/*begin: Attribute Load*/legacyMinCacheSize_ = Integer.parseInt(new String(shmem, shint[1], shint[2] - shint[1], "UTF-8")); /*:end*/
				/*begin: Attribute Load*/disableLocale_ = Boolean.parseBoolean(new String(shmem, shint[2], shint[3] - shint[2], "UTF-8")); /*:end*/
            }
            else
            {
              ++err;
            }
            shint[0] = kAttrtheme_;
            shint[1] = kAttroffline_;
            shint[2] = kAttrlastSelectedOnlineMenuEntry_;
            shint[3] = kAttrlastSelectedOfflineMenuEntry_;
            shint[4] = kAttrhighQuality_;
            shint[5] = kAttrallow3GSync_;
            // legacyCacheSizeLimit_ sits at slot 6, so its value is bytes shint[6] up to shint[7],
            // parsed with Integer.parseInt; a bad number there throws after theme_ through
            // allow3GSync_ have already been set.
            shint[6] = kAttrlegacyCacheSizeLimit_;
            shint[7] = kAttriso2Locale_;
            // Eight attributes need nine boundaries, up to shint[8]; strings are stored as
            // decoded, and booleans become true only for the text true in any case.
            rv = Persistency.loadAttributes(false, oid_, /*Number of attributes*/8, true);
            if (/*Matches query*/rv == 8) {
                /*begin: Attribute Load*/theme_ = (new String(shmem, shint[0], shint[1] - shint[0], "UTF-8"));
				/*begin: Attribute Load*/offline_ = Boolean.parseBoolean(new String(shmem, shint[1], shint[2] - shint[1], "UTF-8"));
				/*begin: Attribute Load*/lastSelectedOnlineMenuEntry_ = (new String(shmem, shint[2], shint[3] - shint[2], "UTF-8"));
				/*begin: Attribute Load*/lastSelectedOfflineMenuEntry_ = (new String(shmem, shint[3], shint[4] - shint[3], "UTF-8"));
				/*begin: Attribute Load*/highQuality_ = Boolean.parseBoolean(new String(shmem, shint[4], shint[5] - shint[4], "UTF-8"));
				/*begin: Attribute Load*/allow3GSync_ = Boolean.parseBoolean(new String(shmem, shint[5], shint[6] - shint[5], "UTF-8"));
				/*begin: Attribute Load*/legacyCacheSizeLimit_ = Integer.parseInt(new String(shmem, shint[6], shint[7] - shint[6], "UTF-8"));
				/*begin: Attribute Load*/iso2Locale_ = (new String(shmem, shint[7], shint[8] - shint[7], "UTF-8")); /*:end*/
            }
            else
            {
              ++err;
            }
            }
        }
        catch (Exception ex)
        {
	        // An exception counts once and ends the queries, but role loading below still runs.
	        ex.printStackTrace();
	        ++err;
        }

        // Load all the roles associated with this object.
        if (loadRoles) {
                    // Each group's load is called with true, and every group is tried even after
                    // an earlier one fails; the groups must already exist, because this block is
                    // outside the try.
                    if (!legacyCache.load(true))
            {
                ++err;
            }                    if (!cache.load(true))
            {
                ++err;
            }                    if (!display.load(true))
            {
                ++err;
            }                    if (!warnings.load(true))
            {
                ++err;
            }
        }

        // The result is true only when neither query, the catch, nor any group load added an
        // error.
        return err == 0 ? ok : false;
    }
}
