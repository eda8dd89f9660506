package com.valvoria.common.services.music.strategy.mib;

import android.util.Log;

/**
 * The class {@code Settings} provides all persistent settings used for
 * the music service.
 */
public class Settings {
	long oid_ = 0;
	public com.valvoria.common.services.music.strategy.commercial.mib.Settings commercial;
	public com.valvoria.common.services.music.strategy.permissions.mib.Settings permissions;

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
		// This must stay non-recursive, since commercial and permissions are still null at this
		// point.
		load(false);
		
		commercial = new com.valvoria.common.services.music.strategy.commercial.mib.Settings();
		permissions = new com.valvoria.common.services.music.strategy.permissions.mib.Settings();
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
			err = 0;

		Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.music.strategy.mib"));

		// Both children are always attempted. The result is true only if neither reported failure.
		if (recurrent) {
			if (! commercial.load(true)) {
				err++;
			}

			if (! permissions.load(true)) {
				err++;
			}

		}

		return err == 0;
	}

}
