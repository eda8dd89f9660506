package com.valvoria.common.services.social;

import android.app.Activity;
import android.content.Context;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.helpers.SocialNetworkSession;

/**
 * Login-then-share flow shared by every network. Subclasses supply only performShare.
 */
public abstract class SocialNetworkShare {

	public interface ShareListener {
		public void onShareCompleted(MusicObject item, SocialHelper.Network network, boolean success);
	}
	
	protected SocialNetworkSession mSocialNetworkSession;
	protected final SocialHelper.Network mNetwork;
	
	public SocialNetworkShare(SocialHelper.Network network, SocialNetworkSession aSocialNetworkSession) {
		this.mNetwork = network;
		this.mSocialNetworkSession = aSocialNetworkSession;
		DebugTrace.registerToken(this.getClass());
	}
	
	/***
	 * Logs in to the social network if there is no valid session, then
	 * performs the share. If sharing with an existing session fails, a new
	 * login is attempted.
	 * 
	 * @param activity used for login and sharing
	 * @param context for login procedure
	 * @param shareData share object
	 * @param listener for results
	 */
	public final boolean share(final Activity activity, Context context, final SocialHelper.ShareData shareData, final ShareListener listener) {
		
		// onCancelled does nothing, so a cancelled login never reaches the listener.
		SocialNetworkSession.LoginListener loginListener = new SocialNetworkSession.LoginListener() {
			@Override
			public void onSucceeded() {
				performShare(activity, shareData, listener);
			}

			@Override
			public void onFailed() {
				listener.onShareCompleted(shareData.mItem, mNetwork, false);
			}
			
			@Override
			public void onCancelled() {
			}
		};
		
		boolean rv = false;

		// Without a valid session, this returns whether login started, not whether sharing worked.
		// The share runs later from onSucceeded.
		if(!mSocialNetworkSession.hasValidSession(context)) {
			rv = mSocialNetworkSession.login(activity, context, loginListener, SocialNetworkSession.E_LOGIN_PURPOSE.E_LOGIN_PURPOSE_SHARE);
		} else {
			rv = performShare(activity, shareData, listener);
			// A failed share on an existing session gets one fresh login. The listener hears of
			// failure here only when that login cannot start.
			if (!rv) {
				rv = mSocialNetworkSession.login(activity, context, loginListener, SocialNetworkSession.E_LOGIN_PURPOSE.E_LOGIN_PURPOSE_SHARE);
				if (!rv) {
					listener.onShareCompleted(shareData.mItem, mNetwork, false);
				}
			}
		}
		
		return rv;
	}
	
	public abstract boolean performShare(Activity context, SocialHelper.ShareData shareData, final ShareListener listener);
}
