/*
 * Shares a music item on Facebook by showing the SDK's feed dialog on the active session, filled
 * from the given ShareData. performShare returns true as soon as the dialog is shown; the result
 * reaches the ShareListener later from the dialog's completion handler. onActivityResult passes
 * activity results to the active session.
 */
package com.valvoria.nmusic.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.social.SocialNetworkShare;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

/**
 * The {@link FacebookShare} class. <br />
 *
 * <b>Purpose</b>:<br />
 * The class processes a share on Facebook through a feed dialog.<br />
 */

public class FacebookShare extends SocialNetworkShare {


    /* METHODS */


    public FacebookShare(final FacebookSession aFacebookSession) {

        super(SocialHelper.Network.FACEBOOK, aFacebookSession);

    }

    @Override
    public boolean performShare(final Activity activity, final SocialHelper.ShareData shareData, final ShareListener listener) {

        boolean		rv	= false;

        try {

            Bundle 						params 	= new Bundle();
            WebDialog.FeedDialogBuilder	builder;

            // The share message, title and URL fill the feed dialog's name, caption and link
            // fields.
            params.putString("name", shareData.mMessage);
            params.putString("caption", shareData.mTitle);
            params.putString("link", shareData.mURL);

            // The dialog uses the SDK's active session, not a session taken from this object.
            builder = new WebDialog.FeedDialogBuilder(activity,
                    Session.getActiveSession(),
                    params);

            builder
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                        @Override
                        public void onComplete(Bundle values, FacebookException error) {

                            if (error == null) {

                                // Resets the window's soft input mode after the dialog closes
                                // without error.
                                activity.getWindow().setSoftInputMode(3/*SOFT_INPUT_STATE_ALWAYS_HIDDEN*/);

                                // Success is reported only when a post id comes back; a dialog
                                // that closes without one notifies nobody.
                                if (values.containsKey("post_id")) {
                                    listener.onShareCompleted(shareData.mItem, mNetwork, true);
                                }

                            } else if (!(error instanceof FacebookOperationCanceledException)) {
                                // A cancellation is reported to nobody, and any other error is
                                // reported as a failed share.
                                listener.onShareCompleted(shareData.mItem, mNetwork, false);
                            }

                        }
                    });

            builder.build().show();

            // True means only that the dialog was shown; it does not mean the post was made.
            rv	= true;

        }
        catch (final OutOfMemoryError oome) {
            DebugTrace.log(getClass(), oome);
        }
        catch (final Exception ex) {
            DebugTrace.log(getClass(), ex);
        }

        return rv;

    }

    /**
     * On activity result.
     *
     * @param activity    the activity
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */

    public final void onActivityResult (final Activity activity, final int requestCode, final int resultCode, final Intent data) {

        try {
            // Any throwable is swallowed, including the one raised when there is no active
            // session.
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
        catch (final Exception | Error ex) {
            // Do Nothing.
        }

    }



    /* #METHODS */

}
