/*
 * Holds a Hash child; load(true) reloads it and returns false if that fails.
 */
package com.valvoria.common.services.social.hash.mib;

import android.util.Log;

public class Settings
{

	// CRUD
	public Hash hash;

	// INSTANCE
	long oid_;

	public Settings()
	{
		this(0);
	}

	public Settings(long a_oid) 
	{
		oid_ = a_oid;
		// hash is still null here, so only false is safe.
		load(false);
		hash = new Hash();
	}
	
	public boolean load(boolean a_load_roles)
	{
		boolean ok=true;
		int err=0;

		Log.d("com.valvoria.nmusic", String.format ("Loading object %s\n", "com.valvoria.common.services.social.hash.mib"));

		if (a_load_roles) { if(!hash.load(true)) err++; };

		if(err!=0) ok=false;
		return ok;
	}
	
}
