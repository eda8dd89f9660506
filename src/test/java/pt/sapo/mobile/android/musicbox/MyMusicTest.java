package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.HotFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My music: favourites, follows, likes, the user's playlists and the region, each run
 * from the launcher as a user runs it, against the backend stand-in, which keeps each change for the
 * user (the commercial strategy is StrategyTest). Screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class MyMusicTest {

    @Rule
    public final TestRule mBackend = Screens.backend();

    @Before
    public void setUp() throws Exception {
        Screens.host();
        sNotice = null;
    }

    /** The player of this process outlives the test: stop it, as the end of the process would. */
    @After
    public void stopPlayer() {
        OrcasApi.stopAndFlush();
        PlayQueueAPI.unregisterAll();
    }

    // ---- the favourites page, its "see all" lists and their edit mode ----

    @Test
    public void favouritesShowTheUsersFavouritesAndEditModeRemovesThem() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        shoot(main, "mymusic-10-favourites");
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Mira Okafor", "Morning Drive", "Tidal Roads", "Blue Hours", "Low Tide", "Blue Hour", "Carrier Wave")));

        click(seeAll(main, "Albums"));
        click(main.findViewById(R.id.menu_item_edit));
        check(row(main, "Blue Hours"));
        shoot(main, "mymusic-11-edit");
        click(main.findViewById(R.id.action_sheet_button_delete));
        assertNotice(main, "Albums removed from your favourites.", "mymusic-12-removed");
        assertTrue(row(main, "Blue Hours") == null && row(main, "Tidal Roads") != null);
        assertEquals(Arrays.asList(101L), ids(backend("state"), "favourites", "albums"));

        Screens.openDrawerEntry(main, "favourites");
        final List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("Tidal Roads") && !shown.contains("Blue Hours"));
    }

    @Test
    public void favouriteArtistWithBiographyOffersInfo() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        click(seeAll(main, "Artists"));
        click(row(main, "Mira Okafor").findViewById(R.id.list_view_more_button_view_id));
        assertTrue(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Info") != null);
    }

    // ---- add and remove a favourite from the action sheet and from a page header ----

    @Test
    public void favouriteAddedAndRemovedFromActionSheetAndHeader() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "favourites");
        touch(cover(main, "Tidal Roads"));

        // A track of the album page, from its action sheet
        click(row(main, "Salt Road").findViewById(R.id.list_view_more_button_view_id));
        choose(ShadowDialog.getLatestDialog(), "Add to favourites");
        assertNotice(main, "Track added to your favourites.", "mymusic-20-track-added");
        assertTrue(ids(backend("state"), "favourites", "tracks").contains(1002L));

        // The album, from the header's heart
        final View heart = main.findViewById(R.id.header_button_favourite);
        assertTrue(heart.isSelected());
        click(heart);
        assertNotice(main, "Album removed from your favourites.", "mymusic-21-album-removed");
        assertFalse(heart.isSelected() || ids(backend("state"), "favourites", "albums").contains(101L));

        // Added meanwhile elsewhere for this user: the repeated add is refused
        change("favourites/add", "{\"kind\": \"albums\", \"ids\": [101]}");
        click(heart);
        assertNotice(main, "Could not add the album to your favourites.", "mymusic-22-repeated-add");
        assertFalse(heart.isSelected());

        // A login elsewhere ends this session: the backend refuses the next change
        Screens.read(Screens.http(new URL(Screens.server("secure/authenticate")), "POST", "{\"login\": \"ana\", \"password\": \"ana-pass-1\"}"));
        click(row(main, "Salt Road").findViewById(R.id.list_view_more_button_view_id));
        choose(ShadowDialog.getLatestDialog(), "Remove from favourites");
        assertNotice(main, "Could not remove the track from your favourites.", "mymusic-23-backend-error");
    }

    // ---- follow and unfollow a channel; the followed tab lists them ----

    @Test
    public void followedChannelsAreListedInTheFollowedTab() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "channels");
        final View follow = shelf(main, "Late Night").findViewById(R.id.nine_patch_button_follow);
        assertTrue(shelf(main, "Road Trip").findViewById(R.id.nine_patch_button_follow).isSelected() && !follow.isSelected());
        click(follow);
        assertNotice(main, "You now follow this channel.", "mymusic-30-channel-followed");
        assertTrue(follow.isSelected());
        assertEquals(Arrays.asList(11L, 12L), ids(backend("state"), "following", "channels"));

        // The international region's channel page has the followed tab
        region(main, "International");
        Screens.openDrawerEntry(main, "channels");
        until(() -> texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Road Trip", "Late Night")));
        menu(main, "Preferred");
        until(() -> texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Road Trip", "Late Night")));
        shoot(main, "mymusic-31-followed-tab");
        for (final View v : views(row(main, "Road Trip"))) {
            if (v instanceof com.valvoria.ui.widgets.ListRowButton) {
                click(v);
            }
        }
        assertNotice(main, "You no longer follow this channel.", "mymusic-32-channel-unfollowed");
        final List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("Late Night") && !shown.contains("Road Trip"));
        assertEquals(Arrays.asList(12L), ids(backend("state"), "following", "channels"));
    }

    // ---- like, unlike and dislike on For You ----

    @Test
    public void likesAndDislikesOnForYou() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "recommendation");
        until(() -> trackRow(main, "Signal Loss") != null);
        // The header's thumbs work while the recommendations play
        for (final View v : views(trackRow(main, "Signal Loss"))) {
            if (v instanceof TextView && "Signal Loss".contentEquals(((TextView) v).getText())) {
                touch(v);
            }
        }
        final View up = main.findViewById(R.id.image_view_thumbs_up), down = main.findViewById(R.id.image_view_thumbs_down);
        until(() -> up.isEnabled());
        click(up);
        shoot(main, "mymusic-40-liked");
        assertTrue(up.isSelected());
        assertEquals(Arrays.asList(1015L), ids(backend("state"), "liked", "tracks"));
        click(up);
        assertFalse(up.isSelected() || ids(backend("state"), "liked", "tracks").contains(1015L));

        // A dislike takes the track out of the header and of the recommendations
        click(down);
        until(() -> trackRow(main, "Signal Loss") == null);
        shoot(main, "mymusic-41-disliked");
        assertFalse(texts(main.getWindow().getDecorView()).contains("Signal Loss - Pulse Grid"));
        assertEquals(Arrays.asList(1015L), ids(backend("state"), "disliked", "tracks"));
        Screens.openDrawerEntry(main, "favourites");
        Screens.openDrawerEntry(main, "recommendation");
        until(() -> trackRow(main, "Glass Rooms") != null);
        assertTrue(trackRow(main, "Signal Loss") == null);
    }

    // ---- the user's playlists: list, add to, create, reorder, remove tracks, delete ----

    @Test
    public void userPlaylistsAreListedEditedAndDeleted() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "playlists");
        until(() -> row(main, "Quiet Evenings") != null);
        assertTrue(row(main, "Road Songs") != null);
        shoot(main, "mymusic-50-playlists");

        // A track, from the album page's action sheet, to an existing playlist
        Screens.openDrawerEntry(main, "favourites");
        touch(cover(main, "Tidal Roads"));
        click(row(main, "Lighthouse").findViewById(R.id.list_view_more_button_view_id));
        choose(ShadowDialog.getLatestDialog(), "Add to playlist");
        until(() -> row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Road Songs") != null);
        shoot(main, "mymusic-51-add-to-playlist");
        tap(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Road Songs"));
        assertNotice(main, "Track added to the playlist.", "mymusic-52-track-added");
        assertEquals(Arrays.asList(1001L, 1006L, 1016L, 1002L, 1003L), trackIds("playlists/501/tracks"));

        // The album, from the page header, to a new playlist made in the action sheet
        click(main.findViewById(R.id.header_button_more_options));
        choose(ShadowDialog.getLatestDialog(), "Add to playlist");
        for (final View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof TextView && "New playlist".contentEquals(((TextView) v).getText())) {
                click(v);
            }
        }
        final AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        for (final View v : views(name.getWindow().getDecorView())) {
            if (v instanceof EditText) {
                ((EditText) v).setText("Harbour Mix");
            }
        }
        click(name.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotice(main, "Album added to the playlist.", "mymusic-53-album-added");

        // A playlist's page: a track dragged elsewhere, one removed
        Screens.openDrawerEntry(main, "playlists");
        until(() -> row(main, "Harbour Mix") != null);
        tap(row(main, "Road Songs"));
        until(() -> row(main, "Salt Road") != null);
        click(main.findViewById(R.id.header_button_edit));
        drag(row(main, "Low Tide"), row(main, "Glass Rooms"));
        assertEquals(Arrays.asList(1006L, 1016L, 1001L, 1002L, 1003L), trackIds("playlists/501/tracks"));
        check(row(main, "Salt Road"));
        click(main.findViewById(R.id.action_sheet_button_delete));
        shoot(main, "mymusic-54-playlist-edited");
        assertEquals(Arrays.asList("Night Harbour", "Glass Rooms", "Low Tide", "Lighthouse"), titles(main));
        assertEquals(Arrays.asList(1006L, 1016L, 1001L, 1003L), trackIds("playlists/501/tracks"));

        // The list's edit mode deletes a playlist
        Screens.openDrawerEntry(main, "playlists");
        until(() -> row(main, "Quiet Evenings") != null);
        click(main.findViewById(R.id.menu_item_edit));
        check(row(main, "Quiet Evenings"));
        click(main.findViewById(R.id.action_sheet_button_delete));
        shoot(main, "mymusic-55-playlist-deleted");
        assertTrue(row(main, "Quiet Evenings") == null && row(main, "Harbour Mix") != null);
        final org.json.JSONArray left = catalog("users/" + Mib.services.music.config.getUserId() + "/playlists");
        assertEquals(2, left.length());
        assertEquals("Road Songs", left.getJSONObject(0).getString("title"));
        assertEquals("Harbour Mix", left.getJSONObject(1).getString("title"));
    }

    // ---- the region ----

    @Test
    public void regionChangesTheCatalogueAndFollowsTheLogin() throws Exception {
        final MainActivity main = logIn("ana", "ana-pass-1");
        Screens.openDrawerEntry(main, "genres");
        until(() -> texts(main.getWindow().getDecorView()).contains("Electronic"));
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Rock", "Jazz", "Electronic")));

        // The drawer's region entry lists the regions; the chosen one is the user's from now on
        Screens.openDrawerEntry(main, "region");
        shoot(main, "mymusic-60-regions");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Portugal", "International")));
        tap(row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "International"));
        until(() -> !ShadowDialog.getLatestDialog().isShowing() && main.getAppFragmentsManager().getActiveFragment() instanceof HotFragment);
        Screens.settle();
        shoot(main, "mymusic-61-highlights");
        assertEquals(2, Mib.settings.tribes.getRegionId());
        assertFalse(texts(main.getWindow().getDecorView()).contains("Blue Hours"));
        Screens.openDrawerEntry(main, "genres");
        until(() -> texts(main.getWindow().getDecorView()).contains("Electronic"));
        shoot(main, "mymusic-62-genres");
        assertFalse(texts(main.getWindow().getDecorView()).contains("Jazz"));

        // The next login keeps the user's region; one whose default region differs changes it
        Screens.openDrawerEntry(main, "logout");
        MainActivity next = logInAgain(Screens.follow(main), "ana", "ana-pass-1");
        assertEquals(2, Mib.settings.tribes.getRegionId());
        Screens.openDrawerEntry(next, "logout");
        next = logInAgain(Screens.follow(next), "bruno", "bruno-pass-2");
        assertEquals(1, Mib.settings.tribes.getRegionId());
        Screens.openDrawerEntry(next, "genres");
        final MainActivity bruno = next;
        until(() -> texts(bruno.getWindow().getDecorView()).contains("Jazz"));
        shoot(bruno, "mymusic-63-genres-after-login");
    }

    // ---- helpers ----

    /** Logs in through the login form and lets the main screen's first page start. */
    static MainActivity logIn(final String a_login, final String a_password) throws Exception {
        final Activity signIn = Screens.start();
        Screens.logIn(signIn, a_login, a_password);
        final MainActivity main = Screens.awaitMain(signIn);
        Screens.settle();
        return main;
    }

    /** Logs in again from the form a logout shows, the default region of the login applied first. */
    static MainActivity logInAgain(final Activity a_signIn, final String a_login, final String a_password) throws Exception {
        Screens.logIn(a_signIn, a_login, a_password);
        until(() -> shadowOf(a_signIn).peekNextStartedActivity() != null);
        final MainActivity main = (MainActivity) Screens.follow(a_signIn);
        Screens.settle();
        return main;
    }

    static void click(final View a_view) throws Exception {
        assertTrue(a_view != null && a_view.isShown());
        a_view.performClick();
        Screens.settle();
    }

    /** Ticks the check box of a list row (edit mode). */
    static void check(final View a_row) throws Exception {
        for (final View v : views(a_row)) {
            if (v instanceof android.widget.Checkable) {
                click(v);
                return;
            }
        }
        throw new AssertionError("no check box");
    }

    /** Runs the main looper, its clock going on, until a_cond holds (native answers come from other threads), 10 s at most. */
    static void until(final java.util.function.BooleanSupplier a_cond) throws InterruptedException {
        for (int i = 0; i < 400 && !a_cond.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** Picks a region in the drawer's region dialog and waits for the highlights of the new region. */
    static void region(final MainActivity a_main, final String a_name) throws Exception {
        Screens.openDrawerEntry(a_main, "region");
        final Dialog regions = ShadowDialog.getLatestDialog();
        tap(row(regions.getWindow().getDecorView(), a_name));
        until(() -> !ShadowDialog.getLatestDialog().isShowing() && a_main.getAppFragmentsManager().getActiveFragment() instanceof HotFragment);
        Screens.settle();
    }

    /** Clicks the button with this text in a dialog. */
    static void button(final Dialog a_dialog, final String a_text) throws Exception {
        for (final View v : views(a_dialog.getWindow().getDecorView())) {
            if (v instanceof android.widget.Button && a_text.contentEquals(((TextView) v).getText())) {
                click(v);
                return;
            }
        }
        throw new AssertionError("no button " + a_text);
    }

    /** A page's address as a browser requests it: characters that no URL holds are escaped. */
    static URL browser(final String a_url) throws Exception {
        return new URL(a_url.replace("{", "%7B").replace("}", "%7D"));
    }

    /** Picks an entry of the action bar's overflow menu. */
    static void menu(final MainActivity a_main, final String a_title) throws Exception {
        click(a_main.findViewById(R.id.action_bar_overflow_item));
        final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            final View entry = list.getAdapter().getView(i, null, list);
            if (a_title.contentEquals(((TextView) entry.findViewById(R.id.text_view_title)).getText())) {
                list.performItemClick(entry, i, list.getItemIdAtPosition(i));
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + a_title);
    }

    /** Picks the option with this text in a dialog (the action sheet). */
    static void choose(final android.app.Dialog a_dialog, final String a_text) throws Exception {
        tap(row(a_dialog.getWindow().getDecorView(), a_text));
    }

    /** The shown shelf with this title. */
    static View shelf(final Activity a_activity, final String a_title) {
        for (final View v : views(a_activity.getWindow().getDecorView())) {
            if (v instanceof com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf && texts(v).contains(a_title)) {
                return v;
            }
        }
        return null;
    }

    /** The shown cover (a shelf's item) with this title. */
    static View cover(final Activity a_activity, final String a_title) {
        for (final View v : views(a_activity.getWindow().getDecorView())) {
            if (v.getParent() instanceof com.valvoria.ui.containers.scroll.horizontal.list.AdapterView && texts(v).contains(a_title)) {
                return v;
            }
        }
        return null;
    }

    /** A finger's tap on the view, as the window hands it on. */
    static void touch(final View a_view) throws Exception {
        final int[] at = new int[2];
        a_view.getLocationInWindow(at);
        final float x = at[0] + a_view.getWidth() / 2f, y = at[1] + a_view.getHeight() / 2f;
        final long now = android.os.SystemClock.uptimeMillis();
        a_view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        a_view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle();
    }

    /** Drags a row of an editable list by its handle onto another row, as a finger does. */
    static void drag(final View a_row, final View a_onto) throws Exception {
        drag(a_row, a_onto.getTop() + a_onto.getHeight() / 2 + 10);
    }

    /** Drags a row of an editable list by its handle to a_to, a height in the list, as a finger does. */
    static void drag(final View a_row, final int a_to) throws Exception {
        final View list = (View) a_row.getParent(), handle = a_row.findViewById(R.id.list_view_drag_handle_view_id);
        final int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        final int x = at[0] - origin[0] + handle.getWidth() / 2, from = at[1] - origin[1] + handle.getHeight() / 2;
        for (final int[] step : new int[][] { { android.view.MotionEvent.ACTION_DOWN, from }, { android.view.MotionEvent.ACTION_MOVE, (from + a_to) / 2 },
                { android.view.MotionEvent.ACTION_MOVE, a_to }, { android.view.MotionEvent.ACTION_UP, a_to } }) {
            final android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, step[0], x, step[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            Screens.idle();
        }
        Screens.settle();
    }

    /** Taps a list row, as the list hands it on. */
    static void tap(final View a_row) throws Exception {
        final android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) a_row.getParent();
        final int position = list.getPositionForView(a_row);
        list.performItemClick(a_row, position, list.getItemIdAtPosition(position));
        Screens.settle();
    }

    /** The "see all" button of the shelf with this title. */
    static View seeAll(final MainActivity a_main, final String a_title) {
        for (final View v : views(a_main.getWindow().getDecorView())) {
            if (v.getId() == R.id.shelf_header_layout && texts(v).contains(a_title)) {
                return v.findViewById(R.id.text_view_see_all);
            }
        }
        return null;
    }

    /** The titles of the track rows shown (a row's first text after its number, if any). */
    static List<String> titles(final Activity a_activity) {
        final List<String> res = new ArrayList<>();
        for (final View v : views(a_activity.getWindow().getDecorView())) {
            if (v.getParent() instanceof ListView && v.findViewById(R.id.list_view_drag_handle_view_id) != null) {
                res.add(texts(v).get(0));
            }
        }
        return res;
    }

    /** The shown track row (a row with a "more" button) of this title. */
    static View trackRow(final Activity a_activity, final String a_title) {
        for (final View v : views(a_activity.getWindow().getDecorView())) {
            if (v.getParent() instanceof ListView && v.findViewById(R.id.list_view_more_button_view_id) != null && texts(v).contains(a_title)) {
                return v;
            }
        }
        return null;
    }

    /** The shown list row that shows this text (a list's child view). */
    static View row(final Activity a_activity, final String a_text) {
        return row(a_activity.getWindow().getDecorView(), a_text);
    }

    static View row(final View a_root, final String a_text) {
        for (final View v : views(a_root)) {
            if (v.getParent() instanceof ListView && texts(v).contains(a_text)) {
                return v;
            }
        }
        return null;
    }

    /** Every shown view under a_root, depth first. */
    static List<View> views(final View a_root) {
        final List<View> res = new ArrayList<>();
        if (a_root.isShown()) {
            res.add(a_root);
            for (int i = 0; a_root instanceof ViewGroup && i < ((ViewGroup) a_root).getChildCount(); i++) {
                res.addAll(views(((ViewGroup) a_root).getChildAt(i)));
            }
        }
        return res;
    }

    /** The texts of the shown text views under a_root. */
    static List<String> texts(final View a_root) {
        final List<String> res = new ArrayList<>();
        for (final View v : views(a_root)) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                res.add(((TextView) v).getText().toString());
            }
        }
        return res;
    }

    /** The text view of the in-app notifications, found while the first one shows (the app reuses it). */
    static TextView sNotice;

    /** The in-app notification showing now or shown last, null before the first one. */
    static String notice() {
        if (sNotice == null && noticeView() != null) {
            sNotice = (TextView) noticeView().findViewById(R.id.text_view_msg);
        }
        return sNotice != null ? sNotice.getText().toString() : null;
    }

    /** The window of the in-app notification while it shows (other popups, such as a text field's, come and go). */
    static View noticeView() {
        final android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        for (final View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (root.findViewById(R.id.text_view_msg) != null && root.isShown()) {
                return root;
            }
        }
        return null;
    }

    /** The screen with the dialog (as the action sheet) and the in-app notification showing on it, if any. */
    static void shoot(final Activity a_activity, final String a_name) throws Exception {
        final File file = Screens.shoot(a_activity, a_name);
        final Bitmap screen = android.graphics.BitmapFactory.decodeByteArray(java.nio.file.Files.readAllBytes(file.toPath()), 0, (int) file.length())
                .copy(Bitmap.Config.ARGB_8888, true);
        final Canvas canvas = new Canvas(screen);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            final boolean bottom = (dialog.getWindow().getAttributes().gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM;
            draw(canvas, dialog.getWindow().getDecorView(), bottom ? -1 : 0);
        }
        if (noticeView() != null) {
            draw(canvas, noticeView(), 1);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws a window's view as it is laid out: at the top of the screen (1), in the middle (0) or at the bottom (-1). */
    static void draw(final Canvas a_canvas, final View a_view, final int a_where) {
        final int top = a_where > 0 ? 0 : a_where < 0 ? a_canvas.getHeight() - a_view.getHeight() : (a_canvas.getHeight() - a_view.getHeight()) / 2;
        a_canvas.save();
        a_canvas.translate(0, top);
        a_view.draw(a_canvas);
        a_canvas.restore();
    }

    /** Waits for this in-app notification and writes the screen with it to target/screens/a_name.png. */
    static void assertNotice(final Activity a_activity, final String a_text, final String a_name) throws Exception {
        until(() -> a_text.equals(notice()));
        assertEquals(a_text, notice());
        shoot(a_activity, a_name);
    }

    /** The ids of a list in the user's state, such as favourites.tracks. */
    static List<Long> ids(final JSONObject a_state, final String a_what, final String a_kind) throws Exception {
        final List<Long> res = new ArrayList<>();
        final org.json.JSONArray ids = a_state.getJSONObject(a_what).optJSONArray(a_kind);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            res.add(ids.getLong(i));
        }
        return res;
    }

    /** A change made elsewhere for the logged-in user, on the user-data server with the app's session. */
    static void change(final String a_operation, final String a_body) throws Exception {
        assertTrue(new JSONObject(Screens.read(Screens.http(new URL(userData(a_operation)), "POST", a_body))).getBoolean("success"));
    }

    static String userData(final String a_operation) {
        return Screens.server("user/users/" + Mib.services.music.config.getUserId() + "/" + a_operation)
                + "?session_id=" + Mib.services.music.config.getSessionToken();
    }

    /** The records of a catalogue path, as the app reads them. */
    static org.json.JSONArray catalog(final String a_path) throws Exception {
        return new JSONObject(Screens.read(Screens.http(new URL(Screens.server("catalog/" + a_path)), "GET", null))).getJSONArray("results");
    }

    /** The track ids of a catalogue path. */
    static List<Long> trackIds(final String a_path) throws Exception {
        final org.json.JSONArray tracks = catalog(a_path);
        final List<Long> res = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            res.add(tracks.getJSONObject(i).getLong("id"));
        }
        return res;
    }

    /** The user's state on the user-data server (favourites, follows, dislikes), read with the app's session. */
    static JSONObject backend(final String a_what) throws Exception {
        return new JSONObject(Screens.read(Screens.http(new URL(userData(a_what)), "GET", null)));
    }
}
