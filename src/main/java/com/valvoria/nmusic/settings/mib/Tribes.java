/*
 * Holds the tribe settings: an enabled flag and five region values, cached in fields and loaded
 * from Persistency for one object id. The flag comes from one call and the five region values from
 * a second. Each call writes ids into the shared shint buffer and reads the values back as UTF-8
 * text from shmem. The setters exist only for the region values; each writes to Persistency first
 * and updates its field only on success. All buffer access holds the lock on Persistency.shmem_.
 */
package com.valvoria.nmusic.settings.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Tribes {
	public static final int kAttrenabled_ = 316;
	public static final int kAttrregionId_ = 318;
	public static final int kAttrregionInternational_ = 328;
	public static final int kAttrregionSupportsMultiLanguages_ = 368;
	public static final int kAttrregionGenresCount_ = 370;
	public static final int kAttrregionGenresSingleId_ = 372;
	
	private boolean enabled_;
	private int regionId_;
	private boolean regionInternational_;
	private boolean regionSupportsMultiLanguages_;
	private int regionGenresCount_;
	private int regionGenresSingleId_;

	long oid_;
	
    public int getRegionId() {
        return regionId_;
    }

    public void setRegionId(int a_value) {
        synchronized (Persistency.shmem_) {
	        // The timestamp is the current time in whole seconds since the epoch. regionId_ stays
	        // unchanged if setIntegerProperty returns false.
	        int utcSeconds = (int)(System.currentTimeMillis() / 1000L);
	        if (Persistency.setIntegerProperty(oid_,kAttrregionId_,a_value,utcSeconds,true))
	            regionId_ = a_value;
        }
    }

    public boolean getRegionInternational() {
        return regionInternational_;
    }

    public void setRegionInternational(boolean a_value) {
        synchronized (Persistency.shmem_) {
	        int utcSeconds = (int)(System.currentTimeMillis() / 1000L);
	        // Booleans go through setBooleanProperty, and the same success check guards the cached
	        // field.
	        if (Persistency.setBooleanProperty(oid_,kAttrregionInternational_,a_value,utcSeconds,true))
	            regionInternational_ = a_value;
        }
    }

    public boolean getEnabled() {
        return enabled_;
    }

    public int getRegionGenresCount() {
        return regionGenresCount_;
    }

    public void setRegionGenresCount(int a_value) {
        synchronized (Persistency.shmem_) {
	        int utcSeconds = (int)(System.currentTimeMillis() / 1000L);
	        if (Persistency.setIntegerProperty(oid_,kAttrregionGenresCount_,a_value,utcSeconds,true))
	            regionGenresCount_ = a_value;
        }
    }

    public boolean getRegionSupportsMultiLanguages() {
        return regionSupportsMultiLanguages_;
    }

    public void setRegionSupportsMultiLanguages(boolean a_value) {
        synchronized (Persistency.shmem_) {
	        int utcSeconds = (int)(System.currentTimeMillis() / 1000L);
	        if (Persistency.setBooleanProperty(oid_,kAttrregionSupportsMultiLanguages_,a_value,utcSeconds,true))
	            regionSupportsMultiLanguages_ = a_value;
        }
    }

    public int getRegionGenresSingleId() {
        return regionGenresSingleId_;
    }

    public void setRegionGenresSingleId(int a_value) {
        synchronized (Persistency.shmem_) {
	        int utcSeconds = (int)(System.currentTimeMillis() / 1000L);
	        if (Persistency.setIntegerProperty(oid_,kAttrregionGenresSingleId_,a_value,utcSeconds,true))
	            regionGenresSingleId_ = a_value;
        }
    }

	public Tribes() {
		this(0);
	}

	public Tribes(long a_oid) {
		oid_ = a_oid;
		load(false);
	}

	public boolean load(boolean a_load_roles) {
		boolean ok = true;
		int err = 0;
		try {
	        Log.d("com.valvoria.nmusic",String.format("Loading object %s\n","com.valvoria.nmusic.settings.mib"));
	        // The lock stops another thread from replacing the ids in shint or the bytes in shmem
	        // between loadAttributes and the reads below.
	        synchronized (Persistency.shmem_) {
	        int[] shint = Persistency.shint_.array();
	        byte[] shmem = Persistency.shmem_.array();

			shint[0] = kAttrenabled_;
			if ((Persistency.loadAttributes(true, oid_, 1, true)) == 1) {
				// Boolean.parseBoolean yields true only for the text true in any letter case and
				// false for anything else, including empty text; it never throws.
				enabled_ = Boolean.parseBoolean(new String(shmem,shint[0],shint[1]-shint[0],"UTF-8"));
			} else {
				err++;
			}

	        // Five ids go in this order. On success, offsets such as {0, 2, 7, 12, 14, 16} make
	        // regionId bytes 0 to 1 and regionGenresSingleId bytes 14 to 15.
	        shint[0] = kAttrregionId_;
	        shint[1] = kAttrregionInternational_;
	        shint[2] = kAttrregionSupportsMultiLanguages_;
	        shint[3] = kAttrregionGenresCount_;
	        shint[4] = kAttrregionGenresSingleId_;
			// Any count other than 5 skips all five region fields, which keep their previous
			// values, and load then returns false.
			if ((Persistency.loadAttributes(false, oid_, 5, true)) == 5) {
				regionId_ = Integer.parseInt(new String(shmem,shint[0],shint[1]-shint[0],"UTF-8"));
				regionInternational_ = Boolean.parseBoolean(new String(shmem,shint[1],shint[2]-shint[1],"UTF-8"));
				regionSupportsMultiLanguages_ = Boolean.parseBoolean(new String(shmem,shint[2],shint[3]-shint[2],"UTF-8"));
				regionGenresCount_ = Integer.parseInt(new String(shmem,shint[3],shint[4]-shint[3],"UTF-8"));
				regionGenresSingleId_ = Integer.parseInt(new String(shmem,shint[4],shint[5]-shint[4],"UTF-8"));
			} else {
				err++;
			}
	        }
		} catch (Exception a_ex) {
			// Integer.parseInt throws on empty or non-numeric text. The exception is printed and
			// counted as an error; earlier fields stay updated and later ones keep their old values.
			a_ex.printStackTrace();
			err++;
		}
		
		if (err > 0)
			ok = false;
		return ok;
	}
}
