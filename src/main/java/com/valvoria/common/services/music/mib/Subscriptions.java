package com.valvoria.common.services.music.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/**
 * The class {@code Subscriptions} provides all persistent settings used for
 * the music service.
 */
public class Subscriptions {
	/**
	 * Attribute identifier of the access type in the persistent store.
	 */
	public static final int kAttrtype_ = 0x1A7;	

	long oid_ = 0;
	private String type_;
	
	/**
	 * Returns the access type to the subscriptions management service. 
	 * @return
	 * 		the access type.
	 */
	public String getType() { return type_; }

	/**
	 * Modifies the access type to the subscriptions management service.
	 * 
	 * @param value
	 * 		new access type.
	 */
	public void setType(String value) {
		// The shared store buffer is locked so the write cannot interleave with a load. The cached
		// value changes only if the store accepts the write.
		synchronized (Persistency.shmem_) {
			// Timestamp in whole seconds, for example 1,700,000,000,123 ms gives 1,700,000,000,
			// which fits in an int.
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrtype_, value, tlast, true)) { 
				type_ = value; 
			}
		}
	}
	
	/**
	 * Creates a new instance of {@code Subscriptions} and initializes persistent
	 * attributes to their current value.
	 */
	public Subscriptions() {
		this(0);
	}

	/**
	 * Creates a new instance of {@code Subscriptions} using the object identifier
	 * and initializes persistent attributes to their current value.
	 * 
	 * @param oid 
	 * 		object identifier of the settings.
	 */
	public Subscriptions(long oid) {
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

		Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.music.mib"));

		try {
			// The lock covers filling shint_, the load and reading shmem_, because every settings
			// object shares these buffers.
			synchronized (Persistency.shmem_) {
				shint = Persistency.shint_.array();
				shmem = Persistency.shmem_.array();

				// On input shint[0] holds the attribute identifier. After a successful load,
				// shint[0] and shint[1] are the start and end byte offsets of the value in shmem.
				shint[0] = kAttrtype_;

				if (Persistency.loadAttributes(false, oid_, 1, true) == 1) {
					this.type_ = new String(shmem, shint[0], shint[1] - shint[0], "UTF-8");
				} else {
					err++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return err == 0;
	}
}
