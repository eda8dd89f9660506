package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.mib.Config;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.dialogs.LoginDialog;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.settings.Persistency;
import com.valvoria.nmusic.settings.mib.Settings;
import com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter;
import com.valvoria.ui.widgets.InputBox;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The sign-in jobs, each from SignInActivity as a user runs it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobsTest {

    @Rule
    public final TestRule mBackend = Screens.backend();

    @Before
    public void setUp() throws Exception {
        // Grants the manifest's permissions and wires bindService for BackgroundService to a
        // created service's binder, so any bind the app makes during a test gets an answer.
        Screens.host();
    }

    // ---- login with login and password ----

    @Test
    public void loginWithPasswordOpensMainActivity() throws Exception {
        SignInActivity signIn = signIn(new Intent());
        // With both fields empty the form shows the missing-fields dialog; it is kept so the
        // wrong-password dialog below can be told apart from it.
        Screens.logIn(signIn, "", "");
        Dialog missing = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.lbl_error_login_missing_fields_msg), message(missing));

        // the answer may come while the click is handled, so the dialog before it is the one above
        Screens.logIn(signIn, "ana", "wrong");
        assertEquals("The login or password is wrong.", message(nextDialog(missing)));
        // A rejected password must leave no session id behind.
        assertFalse(MusicService.hasValidSessionId());

        Screens.logIn(signIn, "ana", "ana-pass-1");
        // awaitMain also asserts that the activity SignInActivity asked for is MainActivity.
        Activity main = Screens.awaitMain(signIn);
        assertEquals("5001", Mib.services.music.config.getUserId());
        assertEquals("ana", Mib.services.music.config.getSessionUserName());
        assertTrue(OrcasApi.isSessionKeySet());
        Screens.settle();
        Screens.shoot(main, "2-MainActivity");
        // After settle the action bar title must read the highlights label.
        assertEquals(text(R.string.lbl_drawer_item_highlights), ((TextView) main.findViewById(R.id.action_bar_title_view)).getText().toString());
    }

    // ---- login with Facebook ----

    @Test
    public void facebookLoginKnownUserAndSignUpOfUnknownUser() throws Exception {
        SignInActivity signIn = signIn(new Intent());
        facebookLogin(signIn, "bruno@example.com", "bruno-fb-2");
        Screens.awaitMain(signIn);
        assertEquals("5002", Mib.services.music.config.getUserId());

        // The logout extra makes this new SignInActivity end the stored session; waiting until no
        // session id is left keeps the next login from reusing Bruno's session.
        signIn = signIn(new Intent().putExtra("logout", true));
        Screens.waitFor(() -> !MusicService.hasValidSessionId());
        // Kept so nextDialog can find the dialog an unknown Facebook user gets, asking whether to
        // create an account.
        Dialog before = ShadowDialog.getLatestDialog();
        facebookLogin(signIn, "nova@example.com", "nova-fb-7");
        Dialog terms = nextDialog(before);
        assertTrue(message(terms).contains("Create one now?"));
        ((AlertDialog) terms).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitMain(signIn);
        assertNewAccount();
    }

    // ---- create an account, recover the password (web pages in SignUpWebViewActivity) ----

    @Test
    public void signUpCreatesAccountAndLogsIn() throws Exception {
        SignInActivity signIn = signIn(new Intent());
        signIn.findViewById(R.id.button_account).performClick();
        // The form body is URL-encoded as a browser sends it; %40 is the @ of the email.
        webPage(signIn, "login=dora&email=dora%40example.com&name=Dora&password=dora-pass-4");
        Screens.awaitMain(signIn);
        assertNewAccount();
    }

    @Test
    public void recoverPasswordSetsNewPasswordAndLogsIn() throws Exception {
        SignInActivity signIn = signIn(new Intent());
        signIn.findViewById(R.id.textview_forgot_password).performClick();
        // The recovery page takes a new password, and the login that follows must land on carla's
        // id, 5003.
        webPage(signIn, "login=carla&email=carla%40example.com&password=carla-new-9");
        Screens.awaitMain(signIn);
        assertEquals("5003", Mib.services.music.config.getUserId());
    }

    // ---- automatic sign-in without credentials ----

    @Test
    public void brandingSignsInWithoutCredentials() throws Exception {
        // Written to the settings store before launch, so SignInActivity reads the branding when
        // it is created and hides the input layout.
        setSetting(Settings.kAttrbranding_, "unitel");
        SignInActivity signIn = signIn(new Intent());
        assertEquals(View.GONE, signIn.findViewById(R.id.input_layout).getVisibility());
        Screens.awaitMain(signIn);
        assertNewAccount();
    }

    // ---- offline login with the stored session, and its expiry ----

    @Test
    public void offlineLoginUsesStoredSessionUntilItExpires() throws Exception {
        loginAs("ana", "ana-pass-1");
        // A null active network makes the app see no connection, so load gets true and the app
        // starts offline; the sign-in must then pass on the session stored by loginAs.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OfflineController.load(Application.getInstance().getNetworkConnectionType() == Application.NetworkConnectionType.NONE);
        Screens.awaitMain(signIn(new Intent()));

        // the last online login was one day longer ago than allowed
        int days = Mib.services.music.config.getOfflineMaxNumberOfDaysWithoutLogin() + 1;
        // The timestamp is in seconds, so each day is 86400; if the allowed maximum were 30 days,
        // days is 31 and the timestamp moves back 2678400 seconds.
        Mib.services.music.config.setSessionTokenTimestamp(Mib.services.music.config.getSessionTokenTimestamp() - days * 86400);
        SignInActivity signIn = signIn(new Intent());
        assertEquals(text(R.string.lbl_offline_expired), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(signIn).peekNextStartedActivity());
        // An expired offline login clears the user id to -1 and opens nothing.
        assertEquals("-1", Mib.services.music.config.getUserId());
        assertFalse(MusicService.hasValidSessionId());
    }

    // ---- log out from the main screen ----

    @Test
    public void logoutFromDrawerClearsSessionAndShowsForm() throws Exception {
        Activity main = loginAs("ana", "ana-pass-1");
        String session = Mib.services.music.config.getSessionToken();
        ListView drawer = main.findViewById(R.id.drawer_pane_inner_view);
        for (int i = 0; i < drawer.getCount(); i++) {
            Object entry = drawer.getItemAtPosition(i);
            if (entry instanceof DrawerMenuAdapter.MenuEntry && "logout".equals(((DrawerMenuAdapter.MenuEntry) entry).mKey)) {
                // There is no view for the entry, so null is passed with the position as id; the
                // loop does not stop, so every logout entry is clicked.
                drawer.performItemClick(null, i, i);
            }
        }
        SignInActivity signIn = (SignInActivity) Screens.follow(main);
        assertTrue(main.isFinishing());
        Screens.waitFor(() -> Mib.services.music.config.getLogoutPerformed());
        assertFalse(MusicService.hasValidSessionId());
        assertFalse(OrcasApi.isSessionKeySet());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.relative_layout_form).getVisibility());
        assertEquals("", ((InputBox) signIn.findViewById(R.id.auto_complete_text_view_user_name)).getText());
        // the server's session ended too
        Config config = Mib.services.music.config;
        // The same logout call the app makes, with the old session token in the path; an
        // invalid_session answer shows the server no longer knows that session.
        URL logout = new URL(config.getApiProtocol() + "://" + config.getApiDomain() + ":" + config.getApiPort() + config.getApiBasePath() + session + "/logout");
        assertTrue(Screens.read(Screens.http(logout, "POST", "")).contains("invalid_session"));
    }

    // ---- silent re-login when the session key is missing ----

    @Test
    public void missingSessionKeyLogsInAgain() throws Exception {
        Activity main = loginAs("ana", "ana-pass-1");
        OrcasApi.Listener app = (OrcasApi.Listener) Application.getInstance();
        // foreground: LoginDialog logs in with the stored credentials
        String before = Mib.services.music.config.getSessionToken();
        // With MainActivity in the foreground the app shows LoginDialog, which logs in again and
        // closes; a new token proves a new session.
        app.onSessionKeyIsMissing();
        Screens.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(MusicService.hasValidSessionId() && !before.equals(Mib.services.music.config.getSessionToken()));
        // background: the application logs in again by itself
        before = Mib.services.music.config.getSessionToken();
        // Pausing and stopping MainActivity puts the app in the background, where it must log in
        // again without a new dialog: the latest dialog stays the same object.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        Dialog shown = ShadowDialog.getLatestDialog();
        app.onSessionKeyIsMissing();
        Screens.waitFor(() -> MusicService.hasValidSessionId());
        assertTrue(OrcasApi.isSessionKeySet() && !before.equals(Mib.services.music.config.getSessionToken()));
        assertTrue(ShadowDialog.getLatestDialog() == shown);
    }

    // ---- device allow-list, subscription required ----

    @Test
    public void deviceNotOnAllowListIsTurnedAway() throws Exception {
        // A semicolon-separated list of manufacturers; the test expects the emulated device's
        // manufacturer to be absent from it.
        setSetting(Settings.kAttrallowedManufacturers_, "acme;globex");
        SignInActivity signIn = signIn(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.lbl_manufacturer_not_allowed), message(dialog));
        // Dismissing the refusal must finish SignInActivity.
        dialog.dismiss();
        Screens.idle();
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void subscriptionRequiredOpensSubscribePageAndLogsInAgain() throws Exception {
        SignInActivity signIn = signIn(new Intent());
        Screens.logIn(signIn, "erica", "erica-pass-5");
        // erica's account needs a subscription, so the login opens a page for a result whose url
        // extra is the config's subscribe URL.
        Activity page = startedForResult(signIn);
        assertEquals(Mib.services.music.config.getAccountSubscribeUrl(), page.getIntent().getStringExtra("url"));
        // the page ends with the callback that sends the user back to the login
        WebView web = page.findViewById(R.id.web_view);
        // The WebView loads nothing here, so the callback URL with go_to_login is handed straight
        // to the page's WebViewClient, which finishes the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Mib.services.music.config.getWebviewActionCallback() + "?go_to_login");
        returnResult(signIn, page);
        // The result sends the user back through SignUpWebViewActivity, with still no session.
        assertTrue(startedForResult(signIn) instanceof SignUpWebViewActivity);
        assertFalse(MusicService.hasValidSessionId());
    }

    // ---- helpers ----

    private static SignInActivity signIn(Intent a_intent) throws Exception {
        // setClass gives the intent a component, which Screens.launch needs to find the class by
        // name.
        return (SignInActivity) Screens.launch(a_intent.setClass(RuntimeEnvironment.getApplication(), SignInActivity.class));
    }

    private static void assertNewAccount() {
        assertTrue(MusicService.hasValidSessionId() && Long.parseLong(Mib.services.music.config.getUserId()) > 5004);
    }

    /** Logs in through the form and returns the main screen. */
    private static Activity loginAs(String a_login, String a_password) throws Exception {
        SignInActivity signIn = signIn(new Intent());
        Screens.logIn(signIn, a_login, a_password);
        return Screens.awaitMain(signIn);
    }

    /** Clicks the Facebook button, logs in on Facebook's page and hands its result back, as Android does. */
    private static void facebookLogin(SignInActivity a_signIn, String a_email, String a_password) throws Exception {
        a_signIn.findViewById(R.id.button_login_facebook).performClick();
        Activity page = startedForResult(a_signIn);
        Screens.facebookLogIn(page, a_email, a_password);
        returnResult(a_signIn, page);
    }

    /**
     * The account web page in SignUpWebViewActivity: a WebView loads no page here, so this does the
     * browser's part: loads the page, posts its form with a_form, and hands the URL the submit
     * leads to to the activity's WebViewClient; then returns the activity's result.
     */
    private static void webPage(Activity a_from, String a_form) throws Exception {
        Activity page = startedForResult(a_from);
        WebView web = page.findViewById(R.id.web_view);
        URL url = new URL(shadowOf(web).getLastLoadedUrl());
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(Screens.read(Screens.http(url, "GET", null)));
        assertTrue(form.find());
        // The action may be relative, so it is resolved against the page URL.
        HttpURLConnection submit = Screens.http(new URL(url, form.group(1)), "POST", a_form);
        // Redirects are not followed, so the 302 stays visible and its Location header is the URL
        // a browser would load next.
        assertEquals(302, submit.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit.getHeaderField("Location"));
        returnResult(a_from, page);
    }

    /** Waits for the activity a_from starts for a result, and starts it as Android does. */
    private static Activity startedForResult(Activity a_from) throws Exception {
        Screens.waitFor(() -> shadowOf(a_from).peekNextStartedActivityForResult() != null);
        // A start for a result also sits in the plain started list; taking it off there keeps
        // later follow and awaitMain calls looking only at later starts.
        shadowOf(a_from).getNextStartedActivity();
        return Screens.launch(shadowOf(a_from).getNextStartedActivityForResult().intent);
    }

    /** Hands the result of a finished activity back to the one that started it, as Android does. */
    private static void returnResult(Activity a_from, Activity a_finished) {
        assertTrue(a_finished.isFinishing());
        // Delivers the page's result code and data to a_from as the answer to the intent the page
        // was started with.
        shadowOf(a_from).receiveResult(a_finished.getIntent(), shadowOf(a_finished).getResultCode(), shadowOf(a_finished).getResultIntent());
        Screens.idle();
    }

    /** Sets a settings attribute through the settings store's setter, then reloads the settings. */
    private static void setSetting(int a_attr, String a_value) {
        // Holds the store's shared-memory lock while writing; the timestamp is in seconds.
        synchronized (Persistency.shmem_) {
            assertTrue(Persistency.setStringProperty(0, a_attr, a_value, (int) (System.currentTimeMillis() / 1000L), true));
        }
        // Reloads the settings so the app reads the new value.
        Mib.settings.load(false);
    }

    /** Waits for a dialog newer than a_before to show. */
    private static Dialog nextDialog(Dialog a_before) throws InterruptedException {
        // Compares by identity: a different dialog that is showing, or the latest one after the 10
        // s limit of waitFor; the assert below fails in the second case.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != a_before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("no new dialog", ShadowDialog.getLatestDialog() != a_before);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog a_dialog) {
        // AlertDialog and the app's dialogs here show their text in android.R.id.message; a dialog
        // without it would throw here.
        return ((TextView) a_dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(int a_id) {
        return RuntimeEnvironment.getApplication().getString(a_id);
    }
}
