/*
 * Base for the app's full-screen dialog fragments, which report to the hosting activity through
 * MusicDialogDelegate. The host must implement that interface. onStart announces the dialog to it
 * and logs the screen name. Dismiss, cancel, close and the back key all route to the subclass's
 * onBackPressed.
 */
package com.valvoria.nmusic.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;

public abstract class MusicDialog extends DialogFragment
{
	protected abstract boolean onBackPressed();
	
	public abstract String getMetatype();
	
	
	protected abstract String getAnalyticsTag(Analytics.Tag tag);
	
	protected MusicDialogDelegate mMusicDialogDelegate = null;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The cast throws ClassCastException if the activity does not implement
		// MusicDialogDelegate.
		mMusicDialogDelegate = (MusicDialogDelegate) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Changes the host activity's window, not the dialog's; setCancelable(false) then stops
		// back and outside touches from cancelling the dialog.
		getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        setCancelable(false);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		mMusicDialogDelegate.onWillShowDialog(this);
		
		// Analytics failures are logged and swallowed, so they cannot stop the dialog from
		// starting.
		try
		{
			final String tag = getAnalyticsTag(Analytics.Tag.SCREEN_NAME);
			
			if(tag != null)
			{
				Analytics.getInstance().logScreenChanged(getActivity(), tag);
			}
		}
		catch(Exception exception)
		{
			DebugTrace.log(MusicFragment.class, exception);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		onBackPressed();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		onBackPressed();
	}
	
	public boolean onKeyDown(int keyCode, final KeyEvent keyEvent)
	{
		// Swallows back on key-down so that only onKeyUp acts on it.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean close() 
	{
		return onBackPressed();
	}
	
	public boolean onKeyUp(int keyCode, final KeyEvent keyEvent)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returns whatever the subclass's onBackPressed returns.
			return onBackPressed();
		}

		return false;
	}
	
	public static interface MusicDialogDelegate
	{
		public void onWillShowDialog(final MusicDialog musicDialog);
		
		public void onDismissDialog(MusicDialog dialog, MusicObject clickedMusicObject, Object[] clickedInfo);
	}
}
