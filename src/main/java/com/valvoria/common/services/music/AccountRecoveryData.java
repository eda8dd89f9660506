/*
 * Holds the login name and password returned by an account recovery request, or the Error
 * explaining why none came back. fromJSON turns the server's JSON reply into one of these two
 * forms. The two constructors pass either success or the Error on to SessionObject.
 */
package com.valvoria.common.services.music;

import java.net.URLDecoder;

import org.json.JSONObject;

public class AccountRecoveryData extends SessionObject
{

    public final String mLoginUsername;
    public final String mLoginPassword;

    public AccountRecoveryData(String loginUsername, String loginPassword)
    {
        super(true);
        mLoginUsername = loginUsername;
        mLoginPassword = loginPassword;
    }

    public AccountRecoveryData(Error error)
    {
        super(error);
        mLoginUsername = null;
        mLoginPassword = null;
    }

    public static AccountRecoveryData fromJSON(JSONObject jsonObject)
    {
        AccountRecoveryData authData = null;
        if (jsonObject.optBoolean("success", false))
        {
            String username = jsonObject.optString("login", null);
            String password = jsonObject.optString("password", null);
            if (username != null && password != null)
            {
                authData = new AccountRecoveryData(username, password);
            }
            else
            {
                // A success reply missing either field becomes an error whose Error fields are all
                // null; the String[] cast selects the matching Error constructor overload for the
                // null argument.
                authData = new AccountRecoveryData(new Error(null, null, null, null, (String[])null));
            }
        }
        else
        {
            String presentationType = jsonObject.optString("presentation", null);
            String url = jsonObject.optString("url", "");
            if (url != null)
            {
                // URLDecoder.decode turns escapes and plus signs back into text, so "a%20b+c"
                // becomes "a b c".
                url = URLDecoder.decode(url);
            }
            authData = new AccountRecoveryData(new Error(jsonObject.optString("error_code", null), jsonObject.optString("error_message", null), presentationType, url, jsonObject.optString("token", null)));

        }
        return authData;
    }
}
