// Part of the stand-in for the Facebook Android SDK 3.x (the SDK can't be had here); not an SDK
// class. Where the SDK talks to Facebook's servers, the stand-in talks to the backend stand-in
// (stubs/backend, Social.java) at the address that facebook.properties on the class path names
// ("server"), the app's own setting for it.
package com.facebook.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

public final class Server {

    private Server() {
    }

    /**
     * Asks the server: a POST of a_params as a form, or a GET with them as the query. Answers its
     * JSON object; a refused request answers one with an "error" object holding a "message".
     */
    public static JSONObject call(String a_path, Map<String, String> a_params, boolean a_post) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : a_params.entrySet()) {
            if (e.getValue() != null) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base() + a_path + (a_post ? "" : "?" + form)).openConnection();
        try {
            if (a_post) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            try {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }

    /** The message of a refused request's answer, or null when it was not refused. */
    public static String error(JSONObject a_answer) {
        JSONObject error = a_answer.optJSONObject("error");
        return error == null ? null : error.optString("message", "error");
    }

    private static String base() throws IOException {
        Properties settings = new Properties();
        InputStream in = Server.class.getResourceAsStream("/facebook.properties");
        if (in == null) {
            throw new IOException("facebook.properties is missing");
        }
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        return settings.getProperty("server");
    }
}
