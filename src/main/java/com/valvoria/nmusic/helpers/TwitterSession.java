/*
 * Runs the Twitter OAuth flow with twitter4j and stores the resulting credentials in the app's
 * Twitter user data. create must run first: it builds a client from the configured consumer key
 * and secret and fetches a request token tied to the callback URL. getAuthorizationURL exposes
 * that token's URL, and saveSessionData later trades it, along with the verifier, for an access
 * token. The client and request token live only in this instance, so these calls must all go to
 * the same session object.
 */
package com.valvoria.nmusic.helpers;

import android.app.Activity;
import android.content.Context;

import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.settings.social.SocialNetworkLoginDialog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSession extends SocialNetworkSession {
	
	private Twitter      mTwitter      = null;
	private RequestToken mRequestToken = null;
	
	private String       mCallbackUrl  = null;
	
	public TwitterSession() {
		super(SocialHelper.Network.TWITTER);
		
		// The callback URL is read from config once, when the session is built.
		mCallbackUrl = Mib.services.social.twitter.config.getCallbackUrl();
	}
	
	public String getCallbackURL() {
		return mCallbackUrl;
	}
	
	/**
	 * Returns true only when a request token was obtained; on a Twitter error the token stays null
	 * and the method returns false, though the client is still replaced.
	 */
	public boolean create(Context c) {
		boolean result = true;
		
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(Mib.services.social.twitter.config.getConsumerKey());
		configurationBuilder.setOAuthConsumerSecret(Mib.services.social.twitter.config.getConsumerSecret());
		configurationBuilder.setUseSSL(true);
		Configuration configuration = configurationBuilder.build();
		
		TwitterFactory twitterFactory = new TwitterFactory(configuration);
		mTwitter       = twitterFactory.getInstance();
		
		try {
			mRequestToken  = mTwitter.getOAuthRequestToken(mCallbackUrl);
		} catch (TwitterException e) {
			mRequestToken = null;
		} finally {			
			result = (mRequestToken == null ? false : true);
		}
		
		return result;
	}
	
	@Override
	public boolean hasValidSession(Context c) {

		boolean result = true;
		
		String token       = Mib.services.social.twitter.userData.getToken();
		String tokenSecret = Mib.services.social.twitter.userData.getTokenSecret();
		
		// A session counts as valid when both the stored token and the stored secret are
		// non-empty; the stored expiry date is not checked.
		if (token == null || token.length() <= 0) {
			result = false;
		}
		
        if (tokenSecret == null || tokenSecret.length() <= 0) {
        	result = false;
        }
		
		return result;
	}
		
	@Override
	public boolean saveSessionData(String token, String tokenVerifier, int tokenExpireDate) {
		boolean result = false;
		
		try {
			
            // Needs a successful create first; without a client or request token the call throws,
            // and the catch returns false.
            AccessToken accessToken = mTwitter.getOAuthAccessToken(
            	mRequestToken, tokenVerifier
            );
            
            // Stores the user id as text, then the screen name, the token and the secret; the
            // expiry date is the one given by the caller, not one read from Twitter.
            Mib.services.social.twitter.userData.setUserId(String.valueOf(accessToken.getUserId()));
            Mib.services.social.twitter.userData.setUserName(accessToken.getScreenName());
            Mib.services.social.twitter.userData.setToken(accessToken.getToken());
            Mib.services.social.twitter.userData.setTokenSecret(accessToken.getTokenSecret());
    		Mib.services.social.twitter.userData.setTokenExpireDate(tokenExpireDate);
            
            result = true;
            
        } catch (Exception e) {
            result = false;
        }
		
		return result;
	}
		
	public boolean invalidateSessionData(Context c) {
		boolean result = false;
		
		try {
			
			Mib.services.social.twitter.userData.setUserId(null);
			Mib.services.social.twitter.userData.setUserName(null);
			Mib.services.social.twitter.userData.setToken(null);
			Mib.services.social.twitter.userData.setTokenSecret(null);
	        
	        // The expiry date is reset to zero along with the cleared fields.
	        Mib.services.social.twitter.userData.setTokenExpireDate((int)0);

		    result = true;
		    
		} catch (Exception e) {
			mRequestToken = null;
        }
		
		return result;
	}

	@Override
	public String getAuthorizationURL() {
		// Null until create has fetched a request token.
		return (mRequestToken != null ? mRequestToken.getAuthorizationURL() : null);
	}
	
	@Override
	public boolean login(Activity a, Context c, LoginListener listener, E_LOGIN_PURPOSE purpose) {
		// Shows the login dialog and returns true at once; the real outcome arrives later through
		// the listener.
		SocialNetworkLoginDialog.showForLogin(c, SocialHelper.Network.TWITTER, listener);
		
		return true;
	}
	
	public boolean logout(Context c, LogoutListener listener) {
		return false;		
	}

}
