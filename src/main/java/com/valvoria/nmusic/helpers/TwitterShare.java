/*
 * Lets the user edit a message in a dialog and posts it as a Twitter status. performShare builds a
 * non-cancelable dialog with a text field prefilled from shareData and limited to 140 characters,
 * then returns true once the dialog is shown. The positive button copies the edited text back into
 * shareData and calls _performShare. _performShare starts a background task that builds a Twitter
 * client from the consumer key and secret in Mib config and the user's stored token pair. The task
 * reports success or failure through the listener.
 */
package com.valvoria.nmusic.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.social.SocialNetworkShare;
import com.valvoria.nmusic.mib.Mib;

import pt.sapo.mobile.android.musicbox.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShare extends SocialNetworkShare {
	
	public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	public static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	public static final String URL_TWITTER_AUTH = "auth_url";
	public static final String URL_TWITTER_OAUTH_DENIED = "denied";
	
	public TwitterShare(TwitterSession aTwitterSession) {
		super(SocialHelper.Network.TWITTER, aTwitterSession);
	}

	public String getCallbackURL() {
		return ((TwitterSession) mSocialNetworkSession).getCallbackURL();
	}
	
	@Override
	public boolean performShare(
			final Activity activity,
			final SocialHelper.ShareData shareData,
			final ShareListener listener)
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(R.string.lbl_share_twitter_title);
		
		final EditText editTextMessage = new EditText(activity);
		editTextMessage.setText(shareData.mMessage);
		editTextMessage.requestFocus();
		
		final InputFilter[] FilterArray = new InputFilter[1];
		// The length filter caps what the user can type or paste at 140 characters.
		FilterArray[0] = new InputFilter.LengthFilter(140);
		editTextMessage.setFilters(FilterArray);	
		
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(editTextMessage);
		
		alertDialog.setView(ll);	
		// With cancel-on-back and cancel-on-outside-touch both off, the dialog closes only through
		// its two buttons.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.lbl_btn_share), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// We dummy override this method because we will be overriding this
				// button's listener after the dialog is shown. This is a workaround so
				// the dialog only gets dismissed if we want it to be and not always
				// when a button is clicked
			}
		});
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.lbl_btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// The soft keyboard is hidden before cancelling, using the edit field's window
            	// token, so it does not stay open over the activity.
            	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextMessage.getWindowToken(), 0);
            	alertDialog.cancel();
            }
        });
        alertDialog.show();
        // getButton returns the button only after show(), so this listener has to be attached
        // here. Replacing the view listener keeps the dialog from dismissing on its own.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {       
	            // This mutates the caller's ShareData, so the edited text replaces the original
	            // message before the post starts.
	            shareData.mMessage = editTextMessage.getText().toString();
	           	_performShare(activity, shareData, listener);
	           	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(editTextMessage.getWindowToken(), 0);
				// The dialog closes right after the task starts, before the post has finished; the
				// outcome reaches the caller only through the listener.
				alertDialog.cancel();
            }
        });  
		
		return true;
	}
	
	private boolean _performShare(
			final Activity activity,
			final SocialHelper.ShareData shareData,
			final ShareListener listener)
	{
		try
		{
			// AsyncTask takes one varargs parameter type, so the share data and listener are
			// bundled into a single object.
			class TwitterTaskParams {
				private final SocialHelper.ShareData mShareData;
				private final ShareListener mListener;
				
				public TwitterTaskParams(final SocialHelper.ShareData shareData, final ShareListener listener) {
					mShareData = shareData;
					mListener = listener;
				}
			}
			
			class UpdateTwitterStatusTask extends AsyncTask<TwitterTaskParams, String, String> {
		        @Override
		        protected String doInBackground(TwitterTaskParams... params1) {
		        	// Only the first parameter is read; execute is always given exactly one.
		        	final TwitterTaskParams params = params1[0];
		        	try {
						// A fresh configuration and client are built for every share, so any token
						// change stored in Mib is picked up on the next post.
						final ConfigurationBuilder builder = new ConfigurationBuilder();
						builder.setOAuthConsumerKey(Mib.services.social.twitter.config.getConsumerKey());
						builder.setOAuthConsumerSecret(Mib.services.social.twitter.config.getConsumerSecret());
						builder.setUseSSL(true);
						
						final String access_token = Mib.services.social.twitter.userData.getToken();
						final String access_token_secret = Mib.services.social.twitter.userData.getTokenSecret();
						final AccessToken accessToken = new AccessToken(access_token, access_token_secret);
						
						final Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
						twitter.updateStatus(params.mShareData.mMessage);
						// The listener is invoked from doInBackground, so it runs on the task's
						// worker thread, not the UI thread.
						params.mListener.onShareCompleted(params.mShareData.mItem, SocialHelper.Network.TWITTER, true);
					} catch (TwitterException te) {
						// 187: duplicate status, treated as already shared
						if (te.getErrorCode() == 187) {
							params.mListener.onShareCompleted(params.mShareData.mItem, SocialHelper.Network.TWITTER, true);
						} else {
							// Every TwitterException with any other code is logged and reported as
							// a failed share. Exceptions of other types are not caught inside the
							// task.
							DebugTrace.log(getClass(), te);
							params.mListener.onShareCompleted(params.mShareData.mItem, SocialHelper.Network.TWITTER, false);
						}
					}
		            // The result is always null and no onPostExecute exists, so all reporting
		            // happens above.
		            return null;
		        }
		    }	
			
			if(new UpdateTwitterStatusTask().execute(new TwitterTaskParams(shareData, listener)) == null)
				return false;
		} catch (OutOfMemoryError oom) {
			return false;
		} catch (Exception ex) {
			return false;
		}
		
		return true;
	}

}
