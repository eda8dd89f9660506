// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
// The Graph API is not served: "/me" is answered from the account signed in on LoginActivity,
// for a session that is opened with that account's token; otherwise the response has an error,
// as the Graph API gives for an invalid token. Callbacks run on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Map;

public class Request {

    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public static void executeBatchAsync(Request... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.execute();
                }
            });
        }
    }

    private void execute() {
        Map<String, Object> user = null;
        if (mSession != null && mSession.isOpened()) {
            user = LoginActivity.getUser(mSession.getAccessToken());
        }
        if (mCallback == null) {
            return;
        }
        if (user != null) {
            mCallback.onCompleted(new MapGraphUser(user), new Response(null));
        } else {
            mCallback.onCompleted(null, new Response(new FacebookRequestError()));
        }
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final class MapGraphUser implements GraphUser {

        private final Map<String, Object> mMap;

        MapGraphUser(Map<String, Object> map) {
            mMap = map;
        }

        @Override
        public String getId() {
            return (String) mMap.get("id");
        }

        @Override
        public String getName() {
            return (String) mMap.get("name");
        }

        @Override
        public String getBirthday() {
            return (String) mMap.get("birthday");
        }

        @Override
        public Map<String, Object> asMap() {
            return mMap;
        }
    }

}
