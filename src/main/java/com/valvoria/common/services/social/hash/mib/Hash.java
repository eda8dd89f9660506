/*
 * Reads two text attributes of one stored object from the shared Persistency buffers and exposes
 * them through getters. The constructor loads at once. load locks shmem_, writes the wanted
 * attribute ids into shint, asks Persistency for them, then cuts each UTF-8 value out of shmem.
 */
package com.valvoria.common.services.social.hash.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Hash
{

	// CRUD
	public String getKey()
	{
		return key_;
	}

	public String getIv()
	{
		return iv_;
	}

	// INSTANCE
	private String iv_;
	private String key_;

	/**
	 * Object id passed to Persistency; the no-arg constructor uses 0.
	 */
	long oid_;

	public final static int kAttriv_ = 0x0000020f;
	public final static int kAttrkey_ = 0x00000211;

	public Hash() 
	{
		this(0);
	}
	
	public Hash(long a_oid) 
	{
		oid_ = a_oid;
		load(false);
	}
	
	public boolean load(boolean a_load_roles)
	{
		boolean ok=true;
		int err=0;

		Log.d("com.valvoria.nmusic", String.format ("Loading object %s\n", "com.valvoria.common.services.social.hash.mib"));

		try
		{
			synchronized (Persistency.shmem_) 
			{
				int X_ = 0; int[] shint = Persistency.shint_.array(); byte[] shmem = Persistency.shmem_.array();

				shint[X_++] = kAttriv_;
				shint[X_++] = kAttrkey_;
				X_=Persistency.loadAttributes(true, oid_, 2, true);
                // Any count other than 2 is a failure and leaves both fields unchanged.
                if (X_ == 2) 
                {
					X_=0;

					// each value spans from its offset to the next one
					iv_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					key_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
				} else err++;
			}
		}
		catch (Exception a_ex)
		{
			a_ex.printStackTrace();
			err++;
		}

		if(err!=0) ok=false;
		return ok;
	}

}
