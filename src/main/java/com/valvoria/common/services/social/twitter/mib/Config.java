/*
 * Holds seven text settings for one stored object, all read in one locked pass over the
 * Persistency shared buffers. The getters return null until a load succeeds. The order in which
 * ids are written into shint is also the order in which values are decoded, so a new attribute
 * must go into both sequences at the same position.
 */
package com.valvoria.common.services.social.twitter.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Config
{

	// CRUD
	public String getAppName()
	{
		return appName_;
	}

	public String getPostHash()
	{
		return postHash_;
	}

	public String getBaseUrl()
	{
		return baseUrl_;
	}

	public String getConsumerSecret()
	{
		return consumerSecret_;
	}

	public String getShareBaseUrl()
	{
		return shareBaseUrl_;
	}

	public String getCallbackUrl()
	{
		return callbackUrl_;
	}

	public String getConsumerKey()
	{
		return consumerKey_;
	}

	// INSTANCE
	private String appName_;
	private String postHash_;
	private String baseUrl_;
	private String consumerSecret_;
	private String shareBaseUrl_;
	private String callbackUrl_;
	private String consumerKey_;

	/**
	 * Object id for Persistency lookups; 0 when built without arguments.
	 */
	long oid_;

	public final static int kAttrbaseUrl_ = 0x000000c4;
	public final static int kAttrappName_ = 0x000000ea;
	public final static int kAttrpostHash_ = 0x000000f0;
	public final static int kAttrshareBaseUrl_ = 0x000000f2;
	public final static int kAttrcallbackUrl_ = 0x00000104;
	public final static int kAttrconsumerKey_ = 0x0000011b;
	public final static int kAttrconsumerSecret_ = 0x0000011d;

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

		Log.d("com.valvoria.nmusic", String.format ("Loading object %s\n", "com.valvoria.common.services.social.twitter.mib"));

		try
		{
			// Every loader and setter shown locks this same object, so shint and shmem are not
			// overwritten between the request and the decoding.
			synchronized (Persistency.shmem_) 
			{
				int X_ = 0; int[] shint = Persistency.shint_.array(); byte[] shmem = Persistency.shmem_.array();

				shint[X_++] = kAttrbaseUrl_;
				shint[X_++] = kAttrappName_;
				shint[X_++] = kAttrpostHash_;
				shint[X_++] = kAttrshareBaseUrl_;
				shint[X_++] = kAttrcallbackUrl_;
				shint[X_++] = kAttrconsumerKey_;
				shint[X_++] = kAttrconsumerSecret_;
				// Returns how many values were found. Only exactly 7 is accepted; otherwise err is
				// counted and no field changes.
				X_=Persistency.loadAttributes(true, oid_, 7, true);
                if (X_ == 7) 
                {
					X_=0;

					// each value spans from its offset to the next one
					baseUrl_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					// X_ is 1 here. If shint starts with 0, 10, 17, then baseUrl took bytes 0 to
					// 9, and appName takes 17 minus 10, which is 7 bytes, from offset 10.
					appName_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					postHash_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					shareBaseUrl_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					callbackUrl_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					consumerKey_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					consumerSecret_ = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
				} else err++;
			}
		}
		catch (Exception a_ex)
		{
			// Fields are assigned one at a time above, so a throw partway through leaves the
			// earlier fields already replaced.
			a_ex.printStackTrace();
			err++;
		}

		if(err!=0) ok=false;
		return ok;
	}

}
