package pt.sapo.mobile.android.musicbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view for the account flows (sign up, recover, subscribe). When the page navigates to a URL
 * containing the "intercept_url_key" extra, the activity finishes and hands that URL back to its
 * caller; the sign-up page's Facebook choice (reason "facebook_sign_up") instead sends SignInActivity
 * the "socialSignUpWebviewSuccess" extra.
 */
public class SignUpWebViewActivity extends WebViewActivity {

	public final static String EXTRA_KEY_INTERCEPT_URL = "intercept_url_key";
	public final static String RESULT_KEY_SUCCESS = "success_bundle_key";
	public final static String RESULT_KEY_INTERCEPTED_URL = "intercepted_url_bundle_key";
	public final static String EXTRA_KEY_SOCIAL_SIGN_UP_SUCCESS = "socialSignUpWebviewSuccess";
	public final static String REASON_FACEBOOK_SIGN_UP = "facebook_sign_up";
	
	@Override
	public void onLoadLayout(Bundle savedInstanceState) {
		super.onLoadLayout(savedInstanceState);
		
		mWebView.setWebViewClient(new WebViewClient() { 
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				final String interceptKey = getIntent().getStringExtra(EXTRA_KEY_INTERCEPT_URL);
				if(interceptKey != null && url.contains(interceptKey)) {
					if(REASON_FACEBOOK_SIGN_UP.equals(Uri.parse(url).getQueryParameter("reason"))) {
						// The page's Facebook choice: SignInActivity, below this page, signs up through Facebook
						startActivity(new Intent(SignUpWebViewActivity.this, SignInActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
								.putExtra(EXTRA_KEY_SOCIAL_SIGN_UP_SUCCESS, true));
					} else {
						setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY_SUCCESS, true).putExtra(RESULT_KEY_INTERCEPTED_URL, url));
					}
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		// Back walks the page history when allowed; a non closeable page can't be left with back
		if(mAllowBack && mWebView.canGoBack()) { 
			mWebView.goBack();
		} else if(!mNonClosable) { 
			super.onBackPressed();
		}
	}
}
