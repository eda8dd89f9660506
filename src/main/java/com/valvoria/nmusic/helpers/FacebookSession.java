/*
 * Keeps a Facebook SDK Session for the app and reports login results through the shared
 * social-session listeners. create takes the SDK's active session, or builds a new one with the
 * configured app id, and is called by login, hasValidSession and invalidateSessionData. login
 * opens that session for read with the email permission and stores the token via saveSessionData.
 * invalidateSessionData clears the stored token and then calls logout. fetchUserInfo caches the
 * GraphUser and sends a new request only when the session object differs from the one it last
 * fetched for. onActivityResult passes activity results to the active session so the SDK's login
 * flow can finish.
 */
package com.valvoria.nmusic.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.nmusic.mib.Mib;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

/**
 * The {@link FacebookSession} class. <br />
 *
 * <b>Purpose</b>:<br />
 *
 * Manages a Facebook session made with the Facebook SDK: login, logout, the stored token
 * and the fetching of the current user's information.<br />
 */

public class FacebookSession extends SocialNetworkSession {


    /* INTERFACES */

    public static interface UserInfoChangedCallback {


        /* METHODS */

        public void onUserInfoFetched(final GraphUser user);

        /**
         * Called by loginAndGetUserInfo when login fails.
         */
        public void onError();

        /**
         * Called by loginAndGetUserInfo when the user cancels login.
         */
        public void onCancelled();

        /* #METHODS */

    }


    /* #INTERFACES */

    /* CONSTANTS */

    private static final String PERMISSION_EMAIL    = "email";

    /* #CONSTANTS */



    /* VARIABLES */


    private    Session   mSession                    = null;

    /**
     * The session for which a user request was last sent. It is compared by identity, so a new
     * Session object causes a new fetch.
     */
    private    Session   mUserInfoSession            = null;

    /**
     * Filled by the asynchronous user request; it is null until that request completes, and after
     * a fetch with no session.
     */
    private    GraphUser mCurrentUser                = null;


    /* #VARIABLES */


    /* METHODS */

    public FacebookSession() {

        super(SocialHelper.Network.FACEBOOK);

    }

    @Override
    public boolean login(final Activity activity, final Context context, final LoginListener listener, final E_LOGIN_PURPOSE loginPurpose) {

        // True means login was started or the session was already open; a completed login is
        // reported only through the listener.
        boolean         rv      = false;

        try {

            Session.StatusCallback callback;

            callback    = new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState sessionState, Exception exception) {

                    // With no exception, only the OPENED and OPENED_TOKEN_UPDATED states act; any
                    // other state reaches the listener with no call.
                    if (exception == null) {

                        if (sessionState == SessionState.OPENED || sessionState == SessionState.OPENED_TOKEN_UPDATED) {

                            // An opened session granted no permissions counts as a failure and
                            // clears any stored token.
                            if (session.isOpened() && session.getPermissions().size() > 0) {

                                // No verifier and an expiry of 0 are stored; only the access token
                                // is persisted.
                                saveSessionData(session.getAccessToken(), null, 0);

                                listener.onSucceeded();

                            }
                            else {

                                invalidateSessionData(activity);
                                listener.onFailed();

                            }

                        }

                    }

                    else {

                        // On cancellation the session is closed and dropped. The next create then
                        // takes the active session again, or builds a new one if that session is
                        // closed.
                        if (exception instanceof FacebookOperationCanceledException) {

                            if(mSession.isOpened())
                                mSession.close();

                            mSession    = null;

                            invalidateSessionData(activity);

                            listener.onCancelled();

                        }

                        else {
                            invalidateSessionData(activity);
                            listener.onFailed();
                        }

                    }

                }
            };

            // Sets mSession when a context is given. Any exception from here on is logged by the
            // catch blocks below, and login then returns false.
            create(context);

            if (!mSession.isOpened()) {

                // Login continues asynchronously; the callback above runs when the SDK changes the
                // session state.
                mSession.openForRead(new Session.OpenRequest(activity)
                        .setCallback(callback)
                        .setPermissions(PERMISSION_EMAIL)
                        .setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK));

                rv      = true;

            }

            else {

                // An already open session succeeds at once, without calling saveSessionData.
                listener.onSucceeded();
                rv      = true;

            }

        }
        catch (final OutOfMemoryError oome) {
            // Out-of-memory errors are logged rather than rethrown, so login then returns false.
            DebugTrace.log(getClass(), oome);
        }
        catch (final Exception ex) {
            DebugTrace.log(getClass(), ex);
        }

        return rv;
    }

    @Override
    public boolean logout(final Context context, final LogoutListener listener) {

        if (mSession != null) {

            // Closes the session and clears its cached token data in the SDK.
            mSession.closeAndClearTokenInformation();
            // Clears the SDK's active session, so the next create builds a new Session rather than
            // reusing this one.
            Session.setActiveSession(null);

            mSession    = null;

        }

        if (listener != null) {
            listener.onSucceeded();
        }

        // Always reports success, and notifies the listener even when there was no session to
        // close.
        return true;

    }

    @Override
    public boolean create(final Context context) {

        boolean     rv  = false;

        if (context != null) {

            // Reuses the SDK's process-wide active session when one exists.
            mSession    = Session.getActiveSession();

            if (mSession == null || mSession.getState().isClosed()) {

                if (mSession == null || mSession.getState().isClosed()) {

                    // Builds a session with the configured app id and makes it the active one, so
                    // later calls that read the SDK's active session find it.
                    mSession = new Session.Builder(context).setApplicationId(Mib.services.social.facebook.config.getAppId()).build();

                    Session.setActiveSession(mSession);

                }

                if (mSession != null)       rv = true;

            }

            else {

                // An existing session that is not closed yields true only when it is opened; for
                // example, a session that is created but not yet opened gives false.
                rv  = mSession.isOpened();

            }

        }

        return  rv;

    }

    @Override
    public boolean hasValidSession(final Context context) {

        boolean     rv  = true;

        // Creates a session lazily; with a null context, create does nothing and mSession can stay
        // null.
        if (mSession == null) {

            create(context);

        }


        // Valid when the session is opened or still holds an access token.
        if (mSession == null || (mSession.getState().isOpened() == false
                && (mSession.getAccessToken() == null || mSession.getAccessToken().length() <= 0))) {

              // For example, a session that is not opened and has an empty access token is
              // invalid, while a session that is not opened but has a non-empty token still counts
              // as valid.
              rv    = false;

        }

        return  rv;

    }

    @Override
    public boolean saveSessionData(final String token, final String verifier, final int expireDate) {

        boolean     rv  = false;

        try {

            // The token and expiry go into the app's persisted Facebook user data; any exception
            // turns the result into false.
            Mib.services.social.facebook.userData.setToken(token);
            Mib.services.social.facebook.userData.setTokenExpireDate(expireDate);

            rv  = true;

        }
        catch (final Exception ex) {
            // Do nothing.
        }

        return rv;

    }

    @Override
    public boolean invalidateSessionData(final Context context) {

        boolean     rv  = true;

        try {

            // The stored token is cleared first, so it is gone even if the logout step below
            // throws.
            Mib.services.social.facebook.userData.setToken(null);
            Mib.services.social.facebook.userData.setTokenExpireDate(0);

            // Logs out if a session exists, or if create reports one; logout is given no listener.
            if (mSession != null || create(context))
                logout(context, null);

        }
        catch (final Exception ex) {
            rv  = false;
        }

        return rv;

    }

    @Override
    public String getAuthorizationURL() {

        // A Facebook login goes through the SDK session, not an authorization URL, so this is
        // always null.
        return null; //No such thing is needed.

    }

    public String getAccessToken() {

        // Returns the token only while the session is opened; a session that is closed or still
        // opening gives null.
        return (mSession != null && mSession.getState().isOpened()) ? mSession.getAccessToken() : null;

    }

    public GraphUser getCurrentUser() {

        return  mCurrentUser;

    }

    public void fetchUserInfo(final UserInfoChangedCallback userInfoChangedCallback) {

        if (mSession != null) {

            // Returns the cached user without a request when the same Session object was already
            // fetched for.
            if (mSession != mUserInfoSession) {

                Request me = Request.newMeRequest(mSession,
                        new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {

                                // The cached user is replaced even on error, so a failed request
                                // leaves mCurrentUser as whatever the SDK passes, possibly null.
                                mCurrentUser    = user;

                                if (userInfoChangedCallback != null) {
                                    userInfoChangedCallback.onUserInfoFetched(mCurrentUser);
                                }

                                // On an error the callback can be called twice: first with the
                                // user value passed in, then with null.
                                if (response.getError() != null && userInfoChangedCallback != null) {
                                    userInfoChangedCallback.onUserInfoFetched(null);
                                }

                            }
                        });

                // Runs asynchronously, but mUserInfoSession is set right after. A second call
                // before the response arrives therefore gets the cached, possibly still null,
                // user.
                Request.executeBatchAsync(me);

                mUserInfoSession    = mSession;

            }

            else {

                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onUserInfoFetched(mCurrentUser);
                }

            }

        }

        else {

            // With no session, the cached user is cleared and reported as null.
            mCurrentUser    = null;

            if (userInfoChangedCallback != null) {
                userInfoChangedCallback.onUserInfoFetched(mCurrentUser);
            }

        }

    }

    public boolean loginAndGetUserInfo(final Activity activity, final Context context, final UserInfoChangedCallback userInfoChangedCallback) {

        // The login result is mapped onto the user-info callback: success triggers fetchUserInfo,
        // and failure or cancellation go to onError or onCancelled.
        return login(activity, context, new LoginListener() {
            @Override
            public void onSucceeded() {

                fetchUserInfo(userInfoChangedCallback);

            }

            @Override
            public void onFailed() {

                // Unlike fetchUserInfo, these paths call the callback without a null check, so the
                // callback must be non-null.
                userInfoChangedCallback.onError();

            }

            @Override
            public void onCancelled() {

                userInfoChangedCallback.onCancelled();

            }
        }, E_LOGIN_PURPOSE.E_LOGIN_PURPOSE_LOGIN);

    }

    public final void onActivityResult (final Activity activity, final int requestCode, final int resultCode, final Intent data) {

        try {
            // Any throwable is swallowed, including the one raised when the SDK has no active
            // session.
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
        catch (final Exception | Error ex) {
            // Do Nothing.
        }

    }


    /* #METHODS */

}
