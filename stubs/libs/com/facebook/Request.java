// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
// "/me" is asked of the backend stand-in (com.facebook.internal.Server) with the session's access
// token, on a worker thread; a refused or failed request gives a response with an error, as the
// Graph API gives for an invalid token. Callbacks run on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.Server;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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

    public static void executeBatchAsync(final Request... requests) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.execute();
                }
            }
        }).start();
    }

    private void execute() {
        Map<String, Object> fetched = null;
        try {
            if (mSession != null && mSession.isOpened()) {
                JSONObject me = Server.call("me", Collections.singletonMap("access_token", mSession.getAccessToken()), false);
                if (Server.error(me) == null) {
                    fetched = new HashMap<String, Object>();
                    for (Iterator<String> keys = me.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        fetched.put(key, me.get(key));
                    }
                }
            }
        } catch (Exception ex) {
            fetched = null;
        }
        final Map<String, Object> user = fetched;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) {
                    return;
                }
                if (user != null) {
                    mCallback.onCompleted(new MapGraphUser(user), new Response(null));
                } else {
                    mCallback.onCompleted(null, new Response(new FacebookRequestError()));
                }
            }
        });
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
