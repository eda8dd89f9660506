/*
 * Shows a full-screen, undimmed dialog in which the user signs in to or out of a social network,
 * and reports the outcome to a session listener. The constructor turns the listener's type into a
 * LOGIN or LOGOUT action, and onCreate builds the window and installs the cancel and dismiss
 * listeners. Subclasses set mActionSucceeded or mActionCancelled and then dismiss, and the dismiss
 * listener turns those flags into exactly one listener callback. The static show methods build the
 * network-specific dialog, show it, and return null if anything fails.
 */
package com.valvoria.nmusic.ui.fragments.anchor.settings.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.helpers.SocialNetworkSession;
import com.valvoria.ui.widgets.ImageView;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Dialog unique for user authorization to a social network.
 */
public abstract class SocialNetworkLoginDialog extends Dialog
{
	/**
	 * Action chosen in the constructor from the listener's type; the OAuth1 subclass branches on
	 * it once authentication has been prepared.
	 */
	protected static enum Action
	{
		LOGIN,
		LOGOUT
	}
	
	
	protected ImageView mImageViewClose = null;
	protected ProgressBar mProgressBar = null;
	protected WebView mWebView = null;
	
	protected final Action mAction;
	protected final SocialHelper.Network mNetwork;
	protected final SocialNetworkSession.SessionListener mSessionListener;
	
	/**
	 * Read by the dismiss listener to choose which listener callback fires, so subclasses must set
	 * them before calling dismiss().
	 */
	protected boolean mActionSucceeded = false;
	protected boolean mActionCancelled = false;
	
	
	public SocialNetworkLoginDialog(final Context context, final SocialHelper.Network network, final SocialNetworkSession.SessionListener sessionListener) throws IllegalAccessException
	{
		super(context);
		
		DebugTrace.registerToken(SocialNetworkLoginDialog.class);
		
		this.mNetwork = network;
		this.mSessionListener = sessionListener;
		
		
		// Example: a LoginListener gives LOGIN and a LogoutListener gives LOGOUT.
		if (sessionListener instanceof SocialNetworkSession.LoginListener)
		{
			this.mAction = Action.LOGIN;
		}
		else if (sessionListener instanceof SocialNetworkSession.LogoutListener)
		{
			this.mAction =  Action.LOGOUT;
		}
		else
		{
			// Any other listener type ends construction here; the static show methods catch the
			// exception, log it and return null.
			throw new IllegalAccessException(String.format("Not ready for '%s'!", sessionListener.getClass().getSimpleName()));
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.social_network_login_dialog);
		
		this.mImageViewClose = (ImageView)this.findViewById(R.id.image_view_close);
		this.mImageViewClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		
		this.mProgressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
		this.mProgressBar.setVisibility(View.VISIBLE);
		
		this.mWebView = (WebView)this.findViewById(R.id.web_view);
		
        // Clearing FLAG_DIM_BEHIND keeps the content behind the dialog undimmed.
        final WindowManager.LayoutParams wlp = this.getWindow().getAttributes();
        wlp.flags	&= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        this.getWindow().setAttributes(wlp);
        
        final TypedArray typedArray = this.getContext().obtainStyledAttributes(new int[]{R.attr.tint_color});
        
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the window. Its
        // background is the theme's tint_color, or 0 (transparent) when the theme lacks that
        // attribute.
        this.getWindow().setLayout(-1, -1);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(typedArray.getColor(0, 0)));
        this.getWindow().getAttributes().windowAnimations = 0;
        // Recycled only after the color has been read into the drawable.
        typedArray.recycle();
        
        
        // The framework's own back and outside-touch cancelling is turned off, so closing always
        // goes through onBackPressed, which sets the cancelled flag before dismissing.
        this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				mActionCancelled = true;
				mSessionListener.onCancelled();
			}
		});
		// Maps the flags to one callback: cancelled gives onCancelled, otherwise succeeded gives
		// onSucceeded, otherwise onFailed. Example: tapping the close icon sets mActionCancelled,
		// so the dismissal reports onCancelled.
		this.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (mActionCancelled == false)
				{
					if (mActionSucceeded)
					{
						mSessionListener.onSucceeded();
					}
					else
					{
						mSessionListener.onFailed();
					}
				}
				else
				{
					mSessionListener.onCancelled();
				}
			}
		});
	}

	/**
	 * Shared by the close icon and the back key.
	 */
	@Override
	public void onBackPressed()
	{
		this.mActionCancelled = true;
		
		this.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		// Only a back-key event with ACTION_UP is consumed here (result stays true); every other
		// key goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.onBackPressed();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return (result);
	}
	
	// ---/ Interactions /---------- //////
	public static final SocialNetworkLoginDialog showForLogin(final Context context, final SocialHelper.Network network, final SocialNetworkSession.LoginListener loginListener)
	{
		// Only TWITTER has an implementation; any other network throws below and the method
		// returns null.
		SocialNetworkTwitterLoginDialog dialog = null;
		
		try
		{
			switch (network)
			{
				case TWITTER:
				{
					dialog = new SocialNetworkTwitterLoginDialog(context, network, loginListener);
					break;
				}

				default:
				{
					throw new IllegalArgumentException(String.format("Not ready for '%s'", network.name()));
				}
			}

			// show() runs onCreate, which starts the authentication work in the subclass.
			dialog.show();
		}
		catch (OutOfMemoryError oome)
		{
			// An OutOfMemoryError or exception from construction or show() is logged, and null is
			// returned, so callers must check for null.
			DebugTrace.log(SocialNetworkLoginDialog.class, oome);
			dialog = null;
		}
		catch (Exception ex)
		{
			DebugTrace.log(SocialNetworkLoginDialog.class, ex);
			dialog = null;
		}
		
		return (dialog);
	}
	
	/**
	 * Like login, but used to erase cookies and invalidate session data previously received.
	 */
	public static final SocialNetworkLoginDialog showForLogout(final Context context, final SocialHelper.Network network, final SocialNetworkSession.LogoutListener LogoutListener)
	{
		// Built the same way as for login, but the LogoutListener makes the constructor pick
		// LOGOUT, so the dialog clears cookies and session data instead of loading the sign-in
		// page.
		SocialNetworkTwitterLoginDialog dialog = null;
		
		try
		{
			switch (network)
			{
				case TWITTER:
				{
					dialog = new SocialNetworkTwitterLoginDialog(context, network, LogoutListener);
					break;
				}

				default:
				{
					throw new IllegalArgumentException(String.format("Not ready for '%s'", network.name()));
				}
			}

			dialog.show();
		}
		catch (OutOfMemoryError oome)
		{
			DebugTrace.log(SocialNetworkLoginDialog.class, oome);
			dialog = null;
		}
		catch (Exception ex)
		{	
			DebugTrace.log(SocialNetworkLoginDialog.class, ex);
			dialog = null;
		}
		
		return (dialog);
	}
}
