package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pt.sapo.mobile.android.musicbox.Screens.find;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.channels.ChannelDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.AbstractTrackListRow;
import com.valvoria.nmusic.ui.fragments.banners.views.WideBannerMultipleViews;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.widgets.CoverOverlayView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages of the sample catalogue reached from the highlights after ana logs in: the channel
 * banner's channel page, and the album whose rights forbid streaming. Screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogRightsTest {

    @Rule
    public final TestRule mBackend = Screens.backend();

    @Test
    public void channelBannerOpensChannelPage() throws Exception {
        final MainActivity main = logIn();
        final WideBannerMultipleViews banners = (WideBannerMultipleViews) main.findViewById(R.id.wide_banners_multiple_views);
        Screens.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        // the user swipes the banners to the channel's and taps it
        for (int p = 0; p < banners.getAdapter().getCount() && shownBanner(banners).getContentType() != Banner.ContentType.CHANNEL; p++) {
            banners.setSelection(p);
            Screens.settle();
        }
        Screens.shoot(main, "rights-01-channel-banner");
        banners.getSelectedView().performClick();
        Screens.settle();

        assertEquals(ChannelDetailsFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        final View page = main.getAppFragmentsManager().getActiveFragment().getView();
        assertNotNull(shown(page, R.id.header_button_follow));
        Screens.shoot(main, "rights-02-channel-page");
        final List<String> texts = scrollThrough((ListView) shown(page, R.id.tracks_list));
        Screens.shoot(main, "rights-03-channel-tracks");
        // playlists, albums, videos and tracks of the channel Road Trip
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Road Trip", "Playlists", "Morning Drive", "Fresh Picks", "Albums",
                "Tidal Roads", "Night Harbour", "Glass Rooms", "Videos", "Lighthouse (Live)", "Tracks", "Low Tide", "Window Seat", "Drift")));
    }

    @Test
    public void albumWithoutStreamingRightsShowsItCannotPlay() throws Exception {
        final MainActivity main = logIn();
        // the highlights' albums shelf: the user taps Night Harbour
        final ListView hot = (ListView) main.findViewById(R.id.tracks_list);
        AbstractShelf<?, ?> albums = null;
        for (int p = 0; p < hot.getCount() && albums == null; p++) {
            hot.setSelection(p);
            Screens.settle();
            albums = shelf(hot, MusicObject.MusicObjectType.ALBUM);
        }
        tap(shownText(albums, "Night Harbour"));
        Screens.settle();

        assertEquals(AlbumDetailsFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        Screens.shoot(main, "rights-04-album-no-streaming");
        // play is off, and each track row shows it may not be streamed
        final View page = main.getAppFragmentsManager().getActiveFragment().getView();
        assertFalse(shown(page, R.id.header_button_play).isEnabled());
        final ListView tracks = (ListView) shown(page, R.id.tracks_list);
        final Set<Integer> rows = new HashSet<>();
        for (int p = 0; p < tracks.getCount(); p++) {
            tracks.setSelection(p);
            Screens.settle();
            for (int c = 0; c < tracks.getChildCount(); c++) {
                final View row = find(tracks.getChildAt(c), v -> v.getTag() instanceof AbstractTrackListRow);
                if (row != null) {
                    assertEquals(CoverOverlayView.Status.NO_STREAMING_ALLOWED, ((AbstractTrackListRow) row.getTag()).getStatus());
                    rows.add(tracks.getPositionForView(row));
                }
            }
        }
        assertEquals(2, rows.size());
        // outside edit mode the delete panel stays hidden
        assertFalse(page.findViewById(R.id.action_sheet_button_delete).isShown());
    }

    private static MainActivity logIn() throws Exception {
        Screens.host();
        final android.app.Activity signIn = Screens.start();
        Screens.logIn(signIn, "ana", "ana-pass-1");
        final MainActivity main = Screens.awaitMain(signIn);
        Screens.settle();
        return main;
    }

    private static Banner shownBanner(final WideBannerMultipleViews a_banners) {
        return (Banner) a_banners.getAdapter().getItem((Integer) a_banners.getSelectedView().getTag());
    }

    /** Scrolls a_list from top to bottom and returns the texts its rows showed. */
    private static List<String> scrollThrough(final ListView a_list) throws InterruptedException {
        final List<String> texts = new ArrayList<>();
        for (int p = 0; p < a_list.getCount(); p++) {
            a_list.setSelection(p);
            Screens.settle();
            // collects each shown text; add answers true, so the search goes on through the tree
            find(a_list, v -> v instanceof TextView && v.isShown() && !texts.add(((TextView) v).getText().toString()));
        }
        return texts;
    }

    /** The first shown view under a_view with this id; null if none. */
    private static View shown(final View a_view, final int a_id) {
        return find(a_view, v -> v.getId() == a_id && v.isShown());
    }

    /** The shown shelf of this type under a_view; null if none. */
    private static AbstractShelf<?, ?> shelf(final View a_view, final MusicObject.MusicObjectType a_type) {
        return (AbstractShelf<?, ?>) find(a_view, v -> v instanceof AbstractShelf && v.isShown() && ((AbstractShelf<?, ?>) v).getMusicObjectType() == a_type);
    }

    /** The shown text view under a_view that shows a_text. */
    private static View shownText(final View a_view, final String a_text) {
        return find(a_view, v -> v instanceof TextView && v.isShown() && a_text.equals(((TextView) v).getText().toString()));
    }

    /** A finger's tap on the middle of a_view, as the window hands it to the view's AdapterView. */
    private static void tap(final View a_view) {
        View list = a_view;
        float x = a_view.getWidth() / 2f, y = a_view.getHeight() / 2f;
        while (!(list instanceof AdapterView)) {
            x += list.getLeft();
            y += list.getTop();
            list = (View) list.getParent();
        }
        final long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

}
