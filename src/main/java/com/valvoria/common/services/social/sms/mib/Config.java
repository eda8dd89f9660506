/*
 * Reads the share base URL attribute of one stored object from the Persistency shared buffers, at
 * construction and again on each load call. load returns false and keeps the old value if the
 * lookup does not find exactly one value, or if decoding throws.
 */
package com.valvoria.common.services.social.sms.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Config
{

	// CRUD
	public String getShareBaseUrl()
	{
		return shareBaseUrl_;
	}

	// INSTANCE
	private String shareBaseUrl_;

	long oid_;

	public final static int kAttrshareBaseUrl_ = 0x000000f8;

	public Config() 
	{
		this(0);
	}
	
	public Config(long a_oid) 
	{
		oid_ = a_oid;
		load(false);
	}
	
	public boolean load(boolean a_load_roles)
	{
		boolean ok=true;
		int err=0;

		Log.d("com.valvoria.nmusic", String.format ("Loading object %s\n", "com.valvoria.common.services.social.sms.mib"));

		try
		{
			synchronized (Persistency.shmem_) 
			{
				int X_ = 0; int[] shint = Persistency.shint_.array(); byte[] shmem = Persistency.shmem_.array();

				// After the call, shint holds byte offsets, and slots 0 and 1 bound this value in
				// shmem.
				shint[X_++] = kAttrshareBaseUrl_;
				X_=Persistency.loadAttributes(true, oid_, 1, true);
                if (X_ == 1) 
                {
					X_=0;

					// each value spans from its offset to the next one
					shareBaseUrl_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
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
