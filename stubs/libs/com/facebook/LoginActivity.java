// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
// Facebook's sign-in page is not served. In its place this activity is a plain login page: the user
// enters the e-mail and password of a Facebook account, the backend stand-in checks them and answers
// an access token, and the activity returns RESULT_OK with it; a refusal shows the server's message,
// and backing out returns RESULT_CANCELED, as the real page does.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.internal.Server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    static final String EXTRA_ACCESS_TOKEN = "access_token";

    private EditText mEmail;
    private EditText mPassword;
    private TextView mMessage;
    private Button mLogIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook");
        title.setTextSize(22);
        mMessage = new TextView(this);
        mMessage.setVisibility(View.GONE);
        mEmail = new EditText(this);
        mEmail.setHint("Email");
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPassword = new EditText(this);
        mPassword.setHint("Password");
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLogIn = new Button(this);
        mLogIn.setText("Log In");
        mLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn(mEmail.getText().toString(), mPassword.getText().toString());
            }
        });
        page.addView(title);
        page.addView(mMessage);
        page.addView(mEmail);
        page.addView(mPassword);
        page.addView(mLogIn);
        setContentView(page);
    }

    private void logIn(final String email, final String password) {
        mLogIn.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                String message;
                try {
                    Map<String, String> form = new LinkedHashMap<String, String>();
                    form.put("email", email);
                    form.put("password", password);
                    JSONObject answer = Server.call("login", form, true);
                    message = Server.error(answer);
                    token = answer.optString(EXTRA_ACCESS_TOKEN, null);
                } catch (Exception ex) {
                    message = "Facebook could not be reached.";
                }
                final String accessToken = token;
                final String error = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accessToken != null) {
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, accessToken));
                            finish();
                        } else {
                            mMessage.setText(error);
                            mMessage.setVisibility(View.VISIBLE);
                            mLogIn.setEnabled(true);
                        }
                    }
                });
            }
        }).start();
    }

}
