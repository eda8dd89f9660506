package com.valvoria.common.services.music.strategy.commercial.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/**
 * Persistent settings of the commercial strategy: mode, status, validity and feature restrictions,
 * each kept in the store under its own attribute identifier.
 */
public class Settings {
	/**
	 * Attribute identifiers, requested by load in this order.
	 */
	public static final int kAttrmode_ = 0x1DF;
	public static final int kAttrstatus_ = 0x1E1;
	public static final int kAttrvalidity_ = 0x1E3;
	public static final int kAttrfeaturesRestrictions_ = 0x1E5;

	long oid_ = 0;
	private String mode_;
	private String status_;
	private String validity_;
	private String featuresRestrictions_;
	
	/**
	 * Returns the commercial service's status.
	 * @return
	 * 		the status.
	 */
	public String getStatus() { return status_; }

	/**
	 * Modifies the commercial service's status.
	 * 
	 * @param value
	 * 		new service's status.
	 */
	public void setStatus(String value) {
		// Locks the shared store buffer. The field changes only when the store accepts the write.
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrstatus_, value, tlast, true)) { 
				status_ = value; 
			}
		}
	}
	
	/**
	 * Returns the commercial service's access restrictions.
	 * @return
	 * 		the restrictions.
	 */
	public String getFeaturesRestrictions() { return featuresRestrictions_; }

	/**
	 * Modifies the commercial service's access restrictions.
	 * 
	 * @param value
	 * 		new service's restrictions.
	 */
	public void setFeaturesRestrictions(String value) {
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrfeaturesRestrictions_, value, tlast, true)) { 
				featuresRestrictions_ = value; 
			}
		}
	}
	
	/**
	 * Returns the commercial service's mode.
	 * @return
	 * 		the mode.
	 */
	public String getMode() { return mode_; }

	/**
	 * Modifies the commercial service's mode.
	 * 
	 * @param value
	 * 		new service's mode.
	 */
	public void setMode(String value) {
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrmode_, value, tlast, true)) { 
				mode_ = value; 
			}
		}
	}
	
	/**
	 * Returns the commercial service's validity.
	 * @return
	 * 		the validity.
	 */
	public String getValidity() { return validity_; }

	/**
	 * Modifies the commercial service's validity.
	 * 
	 * @param value
	 * 		new service's validity.
	 */
	public void setValidity(String value) {
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrvalidity_, value, tlast, true)) { 
				validity_ = value; 
			}
		}
	}
	
	/**
	 * Creates a new instance of {@code Settings} and initializes persistent
	 * attributes to their current value.
	 */
	public Settings() {
		this(0);
	}

	/**
	 * Creates a new instance of {@code Settings} using the object identifier
	 * and initializes persistent attributes to their current value.
	 * 
	 * @param oid 
	 * 		object identifier of the settings.
	 */
	public Settings(long oid) {
		this.oid_ = oid;
		load(false);
	}

	/**
	 * Loads the persistent properties from the store.
	 * @param recurrent
	 * 		load the associated roles if true.
	 * @return
	 * 		true if the operation succeeded or false otherwise.
	 */
	public boolean load(boolean recurrent) {
		int
			err = 0,
			shint[] = null;
		byte [] shmem = null;

		Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.music.strategy.commercial.mib"));

		try {
			// The four identifiers are sent in one call while the shared buffers are locked.
			synchronized (Persistency.shmem_) {
				shint = Persistency.shint_.array();
				shmem = Persistency.shmem_.array();

				// Slots 0 to 3 carry identifiers in. Afterwards value i spans offsets shint[i] to
				// shint[i+1], with shint[4] ending the last value.
				shint[0] = kAttrmode_;
				shint[1] = kAttrstatus_;
				shint[2] = kAttrvalidity_;
				shint[3] = kAttrfeaturesRestrictions_;

				// Fields are updated only when all four attributes are returned.
				if (Persistency.loadAttributes(false, oid_, 4, true) == 4) {
					this.mode_= new String(shmem, shint[0], shint[1] - shint[0], "UTF-8");
					this.status_= new String(shmem, shint[1], shint[2] - shint[1], "UTF-8");
					this.validity_= new String(shmem, shint[2], shint[3] - shint[2], "UTF-8");
					this.featuresRestrictions_= new String(shmem, shint[3], shint[4] - shint[3], "UTF-8");
				} else {
					err++;
				}
			}
		} catch (Exception ex) {
			// An exception leaves any fields not yet assigned at their previous values.
			ex.printStackTrace();
		}
		return err == 0;
	}
}
