/*
 * Robolectric tests that start the app as a fresh install, sign in through the login form and then
 * drive the about page, web pages, a deep link, video playback, purchases, the under-development
 * page and the disk cache. A JUnit rule starts a BackendServer before each test and stops it
 * after, and tests read what the app reported back through the shared mServer field. Each test
 * calls install() before its first activity and mostly reaches MainActivity through logIn(). The
 * helpers find views by their shown text, tap through real touch events, list the windows over an
 * activity and draw them into PNG files.
 */
package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.sapo.mobile.android.musicbox.Screens.find;
import static pt.sapo.mobile.android.musicbox.Screens.openDrawerEntry;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.valvoria.common.services.music.Banner;
import com.valvoria.nmusic.BackgroundService;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.ui.fragments.anchor.AboutFragment;
import com.valvoria.nmusic.ui.fragments.anchor.PurchasesFragment;
import com.valvoria.nmusic.ui.fragments.anchor.UnderDevelopmentFragment;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumDetailsFragment;
import com.valvoria.nmusic.ui.fragments.banners.views.WideBannerMultipleViews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * About, web pages, deep links, music videos, purchases and the under-development page, each from
 * the launcher as a new user runs it, against the backend stand-in, and the disk cache the pages
 * rest on. Screens go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesAndVideoTest {

    /**
     * What Android does for a SurfaceView in a shown window: its holder has a surface, and its
     * callbacks hear that the surface was created (Robolectric's holder has none).
     */
    @Implements(SurfaceView.class)
    public static class HostSurfaceView extends ShadowSurfaceView {
        /**
         * The surface comes from a 640x360 RGBA ImageReader holding at most 2 images, so a player
         * attached to this holder gets a real Surface to render into; each shadowed SurfaceView
         * gets its own.
         */
        private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
            private final Surface mSurface = ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 2).getSurface();

            @Override
            public Surface getSurface() {
                return mSurface;
            }
        };

        /**
         * The same holder is returned on every call, so callbacks the app adds through getHolder()
         * are exactly the ones onAttachedToWindow notifies.
         */
        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return mHolder;
        }

        /**
         * Only surfaceCreated is sent, once per attach, and only to callbacks added before
         * attachment; surfaceChanged and surfaceDestroyed are never sent.
         */
        @Override
        @Implementation
        protected void onAttachedToWindow() {
            for (final SurfaceHolder.Callback callback : mHolder.getCallbacks()) {
                callback.surfaceCreated(mHolder);
            }
        }
    }

    /**
     * Set by the rule before each test body runs and stopped after it; the cache test also stops
     * it partway through.
     */
    private BackendServer mServer;

    /** The backend stand-in around each test, kept to see what the app reported to it. */
    @Rule
    public final ExternalResource mBackend = new ExternalResource() {
        @Override
        protected void before() throws Exception {
            // A new server object for each test; reports read through mServer.media() come from
            // this instance.
            mServer = new BackendServer();
            mServer.start();
        }

        @Override
        protected void after() {
            // the player of this process outlives the test: stop it, as the end of the process would
            OrcasApi.stopAndFlush();
            // In the cache test the server was already stopped inside the test body, so this
            // second stop runs on a stopped server.
            mServer.stop();
        }
    };

    // ---- about ----

    @Test
    public void aboutShowsVersionAndDeviceAndMailsTheContact() throws Exception {
        // install() has to come before the first activity so the app's directories exist when it
        // starts.
        install();
        final MainActivity main = logIn(Screens.start());
        openDrawerEntry(main, "about");
        assertEquals(AboutFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        final TextView about = (TextView) main.findViewById(R.id.text_view_about);
        final String text = about.getText().toString();
        // The full text is the failure message, so a failed check prints what the page showed.
        assertTrue(text, text.contains(Application.getInstance().getAppVersion()) && text.contains("Questions or suggestions?"));
        Screens.shoot(main, "about-01-page");

        // the address is a link that writes to it
        final String email = main.getString(R.string.lbl_about_contact_email);
        final Spanned spanned = (Spanned) about.getText();
        // The span query covers only the address's first character, so exactly one clickable span
        // must cover where the address starts.
        final ClickableSpan[] links = spanned.getSpans(text.indexOf(email), text.indexOf(email) + 1, ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(about);
        // Robolectric records started activities without running them; this takes the intent the
        // link fired from the shadow's queue.
        final Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is everything after "mailto:", so this
        // requires the link to address exactly the displayed email string.
        assertEquals(email, mail.getData().getSchemeSpecificPart());
    }

    // ---- web pages ----

    @Test
    public void webPageTakesItsTitleAndOpensInTheBrowser() throws Exception {
        install();
        final Activity signIn = Screens.start();
        signIn.findViewById(R.id.textview_forgot_password).performClick();
        // The web page is started for a result, possibly after the click returns, so the test
        // polls until the shadow has recorded the intent.
        Screens.waitFor(() -> shadowOf(signIn).peekNextStartedActivityForResult() != null);
        // The recorded intent is launched by hand, since Robolectric only records it.
        final WebViewActivity page = (WebViewActivity) Screens.launch(shadowOf(signIn).getNextStartedActivityForResult().intent);
        final WebView web = page.findViewById(R.id.web_view);
        // The shadow WebView remembers the last URL given to loadUrl; startsWith lets the app add
        // a query or further path.
        final String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Screens.server("secure/account/change_password")));
        assertEquals(page.getString(R.string.lbl_recover_password), title(page));

        // the page's script names the page after its title through the JS interface
        final String html = Screens.read(Screens.http(new URL(url), "GET", null));
        assertTrue(html.contains("JSInterface.changeTitleTo(document.title)"));
        ((WebViewActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface(WebViewActivity.JAVASCRIPT_INTERFACE_NAME)).changeTitleTo("Change password");
        // Lets any main-thread work queued by changeTitleTo run before the title is read.
        Screens.idle();
        assertEquals("Change password", title(page));
        Screens.shoot(page, "web-01-page");

        // open in the browser
        page.findViewById(R.id.menu_item_open_with_browser).performClick();
        final Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser must receive the loaded URL unchanged, query part included.
        assertEquals(url, browser.getDataString());
    }

    /**
     * Both pages are launched directly with their extras, not reached through the login screen.
     */
    @Test
    public void nonCloseablePageStaysOnBackWhileOtherPagesClose() throws Exception {
        install();
        final Activity signIn = Screens.start();
        final String url = Screens.server("secure/account/change_password");
        final Activity locked = Screens.launch(new Intent(signIn, WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_KEY_URL, url).putExtra(WebViewActivity.EXTRA_KEY_TITLE, "Music Box")
                .putExtra(WebViewActivity.EXTRA_KEY_NON_CLOSEABLE, true));
        // Back is called on the activity directly; with the non-closeable extra set the activity
        // must stay unfinished.
        locked.onBackPressed();
        assertFalse(locked.isFinishing());
        // a page whose history back may not walk still closes with back
        final Activity page = Screens.launch(new Intent(signIn, SignUpWebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_KEY_URL, url).putExtra(WebViewActivity.EXTRA_KEY_TITLE, "Login")
                .putExtra(WebViewActivity.EXTRA_KEY_ALLOW_BACK, false));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    // ---- deep links ----

    @Test
    public void deepLinkOpensItsAlbumAfterSignIn() throws Exception {
        install();
        // The VIEW intent carrying the album URI is addressed to SignInActivity by class name, so
        // the link has to survive the login before the album fragment opens.
        final Activity signIn = Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("musicbox://album/103"))
                .setClassName(Application.getInstance(), SignInActivity.class.getName()));
        final MainActivity main = logIn(signIn);
        assertEquals(AlbumDetailsFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        // The album title must be shown as an exact, visible text match inside the active
        // fragment's view.
        assertNotNull(shownText(main.getAppFragmentsManager().getActiveFragment().getView(), "Blue Hours"));
        Screens.shoot(main, "deeplink-01-album");
    }

    // ---- music videos ----

    @Test
    @Config(shadows = HostSurfaceView.class)
    public void videoPlaysIsReportedAndPausesWhenTheAccountPlaysElsewhere() throws Exception {
        install();
        final MainActivity main = logIn(Screens.start());
        // music plays: a hot track of the highlights
        final ListView hot = (ListView) main.findViewById(R.id.tracks_list);
        View track = null;
        for (int p = 0; p < hot.getCount() && track == null; p++) {
            hot.setSelection(p);
            Screens.settle();
            track = shownText(hot, "Lighthouse");
        }
        // A real down/up touch sequence goes through the list's own touch handling, as a finger
        // would, instead of calling performClick on the row.
        touch(main, track);
        Screens.waitFor(OrcasApi::isPlaying);
        assertTrue(OrcasApi.isPlaying());

        // the highlights' video banner, at the top of the page
        hot.setSelection(0);
        Screens.settle();
        final WideBannerMultipleViews banners = (WideBannerMultipleViews) main.findViewById(R.id.wide_banners_multiple_views);
        Screens.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        // Steps through the banner positions until the selected banner is a video, trying at most
        // as many positions as the adapter holds.
        for (int p = 0; p < banners.getAdapter().getCount() && !shownBanner(banners).isVideo(); p++) {
            banners.setSelection(p);
            Screens.settle();
        }
        banners.getSelectedView().performClick();
        Screens.settle();
        // Screens.follow launches the activity the banner click started, returning the video
        // screen.
        final VideoPlayerActivity video = (VideoPlayerActivity) Screens.follow(main);
        assertNotNull(video);

        // the streamer's address leads to the manifest, whose duration the player takes
        Screens.waitFor(() -> player(video) != null && player(video).getPlayWhenReady());
        assertTrue(player(video).getPlayWhenReady());
        assertEquals(ExoPlayer.STATE_READY, player(video).getPlaybackState());
        // 212000 ms is 212 s, the same number the server must later record as the reported second.
        assertEquals(212000, player(video).getDuration());
        assertEquals(View.GONE, video.findViewById(R.id.shutter).getVisibility());
        // the music paused for the video, and a headset's play key doesn't start it meanwhile
        assertFalse(OrcasApi.isPlaying());
        // The media-button broadcast is limited to the app's package; the app's handling of it is
        // expected to start BackgroundService with ACTION_PLAY, which is the last service
        // recorded.
        video.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(video.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        Screens.idle();
        final List<Intent> started = shadowOf(video.getApplication()).getAllStartedServices();
        final Intent key = started.get(started.size() - 1);
        assertEquals(BackgroundService.ACTION_PLAY, key.getAction());
        // Robolectric records started services without running them, so the service is built with
        // that intent and given one start command (flags 0, start id 1), after which the music
        // must still be stopped.
        Robolectric.buildService(BackgroundService.class, key).create().startCommand(0, 1);
        Screens.settle();
        assertFalse(OrcasApi.isPlaying());
        // a tap shows the player's controls
        touch(video, video.findViewById(R.id.root));
        shootWindows(video, "video-01-playing");

        // after 31 s of playing the play is reported
        assertNull(mServer.media().reportedSecond(5001, 2002));
        // Each pass advances the paused main looper by 250 ms and also sleeps 250 ms, so both
        // scheduled tasks and real threads move on; 45000 ms allows at most about 180 passes
        // before the assertion below decides.
        final long start = System.currentTimeMillis();
        while (mServer.media().reportedSecond(5001, 2002) == null && System.currentTimeMillis() - start < 45000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        assertEquals(Integer.valueOf(212), mServer.media().reportedSecond(5001, 2002));

        // the account signs in and plays on another device: this one pauses and tells the user
        final String session = Screens.read(Screens.http(new URL(Screens.server("secure/authenticate")), "POST", "{\"login\":\"ana\",\"password\":\"ana-pass-1\"}"))
                .replaceAll(".*\"session_id\":\"([0-9a-f]+)\".*", "$1");
        // A second session playing the same video must get a 302; the app then has to show the
        // forced-pause text in a window over the video and stop playing.
        assertEquals(302, Screens.http(new URL(Screens.server("streamer/" + session + "/2002/play_video")), "GET", null).getResponseCode());
        Screens.waitFor(() -> shownWindow(video, video.getString(R.string.lbl_notification_pause_forced_succeeded)));
        assertFalse(player(video).getPlayWhenReady());
        assertTrue(shownWindow(video, video.getString(R.string.lbl_notification_pause_forced_succeeded)));
        shootWindows(video, "video-02-paused-elsewhere");
    }

    // ---- purchases and the under-development page ----

    @Test
    public void purchasesReportNoStoreAndUnderDevelopmentPageOpens() throws Exception {
        install();
        final MainActivity main = logIn(Screens.start());
        // The purchases fragment is opened through the fragments manager directly, not through the
        // drawer.
        main.getAppFragmentsManager().addPurchasesFragment();
        Screens.settle();
        assertEquals(PurchasesFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        // no purchase type is set: the proxy reports its error, so no item is listed
        final ListView items = (ListView) find(main.getAppFragmentsManager().getActiveFragment().getView(), v -> v instanceof ListView);
        assertNull(items.getAdapter());
        Screens.shoot(main, "purchases-01-page");

        main.getAppFragmentsManager().addUnderDevelopmentFragment();
        Screens.settle();
        assertEquals(UnderDevelopmentFragment.class, main.getAppFragmentsManager().getActiveFragment().getClass());
        // The under-development page sets the action bar title to its label.
        assertEquals(main.getString(R.string.to_do_under_development), title(main));
        Screens.shoot(main, "purchases-02-under-development");
    }

    // ---- the JSON disk cache the pages rest on ----

    @Test
    public void pagesSeenBeforeOpenFromTheDiskCacheWhileTheServerIsDown() throws Exception {
        install();
        final MainActivity main = logIn(Screens.start());
        // The first genres visit, with the server up, is what fills the disk cache.
        openDrawerEntry(main, "genres");
        Screens.waitFor(() -> shownText(main.getAppFragmentsManager().getActiveFragment().getView(), "Jazz") != null);
        assertNotNull(shownText(main.getAppFragmentsManager().getActiveFragment().getView(), "Jazz"));
        // Moving to highlights first makes the second genres visit a fresh navigation rather than
        // the page already on screen.
        openDrawerEntry(main, "highlights");

        // From here every request to the server fails, so the genres shown next can only come from
        // the cache.
        mServer.stop();
        openDrawerEntry(main, "genres");
        Screens.waitFor(() -> shownText(main.getAppFragmentsManager().getActiveFragment().getView(), "Jazz") != null);
        assertNotNull(shownText(main.getAppFragmentsManager().getActiveFragment().getView(), "Jazz"));
        Screens.shoot(main, "cache-01-genres-server-down");
    }

    // ---- helpers ----

    /**
     * What an install gives the app before its process starts (Screens.host, and the external
     * storage's Android/data folder), which the app takes up through the call it makes for
     * permissions granted later.
     */
    static void install() throws Exception {
        // The order matters: the host and the Android/data folder must exist before the reset,
        // which picks them up.
        Screens.host();
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        Application.getInstance().resetDirectoriesThatNeedPermissions();
    }

    /** Logs ana in through the login form and lets the main screen's first page start. */
    static MainActivity logIn(final Activity a_signIn) throws Exception {
        // The same login and password the video test later sends over HTTP to open a second
        // session for this account.
        Screens.logIn(a_signIn, "ana", "ana-pass-1");
        final MainActivity main = Screens.awaitMain(a_signIn);
        Screens.settle();
        return main;
    }

    private static String title(final Activity a_activity) {
        // Reads the custom action bar title view, not the activity's own title.
        return ((TextView) a_activity.findViewById(R.id.action_bar_title_view)).getText().toString();
    }

    private static Banner shownBanner(final WideBannerMultipleViews a_banners) {
        // The selected banner view's tag holds its adapter position as an Integer, and the item at
        // that position is the banner shown.
        return (Banner) a_banners.getAdapter().getItem((Integer) a_banners.getSelectedView().getTag());
    }

    private static ExoPlayer player(final VideoPlayerActivity a_video) {
        try {
            // getDeclaredField looks only at VideoPlayerActivity itself, not its superclasses; a
            // missing field becomes an AssertionError so the test fails with the cause.
            final java.lang.reflect.Field f = VideoPlayerActivity.class.getDeclaredField("mPlayer");
            f.setAccessible(true);
            return (ExoPlayer) f.get(a_video);
        } catch (final ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** A finger's tap on the middle of a_view, through a_activity's window. */
    private static void touch(final Activity a_activity, final View a_view) throws InterruptedException {
        final int[] xy = new int[2];
        a_view.getLocationInWindow(xy);
        // The centre in window coordinates: a 300x80 view at (100, 200) is tapped at (250, 240).
        final float x = xy[0] + a_view.getWidth() / 2f, y = xy[1] + a_view.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        // Down and up share one down time and the up is stamped 40 ms later, which reads as a
        // short tap; both go through the decor view so the touch is routed like a real one.
        a_activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a_activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click the tap causes run before the caller checks its effect.
        Screens.settle();
    }

    /** The windows a_activity shows: its own, then those over it (popups, media controls). */
    private static List<View> windows(final Activity a_activity) {
        final List<View> roots = new ArrayList<>();
        // Each registered root view is kept when its context unwraps through ContextWrappers to
        // a_activity; the unwrapping stops at a_activity or at the first context that is not a
        // wrapper.
        for (final String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            final View root = WindowManagerGlobal.getInstance().getRootView(name);
            Context context = root.getContext();
            while (context instanceof ContextWrapper && context != a_activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The decor view test admits the activity's own window even if its context does not
            // unwrap to the activity.
            if (context == a_activity || root == a_activity.getWindow().getDecorView()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Whether a window over a_activity shows a_text. */
    private static boolean shownWindow(final Activity a_activity, final String a_text) {
        for (final View root : windows(a_activity)) {
            // The activity's own decor view is skipped, so only popups, dialogs or controls over
            // it count.
            if (root != a_activity.getWindow().getDecorView() && shownText(root, a_text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Like Screens.shoot, with the windows over the activity drawn where they stand. */
    private static void shootWindows(final Activity a_activity, final String a_name) throws Exception {
        Screens.idle();
        final DisplayMetrics dm = a_activity.getResources().getDisplayMetrics();
        // A display-sized bitmap; windows are drawn in list order, so later ones cover earlier
        // ones.
        final Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        for (final View root : windows(a_activity)) {
            final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            final boolean full = root == a_activity.getWindow().getDecorView();
            // The activity's window is measured to the full display; the others use their
            // WindowManager.LayoutParams width and height, then are placed at lp.x, lp.y from the
            // top-left corner.
            root.measure(spec(full ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width, dm.widthPixels),
                    spec(full ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height, dm.heightPixels));
            // Laid out at the origin; the window's position comes from the canvas translation
            // instead.
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            // save and restore keep one window's translation from moving the next.
            canvas.save();
            canvas.translate(full ? 0 : lp.x, full ? 0 : lp.y);
            root.draw(canvas);
            canvas.restore();
        }
        final File dir = new File("target/screens");
        dir.mkdirs();
        // Writes target/screens/<a_name>.png, replacing any file of that name.
        try (FileOutputStream out = new FileOutputStream(new File(dir, a_name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A non-negative size is measured exactly; MATCH_PARENT gets exactly a_max and WRAP_CONTENT
     * gets at most a_max, e.g. spec(300, 1080) is EXACTLY 300 and spec(WRAP_CONTENT, 1080) is
     * AT_MOST 1080.
     */
    private static int spec(final int a_size, final int a_max) {
        return a_size >= 0 ? View.MeasureSpec.makeMeasureSpec(a_size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(a_max, a_size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** The shown text view under a_view that shows a_text. */
    static View shownText(final View a_view, final String a_text) {
        // Only views that are shown and whose whole text equals a_text match; the tests treat a
        // null result as the text not being shown.
        return find(a_view, v -> v instanceof TextView && v.isShown() && a_text.equals(((TextView) v).getText().toString()));
    }

}
