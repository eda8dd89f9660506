/*
 * Adds in-app notification popups on top of the themed activity base. The InternalNotifications
 * manager is built in onCreate before the base setup runs. Its timer is started in onStart and
 * onRestart, aborted in onStop, and the manager is destroyed in onDestroy. The manager calls back
 * through the Delegate methods, which create or reuse one InternalNotificationWidget kept in
 * mInternalNotificationWidget. The widget's listener moves the queue on when the popup closes, or
 * schedules a retry and discards the widget on a tap. Returning from the subscription request asks
 * MusicService to update its app strategy.
 */
package com.valvoria.nmusic.ui.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AppFragmentsManager;
import com.valvoria.nmusic.ui.widgets.notifications.InternalNotificationWidget;
import com.valvoria.nmusic.ui.widgets.notifications.InternalNotifications;

import pt.sapo.mobile.android.musicbox.R;

public abstract class MusicActivity extends ThemedActivity implements InternalNotifications.Delegate {

    // Request
    public static final int SUBSCRIPTION_REQUEST_CODE = 0xFF;
    
    // Internal notification widget
    protected int[] mInternalNotificationsIcons = null;
    /**
     * The single popup widget. It is null until the first notification. Only the listener's
     * onClick sets it back to null, so after a close or an onStop the same instance is reused.
     */
    protected InternalNotificationWidget mInternalNotificationWidget = null;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(final Bundle savedInstanceState) {

        // Setup internal notifications manager (before the themed activity setup)
        try {
            // Exceptions from this and from every other manager call in this class are only
            // logged, so they don't interrupt the lifecycle method. The manager is built before
            // ThemedActivity.onCreate calls onLoadLayout and the Application setup, so it already
            // exists by then.
            InternalNotifications.construct(this, this);
        } catch (final Exception ex) {
            DebugTrace.log(this.getClass(), ex);
        }

        // ThemedActivity.onCreate applies the chosen style with setTheme. The attribute lookup
        // below has to come after it because obtainStyledAttributes reads from the current theme.
        super.onCreate(savedInstanceState);

        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Get dynamic resource handles for icons
        final TypedArray ta = obtainStyledAttributes(new int[] { R.attr.inic_mobile_notifications_app_icon, R.attr.inic_mobile_notifications_alert_icon });
        // Index 0 holds the app icon and index 1 the alert icon. getResourceId gives 0 when the
        // theme doesn't define the attribute. The TypedArray must be recycled after reading.
        mInternalNotificationsIcons = new int[2];
        mInternalNotificationsIcons[0] = ta.getResourceId(0, 0);
        mInternalNotificationsIcons[1] = ta.getResourceId(1, 0);
        ta.recycle();
    }

    @Override
    protected void onStart() {

        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Re-start notifications timer
        try {
            // Android calls onStart right after onRestart, and onRestart also calls start(), so
            // coming back from a stopped state calls start() twice.
            InternalNotifications.getInstance(this).start();
        } catch (final Exception ex) {
            DebugTrace.log(this.getClass(), ex);
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Abort notifications timer
        try {
            // The timer is aborted first, then any visible popup is removed; the widget object
            // itself stays in the field for reuse.
            InternalNotifications.getInstance(this).abort();
        } catch (final Exception ex) {
            DebugTrace.log(this.getClass(), ex);
        }

        // Hide popup without animation
        if (mInternalNotificationWidget != null) {
            mInternalNotificationWidget.abortAndDismiss();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-start notifications timer
        try {
            InternalNotifications.getInstance(this).start();
        } catch (final Exception ex) {
            DebugTrace.log(this.getClass(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy internal notifications manager
        try {
            // Pairs with construct in onCreate and runs after the base class has finished its own
            // onDestroy.
            InternalNotifications.destroy(this);
        } catch (final Exception ex) {
            DebugTrace.log(this.getClass(), ex);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the subscription flow
        if (requestCode == SUBSCRIPTION_REQUEST_CODE) {
            // Runs for any result code, including a cancelled flow. The ThemedActivity super call
            // has already handled its own request codes.
            MusicService.requestAppStrategyUpdate();
        }
    }
    
    // ========================================================================
    // InternalNotifications.Delegate
    // ========================================================================
    @Override
    public void onShowInternalNotification(final InternalNotifications.NotificationData data) {

        if (mInternalNotificationWidget == null) {
            // On the first notification the static show builds the widget and returns it. Both
            // branches attach listeners with identical bodies, so a change to one must be copied
            // to the other.
            mInternalNotificationWidget = InternalNotificationWidget.show(this, 
                                                                          getWindow(), 
                                                                          data,
                                                                          new InternalNotificationWidget.Listener() {
                @Override
                public void onNotificationClosed() {
                    
                    // Move to the next notification
                    InternalNotifications.getInstance(MusicActivity.this).next();
                }

                @Override
                public void onClick() {

                    // Retry popup later
                    InternalNotifications.getInstance(MusicActivity.this).restartAfter(InternalNotifications.RESTART_DELAY_IN_MS);

                    // Kill widget
                    if (mInternalNotificationWidget != null) {
                        // Killing the widget and nulling the field sends the next notification
                        // through the static show again, which builds a new widget.
                        mInternalNotificationWidget.kill();
                        mInternalNotificationWidget = null;
                    }
                }
            });
        } else {
            // Later notifications reuse the existing widget and give it the new data and a new
            // listener.
            mInternalNotificationWidget.show(getWindow(), data, new InternalNotificationWidget.Listener() {
                @Override
                public void onNotificationClosed() {
                    // Move to the next notification
                    InternalNotifications.getInstance(MusicActivity.this).next();
                }

                @Override
                public void onClick() {

                    // Retry popup later
                    InternalNotifications.getInstance(MusicActivity.this).restartAfter(InternalNotifications.RESTART_DELAY_IN_MS);

                    // Kill widget
                    if (mInternalNotificationWidget != null) {
                        mInternalNotificationWidget.kill();
                        mInternalNotificationWidget = null;
                    }
                }
            });
        }
    }

    @Override
    public void onCloseInternalNotification() {

        // Dismiss
        if (mInternalNotificationWidget != null) {
            // Unlike the tap path, this keeps the widget in the field so the next notification
            // reuses it.
            mInternalNotificationWidget.dismiss();
        }
    }

    // ========================================================================
    // MusicActivity
    // ========================================================================
    public abstract AppFragmentsManager getAppFragmentsManager();

    public void abortAndDismissInternalNotificationWidget() {
        if (mInternalNotificationWidget != null) {
            // Same removal without animation as in onStop; it does nothing if no notification has
            // been shown yet.
            mInternalNotificationWidget.abortAndDismiss();
        }
    }
}
