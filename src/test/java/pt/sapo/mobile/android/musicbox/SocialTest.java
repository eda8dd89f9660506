/*
 * Drives the app under Robolectric the way a user would, then checks each outcome twice: on
 * screen, through dialogs, popups and started intents, and on the server, by reading back what was
 * posted. Most tests start with logIn, reach an action sheet with trackSheet, and pick its entries
 * with choose, which taps through real touch events. Robolectric does not run activities started
 * for a result by itself, so startedForResult launches each one and returnResult hands its result
 * back, in that order. The tests share static app state through Mib and SocialHelper, and every
 * HTTPS connection opened after setUp uses the default socket factory that setUp installs.
 */
package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter;
import com.valvoria.ui.widgets.switch_button.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sharing and social accounts, and signing up with Facebook from the sign-up page,
 * each from the launcher as a new user runs it, against the backend stand-in: Facebook
 * through the SDK stand-in's login page and feed dialog, Twitter through twitter4j's OAuth 1 in the
 * app's WebView, e-mail and SMS through the intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {

    /**
     * Facebook user id used to build the feed path that the tests read back, so the Facebook login
     * in these tests has to land on this account for the feed checks to see its posts.
     */
    private static final String ANA_FACEBOOK_ID = "100001234";

    @Rule
    public final TestRule mBackend = Screens.backend();

    /**
     * Screens.host runs first. The TLS setup after it has to come before any HTTPS request,
     * because the default factory installed at its end only reaches connections created
     * afterwards.
     */
    @Before
    public void setUp() throws Exception {
        Screens.host();
        // The test's browser trusts the backend stand-in's certificate, as its user would accept it
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // try-with-resources closes the file even when load throws, for example on a wrong
        // password.
        try (FileInputStream in = new FileInputStream("stubs/backend/data/tls.p12")) {
            keys.load(in, "backend-stand-in".toCharArray());
        }
        // These trust managers accept certificate chains that end in a certificate held in this
        // keystore, so a server certificate outside it fails the handshake.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null key managers mean the client sends no certificate of its own. Null randomness lets
        // the provider pick its default source.
        tls.init(null, trust.getTrustManagers(), null);
        // The default is a JVM-wide static, so it stays in force for every later connection in the
        // same process.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    // ---- sharing (action sheet, share pane) ----

    @Test
    public void facebookShareOfAlbumLogsInAndPostsToTheFeed() throws Exception {
        MainActivity main = logIn();
        // The album page is opened from the sheet so that the header's share button below shares
        // the album, not the track.
        choose(trackSheet(main, "Evening Standard"), "Go to album");
        main.findViewById(R.id.header_button_share).performClick();
        Screens.settle();
        choose(ShadowDialog.getLatestDialog(), "Share on Facebook");
        // The Facebook login page is an activity started for a result, and it only runs once
        // startedForResult launches it.
        Activity page = startedForResult(main);
        Screens.shoot(page, "social-1-facebook-login");
        Screens.facebookLogIn(page, "ana@example.com", "ana-fb-1");
        // Only after the login result is delivered does the app go on to open the feed dialog that
        // is read next.
        returnResult(main, page);
        Dialog feed = ShadowDialog.getLatestDialog();
        Screens.shoot(feed, "social-2-facebook-feed-dialog");
        // A real touch sequence is used instead of performClick, so the tap goes through the
        // dialog window's touch dispatch to whatever lies under "Post".
        tap(Screens.view(feed.getWindow().getDecorView(), "Post"));
        assertEquals("Posted on Facebook.", notification());
        Screens.shoot(main, "social-3-facebook-posted");

        // getJSONObject(0) throws JSONException on an empty data array, so this line also fails
        // the test if nothing was posted.
        JSONObject post = get("facebook/" + ANA_FACEBOOK_ID + "/feed").getJSONArray("data").getJSONObject(0);
        assertEquals("Listening to the album Late Sessions by Mira Okafor", post.getString("name"));
        assertEquals("Late Sessions", post.getString("caption"));
        // The expected link is rebuilt from the Facebook share base and album id 106. It only
        // matches if the app used the same key, iv and id.
        assertEquals(shareLink(Mib.services.social.facebook.config.getShareBaseUrl(), "albums", 106, "late-sessions"), post.getString("link"));
    }

    @Test
    public void twitterShareOfTrackLogsInFirstAndPostsTheStatus() throws Exception {
        MainActivity main = logIn();
        choose(trackSheet(main, "Glass Rooms"), "Share");
        choose(ShadowDialog.getLatestDialog(), "Share on Twitter");
        Dialog login = ShadowDialog.getLatestDialog();
        // These fields are appended after the page's hidden field; "allow" is sent with an empty
        // value.
        authorizeTwitter(login, "username=ana_costa&password=ana-tw-1&allow=");
        // The compose dialog is the first showing dialog newer than the login one. Its status is
        // read before posting so it can be compared with what the server stored.
        AlertDialog compose = (AlertDialog) nextDialog(login);
        String status = find(compose.getWindow().getDecorView(), EditText.class).getText().toString();
        Screens.shoot(compose, "social-5-twitter-compose");
        compose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Posted on Twitter.", notification());

        // The user timeline comes back as a JSON array, and its entry 0 is compared with the text
        // taken from the compose box.
        JSONArray timeline = new JSONArray(Screens.read(Screens.http(new URL(Screens.server("twitter/1.1/statuses/user_timeline.json?screen_name=ana_costa")), "GET", null)));
        assertEquals(status, timeline.getJSONObject(0).getString("text"));
        // the app shortens the name to keep the status within 140 characters
        assertTrue(status, status.startsWith("Listening to G... by Lena Varga on Music Box ") && status.endsWith(" #MusicBox")
                && status.contains(shareLink(Mib.services.social.twitter.config.getShareBaseUrl(), "tracks", 1016, "glass-rooms")));
    }

    @Test
    public void shareByEmailStartsMailWithTextAndLink() throws Exception {
        MainActivity main = logIn();
        choose(trackSheet(main, "Evening Standard"), "Share");
        choose(ShadowDialog.getLatestDialog(), "Share by e-mail");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Evening Standard by Lena Varga on Music Box", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Listen to Evening Standard by Lena Varga on Music Box. "
                + shareLink(Mib.services.social.email.config.getShareBaseUrl(), "tracks", 1020, "evening-standard"), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareBySmsOnlyWhereTheDeviceSendsSms() throws Exception {
        MainActivity main = logIn();
        choose(trackSheet(main, "Evening Standard"), "Share");
        // Before the telephony feature is set, the sheet offers no SMS entry, so Screens.view
        // finds nothing.
        assertNull(Screens.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share by SMS"));
        // Back closes this sheet, so the next trackSheet call opens a fresh one, which
        // getLatestDialog then returns.
        ShadowDialog.getLatestDialog().onBackPressed();
        Screens.settle();

        // The feature is set on the package manager's shadow. Only the sheet built after this line
        // offers the SMS entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        choose(trackSheet(main, "Evening Standard"), "Share");
        Screens.shoot(ShadowDialog.getLatestDialog(), "social-6-share-pane");
        choose(ShadowDialog.getLatestDialog(), "Share by SMS");
        Intent sms = shadowOf(main).getNextStartedActivity();
        // The intent carries no recipient; only its type and the sms_body extra are checked.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Listen to Evening Standard by Lena Varga on Music Box. "
                + shareLink(Mib.services.social.sms.config.getShareBaseUrl(), "tracks", 1020, "evening-standard"), sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareCancelledAtTheLoginPostsNothing() throws Exception {
        MainActivity main = logIn();
        choose(trackSheet(main, "Evening Standard"), "Share");
        choose(ShadowDialog.getLatestDialog(), "Share on Facebook");
        Activity page = startedForResult(main);
        // Back finishes the login page without logging in, and returnResult then hands the app
        // whatever result code the page set.
        page.onBackPressed();
        returnResult(main, page);
        Screens.settle();
        // a cancelled login is no failure: the app tells nothing, and nothing is posted
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // A data array of length 0 shows the cancelled share posted nothing, while the popup check
        // above covers what the user would see.
        assertEquals(0, get("facebook/" + ANA_FACEBOOK_ID + "/feed").getJSONArray("data").length());
        assertFalse(SocialHelper.getInstance().getFacebookSession().hasValidSession(main));
    }

    // ---- social accounts in settings ----

    @Test
    public void settingsConnectAndDisconnectFacebook() throws Exception {
        MainActivity main = settings();
        SwitchButton facebook = settingsSwitch(main, "Facebook");
        assertFalse(facebook.getState());
        // Turning the switch on starts the Facebook login page for a result. The switch reads on
        // only after that result comes back.
        toggle(facebook);
        Activity page = startedForResult(main);
        Screens.facebookLogIn(page, "ana@example.com", "ana-fb-1");
        returnResult(main, page);
        assertTrue(facebook.getState());
        assertNotNull(Mib.services.social.facebook.userData.getToken());
        Screens.shoot(main, "social-7-settings-facebook-on");

        // Turning it off needs no login page: the state and the session change within toggle's
        // settle.
        toggle(facebook);
        assertFalse(facebook.getState());
        assertFalse(SocialHelper.getInstance().getFacebookSession().hasValidSession(main));
    }

    @Test
    public void settingsConnectAndDisconnectTwitter() throws Exception {
        MainActivity main = settings();
        SwitchButton twitter = settingsSwitch(main, "Twitter");
        toggle(twitter);
        Dialog login = ShadowDialog.getLatestDialog();
        authorizeTwitter(login, "username=ana_costa&password=ana-tw-1&allow=");
        // The login dialog closes on its own once authorization is done. Waiting for that keeps
        // the switch and user-name checks from running early.
        Screens.waitFor(() -> !login.isShowing());
        assertTrue(twitter.getState());
        assertEquals("ana_costa", Mib.services.social.twitter.userData.getUserName());
        Screens.shoot(main, "social-8-settings-twitter-on");

        toggle(twitter);
        // The assert after this wait fails the test if the wait ended with the token still set.
        Screens.waitFor(() -> Mib.services.social.twitter.userData.getToken() == null);
        assertNull(Mib.services.social.twitter.userData.getToken());
        assertFalse(twitter.getState());
    }

    // ---- sign up with Facebook from the sign-up page ----

    @Test
    public void signUpPageFacebookChoiceSignsUpThroughFacebook() throws Exception {
        SignInActivity signIn = (SignInActivity) Screens.start();
        signIn.findViewById(R.id.button_account).performClick();
        // The sign-up page opens in a web activity started for a result.
        Activity web = startedForResult(signIn);
        WebView view = web.findViewById(R.id.web_view);
        // the browser's part: load the page and follow its Facebook link
        String page = Screens.read(Screens.http(new URL(shadowOf(view).getLastLoadedUrl()), "GET", null));
        // Group 1 captures the link's href. The pattern needs the anchor's exact markup, so any
        // change to the page's HTML makes the find below fail.
        Matcher facebook = Pattern.compile("<a href=\"([^\"]+)\">Sign up with Facebook</a>").matcher(page);
        assertTrue(facebook.find());
        // Passing the link to the WebViewClient stands in for the click a real WebView would route
        // there. The client answers by starting the intent read next and finishing the web
        // activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, facebook.group(1));
        // the host's part: the page asked for the SignInActivity below it (clear top), which gets the intent
        Intent back = shadowOf(web).getNextStartedActivity();
        returnResult(signIn, web);
        // onNewIntent is delivered by hand with the intent the web activity started, since
        // Robolectric does not route that intent on its own.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(signIn, back);

        Activity login = startedForResult(signIn);
        Screens.facebookLogIn(login, "nova@example.com", "nova-fb-7");
        returnResult(signIn, login);
        // the sign-up asks for the terms first
        AlertDialog terms = (AlertDialog) nextDialog(null);
        // The terms dialog is recognised by its message text. Its positive button lets the sign-up
        // go on to the main screen.
        assertTrue(((TextView) terms.findViewById(android.R.id.message)).getText().toString().contains("terms and conditions"));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivity main = Screens.awaitMain(signIn);
        // parseLong throws NumberFormatException on a non-numeric id, which also fails the test.
        assertTrue(Long.parseLong(Mib.services.music.config.getUserId()) > 5004);
        Screens.settle();
        Screens.shoot(main, "social-9-facebook-sign-up");
    }

    // ---- helpers ----

    /** From the launcher, logs ana in through the login form and lets the main screen's first page start. */
    private static MainActivity logIn() throws Exception {
        Activity signIn = Screens.start();
        Screens.logIn(signIn, "ana", "ana-pass-1");
        MainActivity main = Screens.awaitMain(signIn);
        Screens.settle();
        return main;
    }

    /** "More options" of a track row on the first page: the action sheet. */
    private static Dialog trackSheet(MainActivity a_main, String a_track) throws Exception {
        ListView tracks = a_main.findViewById(R.id.tracks_list);
        // Scrolling to the last row first lays out the rows further down, so Screens.view can find
        // a track that starts off screen.
        tracks.setSelection(tracks.getCount() - 1);
        Screens.settle();
        View row = Screens.view(tracks, a_track);
        // Climbs from the matched text to its row, whose more button belongs to that track. This
        // needs the text to sit inside a view_group_row.
        while (row.getId() != R.id.view_group_row) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.list_view_more_button_view_id).performClick();
        Screens.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the option of an action sheet, scrolling its list to it. */
    private static void choose(Dialog a_sheet, String a_option) throws Exception {
        View decor = a_sheet.getWindow().getDecorView();
        // If the option is not among the sheet's laid-out views, the list is scrolled to its end
        // once and the option is looked up again.
        if (Screens.view(decor, a_option) == null) {
            ListView list = find(decor, ListView.class);
            list.setSelection(list.getCount() - 1);
            Screens.settle();
        }
        tap(Screens.view(decor, a_option));
        Screens.settle();
    }

    /** A finger's tap on the middle of the view. */
    private static void tap(View a_view) {
        int[] at = new int[2];
        a_view.getLocationInWindow(at);
        // Example: a view at (40, 100) in its window, 200 wide and 60 high, is tapped at (140.0,
        // 130.0).
        float x = at[0] + a_view.getWidth() / 2f, y = at[1] + a_view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching at the root lets the window deliver the event to whatever view is at that
        // point, as a finger would. Both events share downTime now, and the UP comes 50 ms later.
        a_view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a_view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Searches depth-first in child order and returns the first view of a_class, a_root itself
     * included. Returns null when nothing matches.
     */
    private static <T extends View> T find(View a_root, Class<T> a_class) {
        if (a_class.isInstance(a_root)) {
            return a_class.cast(a_root);
        }
        // For a plain View the loop condition is false at once, so the search ends at a leaf after
        // the isInstance check.
        for (int i = 0; a_root instanceof ViewGroup && i < ((ViewGroup) a_root).getChildCount(); i++) {
            T found = find(((ViewGroup) a_root).getChildAt(i), a_class);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The settings page, from the drawer. */
    private static MainActivity settings() throws Exception {
        MainActivity main = logIn();
        ListView drawer = main.findViewById(R.id.drawer_pane_inner_view);
        // The loop keeps going after a match, so each entry keyed settings gets a click.
        for (int i = 0; i < drawer.getCount(); i++) {
            Object entry = drawer.getItemAtPosition(i);
            if (entry instanceof DrawerMenuAdapter.MenuEntry && "settings".equals(((DrawerMenuAdapter.MenuEntry) entry).mKey)) {
                // The position is also passed as the id, and no row view is passed.
                drawer.performItemClick(null, i, i);
            }
        }
        Screens.settle();
        return main;
    }

    /** The switch of a settings entry, scrolled into view. */
    private static SwitchButton settingsSwitch(MainActivity a_main, String a_entry) throws Exception {
        // The settings list is taken to be the first ListView found under the fragment container.
        ListView page = find(a_main.findViewById(R.id.frame_layout_fragment_container), ListView.class);
        page.setSelection(page.getCount() - 1);
        Screens.settle();
        // The switch is looked up in the parent of the entry's label, so the label and the switch
        // have to share that parent.
        return (SwitchButton) ((View) Screens.view(page, a_entry).getParent()).findViewById(R.id.switch_button);
    }

    private static void toggle(SwitchButton a_switch) throws Exception {
        // The click goes to the thumb view inside the switch, not to the switch itself.
        a_switch.findViewById(R.id.switch_button_thumb_view).performClick();
        Screens.settle();
    }

    /**
     * Twitter's authorize page in the login dialog's WebView: a WebView loads no page here, so this
     * does the browser's part: loads the page, posts its form with its hidden fields and a_form, and
     * hands the URL the answer leads to to the dialog's WebViewClient.
     */
    private static void authorizeTwitter(Dialog a_login, String a_form) throws Exception {
        WebView web = a_login.findViewById(R.id.web_view);
        Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        URL url = new URL(shadowOf(web).getLastLoadedUrl());
        assertEquals("https", url.getProtocol());
        String page = Screens.read(Screens.http(url, "GET", null));
        // Group 1 is the form's action, and groups 2 and 3 are the hidden field's name and value.
        // The value must consist of word characters to match.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"><input type=\"hidden\" name=\"(\\w+)\" value=\"(\\w+)\">").matcher(page);
        assertTrue(page, form.find());
        // A relative action is resolved against the page URL. Example: hidden field k with value v
        // and a_form "a=1" give the body "k=v&a=1".
        HttpURLConnection submit = Screens.http(new URL(url, form.group(1)), "POST", form.group(2) + "=" + form.group(3) + "&" + a_form);
        assertEquals(302, submit.getResponseCode());
        // The 302's Location is where a browser would go next. Passing it to the WebViewClient
        // lets the app finish the OAuth exchange.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit.getHeaderField("Location"));
        Screens.settle();
    }

    /** Waits for the activity a_from starts for a result, and starts it as Android does. */
    private static Activity startedForResult(Activity a_from) throws Exception {
        // Peeks, so the entry stays in place for the pop below.
        Screens.waitFor(() -> shadowOf(a_from).peekNextStartedActivityForResult() != null);
        // A start for a result is also recorded in the plain started queue. Taking it out here
        // means a later getNextStartedActivity, as in the share tests, does not return it.
        shadowOf(a_from).getNextStartedActivity();
        return Screens.launch(shadowOf(a_from).getNextStartedActivityForResult().intent);
    }

    /** Hands the result of a finished activity back to the one that started it, as Android does. */
    private static void returnResult(Activity a_from, Activity a_finished) throws Exception {
        assertTrue(a_finished.isFinishing());
        // receiveResult looks up the request code by the finished activity's intent, so a_finished
        // must have been launched from a_from through startedForResult.
        shadowOf(a_from).receiveResult(a_finished.getIntent(), shadowOf(a_finished).getResultCode(), shadowOf(a_finished).getResultIntent());
        Screens.settle();
    }

    /** Waits for a dialog newer than a_before to show. */
    private static Dialog nextDialog(Dialog a_before) throws InterruptedException {
        // Passing null as a_before accepts any showing dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != a_before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("no new dialog", ShadowDialog.getLatestDialog() != a_before);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the in-app notification, once it shows. */
    private static String notification() throws InterruptedException {
        // Waits for any popup window, not one with a given text, then reads the message from the
        // latest one.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(R.id.text_view_msg)).getText().toString();
    }

    /**
     * Parses the response body as a JSON object. A body that is not an object throws
     * JSONException.
     */
    private static JSONObject get(String a_path) throws Exception {
        return new JSONObject(Screens.read(Screens.http(new URL(Screens.server(a_path)), "GET", null)));
    }

    /** The link the app shares: base, kind/id/name, and the kind/id encrypted with the share-link key and iv. */
    private static String shareLink(String a_base, String a_kind, long a_id, String a_name) throws Exception {
        // AES in CBC mode with PKCS5 padding, keyed with the UTF-8 bytes of the key and iv
        // strings. init throws unless the iv comes to 16 bytes.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Mib.services.social.links.hash.getKey().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(Mib.services.social.links.hash.getIv().getBytes("UTF-8")));
        StringBuilder hash = new StringBuilder();
        // Example: "albums/106" is 10 bytes, padded to one 16-byte block, which gives a
        // 32-character hex hash. a_name never enters the hash.
        for (byte b : aes.doFinal((a_kind + "/" + a_id).getBytes("UTF-8"))) {
            hash.append(String.format("%02x", b));
        }
        // Nothing is inserted between a_base and a_kind, so any separator has to be part of
        // a_base.
        return a_base + a_kind + "/" + a_id + "/" + a_name + "?h=" + hash;
    }
}
