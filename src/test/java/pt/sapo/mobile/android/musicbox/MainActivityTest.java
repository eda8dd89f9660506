/*
 * Runs one Robolectric test that logs ana in and goes through the drawer entry by entry. For each
 * entry it checks the fragment class, the action bar title and a text the page's data shows, then
 * checks which page a restart opens. Two maps keyed by the entry's mKey give the expected class
 * and text. The class map loses each key as its page opens, so a key left at the end marks an
 * entry never reached. The region entry is skipped, and the walk ends at logout.
 */
package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.nmusic.ui.fragments.anchor.AboutFragment;
import com.valvoria.nmusic.ui.fragments.anchor.FavouritesFragment;
import com.valvoria.nmusic.ui.fragments.anchor.ForYouFragment;
import com.valvoria.nmusic.ui.fragments.anchor.GenresFragment;
import com.valvoria.nmusic.ui.fragments.anchor.HistoryFragment;
import com.valvoria.nmusic.ui.fragments.anchor.HotFragment;
import com.valvoria.nmusic.ui.fragments.anchor.OfflineFragment;
import com.valvoria.nmusic.ui.fragments.anchor.PlaylistsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.SettingsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.channels.ChannelShelvesPage;
import com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter;
import com.valvoria.ui.action_sheet.ActionSheet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main screen after a new user logs in: every drawer entry opens its page with its title in
 * the action bar and shows its data, "more options" on a track opens the action sheet, and the
 * next start opens the entry selected last. Screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Rule
    public final TestRule mBackend = Screens.backend();

    @Test
    public void drawerEntriesOpenTheirPages() throws Exception {
        // Insertion order is kept, so the final failure message lists unopened keys in drawer
        // order.
        final Map<String, Class<?>> pages = new LinkedHashMap<>();
        pages.put("highlights", HotFragment.class);
        pages.put("recommendation", ForYouFragment.class);
        pages.put("channels", ChannelShelvesPage.class);
        pages.put("genres", GenresFragment.class);
        pages.put("favourites", FavouritesFragment.class);
        pages.put("playlists", PlaylistsFragment.class);
        pages.put("offline", OfflineFragment.class);
        pages.put("history", HistoryFragment.class);
        pages.put("about", AboutFragment.class);
        pages.put("settings", SettingsFragment.class);
        // what each page shows once its data has arrived
        final Map<String, String> shows = new LinkedHashMap<>();
        shows.put("highlights", "Tidal Roads");
        shows.put("recommendation", "Pulse Grid");
        shows.put("channels", "Road Trip");
        shows.put("genres", "Jazz");
        shows.put("favourites", "Mira Okafor");
        shows.put("playlists", "Road Songs");
        // Offline and history are matched by app strings, their blank-slate messages, rather than
        // by catalogue titles.
        shows.put("offline", RuntimeEnvironment.getApplication().getString(R.string.lbl_offline_shelf_playlists_blank_slate_online_msg));
        shows.put("history", RuntimeEnvironment.getApplication().getString(R.string.lbl_offline_shelf_auto_cache_blank_slate_offline_msg));
        // The about page is matched by the app's version string.
        shows.put("about", Application.getInstance().getAppVersion());
        shows.put("settings", RuntimeEnvironment.getApplication().getString(R.string.lbl_settings_entry_general_high_quality));

        Screens.host();

        // A new user logs in: highlights first
        MainActivity main = logIn(Screens.start());
        assertEquals(HotFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        Screens.shoot(main, "main-00-first");

        final ListView drawer = (ListView) main.findViewById(R.id.drawer_pane_inner_view);
        for (int p = 0; p < drawer.getCount(); p++) {
            // Items that are not MenuEntry objects are skipped, while p stays an adapter position
            // for the child lookup below.
            if (!(drawer.getItemAtPosition(p) instanceof DrawerMenuAdapter.MenuEntry)) {
                continue;
            }
            final DrawerMenuAdapter.MenuEntry entry = (DrawerMenuAdapter.MenuEntry) drawer.getItemAtPosition(p);
            if (entry.mKey.equals("region")) {
                continue; // a dialog, not a page (MyMusicTest)
            }
            // The drawer is opened before every entry, logout included; logout is only
            // photographed, never clicked.
            main.findViewById(R.id.action_bar_home_item).performClick();
            Screens.settle();
            if (entry.mKey.equals("logout")) {
                Screens.shoot(main, "main-01-drawer");
                break;
            }
            // Subtracting the first visible position turns adapter position p into a child index;
            // e.g. p = 5 with position 2 at the top gives child 3.
            drawer.performItemClick(drawer.getChildAt(p - drawer.getFirstVisiblePosition()), p, drawer.getItemIdAtPosition(p));
            Screens.settle();
            // remove returns the expected class and drops the key; an unknown or repeated key
            // gives null and fails with the key as the message.
            assertEquals(entry.mKey, pages.remove(entry.mKey), main.getAppFragmentsManager().getActiveFragment().getClass());
            assertEquals(entry.mTitle, ((TextView) main.findViewById(R.id.action_bar_title_view)).getText().toString());
            // The text is looked for only inside the fragment container, so a match in the drawer
            // or the action bar does not count.
            assertNotNull(entry.mKey, Screens.shown(main.findViewById(R.id.frame_layout_fragment_container), shows.get(entry.mKey)));
            // p = 0 gives main-10-highlights.
            Screens.shoot(main, "main-" + (10 + p) + "-" + entry.mKey);

            // More options on the page's first track row
            final ListView tracks = (ListView) main.findViewById(R.id.tracks_list);
            if (entry.mKey.equals("highlights")) {
                // Selecting the last row scrolls to the end of the list before the more button is
                // looked for.
                tracks.setSelection(tracks.getCount() - 1);
                Screens.settle();
                find(tracks, R.id.list_view_more_button_view_id).performClick();
                Screens.settle();
                final Dialog sheet = ShadowDialog.getLatestDialog();
                // The sheet counts only if it is showing and its class is declared inside
                // ActionSheet.
                assertTrue(sheet.isShowing() && sheet.getClass().getEnclosingClass() == ActionSheet.class);
                // Back closes the sheet so that the next entry's clicks reach the main window.
                sheet.onBackPressed();
                Screens.settle();
            }
        }
        assertTrue("not opened: " + pages.keySet(), pages.isEmpty());

        // The next start opens the page selected last
        main = Screens.awaitMain(Screens.start());
        Screens.settle();
        assertEquals(SettingsFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
    }

    /** Logs ana in through the login form and lets the main screen's first page start. */
    private static MainActivity logIn(final Activity a_signIn) throws Exception {
        Screens.logIn(a_signIn, "ana", "ana-pass-1");
        final MainActivity main = Screens.awaitMain(a_signIn);
        Screens.settle();
        return main;
    }

    /** The first shown view with this id that reacts to clicks. */
    private static View find(final View a_view, final int a_id) {
        // Requiring a click listener skips views that share the id but would ignore performClick.
        return Screens.find(a_view, v -> v.getId() == a_id && v.isShown() && v.hasOnClickListeners());
    }
}
