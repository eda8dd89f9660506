// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
// Opening for read starts LoginActivity for a result, as the SDK does when there is no Facebook
// app; the result comes back through onActivityResult: RESULT_OK with a token opens the session
// with the requested permissions, anything else closes it with CLOSED_LOGIN_FAILED and a
// FacebookOperationCanceledException. Status callbacks run on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

    private static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session sActiveSession = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken = null;
    private List<String> mPermissions = Collections.emptyList();
    private OpenRequest mPendingRequest = null;
    private StatusCallback mCallback = null;

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public final synchronized SessionState getState() {
        return mState;
    }

    public final synchronized boolean isOpened() {
        return mState.isOpened();
    }

    public final synchronized String getAccessToken() {
        return mAccessToken;
    }

    public final synchronized List<String> getPermissions() {
        return mPermissions;
    }

    public final void openForRead(OpenRequest openRequest) {
        synchronized (this) {
            if (mState != SessionState.CREATED) {
                throw new UnsupportedOperationException("Session: an attempt was made to open a session that has a pending request.");
            }
            mPendingRequest = openRequest;
            mCallback = openRequest.mCallback;
        }
        postStateChange(SessionState.OPENING, null);
        openRequest.mActivity.startActivityForResult(new Intent(openRequest.mActivity, LoginActivity.class),
                DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        synchronized (this) {
            if (mPendingRequest == null || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
                return false;
            }
        }
        String accessToken = (data != null) ? data.getStringExtra(LoginActivity.EXTRA_ACCESS_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && accessToken != null) {
            finishOpen(accessToken, null);
        } else {
            finishOpen(null, new FacebookOperationCanceledException("User canceled log in."));
        }
        return true;
    }

    private void finishOpen(String accessToken, Exception exception) {
        SessionState state;
        synchronized (this) {
            if (accessToken != null) {
                mAccessToken = accessToken;
                mPermissions = Collections.unmodifiableList(new ArrayList<String>(mPendingRequest.mPermissions));
                state = SessionState.OPENED;
            } else {
                state = SessionState.CLOSED_LOGIN_FAILED;
            }
            mPendingRequest = null;
        }
        postStateChange(state, exception);
    }

    public final void close() {
        SessionState state;
        synchronized (this) {
            if (mState.isClosed()) {
                return;
            }
            state = mState.isOpened() ? SessionState.CLOSED : SessionState.CLOSED_LOGIN_FAILED;
            mPendingRequest = null;
        }
        postStateChange(state, null);
    }

    public final void closeAndClearTokenInformation() {
        synchronized (this) {
            mAccessToken = null;
            mPermissions = Collections.emptyList();
        }
        close();
    }

    private void postStateChange(final SessionState state, final Exception exception) {
        final StatusCallback callback;
        synchronized (this) {
            mState = state;
            callback = mCallback;
        }
        if (callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, exception);
                }
            });
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        // The application id only names the app on Facebook's sign-in page, which is not served.
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {

        private final Activity mActivity;
        private StatusCallback mCallback;
        private List<String> mPermissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
            mActivity = activity;
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            mCallback = statusCallback;
            return this;
        }

        public final OpenRequest setPermissions(String... permissions) {
            mPermissions = Arrays.asList(permissions);
            return this;
        }

        public final OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

}
