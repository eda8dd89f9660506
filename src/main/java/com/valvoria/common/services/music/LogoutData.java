/*
 * Turns a logout reply into a success flag or an Error carrying the error code and message.
 */
package com.valvoria.common.services.music;

import org.json.JSONObject;

/**
 * 
 * Object containing data that's relevant when logging out.
 *
 */
public class LogoutData extends SessionObject {

	public LogoutData(final boolean success) {
		super(success);
	}

	public LogoutData(final Error error) {
		super(error);
	}

	public static LogoutData fromJSON(final JSONObject json) {
		final boolean success = json.optBoolean("success", false);
		// A missing "success" counts as failure; only error_code and error_message are copied into
		// the Error.
		return (success ? new LogoutData(true) : new LogoutData(new Error(json.optString("error_code", null), json
				.optString("error_message", null), null, null, (String[]) null)));
	}

}
