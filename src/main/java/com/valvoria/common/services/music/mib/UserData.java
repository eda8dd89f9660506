package com.valvoria.common.services.music.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

/**
 * The class {@code UserData} provides all persistent settings used for
 * the music service.
 */
public class UserData {
	/**
	 * Attribute identifier of the user name in the persistent store.
	 */
	public static final int kAttrname_ = 0x4C;

	long oid_ = 0;
	private String name_;
	
	/**
	 * Returns the user name.
	 * @return
	 * 		the user name.
	 */
	public String getName() { return name_; }

	/**
	 * Modifies the user name.
	 * 
	 * @param value
	 * 		new user name.
	 */
	public void setName(String value) {
		// Locks the shared store buffer. name_ changes only when the store accepts the write.
		synchronized (Persistency.shmem_) {
			int tlast = (int) (System.currentTimeMillis()/1000);
			if (com.valvoria.nmusic.settings.Persistency.setStringProperty(oid_, kAttrname_, value, tlast, true)) { 
				name_ = value; 
			}
		}
	}
	
	/**
	 * Creates a new instance of {@code UserData} and initializes persistent
	 * attributes to their current value.
	 */
	public UserData() {
		this(0);
	}

	/**
	 * Creates a new instance of {@code UserData} using the object identifier
	 * and initializes persistent attributes to their current value.
	 * 
	 * @param oid 
	 * 		object identifier of the settings.
	 */
	public UserData(long oid) {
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
			// The buffers are shared by all settings objects, so they are filled and read under
			// one lock.
			synchronized (Persistency.shmem_) {
				shint = Persistency.shint_.array();
				shmem = Persistency.shmem_.array();

				// The identifier goes in on input. After the load, shint[0] to shint[1] brackets
				// the name's UTF-8 bytes in shmem.
				shint[0] = kAttrname_;

				if (Persistency.loadAttributes(false, oid_, 1, true) == 1) {
					this.name_ = new String(shmem, shint[0], shint[1] - shint[0], "UTF-8");
				} else {
					err++;
				}
			}
		} catch (Exception ex) {
			// An exception leaves name_ at its previous value.
			ex.printStackTrace();
		}
		return err == 0;
	}
}
