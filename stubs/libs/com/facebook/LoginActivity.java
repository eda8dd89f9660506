// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
// Facebook's sign-in page is not served. In its place this activity stands for the user at that
// page: when an account is signed in (setSignedInAccount), the user accepts and the activity
// returns RESULT_OK with that account's access token; with no account the user backs out and it
// returns RESULT_CANCELED, as the real page does. The signed-in account is plain in-memory state;
// the Graph API's "/me" (Request.newMeRequest) answers from it for a session holding its token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static String sAccessToken = null;
    private static Map<String, Object> sUser = null;

    /**
     * Signs an account in on this device's Facebook: the next login returns accessToken, and "/me"
     * asked with that token returns a user with these fields (a null field is left out).
     */
    public static synchronized void setSignedInAccount(String accessToken, String id, String name, String email,
                                                       String birthday, String gender) {
        Map<String, Object> user = new HashMap<String, Object>();
        put(user, "id", id);
        put(user, "name", name);
        put(user, "email", email);
        put(user, "birthday", birthday);
        put(user, "gender", gender);
        sAccessToken = accessToken;
        sUser = user;
    }

    /** Signs the account out: a login is then backed out of, and "/me" fails for its token. */
    public static synchronized void clearSignedInAccount() {
        sAccessToken = null;
        sUser = null;
    }

    private static void put(Map<String, Object> user, String key, String value) {
        if (value != null) {
            user.put(key, value);
        }
    }

    static synchronized String getSignedInAccessToken() {
        return sAccessToken;
    }

    /** The fields of the account whose token this is, or null for an unknown or absent token. */
    static synchronized Map<String, Object> getUser(String accessToken) {
        return (sAccessToken != null && sAccessToken.equals(accessToken)) ? new HashMap<String, Object>(sUser) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String accessToken = getSignedInAccessToken();
        if (accessToken != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, accessToken));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

}
