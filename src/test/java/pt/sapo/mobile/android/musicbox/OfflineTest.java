package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.assertNotice;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.choose;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.click;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.cover;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.logIn;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.row;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.shoot;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.touch;
import static pt.sapo.mobile.android.musicbox.MyMusicTest.until;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvoria.common.services.music.CatalogAPIJpegCache;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.nmusic.OrcasApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Offline ("On The Go"), each job run from the launcher as a user runs it, against the
 * backend stand-in: the files the library downloads into the offline folder (media/otg/<user>/) and
 * removes from it, the pages that show them, and playing them with the network off. Screens go to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class OfflineTest {

    /** The backend stand-in, stopped by the tests that take the network away. */
    private final backend.BackendServer mServer;

    @Rule
    public final TestRule mBackend;

    public OfflineTest() throws java.io.IOException {
        mServer = new backend.BackendServer();
        mBackend = new org.junit.rules.ExternalResource() {
            @Override
            protected void before() throws Exception {
                mServer.start();
            }

            @Override
            protected void after() {
                mServer.stop();
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        PagesAndVideoTest.install();
        MyMusicTest.sNotice = null;
        // The app constructs liborcas again, as a new start of the process does, with this start's folders
        CatalogAPIJpegCache.destroy();
        // and its offline service, whose polling went with the last test's main looper
        final java.lang.reflect.Field service = com.valvoria.common.services.music.OfflineService.class.getDeclaredField("mInstance");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** The player of this process outlives the test: stop it, as the end of the process would. */
    @After
    public void stopPlayer() {
        OrcasApi.stopAndFlush();
        PlayQueueAPI.unregisterAll();
    }

    // ---- make an album, a playlist or a track available offline, and remove it ----

    @Test
    public void albumMadeAvailableOfflineIsDownloadedAndRemovedWhatRightsForbidIsRefused() throws Exception {
        wifi();
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        touch(cover(main, "Tidal Roads"));
        click(main.findViewById(R.id.header_button_more_options));
        shoot(main, "offline-10-action-sheet");
        choose(ShadowDialog.getLatestDialog(), "Make available offline");
        assertNotice(main, "The album will be available offline.", "offline-11-album-added");
        until(() -> downloaded().equals(TIDAL_ROADS) && !covers().isEmpty());
        assertTrue(covers().stream().allMatch(c -> c.startsWith("albums_101_")));
        assertEquals(TIDAL_ROADS, downloaded());

        // An album that may not be streamed: the app offers no download
        touch(cover(main, "Night Harbour"));
        click(main.findViewById(R.id.header_button_more_options));
        assertFalse(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Make available offline").isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // A track whose rights forbid downloading: refused
        search(main, "Window Seat");
        click(MyMusicTest.trackRow(main, "Window Seat").findViewById(R.id.list_view_more_button_view_id));
        choose(ShadowDialog.getLatestDialog(), "Make available offline");
        assertNotice(main, "Could not make the track available offline.", "offline-12-track-refused");
        assertFalse(downloaded().contains("1018.ogg"));

        // A removal the server can't be reached for fails, and says so; the files stay
        Screens.openDrawerEntry(main, "favourites");
        touch(cover(main, "Tidal Roads"));
        click(main.findViewById(R.id.header_button_more_options));
        mServer.stop();
        choose(ShadowDialog.getLatestDialog(), "Remove from offline");
        assertNotice(main, "Could not remove the album from offline music.", "offline-13-album-not-removed");
        assertEquals(TIDAL_ROADS, downloaded());
        mServer.start();

        // Removed: its files go
        click(main.findViewById(R.id.header_button_more_options));
        choose(ShadowDialog.getLatestDialog(), "Remove from offline");
        assertNotice(main, "Album removed from offline music.", "offline-13-album-removed");
        assertTrue(downloaded().isEmpty() && covers().isEmpty());
    }

    // ---- the offline page: shelves of playlists and albums, tracks (auto-cached ones too), see all ----

    @Test
    public void offlinePageShowsOfflineAndAutoCachedMusic() throws Exception {
        wifi();
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        makeAvailableOffline(main, "Tidal Roads", "The album will be available offline.");
        makeAvailableOffline(main, "Morning Drive", "The playlist will be available offline.");
        click(MyMusicTest.trackRow(main, "Blue Hour").findViewById(R.id.list_view_more_button_view_id));
        choose(ShadowDialog.getLatestDialog(), "Make available offline");
        assertNotice(main, "The track will be available offline.", "offline-30-track-added");
        // A track played online is kept in the auto-cache
        play(Screens.view(MyMusicTest.trackRow(main, "Carrier Wave"), "Carrier Wave"));
        until(() -> new File(Application.getInstance().getAppEnvironment().getExternalCachePath("media/ac"), "1012.ogg").exists());
        OrcasApi.stopAndFlush();
        until(() -> downloaded().size() == 9);

        Screens.openDrawerEntry(main, "offline");
        shoot(main, "offline-31-page");
        final java.util.List<String> page = MyMusicTest.texts(main.getWindow().getDecorView());
        assertTrue(page.containsAll(Arrays.asList("Morning Drive", "Tidal Roads", "Blue Hour", "Carrier Wave")));

        click(seeAll(main, "Tracks"));
        shoot(main, "offline-32-see-all-tracks");
        assertEquals(Arrays.asList("Blue Hour", "Carrier Wave"), rows(main));
        main.onBackPressed();
        Screens.settle();
        click(seeAll(main, "Albums"));
        shoot(main, "offline-33-see-all-albums");
        assertEquals(Arrays.asList("Tidal Roads"), rows(main));
        main.onBackPressed();
        Screens.settle();
        click(seeAll(main, "Playlists"));
        shoot(main, "offline-34-see-all-playlists");
        assertEquals(Arrays.asList("Morning Drive"), rows(main));
    }

    // ---- play offline music with the network off ----

    @Test
    public void offlineAlbumPlaysWithTheNetworkOff() throws Exception {
        wifi();
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        makeAvailableOffline(main, "Tidal Roads", "The album will be available offline.");
        until(() -> downloaded().equals(TIDAL_ROADS));

        // The network goes, and the user goes offline with the drawer's switch
        mServer.stop();
        setOffline(main, true);
        shoot(main, "offline-40-offline-mode");
        Screens.openDrawerEntry(main, "offline");
        touch(cover(main, "Tidal Roads"));
        shoot(main, "offline-41-album");
        play(Screens.view(MyMusicTest.trackRow(main, "Lighthouse"), "Lighthouse"));
        until(() -> OrcasApi.getCurrentTrackId() == 1003 && OrcasApi.isPlaying() && OrcasApi.getPlayedSeconds() > 1);
        shoot(main, "offline-42-playing");
        assertEquals(1003, OrcasApi.getCurrentTrackId());
        assertEquals(5, OrcasApi.getQueueSize());
        assertTrue(OrcasApi.isPlaying() && OrcasApi.getPlayedSeconds() > 1);
    }

    // ---- the offline edition: delete items, change their order by drag, confirm ----

    @Test
    public void editionDeletesAndReordersAndTheFilesFollow() throws Exception {
        wifi();
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        makeAvailableOffline(main, "Tidal Roads", "The album will be available offline.");
        makeAvailableOffline(main, "Blue Hours", "The album will be available offline.");
        makeAvailableOffline(main, "Morning Drive", "The playlist will be available offline.");
        until(() -> downloaded().size() == 10);
        assertEquals(10, downloaded().size());

        Screens.openDrawerEntry(main, "offline");
        click(main.findViewById(R.id.menu_item_edit));
        shoot(main, "offline-50-edition");
        assertEquals(Arrays.asList("Tidal Roads", "Blue Hours", "Morning Drive"), rows(main));
        MyMusicTest.check(row(main, "Blue Hours"));
        shoot(main, "offline-51-checked");
        click(main.findViewById(R.id.action_sheet_button_delete));
        // Dropped below Morning Drive
        MyMusicTest.drag(row(main, "Tidal Roads"), row(main, "Morning Drive").getBottom() + 10);
        shoot(main, "offline-52-edited");
        click(main.findViewById(R.id.action_bar_home_item));
        shoot(main, "offline-53-confirm");
        MyMusicTest.button(ShadowDialog.getLatestDialog(), "Yes");
        until(() -> downloaded().size() == 6);
        poll();
        shoot(main, "offline-54-done");
        final Set<String> left = new TreeSet<>(TIDAL_ROADS);
        left.add("1016.ogg");
        assertEquals(left, downloaded());
        final org.json.JSONArray list = MyMusicTest.backend("offline").getJSONArray("results");
        assertEquals(2, list.length());
        assertEquals(Arrays.asList(301L, 101L), Arrays.asList(list.getJSONObject(0).getLong("id"), list.getJSONObject(1).getLong("id")));
        click(main.findViewById(R.id.menu_item_edit));
        assertEquals(Arrays.asList("Morning Drive", "Tidal Roads"), rows(main));
    }

    // ---- the download progress: the status bar and the sync page it opens ----

    @Test
    public void statusBarAndSyncPageShowTheDownloads() throws Exception {
        // On a mobile network, without the user's leave, the downloads wait
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        makeAvailableOffline(main, "Tidal Roads", "The album will be available offline.");
        makeAvailableOffline(main, "Morning Drive", "The playlist will be available offline.");
        // Then the device goes on Wi-Fi while the server can't be reached: the first download waits for it
        mServer.stop();
        wifi();
        Screens.openDrawerEntry(main, "offline");
        until(com.valvoria.common.services.music.MusicService::getOnTheGoIsWorking);
        poll();
        shoot(main, "offline-20-status-bar");
        final android.widget.TextView bar = (android.widget.TextView) main.findViewById(R.id.offline_progress_text_view_main);
        assertTrue(bar.isShown());
        assertEquals("Downloading Tidal Roads - Low Tide…", bar.getText().toString());
        assertTrue(downloaded().isEmpty());

        click((android.view.View) main.findViewById(R.id.offline_global_status_bar).getParent());
        poll();
        shoot(main, "offline-21-sync-page");
        assertTrue(main.getAppFragmentsManager().getActiveFragment() instanceof com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSyncPageFragment);
        assertEquals(Arrays.asList("Tidal Roads", "Morning Drive"), rows(main));

        // The server is back: the downloads end, and the sync page says so
        mServer.start();
        until(() -> downloaded().size() == 6);
        poll();
        poll();
        shoot(main, "offline-22-synced");
        assertTrue(rows(main).isEmpty());
        assertTrue(MyMusicTest.texts(main.getWindow().getDecorView()).contains("All your offline music is downloaded."));
    }

    // ---- the drawer's offline switch, and the app starting with no network ----

    @Test
    public void offlineSwitchAndStartWithoutNetworkShowTheOfflineMenu() throws Exception {
        wifi();
        MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        makeAvailableOffline(main, "Tidal Roads", "The album will be available offline.");
        until(() -> downloaded().equals(TIDAL_ROADS));

        setOffline(main, true);
        shoot(main, "offline-60-switched-offline");
        assertEquals(Arrays.asList("offline", "history", "about", "settings", "logout"), menu(main));
        setOffline(main, false);
        assertTrue(menu(main).contains("favourites"));

        // The app starts again where there is no network: offline mode, the offline menu, the offline music
        main = restartWithoutNetwork(main);
        assertTrue(com.valvoria.nmusic.OfflineController.isOffline());
        Screens.openDrawerEntry(main, "offline");
        shoot(main, "offline-61-started-offline");
        assertEquals(Arrays.asList("offline", "history", "about", "settings", "logout"), menu(main));
        assertTrue(MyMusicTest.texts(main.getWindow().getDecorView()).contains("Tidal Roads"));
    }

    // ---- the space for offline music and downloads over mobile networks ----

    @Test
    public void spaceAndMobileNetworkSettingsBoundTheDownloads() throws Exception {
        // A device with 8 GB of storage, on a mobile network
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "settings");
        toggle(main, "High quality streaming");
        MyMusicTest.button(ShadowDialog.getLatestDialog(), "Yes");
        until(() -> Application.getInstance().isHighQualityStreamingEnabled());

        // Four albums wait for the user's leave to download over the mobile network
        Screens.openDrawerEntry(main, "favourites");
        makeAvailableOffline(main, "Tidal Roads", "The album will be available offline.");
        makeAvailableOffline(main, "Blue Hours", "The album will be available offline.");
        search(main, "Carrier Wave");
        makeAvailableOfflineHere(main, "The album will be available offline.");
        search(main, "Sessions Intro");
        makeAvailableOfflineHere(main, "The album will be available offline.");
        Screens.settle();
        assertTrue(downloaded().isEmpty());

        // Less space than they need at high quality (15 tracks of 8 MB): the app warns of what goes
        Screens.openDrawerEntry(main, "settings");
        shoot(main, "offline-70-settings");
        slideToMinimum(main);
        shoot(main, "offline-71-space-warning");
        assertTrue(MyMusicTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("About 1 tracks will be removed from this device. Continue?"));
        MyMusicTest.button(ShadowDialog.getLatestDialog(), "Yes");
        Screens.settle();
        assertEquals(100L << 20, com.valvoria.common.services.music.MusicService.getUserDefinedSpaceForOfflineContent());
        Screens.openDrawerEntry(main, "offline");
        shoot(main, "offline-72-no-space");
        assertTrue(downloaded().isEmpty());

        // Downloads over the mobile network allowed: they start
        Screens.openDrawerEntry(main, "settings");
        toggle(main, "Download over mobile network");
        until(() -> downloaded().size() == 15);
        assertEquals(15, downloaded().size());
    }

    // ---- the offline-expiry count of days; it stays in force ----

    @Test
    public void offlineExpiryDaysAreShownAndEnforced() throws Exception {
        MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "settings");
        shoot(main, "offline-80-settings");
        assertEquals("Offline music stays available for 30 more days.", ((android.widget.TextView) main.findViewById(R.id.text_view_time_limit)).getText().toString());

        // What a login 31 days ago leaves: the app starting with no network expires the session
        final int now = (int) (System.currentTimeMillis() / 1000);
        com.valvoria.nmusic.mib.Mib.services.music.config.setSessionTokenTimestamp(now - 28 * 86400);
        Screens.openDrawerEntry(main, "favourites");
        Screens.openDrawerEntry(main, "settings");
        assertEquals("Offline music stays available for 2 more days.", ((android.widget.TextView) main.findViewById(R.id.text_view_time_limit)).getText().toString());
        com.valvoria.nmusic.mib.Mib.services.music.config.setSessionTokenTimestamp(now - 31 * 86400);
        main.finish();
        Screens.settle();
        noNetwork();
        CatalogAPIJpegCache.destroy();
        Application.getInstance().onCreate();
        final android.app.Activity signIn = Screens.start();
        Screens.settle();
        shoot(signIn, "offline-81-expired");
        assertTrue(signIn instanceof SignInActivity);
        assertTrue(MyMusicTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your offline music has expired. Connect to the internet to renew it."));
    }

    // ---- helpers ----

    /** Makes the album whose page shows available offline, from its header. */
    static void makeAvailableOfflineHere(final MainActivity a_main, final String a_notice) throws Exception {
        click(a_main.findViewById(R.id.header_button_more_options));
        choose(ShadowDialog.getLatestDialog(), "Make available offline");
        assertNotice(a_main, a_notice, "offline-here");
    }

    /** Taps the switch of the settings row with this title. */
    static void toggle(final MainActivity a_main, final String a_title) throws Exception {
        final android.view.View row = (android.view.View) PagesAndVideoTest.shownText(a_main.getWindow().getDecorView(), a_title).getParent();
        final android.view.View sw = Screens.find(row, v -> v instanceof com.valvoria.ui.widgets.switch_button.SwitchButton);
        Screens.find(sw, v -> v.getId() == R.id.switch_button_thumb_view).performClick();
        Screens.settle();
    }

    /** Drags the space slider of the settings page to its left end. */
    static void slideToMinimum(final MainActivity a_main) throws Exception {
        final android.widget.SeekBar bar = (android.widget.SeekBar) a_main.findViewById(R.id.seek_bar);
        final int y = bar.getHeight() / 2;
        final long t = android.os.SystemClock.uptimeMillis();
        for (final int[] step : new int[][] { { android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2 }, { android.view.MotionEvent.ACTION_MOVE, bar.getWidth() / 4 },
                { android.view.MotionEvent.ACTION_MOVE, 0 }, { android.view.MotionEvent.ACTION_UP, 0 } }) {
            final android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t, step[0], step[1], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        Screens.settle();
    }

    /** The keys of the drawer's entries. */
    static java.util.List<String> menu(final MainActivity a_main) {
        final android.widget.ListView drawer = (android.widget.ListView) a_main.findViewById(R.id.drawer_pane_inner_view);
        final java.util.List<String> res = new java.util.ArrayList<>();
        for (int p = 0; p < drawer.getCount(); p++) {
            if (drawer.getItemAtPosition(p) instanceof com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter.MenuEntry) {
                res.add(((com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter.MenuEntry) drawer.getItemAtPosition(p)).mKey);
            }
        }
        return res;
    }

    /** The device has no network. */
    static void noNetwork() {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * The user leaves the app, the network goes, and the app starts again as a new start of its
     * process does: Android creates the application (onCreate; liborcas is constructed again with the
     * app's folders) and starts the launcher activity.
     */
    static MainActivity restartWithoutNetwork(final MainActivity a_main) throws Exception {
        a_main.finish();
        Screens.settle();
        noNetwork();
        CatalogAPIJpegCache.destroy();
        Application.getInstance().onCreate();
        final MainActivity main = Screens.awaitMain(Screens.start());
        Screens.settle();
        return main;
    }

    /** Lets the offline service poll the library once (it polls every 5 s). */
    static void poll() throws Exception {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Screens.settle();
    }

    /** Taps the drawer's offline switch to a_offline; the page last used in that mode opens. */
    static void setOffline(final MainActivity a_main, final boolean a_offline) throws Exception {
        a_main.findViewById(R.id.action_bar_home_item).performClick();
        Screens.settle();
        final com.valvoria.ui.widgets.switch_button.SwitchButton offline = (com.valvoria.ui.widgets.switch_button.SwitchButton) a_main.findViewById(R.id.switch_button);
        assertEquals(!a_offline, offline.getState());
        Screens.find(offline, v -> v.getId() == R.id.switch_button_thumb_view).performClick();
        Screens.settle();
        assertEquals(a_offline, com.valvoria.nmusic.OfflineController.isOffline());
    }

    /** The titles of the rows of the page's list. */
    static java.util.List<String> rows(final MainActivity a_main) {
        final java.util.List<String> res = new java.util.ArrayList<>();
        for (final android.view.View v : MyMusicTest.views(a_main.findViewById(R.id.frame_layout_fragment_container))) {
            if (v.getParent() instanceof android.widget.ListView && v.findViewById(R.id.text_view_title) != null && v.findViewById(R.id.text_view_title).isShown()) {
                res.add(((android.widget.TextView) v.findViewById(R.id.text_view_title)).getText().toString());
            }
        }
        return res;
    }

    /** The "see all" of the shelf or list with this title. */
    static android.view.View seeAll(final MainActivity a_main, final String a_title) {
        for (final android.view.View v : MyMusicTest.views(a_main.getWindow().getDecorView())) {
            if (v.getId() == R.id.text_view_see_all && MyMusicTest.texts((android.view.View) v.getParent()).contains(a_title)) {
                return v;
            }
        }
        return null;
    }

    /** Brings a track's title on screen and taps it. */
    static void play(final android.view.View a_title) throws Exception {
        a_title.requestRectangleOnScreen(new android.graphics.Rect(0, 0, a_title.getWidth(), a_title.getHeight()), true);
        Screens.settle();
        touch(a_title);
    }

    /** Opens the album or playlist with this cover on the page and makes it available offline from its header. */
    static void makeAvailableOffline(final MainActivity a_main, final String a_title, final String a_notice) throws Exception {
        touch(cover(a_main, a_title));
        click(a_main.findViewById(R.id.header_button_more_options));
        choose(ShadowDialog.getLatestDialog(), "Make available offline");
        assertNotice(a_main, a_notice, "offline-" + a_title);
        a_main.onBackPressed();
        Screens.settle();
    }

    static final Set<String> TIDAL_ROADS = new TreeSet<>(Arrays.asList("1001.ogg", "1002.ogg", "1003.ogg", "1004.ogg", "1005.ogg"));

    /** Searches from the action bar and opens the album of the track with this title. */
    static void search(final MainActivity a_main, final String a_title) throws Exception {
        click(a_main.findViewById(R.id.menu_item_search));
        ((com.valvoria.ui.widgets.InputBox) a_main.findViewById(R.id.input_box_search)).setText(a_title);
        until(() -> row(a_main, a_title) != null);
        touch(row(a_main, a_title));
        until(() -> MyMusicTest.trackRow(a_main, a_title) != null);
    }

    /** The covers downloaded for the logged-in user. */
    static Set<String> covers() {
        final File dir = new File(userDir(), "covers");
        return new TreeSet<>(Arrays.asList(dir.list() != null ? dir.list() : new String[0]));
    }

    static File userDir() {
        return new File(Application.getInstance().getAppEnvironment().getExternalCachePath("media/otg"),
                com.valvoria.nmusic.mib.Mib.services.music.config.getUserId());
    }

    /** The device is on Wi-Fi (the host's default is a mobile network, where downloads wait for the user's leave). */
    static void wifi() {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The audio files downloaded for the logged-in user (media/otg/<user id>/). */
    static Set<String> downloaded() {
        final File dir = userDir();
        final Set<String> res = new TreeSet<>();
        for (final String name : dir.list() != null ? dir.list() : new String[0]) {
            if (name.endsWith(".ogg")) {
                res.add(name);
            }
        }
        return res;
    }
}
