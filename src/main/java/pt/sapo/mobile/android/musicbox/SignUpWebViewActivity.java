package pt.sapo.mobile.android.musicbox;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view for the account flows (sign up, recover, subscribe). When the page navigates to a URL
 * containing the "intercept_url_key" extra, the activity finishes and hands that URL back to its
 * caller.
 */
public class SignUpWebViewActivity extends WebViewActivity {

	public final static String EXTRA_KEY_INTERCEPT_URL = "intercept_url_key";
	public final static String RESULT_KEY_SUCCESS = "success_bundle_key";
	public final static String RESULT_KEY_INTERCEPTED_URL = "intercepted_url_bundle_key";
	
	@Override
	public void onLoadLayout(Bundle savedInstanceState) {
		super.onLoadLayout(savedInstanceState);
		
		mWebView.setWebViewClient(new WebViewClient() { 
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				final String interceptKey = getIntent().getStringExtra(EXTRA_KEY_INTERCEPT_URL);
				if(interceptKey != null && url.contains(interceptKey)) {
					setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY_SUCCESS, true).putExtra(RESULT_KEY_INTERCEPTED_URL, url));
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
