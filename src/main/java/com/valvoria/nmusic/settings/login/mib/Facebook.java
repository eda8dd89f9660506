/*
 * Holds the Facebook login settings: the authenticate and create-account URLs, the create callback
 * and a hash salt, all kept as raw strings. They are read in one batch from the shared Persistency
 * buffers when the object is constructed, and load can be called again to refresh them.
 */
package com.valvoria.nmusic.settings.login.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Facebook {
	public static final int kAttrhashSalt_ = 433;
	private String hashSalt_;
	public String getHashSalt() {
		return hashSalt_;
	}
	public static final int kAttraccountCreateUrlCallback_ = 431; //Callback for account creation processing
	private String accountCreateUrlCallback_;
	public String getAccountCreateUrlCallback() {
		return accountCreateUrlCallback_;
	}
	public static final int kAttraccountCreateUrl_ = 428; //URL to create a new account
	private String accountCreateUrl_;
	public String getAccountCreateUrl() {
		return accountCreateUrl_;
	}
	public static final int kAttraccountAuthenticateUrl_ = 426; //URL to authenticate the account on the server
	private String accountAuthenticateUrl_;
	public String getAccountAuthenticateUrl() {
		return accountAuthenticateUrl_;
	}
	long oid_;
	public Facebook() {
		this(0);
	}
	public Facebook(long a_oid) {
		oid_ = a_oid;
		this.load(false);
	}
	public boolean load(boolean a_load_roles) {
		int err = 0;
		final String m = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.login.mib");  
		Log.d("com.valvoria.nmusic", m);
		try {
			// Held across writing ids, loading and decoding, as shint_ and shmem_ are static
			// buffers shared by every loader.
			synchronized (Persistency.shmem_) {
				int[] shint = Persistency.shint_.array();
				byte[] shmem = Persistency.shmem_.array();
				shint[0] = kAttraccountAuthenticateUrl_;
				shint[1] = kAttraccountCreateUrl_;
				shint[2] = kAttraccountCreateUrlCallback_;
				shint[3] = kAttrhashSalt_;
				final int cnt = Persistency.loadAttributes(true,oid_, 4, true);
				int i = 0;
				// Value i is the UTF-8 text from shint[i] to shint[i+1]; equal offsets give an
				// empty string, not null.
				if (cnt == 4) {
					accountAuthenticateUrl_ = new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8");
					++i;
					accountCreateUrl_ = new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8");
					++i;
					accountCreateUrlCallback_ = new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8");
					++i;
					hashSalt_ = new String(shmem, shint[i], shint[i+1]-shint[i], "UTF-8");
				} else {
					++err;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Offsets outside shmem make the String constructor throw IndexOutOfBoundsException;
			// it is counted here so load returns false.
			++err;
		}
		return err == 0;
	}
}
