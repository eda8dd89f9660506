/*
 * Keeps eight account values for one stored object, seven of them text and one an int, mirrored
 * from Persistency. load reads all eight in one locked request and decodes them into locals before
 * it assigns any field. Each setter writes one attribute through Persistency with the current
 * time, and updates its field only if that write reports success.
 */
package com.valvoria.common.services.social.twitter.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class UserData
{

	// CRUD
	public String getLegacyTokenSecret()
	{
		return legacyTokenSecret_;
	}

	public void  setLegacyTokenSecret(String a_value)
	{
		// Taking the shmem_ lock keeps this write from interleaving with a load that is using the
		// shared buffers.
		synchronized (Persistency.shmem_)
		{
			// Seconds since the epoch, narrowed to int; every setter here stamps its write the
			// same way.
			int now = (int)(System.currentTimeMillis()/1000);
			// On a false result legacyTokenSecret_ keeps its old value, so the getter still
			// returns what was last stored or loaded.
			if (Persistency.setStringProperty(oid_, kAttrlegacyTokenSecret_, a_value, now, true)) legacyTokenSecret_=a_value;
		}
	}

	public int getTokenExpireDate()
	{
		return tokenExpireDate_;
	}

	/**
	 * Written as an integer property, unlike the seven string setters. load reads this slot back
	 * as UTF-8 text and parses it as a decimal int.
	 */
	public void  setTokenExpireDate(int a_value)
	{
		synchronized (Persistency.shmem_)
		{
			int now = (int)(System.currentTimeMillis()/1000);
			if (Persistency.setIntegerProperty(oid_, kAttrtokenExpireDate_, a_value, now, true)) tokenExpireDate_=a_value;
		}
	}

	public String getUserId()
	{
		return userId_;
	}

	public void  setUserId(String a_value)
	{
		synchronized (Persistency.shmem_)
		{
			int now = (int)(System.currentTimeMillis()/1000);
			if (Persistency.setStringProperty(oid_, kAttruserId_, a_value, now, true)) userId_=a_value;
		}
	}

	public String getToken()
	{
		return token_;
	}

	public void  setToken(String a_value)
	{
		synchronized (Persistency.shmem_)
		{
			int now = (int)(System.currentTimeMillis()/1000);
			if (Persistency.setStringProperty(oid_, kAttrtoken_, a_value, now, true)) token_=a_value;
		}
	}

	public String getAvatar()
	{
		return avatar_;
	}

	public void  setAvatar(String a_value)
	{
		synchronized (Persistency.shmem_)
		{
			int now = (int)(System.currentTimeMillis()/1000);
			if (Persistency.setStringProperty(oid_, kAttravatar_, a_value, now, true)) avatar_=a_value;
		}
	}

	public String getLegacyToken()
	{
		return legacyToken_;
	}

	public void  setLegacyToken(String a_value)
	{
		synchronized (Persistency.shmem_)
		{
			int now = (int)(System.currentTimeMillis()/1000);
			if (Persistency.setStringProperty(oid_, kAttrlegacyToken_, a_value, now, true)) legacyToken_=a_value;
		}
	}

	public String getUserName()
	{
		return userName_;
	}

	public void  setUserName(String a_value)
	{
		synchronized (Persistency.shmem_)
		{
			int now = (int)(System.currentTimeMillis()/1000);
			if (Persistency.setStringProperty(oid_, kAttruserName_, a_value, now, true)) userName_=a_value;
		}
	}

	public String getTokenSecret()
	{
		return tokenSecret_;
	}

	public void  setTokenSecret(String a_value)
	{
		synchronized (Persistency.shmem_)
		{
			int now = (int)(System.currentTimeMillis()/1000);
			if (Persistency.setStringProperty(oid_, kAttrtokenSecret_, a_value, now, true)) tokenSecret_=a_value;
		}
	}

	// INSTANCE
	private String legacyTokenSecret_;
	private int tokenExpireDate_;
	private String userId_;
	private String token_;
	private String avatar_;
	private String legacyToken_;
	private String userName_;
	private String tokenSecret_;

	/**
	 * Object id used by load and every setter; 0 from the no-arg constructor, which is the one the
	 * Twitter Settings calls.
	 */
	long oid_;

	/**
	 * load requests these ids in a different order from this list, and decoding follows the
	 * request order, not this one.
	 */
	public final static int kAttruserId_ = 0x000000c8;
	public final static int kAttrtoken_ = 0x0000012b;
	public final static int kAttravatar_ = 0x000000cc;
	public final static int kAttrtokenExpireDate_ = 0x000000d0;
	public final static int kAttrlegacyTokenSecret_ = 0x00000100;
	public final static int kAttrlegacyToken_ = 0x000000ce;
	public final static int kAttruserName_ = 0x000000ca;
	public final static int kAttrtokenSecret_ = 0x0000012d;

	public UserData() 
	{
		this(0);
	}
	
	public UserData(long a_oid) 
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
			synchronized (Persistency.shmem_) 
			{
				int X_ = 0; int[] shint = Persistency.shint_.array(); byte[] shmem = Persistency.shmem_.array();

				shint[X_++] = kAttruserId_;
				shint[X_++] = kAttruserName_;
				shint[X_++] = kAttravatar_;
				shint[X_++] = kAttrlegacyToken_;
				shint[X_++] = kAttrtokenExpireDate_;
				shint[X_++] = kAttrlegacyTokenSecret_;
				shint[X_++] = kAttrtoken_;
				shint[X_++] = kAttrtokenSecret_;
				// Anything other than 8 values found marks a failure and leaves every field
				// untouched.
				X_=Persistency.loadAttributes(false, oid_, 8, true);
                if (X_ == 8) 
                {
					X_=0;

					// each value spans from its offset to the next one
					String userId = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					// X_ is 1 here. If shint starts with 0, 3, 8, then userId was bytes 0 to 2,
					// and userName is 8 minus 3, which is 5 bytes, from offset 3.
					String userName = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					String avatar = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					String legacyToken = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					// A stored value that is not a decimal int throws here, before any field is set.
					int tokenExpireDate = Integer.parseInt(new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8"));
					String legacyTokenSecret = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					String token = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					String tokenSecret = new String(shmem, shint[X_], shint[++X_]-shint[X_-1], "UTF-8");
					// Reached only after all eight decodes succeed, so a throw above keeps every
					// previous value.
					userId_ = userId;
					userName_ = userName;
					avatar_ = avatar;
					legacyToken_ = legacyToken;
					tokenExpireDate_ = tokenExpireDate;
					legacyTokenSecret_ = legacyTokenSecret;
					token_ = token;
					tokenSecret_ = tokenSecret;
				} else err++;
			}
		}
		catch (Exception a_ex)
		{
			// The error is printed, not rethrown; callers learn of it only through the false
			// result.
			a_ex.printStackTrace();
			err++;
		}

		if(err!=0) ok=false;
		return ok;
	}

}
