/*
 * Defines what each social network session provides: creating a client, checking, saving and
 * clearing stored credentials, giving an authorization URL, and logging in or out with listener
 * callbacks. Each session is tied to one network value fixed when it is built.
 */
package com.valvoria.nmusic.helpers;

import android.app.Activity;
import android.content.Context;

import com.valvoria.common.base.debug.DebugTrace;

public abstract class SocialNetworkSession {
	
//	<<<<
//	-- Logon Purpose --------------------------------------------------------- >>>
	
	public static enum E_LOGIN_PURPOSE {
		
		E_LOGIN_PURPOSE_LOGIN,
		E_LOGIN_PURPOSE_SHARE
	}
	
//	<<<<
//	-- SocialNetworkSession Contracts ---------------------------------------- >>>
	
	public static interface SessionListener {

		/**
		 * Login and logout report their outcome through these three callbacks; the two
		 * sub-interfaces add no methods.
		 */
		public void onCancelled();
		public void onFailed();
		
		public void onSucceeded();
	}
	
	public static interface LoginListener extends SessionListener {}
	public static interface LogoutListener extends SessionListener {}
	
//	<<<<
//	-- SocialNetworkSession Attributes --------------------------------------- >>>
	
	protected final SocialHelper.Network mNetwork;
	
//	<<<<
//	-- SocialNetworkSession Constructor -------------------------------------- >>>
	
	public SocialNetworkSession(SocialHelper.Network network) {
		
		// The network value cannot change after construction.
		mNetwork = network;
		// getClass resolves to the concrete subclass, so each network's session registers its own
		// debug token.
		DebugTrace.registerToken(getClass());
	}
	
//	<<<<
//	-- Public Overridable Contract ------------------------------------------- >>>
	
	public abstract boolean create(Context c);
	public abstract boolean hasValidSession(Context c);
	
	/**
	 * The meaning of token/verifier is per network. Twitter ignores token and treats verifier as the OAuth verifier.
	 */
	public abstract boolean saveSessionData(String token, String verifier, int expireDate);
	public abstract boolean invalidateSessionData(Context c);
	
	public abstract String getAuthorizationURL();
	
	public abstract boolean login(Activity a, Context c, LoginListener listener, E_LOGIN_PURPOSE purpose);
	public abstract boolean logout(Context c, LogoutListener listener);

}
