/*
 * Drives the app under Robolectric through a subscription. First an account without a subscription
 * logs in, and the test checks that the web page it opens serves a form. Then an account whose
 * commercial strategy denies full play and offline tries both and gets a denial dialog each time.
 * The test then does the subscribe page's part itself: it fetches the page, posts the session
 * token, and hands the redirect to the page's web view client. It passes the page's result back to
 * the main activity, waits for the strategy's restrictions to drop to "0", and checks that play no
 * longer raises a dialog.
 */
package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.browser;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.button;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.choose;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.click;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.cover;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.logInAgain;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.row;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.shoot;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.texts;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.touch;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.until;

import android.app.Activity;
import android.app.Dialog;

import com.valvoria.nmusic.mib.Mib;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/**
 * My music: the commercial strategy from the backend denies features until the
 * subscribe page, and the subscribe pages open from the backend stand-in. A class of its own: the
 * app sets its strategy listener up once a process, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class StrategyTest {

    /**
     * JUnit runs this rule around each test, so it is in place before setUp and ends after the
     * test.
     */
    @Rule
    public final TestRule mBackend = Screens.backend();

    @Before
    public void setUp() throws Exception {
        Screens.host();
    }

    @Test
    public void strategyDeniesFeaturesUntilTheSubscribePage() throws Exception {
        // Without a subscription the login's subscribe page opens from the backend
        final Activity signIn = Screens.start();
        Screens.logIn(signIn, "erica", "erica-pass-5");
        // The login starts activities asynchronously, so the test polls until one started for
        // result exists.
        until(() -> shadowOf(signIn).peekNextStartedActivityForResult() != null);
        // Discards the next entry of the plain started-activity queue, so that the for-result
        // entry read next is the page to check.
        shadowOf(signIn).getNextStartedActivity();
        // The "url" extra is turned into a URL by browser and fetched with GET; the body must
        // contain a form.
        assertTrue(Screens.read(Screens.http(browser(shadowOf(signIn).getNextStartedActivityForResult().intent.getStringExtra("url")), "GET", null)).contains("<form"));

        // Carla's strategy has neither full play nor offline
        final MainActivity main = logInAgain(signIn, "carla", "carla-pass-3");
        touch(cover(main, "Tidal Roads"));
        click(main.findViewById(R.id.header_button_play));
        Dialog denied = ShadowDialog.getLatestDialog();
        shoot(main, "mymusic-70-no-full-play");
        assertTrue(denied.isShowing() && texts(denied.getWindow().getDecorView()).contains("Playback not included"));
        // Dismisses the first denial before the offline attempt.
        button(denied, "OK");
        click(row(main, "Salt Road").findViewById(R.id.list_view_more_button_view_id));
        // The row's more button opens a menu dialog; picking the offline entry should replace it
        // as the latest dialog with the second denial.
        choose(ShadowDialog.getLatestDialog(), "Make available offline");
        denied = ShadowDialog.getLatestDialog();
        shoot(main, "mymusic-71-no-offline");
        assertTrue(denied.isShowing() && texts(denied.getWindow().getDecorView()).contains("Offline music not included"));

        // The subscribe page (the browser's part done here), then the strategy update
        button(denied, "Subscribe");
        // Same queue handling as at the login: the plain entry is dropped and the for-result
        // intent is launched as the page.
        shadowOf(main).getNextStartedActivity();
        final Activity page = Screens.launch(shadowOf(main).getNextStartedActivityForResult().intent);
        final URL url = browser(page.getIntent().getStringExtra("url"));
        assertTrue(Screens.read(Screens.http(url, "GET", null)).contains("name=\"session\""));
        // The form is posted with the app's current session token as the "session" field, and the
        // backend must answer with a 302 redirect.
        final java.net.HttpURLConnection submit = Screens.http(new URL(url, "/secure/subscribe"), "POST", "session=" + Mib.services.music.config.getSessionToken());
        assertEquals(302, submit.getResponseCode());
        final android.webkit.WebView web = page.findViewById(R.id.web_view);
        // The redirect's Location header is given to the web view client as if the web view had
        // navigated there; that must finish the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit.getHeaderField("Location"));
        assertTrue(page.isFinishing());
        // Robolectric does not deliver activity results by itself, so the page's result code and
        // data are handed to main through receiveResult.
        shadowOf(main).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The strategy update is asynchronous; the test waits for the app's restriction string to
        // become "0", and then checks that the backend also holds 0.
        until(() -> "0".equals(Mib.services.music.strategy.commercial.getFeaturesRestrictions()));
        assertEquals(0, MyMusicTest.backend("strategy").getJSONObject("commercial").getInt("features_restrictions"));

        // Full play is no longer denied
        click(main.findViewById(R.id.header_button_play));
        shoot(main, "mymusic-72-subscribed");
        // The latest dialog is still the old, dismissed denial, which shows that this play tap
        // opened no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == denied && !denied.isShowing());
    }

}
