/*
 * Twitter version of the OAuth 1 login dialog. It reads failure texts from resources, sends
 * session creation, URLs, saving and invalidation to the Twitter session held by SocialHelper, and
 * reads the callback's denied, oauth_token and oauth_verifier query parameters.
 */
package com.valvoria.nmusic.ui.fragments.anchor.settings.social;

import android.content.Context;
import android.net.Uri;

import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.helpers.SocialNetworkSession;

import pt.sapo.mobile.android.musicbox.R;

public class SocialNetworkTwitterLoginDialog extends SocialNetworkOAuth1LoginDialog
{
	public SocialNetworkTwitterLoginDialog(final Context context, final SocialHelper.Network network, final SocialNetworkSession.SessionListener sessionListener) throws IllegalAccessException
	{
		super(context, network, sessionListener);
	}

	@Override
	protected String getLoginFailedTitle()
	{
		return (this.getContext().getResources().getString(R.string.lbl_twitter_login_dlg_failed_title));
	}

	@Override
	protected String getLoginFailedMessage()
	{
		return (this.getContext().getResources().getString(R.string.lbl_twitter_login_dlg_failed_message));
	}

	@Override
	protected boolean onCreateAuthentication()
	{
		// Called on the base class's worker thread; its result decides between loading the page
		// and showing the failure alert.
		return (SocialHelper.getInstance().getTwitterSession().create(this.getContext()));
	}

	@Override
	protected String getAuthorizationURL()
	{
		return (SocialHelper.getInstance().getTwitterSession().getAuthorizationURL());
	}
	
	@Override
	protected String getCallbackURL()
	{
		return (SocialHelper.getInstance().getTwitterSession().getCallbackURL());
	}

	@Override
	protected boolean isCancellationCallback(String url)
	{
		// A non-empty "denied" parameter marks the user's refusal; when the parameter is absent,
		// getQueryParameter returns null, so the result is false.
		String data = Uri.parse(url).getQueryParameter("denied");
		
		return (data != null && data.length() > 0);
	}

	@Override
	protected boolean isAuthenticationCallback(String url)
	{
		String verifier = this.getVerifierFromURL(url);
		String token = this.getTokenFromURL(url);
		
		// Both must be non-empty: "cb?oauth_token=a&oauth_verifier=b" is true, while
		// "cb?oauth_token=a" is false.
		return (verifier != null && verifier.length() > 0 && token != null && token.length() > 0);
	}

	@Override
	protected String getVerifierFromURL(String url)
	{
		return (Uri.parse(url).getQueryParameter("oauth_verifier"));
	}

	@Override
	protected String getTokenFromURL(String url)
	{
		return (Uri.parse(url).getQueryParameter("oauth_token"));
	}
	
	@Override
	protected int getTokenExpireDateFromURL(String url)
	{
		// No expiry is read from the URL; 0 is always what saveSessionData receives.
		return (0);
	}

	@Override
	protected boolean onLoginDataReceived(String token, String verifier, int expireDate)
	{
		return (SocialHelper.getInstance().getTwitterSession().saveSessionData(token, verifier, expireDate));
	}
	
	@Override
	protected boolean onLogoutSucceeded(Context context)
	{
		return (SocialHelper.getInstance().getTwitterSession().invalidateSessionData(context));
	}
}
