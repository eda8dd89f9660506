/*
 * Builds Android dialogs for callers and runs background work behind a progress dialog. Each
 * dialog builder catches OutOfMemoryError and Exception and returns null instead of throwing, so
 * callers must null-check the result. startNewDialogTask reports failure as false in the same way.
 * Task shows its ProgressDialog, runs the delegate on a worker thread, then dismisses the dialog
 * and hands the result to the listener on the UI thread.
 */
package com.valvoria.nmusic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;

public class DialogsBuilder {

    /**
     * Builds a dialog with one positive button and does not show it, so the caller still calls
     * show(); the result is null if building failed.
     */
    public static AlertDialog getNewAlertDialog(Context context, String dialogTitle, String dialogMessage, String buttonText, DialogInterface.OnClickListener listenerPositive) {

        AlertDialog rv = null;

        try {
            rv = new AlertDialog.Builder(context).setTitle(dialogTitle).setMessage(dialogMessage)
                    .setPositiveButton(buttonText, listenerPositive).create();
        } catch (OutOfMemoryError err) {
            rv = null;
        } catch (Exception ex) {
            rv = null;
        }

        return rv;
    }

    /**
     * Either button may be null, and that button is then left off; with both null the dialog has
     * no buttons.
     */
    public static AlertDialog getNewAlertDialog(Context context, String title, String message, Button positiveButton, Button negativeButton) {

        AlertDialog rv = null;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);

            if (positiveButton != null) {
                builder.setPositiveButton(positiveButton.mTitle, positiveButton.mListener);
            }

            if (negativeButton != null) {
                builder.setNegativeButton(negativeButton.mTitle, negativeButton.mListener);
            }

            rv = builder.create();
        } catch (OutOfMemoryError err) {
            rv = null;
        } catch (Exception ex) {
            rv = null;
        }

        return rv;
    }

    /**
     * Same as the plain two-button builder, except the message goes through Html.fromHtml, so
     * markup such as <b> is rendered as styled text rather than shown literally.
     */
    public static AlertDialog getNewClickableAlertDialog(Context context, String title, String html, Button positiveButton, Button negativeButton) {
        AlertDialog rv = null;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(Html.fromHtml(html));

            if (positiveButton != null) {
                builder.setPositiveButton(positiveButton.mTitle, positiveButton.mListener);
            }

            if (negativeButton != null) {
                builder.setNegativeButton(negativeButton.mTitle, negativeButton.mListener);
            }

            rv = builder.create();
        } catch (OutOfMemoryError err) {
            rv = null;
        } catch (Exception ex) {
            rv = null;
        }

        return rv;
    }

    /**
     * Unlike the other builders, both buttons are required: a null button throws inside the try,
     * so the method returns null. The dialog ignores the back key and outside touches, so the user
     * has to pick one of the two buttons.
     */
    public static final AlertDialog getNewSettingsAlertDialog(Context context, String dialogTitle, String dialogMessage, Button positiveButton, Button negativeButton) {
        AlertDialog rv = null;

        try {
            rv = new AlertDialog.Builder(context).setTitle(dialogTitle).setMessage(dialogMessage)
                    .setPositiveButton(positiveButton.mTitle, positiveButton.mListener).setNegativeButton(negativeButton.mTitle, negativeButton.mListener).create();

            rv.setCancelable(false);
            rv.setCanceledOnTouchOutside(false);
        } catch (OutOfMemoryError err) {
            rv = null;
        } catch (Exception ex) {
            rv = null;
        }

        return rv;
    }

    /**
     * A delay of 0 makes onPreExecute show the progress dialog at once.
     */
    public static final boolean startNewDialogTask(Context context, String title, String message, Task.Delegate delegate, Task.Listener listener) {
        return startNewDialogTask(context, title, message, delegate, listener, 0);
    }

    /**
     * AsyncTask.execute returns the task itself, so the result is true whenever the task started
     * and false if anything threw, in which case no work runs. It must be called on the UI thread.
     */
    public static final boolean startNewDialogTask(Context context, String title, String message, Task.Delegate delegate, Task.Listener listener, long delayInMilliseconds) {
        boolean rv = false;

        try {
            ProgressDialog dlg = new ProgressDialog(context);

            dlg.setTitle(title);
            dlg.setMessage(message);
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setIndeterminate(true);

            Task task = new Task(delegate, listener, dlg, delayInMilliseconds);

            rv = (task.execute() == task);
        } catch (OutOfMemoryError err) {
            rv = false;
        } catch (Exception ex) {
            rv = false;
        }

        return rv;
    }

    /**
     * Pairs a button label with its click listener; the listener is private, but the enclosing
     * class reads it directly.
     */
    public static class Button {
        public final String mTitle;
        private final OnClickListener mListener;

        public Button(String title, OnClickListener listener) {
            this.mTitle = title;
            this.mListener = listener;
        }//C'tor

        public interface OnClickListener extends DialogInterface.OnClickListener {
            //do nothing.
        }//inner interface OnClickListener
    }//inner class Button

    public static class Task extends AsyncTask<Void, Void, Boolean> {

        /**
         * The Handler binds to the Looper of the thread that constructs the Task, and the delayed
         * show is posted there.
         */
        final Handler mShowProgressHandler = new Handler();
        final Runnable mShowProgressRunnable = new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        };
        private final Delegate mDelegate;
        private final Listener mListener;
        private final ProgressDialog mProgressDialog;
        private final long mMillisecondsDelay;

        public Task(Delegate delegate, Listener listener, ProgressDialog progressDialog, long millisecondsDelay) {
            this.mDelegate = delegate;
            this.mListener = listener;
            this.mProgressDialog = progressDialog;
            this.mMillisecondsDelay = millisecondsDelay;
        }

        @Override
        protected void onPreExecute() {
            // Example: with a 300 ms delay and work that finishes in 100 ms, the show is still
            // pending when onPostExecute removes it, so the dialog never appears; a delay of zero
            // or less shows it immediately.
            if (this.mMillisecondsDelay > 0) {
                this.mShowProgressHandler.postDelayed(this.mShowProgressRunnable, this.mMillisecondsDelay);
            } else {
                this.mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return this.mDelegate.onExecutingOnBackground();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The pending show is removed before the dismiss check; otherwise it could fire later
            // and leave a dialog that nothing dismisses.
            this.mShowProgressHandler.removeCallbacks(this.mShowProgressRunnable);

            if (this.mProgressDialog.isShowing()) {
                this.mProgressDialog.dismiss();
            }//end if

            // Runs on the UI thread after the dialog is gone, with the value the delegate
            // returned.
            this.mListener.onExecutionCompleted(result);
        }


        public interface Delegate {
            boolean onExecutingOnBackground();
        }//inner interface Delegate

        public interface Listener {
            void onExecutionCompleted(boolean result);
        }//inner interface Listener
    }//inner class Task
}//class DialogsBuilder
