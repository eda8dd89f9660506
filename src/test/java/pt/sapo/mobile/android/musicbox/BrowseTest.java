/*
 * Robolectric tests that log ana in before each test and reach catalogue pages only through
 * touches sent to the real views. Each test then checks what the page shows, which fragment is
 * active and, for the cover, a drawn pixel. Most steps go through two helpers: tap scrolls a view
 * into sight and sends a touch down and up at its middle, and await runs the main looper until a
 * text shows, in the front dialog if one is open and otherwise in the main window. logIn stores
 * the main activity in mMain, which every test and helper reads, so it must run first.
 */
package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.albums.SeeAllAlbumsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.artists.ArtistDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.genres.GenreDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistDetailsFragment;
import com.valvoria.ui.action_sheet.ActionSheetPaneInfo;
import com.valvoria.ui.widgets.InputBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The browse jobs, each from the main screen after ana logs in, tapped through the app's own views
 * against the backend stand-in's sample catalogue. Screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    @Rule
    public final TestRule mBackend = Screens.backend();

    private MainActivity mMain;

    @Before
    public void logIn() throws Exception {
        Screens.host();
        final Activity signIn = Screens.start();
        Screens.logIn(signIn, "ana", "ana-pass-1");
        mMain = Screens.awaitMain(signIn);
        // Waiting for an album title of the first page makes each test start once the main
        // screen's data has arrived, not merely once the activity exists.
        await("Tidal Roads");
    }

    @Test
    public void searchListsWhatMatchesAndATrackOpensItsAlbum() throws Exception {
        tap(mMain.findViewById(R.id.menu_item_search));
        final InputBox box = (InputBox) mMain.findViewById(R.id.input_box_search);
        final ListView results = (ListView) mMain.findViewById(R.id.lazy_list_view_search_results);
        final View none = mMain.findViewById(R.id.no_results_text_view);

        // An empty query must leave the list empty and also keep the no-results text hidden, so
        // empty input does not count as a search that found nothing.
        box.setText("");
        Screens.settle();
        assertEquals(0, results.getCount());
        assertFalse(none.isShown());

        box.setText("zzzz");
        // For a query that matches nothing, the no-results label is awaited, and the list still
        // has zero rows.
        await(mMain.getString(R.string.lbl_filter_no_results));
        assertEquals(0, results.getCount());

        box.setText("harbour");
        await("The Harbour Lights");
        await("Night Harbour");
        assertFalse(none.isShown());
        Screens.shoot(mMain, "browse-search");
        // Tapping the result "Harbour Wall" must open an album page, whose tracks are then
        // awaited.
        tap(await("Harbour Wall"));
        assertTrue(mMain.getAppFragmentsManager().getActiveFragment() instanceof AlbumDetailsFragment);
        await("Tidal Roads");
        await("Low Tide");
    }

    @Test
    public void albumPageShowsItsTracks() throws Exception {
        tap(await("Tidal Roads"));
        assertTrue(mMain.getAppFragmentsManager().getActiveFragment() instanceof AlbumDetailsFragment);
        await("The Harbour Lights");
        await("Low Tide");
        Screens.shoot(mMain, "browse-album");
    }

    @Test
    public void artistPageShowsItsDiscography() throws Exception {
        openArtist("Pulse Grid");
        await("Signal Loss");
        Screens.shoot(mMain, "browse-artist");
    }

    @Test
    public void genrePageShowsItsArtistsAndAlbums() throws Exception {
        openDrawerEntry("Genres");
        tap(await("Jazz"));
        assertTrue(mMain.getAppFragmentsManager().getActiveFragment() instanceof GenreDetailsFragment);
        await("Mira Okafor");
        await("Blue Hours");
        Screens.shoot(mMain, "browse-genre");
    }

    @Test
    public void playlistPageShowsItsTracks() throws Exception {
        tap(await("Morning Drive"));
        assertTrue(mMain.getAppFragmentsManager().getActiveFragment() instanceof PlaylistDetailsFragment);
        await("Editors");
        await("Lighthouse");
        Screens.shoot(mMain, "browse-playlist");
    }

    @Test
    public void seeAllListsTheAlbumsOfEachTab() throws Exception {
        // The see-all control is reached by climbing from the "Albums" label to the nearest group
        // that holds one, so it belongs to that shelf and not to another.
        tap(near(await("Albums"), R.id.text_view_see_all));
        assertTrue(mMain.getAppFragmentsManager().getActiveFragment() instanceof SeeAllAlbumsFragment);
        // all as the catalogue lists them, top by popularity, new by release date
        assertEquals(Arrays.asList("Tidal Roads", "Night Harbour", "Blue Hours"), albumsOfTab("All"));
        Screens.shoot(mMain, "browse-see-all");
        assertEquals(Arrays.asList("Signal Loss", "Night Harbour", "Tidal Roads"), albumsOfTab("Top"));
        assertEquals(Arrays.asList("Signal Loss", "Night Harbour", "Late Sessions"), albumsOfTab("New"));
    }

    @Test
    public void coverOpensFullScreen() throws Exception {
        openArtist("Pulse Grid");
        // The cover image is reached from the info button, so it is the one in the same header
        // group.
        tap(near(mMain.findViewById(R.id.header_button_info), R.id.cached_image_view_cover));
        final View cover = mMain.findViewById(R.id.full_cover_widget_cached_image_view);
        assertNotNull(cover);
        assertEquals("Pulse Grid", ((TextView) mMain.findViewById(R.id.full_cover_title_text_view)).getText().toString());
        Screens.shoot(mMain, "browse-cover");
        // the cover the catalogue serves for Pulse Grid: one solid colour
        final Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(drawn));
        // The middle pixel is sampled, e.g. (200, 200) for a 400×400 cover, away from the edges.
        final int pixel = drawn.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        final int expected = Color.parseColor("#cb4335");
        // Each colour channel may differ from the expected one by at most 7; the pixel's hex value
        // is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 8
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8);
    }

    @Test
    public void infoShowsTheBiography() throws Exception {
        openArtist("Pulse Grid");
        tap(mMain.findViewById(R.id.header_button_info));
        // While the info sheet is open, await searches the dialog rather than the main window, so
        // the biography must be on the sheet.
        await("Electronic duo working with analogue synthesizers.");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_pane) instanceof ActionSheetPaneInfo);
    }

    // ---- helpers ----

    /** Opens the artist page from the For You page's artists shelf. */
    private void openArtist(final String a_name) throws Exception {
        openDrawerEntry("For you");
        tap(await(a_name));
        assertTrue(mMain.getAppFragmentsManager().getActiveFragment() instanceof ArtistDetailsFragment);
        // The title must match the name, so any other artist's page would fail here.
        assertEquals(a_name, ((TextView) mMain.findViewById(R.id.action_bar_title_view)).getText().toString());
    }

    private void openDrawerEntry(final String a_title) throws Exception {
        // The home item brings up the drawer, in which the entry is then awaited by its shown
        // title.
        tap(mMain.findViewById(R.id.action_bar_home_item));
        tap(await(a_title));
    }

    /** Taps the tab a_tab and returns the first three titles that it lists. */
    private List<String> albumsOfTab(final String a_tab) throws Exception {
        tap(await(a_tab));
        final View content = mMain.findViewById(android.R.id.tabcontent);
        final List<String> titles = new ArrayList<>();
        // Up to 200 rounds of 25 ms of looper time, 5 s in all, until three titles are seen; the
        // list is cleared each round so that titles from an earlier pass are not counted twice.
        for (int i = 0; i < 200 && titles.size() < 3; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            titles.clear();
            titles(content, titles);
        }
        // If fewer than three titles appeared in time, the shorter list is returned and the
        // caller's equality check fails on it.
        return titles.subList(0, Math.min(3, titles.size()));
    }

    private static void titles(final View a_view, final List<String> a_titles) {
        // A view that is not shown adds nothing, and the loop condition skips its children too, so
        // hidden tabs give no titles; titles come depth first in child order.
        if (a_view.isShown() && a_view.getId() == R.id.text_view_title) {
            a_titles.add(((TextView) a_view).getText().toString());
        }
        for (int i = 0; a_view.isShown() && a_view instanceof ViewGroup && i < ((ViewGroup) a_view).getChildCount(); i++) {
            titles(((ViewGroup) a_view).getChildAt(i), a_titles);
        }
    }

    /** Waits, running the main looper, until the dialog in front or else the main window shows a_text; returns that view. */
    private View await(final String a_text) throws InterruptedException {
        View found = null;
        // At most 400 rounds, each moving the looper clock 25 ms and sleeping 25 ms of real time,
        // so about 10 s of each pass before the test fails.
        for (int i = 0; i < 400 && found == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
            final Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is checked again each round, so a dialog that opens or closes while
            // waiting changes where the text is looked for.
            found = Screens.shown(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : mMain.getWindow().getDecorView(), a_text);
        }
        assertNotNull("not shown: " + a_text, found);
        return found;
    }

    /** The view with id a_id in the closest group around a_view that has one. */
    private static View near(final View a_view, final int a_id) {
        View view = a_view;
        // The loop only stops once the id is found, so a_id must exist under some ancestor of
        // a_view.
        while (view.findViewById(a_id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(a_id);
    }

    /** A user's tap on a_view: scrolled into sight, a touch down and up on its middle. */
    private static void tap(final View a_view) throws InterruptedException {
        // The whole view is brought on screen first, since a touch outside the visible area would
        // reach another view or none.
        a_view.requestRectangleOnScreen(new Rect(0, 0, a_view.getWidth(), a_view.getHeight()), true);
        Screens.settle();
        final int[] at = new int[2];
        // Window coordinates are used because the events go to the root view; e.g. a 200×80 view
        // at (100, 300) is touched at (200, 340).
        a_view.getLocationInWindow(at);
        final float x = at[0] + a_view.getWidth() / 2f;
        final float y = at[1] + a_view.getHeight() / 2f;
        final long time = SystemClock.uptimeMillis();
        a_view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        a_view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle();
    }
}
