/*
 * Holds eight display settings for one stored object: seven strings that can be changed and one
 * read-only flag. Construction runs load(), which queries Persistency in two batches under the
 * shmem_ monitor and decodes each value from the shared byte buffer. Each setter saves through
 * Persistency.setStringProperty and copies the value into its field only when the save succeeds,
 * so getters return the last loaded or successfully saved value.
 */
package com.valvoria.nmusic.settings.mib;

import com.valvoria.nmusic.settings.Persistency;

public class Display
{
    public static final int kAttralbums_ = 404;
    public static final int kAttrplaylists_ = 406;
    public static final int kAttrtracks_ = 408;
    public static final int kAttrartists_ = 410;
    public static final int kAttrgenres_ = 412;
    public static final int kAttrchannels_ = 414;
    public static final int kAttrvideos_ = 436;
    public static final int kAttrfilterAlwaysVisible_ = 558;

    private String albums_;

    public String getAlbums() {
        return albums_;
    }

    /**
     * Holding the shmem_ monitor keeps this write from interleaving with a load() that is reading
     * the shared buffers; the stamp is whole seconds since the epoch, cast to int.
     */
    public void setAlbums(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttralbums_, value, updTm, true))
            {
                albums_ = value;
            }
        }
    }

    private String playlists_;

    public String getPlaylists() {
        return playlists_;
    }

    public void setPlaylists(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrplaylists_, value, updTm, true))
            {
                playlists_ = value;
            }
        }
    }

    private String tracks_;

    public String getTracks() {
        return tracks_;
    }

    public void setTracks(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrtracks_, value, updTm, true))
            {
                tracks_ = value;
            }
        }
    }

    private String artists_;

    public String getArtists() {
        return artists_;
    }

    public void setArtists(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrartists_, value, updTm, true))
            {
                artists_ = value;
            }
        }
    }

    private String genres_;

    public String getGenres() {
        return genres_;
    }

    public void setGenres(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrgenres_, value, updTm, true))
            {
                genres_ = value;
            }
        }
    }

    private String channels_;

    public String getChannels() {
        return channels_;
    }

    public void setChannels(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrchannels_, value, updTm, true))
            {
                channels_ = value;
            }
        }
    }

    private String videos_;

    public String getVideos() {
        return videos_;
    }

    public void setVideos(String value) {
        synchronized (Persistency.shmem_) {
            int updTm = (int) ((System.currentTimeMillis() / 1000L));
            if (Persistency.setStringProperty(oid_, kAttrvideos_, value, updTm, true))
            {
                videos_ = value;
            }
        }
    }

    /**
     * Has no setter, so it changes only through load().
     */
    private boolean filterAlwaysVisible_;
    public boolean getFilterAlwaysVisible() {
        return filterAlwaysVisible_;
    }


    

    long oid_;

    public Display() {
		this(0);
    }
    public Display(long oid) {
        oid_ = oid;
        // Values under an object are loaded when the object is constructed.
        load(false);
    }

    public boolean load(boolean loadRoles) {
        boolean ok = true;
        int err = 0;
        // The log text is built first in lock, and lock is then reassigned to Persistency.shmem_
        // in the synchronized header, so the monitor held is the shared buffer, not the string.
        Object lock = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.mib");
        android.util.Log.d("com.valvoria.nmusic", (String)lock);
        try {
            synchronized (
                /*Lock for the shared memory buffer are loaded and saved*/lock = Persistency.shmem_) {
            int[] shint = Persistency.shint_.array();
            byte[] shmem = Persistency.shmem_.array();
            // The first query, passing true, asks only for the flag, which has no setter; the
            // second, passing false, asks for the seven values that have setters.
            shint[0] = kAttrfilterAlwaysVisible_;
            int rv = Persistency.loadAttributes(true, oid_, /*Number of attributes*/1, true);
            // A count other than 1 counts one error, but the second query still runs;
            // Boolean.parseBoolean never throws, and any text other than true, ignoring case,
            // becomes false.
            if (/*Matches query*/rv == 1) {
                /*begin: Attribute Load*/filterAlwaysVisible_ = Boolean.parseBoolean(new String(shmem, shint[0], shint[1] - shint[0], "UTF-8")); /*:end*/
            }
            else
            {
              ++err;
            }
            shint[0] = kAttralbums_;
            shint[1] = kAttrplaylists_;
            shint[2] = kAttrtracks_;
            shint[3] = kAttrartists_;
            shint[4] = kAttrgenres_;
            shint[5] = kAttrchannels_;
            shint[6] = kAttrvideos_;
            rv = Persistency.loadAttributes(false, oid_, /*Number of attributes*/7, true);
            // Seven values need eight boundaries, shint[0] through shint[7]; each string is the
            // UTF-8 bytes from its own start up to the next start, so with 0, 5, 9 albums would be
            // bytes 0-4 and playlists bytes 5-8. The strings are stored without parsing, and if
            // the count differs none of the seven fields change.
            if (/*Matches query*/rv == 7) {
                /*begin: Attribute Load*/albums_ = (new String(shmem, shint[0], shint[1] - shint[0], "UTF-8"));
				/*begin: Attribute Load*/playlists_ = (new String(shmem, shint[1], shint[2] - shint[1], "UTF-8"));
				/*begin: Attribute Load*/tracks_ = (new String(shmem, shint[2], shint[3] - shint[2], "UTF-8"));
				/*begin: Attribute Load*/artists_ = (new String(shmem, shint[3], shint[4] - shint[3], "UTF-8"));
				/*begin: Attribute Load*/genres_ = (new String(shmem, shint[4], shint[5] - shint[4], "UTF-8"));
				/*begin: Attribute Load*/channels_ = (new String(shmem, shint[5], shint[6] - shint[5], "UTF-8"));
				/*begin: Attribute Load*/videos_ = (new String(shmem, shint[6], shint[7] - shint[6], "UTF-8")); /*:end*/
            }
            else
            {
              ++err;
            }
            }
        }
        catch (Exception ex)
        {
	        // Any exception counts one error and skips whatever query had not yet run; fields
	        // already assigned keep their new values.
	        ex.printStackTrace();
	        ++err;
        }

        // ok is never changed, so the result is true exactly when no error was counted.
        return err == 0 ? ok : false;
    }
}
