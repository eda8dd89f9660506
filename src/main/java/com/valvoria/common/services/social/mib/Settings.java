/*
 * Groups the settings of five social services under one object. load(true) reloads each child in
 * turn, keeps going after a failure and returns false if any child failed. load(false) only logs
 * and returns true.
 */
package com.valvoria.common.services.social.mib;

import android.util.Log;

public class Settings
{

	// CRUD
	public com.valvoria.common.services.social.sms.mib.Settings sms;
	public com.valvoria.common.services.social.twitter.mib.Settings twitter;
	public com.valvoria.common.services.social.facebook.mib.Settings facebook;
	public com.valvoria.common.services.social.email.mib.Settings email;
	public com.valvoria.common.services.social.hash.mib.Settings links;

	// INSTANCE
	long oid_;

	public Settings()
	{
		this(0);
	}

	public Settings(long a_oid) 
	{
		oid_ = a_oid;
		// Runs before the children are created, so passing true here would hit null fields.
		load(false);
		// Each child uses its no-arg constructor, so it loads with oid 0, not with this object's
		// oid_.
		sms = new com.valvoria.common.services.social.sms.mib.Settings();
		twitter = new com.valvoria.common.services.social.twitter.mib.Settings();
		facebook = new com.valvoria.common.services.social.facebook.mib.Settings();
		email = new com.valvoria.common.services.social.email.mib.Settings();
		links = new com.valvoria.common.services.social.hash.mib.Settings();
	}
	
	public boolean load(boolean a_load_roles)
	{
		boolean ok=true;
		int err=0;

		Log.d("com.valvoria.nmusic", String.format ("Loading object %s\n", "com.valvoria.common.services.social.mib"));

		if (a_load_roles) { if(!sms.load(true)) err++; };
		if (a_load_roles) { if(!twitter.load(true)) err++; };
		if (a_load_roles) { if(!facebook.load(true)) err++; };
		if (a_load_roles) { if(!email.load(true)) err++; };
		if (a_load_roles) { if(!links.load(true)) err++; };

		if(err!=0) ok=false;
		return ok;
	}
	
}
