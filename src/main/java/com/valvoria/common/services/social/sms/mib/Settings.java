/*
 * Holds the SMS Config child; load(true) reloads it and returns false on failure, while
 * load(false) only logs.
 */
package com.valvoria.common.services.social.sms.mib;

import android.util.Log;

public class Settings
{

	// CRUD
	public Config config;

	// INSTANCE
	long oid_;

	public Settings()
	{
		this(0);
	}

	public Settings(long a_oid) 
	{
		oid_ = a_oid;
		// config is still null here, so only false is safe.
		load(false);
		config = new Config();
	}
	
	public boolean load(boolean a_load_roles)
	{
		boolean ok=true;
		int err=0;

		Log.d("com.valvoria.nmusic", String.format ("Loading object %s\n", "com.valvoria.common.services.social.sms.mib"));

		if (a_load_roles) { if(!config.load(true)) err++; };

		if(err!=0) ok=false;
		return ok;
	}
	
}
