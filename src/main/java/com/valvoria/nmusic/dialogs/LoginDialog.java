/*
 * Shows a blocking full-screen loading overlay while it signs in with the stored session user name
 * and password, then reports the outcome to a Listener. onStart starts the login with this dialog
 * as the delegate. onMusicServiceDataReceived saves the returned session into the config, OrcasApi
 * and MusicService, or clears it on failure, and keeps the data. onMusicServiceTaskCompleted then
 * dismisses the dialog and reports success only if that kept data says so. onStop cancels any
 * request still running for this dialog.
 */
package com.valvoria.nmusic.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvoria.common.services.music.LoginData;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.ui.widgets.WaitingCursor;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

public class LoginDialog extends Dialog implements MusicService.LoginDelegate
{  
	private Listener mListener = null;
	
	/**
	 * Set by the latest data callback and read when the task completes; it stays null if no data
	 * arrived.
	 */
	private LoginData mLoginData = null;
	
	public LoginDialog(final Context context)
	{
		super(context);
		
       View view = LayoutInflater.from(context).inflate(R.layout.login_loading_alert, null);
       // An empty click listener makes the root consume taps, so touching the overlay does
       // nothing.
       view.setOnClickListener(new View.OnClickListener()
       {
		   @Override
		   public void onClick(View view) 
		   {
		   }
	   });
       
       setContentView(view);
       
	   // Fills the screen over a translucent black backdrop, and a window animation of 0 makes it
	   // appear and vanish without animating.
	   getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	   getWindow().setBackgroundDrawable (new ColorDrawable(Color.parseColor("#80000000")));
	   getWindow().getAttributes().windowAnimations = 0;
	}
	
	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public LoginDialog setListener(Listener listener)
	{		
		mListener = listener;
		return this;
	}
		
	/**
	 * Back is blocked on every path: this ignores it, and both key handlers return true for it, so
	 * the user cannot leave while the login runs.
	 */
	@Override
	public void onBackPressed()
	{
		// Do nothing. Just block back pressed event
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{    
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{    
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	        return true;
	    }
	    
	    return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		ImageView imageViewLoading = (ImageView)findViewById(R.id.image_view_progress);
		AnimationDrawable waitingCursor = WaitingCursor.loadAnimationDrawable(getContext(), WaitingCursor.DEFAULT_ICONS);
		APIDependency.setBackgroundDrawable(imageViewLoading, waitingCursor);
		// Started here each time the dialog starts.
		waitingCursor.start();
		
		// Login with the stored session credentials
		final String defaultUser = Mib.services.music.config.getSessionUserName();
		final String defaultPassword = Mib.services.music.config.getSessionPassword();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// A false return means the request did not start, so the listener is told at once. The
		// dismiss is posted, as onStart runs before the dialog counts as showing.
		// mListener must be set before showing, or this throws a NullPointerException.
		boolean success = MusicService.login(
				defaultUser, 
				defaultPassword, 
				Application.getInstance().getPlayerType(displayMetrics), 
				Application.getInstance().getDeviceIdentifier(),
                Application.getInstance().getVersion(),
				null,
				this, 
				0);
		
		if (success == false)
		{
			Application.getInstance().postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					dismiss();
				}
			});
			mListener.completed(false);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		MusicService.cancelAllRequestFor(this);
	}

	@Override
	public void onMusicServiceTaskStarted(final int musicServiceTaskId) {}

	@Override
	public void onMusicServiceTaskCancelled(final int musicServiceTaskId) {}

	@Override
	public void onMusicServiceTaskCompleted(final int musicServiceTaskId) 
	{
		// Dismisses first, then reports the outcome.
		dismiss();
		
		// Success needs both a data callback and its success flag; a completion without any data
		// counts as a failure.
		if (mLoginData != null && mLoginData.mSuccess == true)
		{
			mListener.completed(true);
		}
		else
		{
			mListener.completed(false);
		}
	}	
	
	@Override
	public void onMusicServiceNoMoreData(final int musicServiceTaskId) {}
	
	@Override
	public void onMusicServiceDataReceived(LoginData loginData, final int musicServiceTaskId)
	{
		if(loginData.mSuccess == true)
		{			
			Mib.services.music.config.setSessionToken(loginData.mSessionId);
			Mib.services.music.config.setSessionKey(loginData.mSessionKey);
			
			// A missing country code keeps the one already stored, and that stored value is what
			// OrcasApi receives below.
			if (loginData.mISOCountryCode != null)
			{
				Mib.services.music.config.setSessionIsoCountryCode(loginData.mISOCountryCode);
			}
			
			OrcasApi.setSession(
					Long.valueOf(loginData.mUserId), 
					loginData.mSessionId, 
					loginData.mSessionKey, 
					OfflineController.isOffline(), 
					Application.getInstance().isHighQualityStreamingEnabled(),
					loginData.mToken,
					loginData.mTokenTimestamp,
					Mib.services.music.config.getSessionIsoCountryCode(),
					Mib.services.music.config.getSessionIsoCountryCodeEnabled());
			
			MusicService.setSessionId(loginData.mUserId, loginData.mSessionId);	
		}
		else
		{
			// On failure only the token and the MusicService session are cleared; the stored key
			// and country code stay as they were.
			Mib.services.music.config.setSessionToken(null);
			MusicService.setSessionId(null, null);	
		}
		
		mLoginData = loginData;
	}
	
	/**
	 * completed receives true only when the login data came back with its success flag set; false
	 * covers a login that could not start and a failed or empty reply.
	 */
	public interface Listener
	{
		void completed(boolean authentication);
	}
}
