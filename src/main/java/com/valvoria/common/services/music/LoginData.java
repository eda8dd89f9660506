/*
 * Builds session login state from a login reply. On success it pulls the user and session ids, the
 * key, the token and the locale fields; on failure it wraps the error fields in an Error.
 */
package com.valvoria.common.services.music;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Object containing login data that's relevant in the session state.
 */
public class LoginData extends SessionObject {

	public final String mUserId;
	public final String mSessionId;
	public final String mSessionKey;

	public final String mToken;
	public final int mTokenTimestamp;

	public final String mISOCountryCode;
	public final int mDefaultTribeId;

	public LoginData(final String userId, final String sessionId, final String sessionKey, final String token,
			final int tokenTimestamp, final String isoCountryCode, final int defaultTribeId) {
		super(true);

		mUserId = userId;
		mSessionId = sessionId;
		mSessionKey = sessionKey;

		mToken = token;
		mTokenTimestamp = tokenTimestamp;

		mISOCountryCode = isoCountryCode;
		mDefaultTribeId = defaultTribeId;
	}

	/**
	 * The error form leaves every string null and uses -1 and 0 as placeholder numbers.
	 */
	public LoginData(final Error error) {
		super(error);

		mUserId = null;
		mSessionId = null;
		mSessionKey = null;

		mToken = null;
		mTokenTimestamp = -1;

		mISOCountryCode = null;
		mDefaultTribeId = 0;
	}

	public static LoginData fromJSON(final JSONObject json) {
		// A missing "success" counts as failure and leads to the error branch.
		final boolean success = json.optBoolean("success", false);
		if (success) {
			final String userId = json.optString("user_id", null);
			String sessionId = json.optString("session_id", null);
			// A literal "(null)" is stripped, so a session_id of "(null)" becomes "" and the
			// length check below turns the reply into an error.
			if (sessionId != null) sessionId = sessionId.replace("(null)", "");
			String sessionKey = json.optString("encryption_pass_key", null);
			if (sessionKey != null) sessionKey = sessionKey.replace("(null)", "");

			// Defaulting to "(null)" and then stripping it means a missing token becomes "" and
			// never null.
			final String token = json.optString("token", "(null)").replace("(null)", "");
			final int tokenTimestamp = json.optInt("token_timestamp");

			final String isoCountryCode = json.optString("iso_country_code", null);
			final int defaultTribeId = json.optInt("variant_id", 0);

			// A success reply without user_id or with an empty session id still yields an error
			// object, built with all-null Error fields.
			return ((userId == null) || (sessionId == null) || (sessionId.length() == 0)) ? new LoginData(new Error(
					null, null, null, null, (String) null, null)) : new LoginData(userId, sessionId, sessionKey, token,
					tokenTimestamp, isoCountryCode, defaultTribeId);
		} // End if success
		else {
			final String errorCode = json.optString("error_code", null);
			final String presentation = json.optString("presentation", null);
			String url = json.optString("url", "");
			if (url != null) {
				// The url value is URL-decoded, for example "a%2Fb" becomes "a/b".
				url = URLDecoder.decode(url);
			}
			final String[] errorMessages;
			// error_message may arrive as an array or as a single string; optJSONArray returns
			// null for the single-string form.
			final JSONArray messages = json.optJSONArray("error_message");

			if (messages != null) {
				errorMessages = new String[messages.length()];
				for (int i = 0; i < messages.length(); i++) {
					try {
						errorMessages[i] = messages.getString(i);
					} catch (JSONException exc) {
						// An entry that getString rejects is stored as null, which keeps array
						// positions aligned with the reply.
						errorMessages[i] = null;
					}
				}
			} // End if multiple messages
			else errorMessages = new String[] { json.optString("error_message", null) };

			return (new LoginData(new Error(errorCode, presentation, url, json.optString("token", null), errorMessages)));
		}
	}

}
