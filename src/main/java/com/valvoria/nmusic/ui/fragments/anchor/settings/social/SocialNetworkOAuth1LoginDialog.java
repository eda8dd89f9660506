/*
 * Runs an OAuth 1 style flow inside the dialog's WebView. After onCreate, a worker thread runs the
 * subclass's onCreateAuthentication, and its result is sent as a message to a Handler. For LOGIN,
 * the handler loads the authorization page and a WebViewClient watches each URL for the callback
 * prefix. For LOGOUT, it clears cookies and asks the subclass to invalidate the session. Callback
 * parsing, success, failure and cancellation all become Handler messages, and the handler sets the
 * base class's flags and dismisses or reports.
 */
package com.valvoria.nmusic.ui.fragments.anchor.settings.social;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.helpers.SocialNetworkSession;

import pt.sapo.mobile.android.musicbox.R;

public abstract class SocialNetworkOAuth1LoginDialog extends SocialNetworkLoginDialog
{
	/**
	 * Message codes handled by mHandler; the worker thread and the WebView callbacks use them to
	 * report outcomes.
	 */
	private static final int MSG_WHAT_LOAD = 1;
	private static final int MSG_WHAT_FAILED = 2;
	private static final int MSG_WHAT_SUCCEEDED = 3;
	private static final int MSG_WHAT_CANCELLED = 4;
	
	
	private final String mCallbackURL;
	/**
	 * Built without a Looper argument, so it uses the looper of the thread that constructs the
	 * dialog, and its UI work runs there.
	 */
	private final Handler mHandler;
	
	/**
	 * Set once the first callback URL has been handled, so the same URL seen again by
	 * shouldOverrideUrlLoading, onPageStarted or onPageFinished is not processed twice.
	 */
	private boolean mFinalCallbackAlreadyIntercepted = false;

	
	public SocialNetworkOAuth1LoginDialog(final Context context, final SocialHelper.Network network, final SocialNetworkSession.SessionListener sessionListener) throws IllegalAccessException
	{
		super(context, network, sessionListener);
		
		this.mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				if (message.what == MSG_WHAT_LOAD)
				{
					if (mAction == Action.LOGIN)
					{
						performLogin();
					}
					else if (mAction == Action.LOGOUT)
					{
						// Logout clears cookies synchronously on the handler's thread, then
						// re-enters the handler with the outcome.
						if (performLogout(context))
						{
							mHandler.sendEmptyMessage(MSG_WHAT_SUCCEEDED);
						}
						else
						{
							mHandler.sendEmptyMessage(MSG_WHAT_FAILED);
						}
					}
				}
				else if (message.what == MSG_WHAT_FAILED)
				{
					// On failure the dialog stays open. The alert's OK button reports onFailed,
					// and if the alert cannot be built, onFailed is reported directly.
					mProgressBar.setVisibility(View.GONE);
					mActionSucceeded = false;

					try
					{
						DialogsBuilder.getNewAlertDialog(getContext(), getLoginFailedTitle(), getLoginFailedMessage(), getContext().getResources().getString(R.string.lbl_btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								mSessionListener.onFailed();
							}
						}).show();
					}
					catch(Exception|OutOfMemoryError exc)
					{
						mSessionListener.onFailed();
					}
				}
				else if (message.what == MSG_WHAT_SUCCEEDED)
				{
					// Must be set before dismiss(), because the base dismiss listener reads it to
					// fire onSucceeded.
					mActionSucceeded = true;
					
					dismiss();
				}
				else if (message.what == MSG_WHAT_CANCELLED)
				{
					// Cancellation from the callback URL is reported here directly; this branch
					// does not dismiss the dialog.
					mActionCancelled = true;
					mSessionListener.onCancelled();
				}
				
				super.handleMessage(message);
			}
		};
		
		
		// Read once at construction; overrideURLLoading compares the start of every URL against
		// this value.
		this.mCallbackURL = this.getCallbackURL();
	}
		
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Posting to the WebView defers the work until the view's message queue runs it. The
		// worker thread then keeps onCreateAuthentication off the calling thread: true sends LOAD,
		// while false or any exception sends FAILED.
		this.mWebView.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								if (onCreateAuthentication())
								{
									mHandler.sendEmptyMessage(MSG_WHAT_LOAD);
								}
								else
								{
									mHandler.sendEmptyMessage(MSG_WHAT_FAILED);
								}
							}
							catch (final Exception ex)
							{
								mHandler.sendEmptyMessage(MSG_WHAT_FAILED);
							}
						}
					});
					
					thread.start();
				}
				catch (final Exception ex)
				{
					mHandler.sendEmptyMessage(MSG_WHAT_FAILED);
				}
			}
		});
	}

	// ---/ Abstracts /---------- //////
	protected abstract String getLoginFailedTitle();
	protected abstract String getLoginFailedMessage();
	
	/**
	 * Runs on the worker thread; true means the authorization and callback URLs can now be used.
	 */
	protected abstract boolean onCreateAuthentication();
	
	protected abstract String getAuthorizationURL();
	protected abstract String getCallbackURL();
	protected abstract boolean isCancellationCallback(final String callbackURL);
	protected abstract boolean isAuthenticationCallback(final String authURL);
	
	protected abstract String getVerifierFromURL(final String callbackURL);
	protected abstract String getTokenFromURL(final String callbackURL);
	protected abstract int getTokenExpireDateFromURL(final String callbackURL);

	protected abstract boolean onLoginDataReceived(final String token, final String verifier, final int expireDate);
	protected abstract boolean onLogoutSucceeded(final Context context);
	
	// ---/ Privates /---------- //////
	private final void performLogin()
	{
		String url = this.getAuthorizationURL();
		
		if (url.contains("https") == false && url.contains("http") == true)
		{
			url = url.replace("http", "https");
		}
		
		this.mWebView.loadUrl(url);
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.getSettings().setSavePassword(false);
		this.mWebView.clearSslPreferences();
		this.mWebView.clearCache(true);
		
		// On API level 8 and below, interception happens only in onPageStarted; newer levels also
		// check in shouldOverrideUrlLoading and onPageFinished.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
		{
			this.mWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					mProgressBar.setVisibility(View.VISIBLE);
					
					if (mFinalCallbackAlreadyIntercepted == false && overrideURLLoading(url))
					{
						mFinalCallbackAlreadyIntercepted = true;
					}
					else
					{
						super.onPageStarted(view, url, favicon);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					mProgressBar.setVisibility(View.GONE);
					
					super.onPageFinished(view, url);
				}
			});
		}
		else
		{
			this.mWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Returning true stops the WebView from loading the URL. That happens only
					// when this call intercepts the callback; before interception other URLs
					// return false, and after interception every URL returns false.
					boolean result = true;
					
					if (mFinalCallbackAlreadyIntercepted == false)
					{
						if (overrideURLLoading(url))
						{
							mFinalCallbackAlreadyIntercepted = true;
						}
						
						if (mFinalCallbackAlreadyIntercepted == false)
						{
							result = false;
						}
					}
					else
					{
						result = false;
					}
					
					return (result);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					// Second chance to catch the callback if shouldOverrideUrlLoading was not
					// called for it; the progress bar stays visible once the callback is
					// intercepted.
					if (mFinalCallbackAlreadyIntercepted == false && overrideURLLoading(url))
					{
						mFinalCallbackAlreadyIntercepted = true;
						
						mProgressBar.setVisibility(View.VISIBLE);
					}
					else
					{
						super.onPageStarted(view, url, favicon);

						mProgressBar.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					if (mFinalCallbackAlreadyIntercepted == false && overrideURLLoading(url))
					{
						mFinalCallbackAlreadyIntercepted = true;
						
						mProgressBar.setVisibility(View.VISIBLE);
					}
					else
					{
						super.onPageFinished(view, url);
						
						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	private final boolean performLogout(final Context context)
	{
		boolean result = false;
		
		try
		{
			// A NullPointerException here is swallowed, so result stays false and the handler
			// sends FAILED.
			CookieSyncManager.createInstance(this.mWebView.getContext());

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			
			result = onLogoutSucceeded(context);
		}
		catch (NullPointerException ex)
		{
		}
		
		return (result);
	}
	
	// ---/ Listeners /---------- //////
	private final boolean overrideURLLoading(final String url)
	{
		boolean result = false;
		
		if (url.startsWith(this.mCallbackURL) == true)
		{
			if (this.isCancellationCallback(url) == true)
			{
				this.mHandler.sendEmptyMessage(MSG_WHAT_CANCELLED);
				
				result = true;
			}
			else if (this.isAuthenticationCallback(url) == true)
			{
				String token = this.getTokenFromURL(url);
				String verifier = this.getVerifierFromURL(url);
				
				// A missing or empty verifier sends FAILED without saving any session data.
				if (verifier != null && verifier.length() > 0)
				{
					int tokenExpireDate = this.getTokenExpireDateFromURL(url);
					
					if (this.onLoginDataReceived(token, verifier, tokenExpireDate))
					{
						this.mHandler.sendEmptyMessage(MSG_WHAT_SUCCEEDED);
					}
					else
					{
						this.mHandler.sendEmptyMessage(MSG_WHAT_FAILED);
					}
				}
				else
				{
					this.mHandler.sendEmptyMessage(MSG_WHAT_FAILED);
				}
				
				// true for any handled authentication callback, whatever its outcome, so the
				// caller marks the callback as intercepted.
				result = true;
			}
		}
		
		return (result);
	}
}
