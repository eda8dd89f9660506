package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.SettingsFragment;
import com.valvoria.ui.widgets.switch_button.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The settings page from the launcher as a new user runs it: high-quality streaming, and clear
 * cache with the caches the library keeps where the app tells it, against the backend stand-in.
 * Alone in its class: the app hands the library its cache folders once per process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Rule
    public final TestRule mBackend = Screens.backend();

    @Test
    public void settingsStreamInHighQualityAndClearTheCaches() throws Exception {
        PagesAndVideoTest.install();
        final MainActivity main = PagesAndVideoTest.logIn(Screens.start());
        Screens.openDrawerEntry(main, "settings");
        assertEquals(SettingsFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        Screens.shoot(main, "settings-01-page");
        final View first = main.getAppFragmentsManager().getActiveFragment().getView();
        // every row of the general section, each switch off for a new user
        for (final String row : new String[] { "General", "High quality streaming", "Download over mobile network", "Space for offline music", "Cache", "Clear cache" }) {
            assertNotNull(row, PagesAndVideoTest.shownText(first, row));
        }
        assertFalse(switchOf(first, "High quality streaming").getState());
        assertFalse(switchOf(first, "Download over mobile network").getState());

        // offline, the quality can't change: OK puts the switch back
        setOffline(main, true);
        Screens.openDrawerEntry(main, "settings");
        final View offlinePage = main.getAppFragmentsManager().getActiveFragment().getView();
        tap(switchOf(offlinePage, "High quality streaming"));
        final AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.lbl_settings_denied_audio_quality_changes_msg), ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(switchOf(offlinePage, "High quality streaming").getState());
        setOffline(main, false);
        Screens.openDrawerEntry(main, "settings");
        final View page = main.getAppFragmentsManager().getActiveFragment().getView();

        // high quality, confirmed: the library asks the server, and the answer turns the switch on
        tap(switchOf(page, "High quality streaming"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> Application.getInstance().isHighQualityStreamingEnabled());
        assertTrue(Mib.settings.general.getHighQuality());
        assertTrue(switchOf(page, "High quality streaming").getState());
        Screens.shoot(main, "settings-02-high-quality");

        // two albums from the search, then Settings again from the drawer: it opens
        OfflineTest.search(main, "Window Seat");
        OfflineTest.search(main, "Carrier Wave");
        Screens.openDrawerEntry(main, "settings");
        assertEquals(SettingsFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());

        // the catalogue answers and covers the pages showed are kept where the library was told
        final File data = new File(Application.getInstance().getAppEnvironment().getExternalCachePath("data"));
        final File artwork = new File(Application.getInstance().getAppEnvironment().getExternalCachePath("artwork"));
        assertTrue(data.list().length > 0 && artwork.list().length > 0);

        // clear cache, confirmed: both caches are emptied and the login form shows
        PagesAndVideoTest.shownText(main.getAppFragmentsManager().getActiveFragment().getView(), "Clear cache").performClick();
        Screens.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(0, data.list().length);
        assertEquals(0, artwork.list().length);
        final Activity signIn = Screens.follow(main);
        assertTrue(signIn instanceof SignInActivity && main.isFinishing());
        assertTrue(signIn.findViewById(R.id.button_login).isShown());
        Screens.shoot(signIn, "settings-03-cache-cleared");
    }

    /** Taps the drawer's offline switch to a_offline; the page last used in that mode opens. */
    private static void setOffline(final MainActivity a_main, final boolean a_offline) throws Exception {
        a_main.findViewById(R.id.action_bar_home_item).performClick();
        Screens.settle();
        final SwitchButton offline = (SwitchButton) a_main.findViewById(R.id.switch_button);
        assertEquals(!a_offline, offline.getState());
        tap(offline);
        Screens.settle();
        assertEquals(a_offline, OfflineController.isOffline());
    }

    /** Taps a switch's thumb, which turns it. */
    private static void tap(final SwitchButton a_switch) {
        Screens.find(a_switch, v -> v.getId() == R.id.switch_button_thumb_view).performClick();
        Screens.idle();
    }

    /** The switch of the settings row titled a_title. */
    private static SwitchButton switchOf(final View a_page, final String a_title) {
        return (SwitchButton) Screens.find((View) PagesAndVideoTest.shownText(a_page, a_title).getParent(), v -> v instanceof SwitchButton);
    }
}
