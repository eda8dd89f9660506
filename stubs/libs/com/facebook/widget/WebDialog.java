// Stand-in for the Facebook Android SDK 3.x class of the same name (the SDK can't be had here).
// Facebook's feed dialog page is not served. In its place the dialog shows the post (name, caption,
// link) with Post and Cancel: Post sends it to the feed of the session's user at the backend
// stand-in (com.facebook.internal.Server) and completes with the "post_id" it answers, or with a
// FacebookException carrying its refusal; Cancel or back completes with a
// FacebookOperationCanceledException, as the SDK does. The builder throws for a session that is
// not opened, as the SDK does. Completion runs on the main looper.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.internal.Server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebDialog extends Dialog {

    private static final String[] POST_FIELDS = { "name", "caption", "link" };

    private final OnCompleteListener mListener;
    private final Map<String, String> mPost = new LinkedHashMap<String, String>();

    private WebDialog(Context context, String accessToken, Bundle parameters, OnCompleteListener listener) {
        super(context);
        mListener = listener;
        mPost.put("access_token", accessToken);

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        TextView title = new TextView(context);
        title.setText("Post to Facebook");
        title.setTextSize(20);
        page.addView(title);
        for (String field : POST_FIELDS) {
            mPost.put(field, parameters.getString(field));
            TextView text = new TextView(context);
            text.setText(parameters.getString(field));
            page.addView(text);
        }
        final Button post = new Button(context);
        post.setText("Post");
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post.setEnabled(false);
                post();
            }
        });
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        page.addView(post);
        page.addView(cancel);
        setContentView(page);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled the request."));
            }
        });
    }

    private void post() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle values = null;
                FacebookException error = null;
                try {
                    JSONObject answer = Server.call("me/feed", mPost, true);
                    if (Server.error(answer) != null) {
                        error = new FacebookException(Server.error(answer));
                    } else {
                        values = new Bundle();
                        values.putString("post_id", answer.getString("id"));
                    }
                } catch (Exception ex) {
                    error = new FacebookException(ex.toString());
                }
                final Bundle completedValues = values;
                final FacebookException completedError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        complete(completedValues, completedError);
                    }
                });
            }
        }).start();
    }

    private void complete(Bundle values, FacebookException error) {
        if (mListener != null) {
            mListener.onComplete(values, error);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {

        private final Context mContext;
        private final String mAccessToken;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("Attempted to use a Session that was not open.");
            }
            mContext = context;
            mAccessToken = session.getAccessToken();
            mParameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mAccessToken, mParameters, mListener);
        }
    }

}
