/*
 * Shows a URL taken from the intent in a WebView with JavaScript on, starting from an empty cookie
 * store. onCreate reads the URL, title and closing flags; if asked, it turns a path into a full
 * URL using the music service config. onLoadLayout sets up the view and onStart loads the URL only
 * while the view has none. The non-closeable flag hides the home button and makes back do nothing;
 * otherwise back destroys the view and finishes. Pages can change the title through a JavaScript
 * object.
 */
package pt.sapo.mobile.android.musicbox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvoria.common.services.music.mib.Config;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.activities.ThemedActivity;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends ThemedActivity {
	
	public final static String EXTRA_KEY_URL = "url"; 
	/**
	 * When true, the url extra holds only a path that onCreate prefixes with the configured
	 * protocol, domain and port.
	 */
	public final static String EXTRA_KEY_URL_IS_PATH = "url_is_path";
	public final static String EXTRA_KEY_TITLE = "title";
	public final static String EXTRA_KEY_NON_CLOSEABLE = "non_closeable";
	public final static String EXTRA_KEY_ALLOW_BACK = "allows_back";
	
	// The interface name. This can be seen and invoked from within the webpages as a global object bound to an instance of JavascriptInterface.
	public final static String JAVASCRIPT_INTERFACE_NAME = "JSInterface"; 
	
	protected WebView mWebView = null;
	protected boolean mSpecialWebView = false;
	
	protected String 	mURL = null;
	protected boolean 	mNonClosable = false;
	protected boolean 	mAllowBack = true;
	
	/************************
	 * Activity life cycle *
	 ***********************/	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Application.getInstance().isTablet(this)) {
			// no tablet: lock this activity always on portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		

		// Start with a fresh cookie context
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		// Cookies are cleared on every create, so sessions never carry over between pages opened
		// here.
		cm.removeAllCookie();
		
		Bundle data = getIntent().getExtras();
		this.mURL = data.getString(EXTRA_KEY_URL);
		
		// see if the given URL is a path?
		// if so then build a correct one based on configuration
		boolean urlIsPath = data.getBoolean(EXTRA_KEY_URL_IS_PATH, false);
		if ( urlIsPath ) {
			Config cfg = Mib.services.music.config;
			this.mURL = String.format(Locale.ENGLISH, "%s://%s:%d%s", 
					cfg.getSecureApiProtocol(), 
					cfg.getSecureApiDomain(), 
					cfg.getSecureApiPort(), 
					this.mURL);
		}
		
		this.setTitle(data.getString(EXTRA_KEY_TITLE));
		this.mNonClosable = data.getBoolean(EXTRA_KEY_NON_CLOSEABLE, false);
		this.mAllowBack = data.getBoolean(EXTRA_KEY_ALLOW_BACK, true);
	}
	
	
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Non-closeable screens get no home button; others show it as a back arrow that finishes
		// the activity.
		if(mNonClosable) { 
			getActionBarWidget().setHomeButtonVisibility(false);
		} else { 
			getActionBarWidget().setDisplayHomeButtonAsBack(true);
		}
	}
	
	
	@Override
	public void onLoadLayout(Bundle savedInstanceState) {
		setContentView(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.WEB_VIEW_ACTIVITY_LAYOUT));
		
		mWebView = (WebView) findViewById(R.id.web_view);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes a JavascriptInterface instance to pages as a global object under this name.
		mWebView.addJavascriptInterface(new JavascriptInterface(), JAVASCRIPT_INTERFACE_NAME);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setWebViewClient(new WebViewClient() { 
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	
	@Override
	public int getOverflowMenuLayoutId() {
		return R.menu.web_view;
	}


	@Override
	public View getOverflowMenuAnchorView() {
		return null;
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Loads only while the view has no URL yet, so returning to the activity does not reload
		// over the user's navigation.
		if(this.mURL != null && (mWebView.getUrl() == null || mWebView.getUrl().length() == 0)) { 
			mWebView.loadUrl(this.mURL);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) { 
			case R.id.action_bar_home_item: {
				finish();
			} break;
			case R.id.menu_item_open_with_browser: {
				// Opens mURL, the address built in onCreate, not the page currently shown.
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mURL)));
			} break;
			
			default: {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}
	
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean handled = true;
		// Routing the back key through onBackPressed applies the non-closeable rule to it too; it
		// returns true even when the press is ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK) { 
			onBackPressed();
		} else { 
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	
	@Override
	public void onBackPressed() {
		if(mNonClosable) {
			return;
		}
		// The WebView is destroyed before finishing, so it must not be used after this point.
		mWebView.destroy();
		finish();
	}

	
	/*********************
	 * Internal JS logic *
	 *********************/	
	public class JavascriptInterface {
		
		/**
		 * Callable from page JavaScript. Null or empty titles are ignored, and setTitle is posted
		 * to the UI thread because bridge calls do not arrive on it.
		 */
		@android.webkit.JavascriptInterface
		public void changeTitleTo(final String title) {
			if(title != null && title.length()> 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebViewActivity.this.setTitle(title);
					}
				});
			}
		}
		
	}

}
