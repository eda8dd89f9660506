/*
 * Holds the Config and UserData children. load(true) reloads both, tries the second even if the
 * first fails, and returns false if either one failed.
 */
package com.valvoria.common.services.social.twitter.mib;

import android.util.Log;

public class Settings
{

	// CRUD
	public Config config;
	public UserData userData;

	// INSTANCE
	long oid_;

	public Settings()
	{
		this(0);
	}

	public Settings(long a_oid) 
	{
		oid_ = a_oid;
		// Both children are still null here, so the flag must stay false.
		load(false);
		config = new Config();
		userData = new UserData();
	}
	
	public boolean load(boolean a_load_roles)
	{
		boolean ok=true;
		int err=0;

		Log.d("com.valvoria.nmusic", String.format ("Loading object %s\n", "com.valvoria.common.services.social.twitter.mib"));

		if (a_load_roles) { if(!config.load(true)) err++; };
		if (a_load_roles) { if(!userData.load(true)) err++; };

		if(err!=0) ok=false;
		return ok;
	}
	
}
