package com.valvoria.common.services.music.mib;

import android.util.Log;

/**
 * The class {@code Settings} provides all persistent settings used for
 * the music service.
 */
public class Settings {
	long oid_ = 0;
	public Subscriptions subscriptions;
	public Config config;
	public UserData userData;
	public UserProxy userProxy;
	public com.valvoria.common.services.music.strategy.mib.Settings strategy;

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
		// This runs before the child objects below are created, so it must stay non-recursive;
		// with true it would reach the still-null fields.
		load(false);
		
		subscriptions = new Subscriptions();
		config = new Config();
		userData = new UserData();
		userProxy = new UserProxy();
		strategy = new com.valvoria.common.services.music.strategy.mib.Settings();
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

		Log.d("com.valvoria.nmusic", String.format("Loading object %s\n", "com.valvoria.common.services.music.mib"));

		// Every child is loaded even after one fails. The result is true only if none of them
		// reported failure.
		if (recurrent) {
			if (! subscriptions.load(true)) {
				err++;
			}

			if (! config.load(true)) {
				err++;
			}

			if (! userData.load(true)) {
				err++;
			}

			if (! userProxy.load(true)) {
				err++;
			}

			if (! strategy.load(true)) {
				err++;
			}

		}

		return err == 0;
	}

}
