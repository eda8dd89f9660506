package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvoria.common.services.music.mib.Config;
import com.valvoria.nmusic.BackgroundService;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter;
import com.valvoria.ui.widgets.InputBox;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * Test helper: does the host's part of a launch (starts activities from the intents the app
 * sends, runs the main looper) and writes what a screen shows to target/screens/; runs the
 * backend stand-in around a test and does a user's part of the login form.
 */
public final class Screens {

    /**
     * Android's own TabHost (robolectric.properties names these shadows): Robolectric's default
     * shadow keeps the tabs to itself and shows no tab content.
     */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }

    private Screens() {
    }

    /** The backend stand-in, started before each test and stopped after it (a JUnit @Rule). */
    public static TestRule backend() {
        return new ExternalResource() {
            private BackendServer mBackend;

            @Override
            protected void before() throws Exception {
                mBackend = new BackendServer();
                mBackend.start();
            }

            @Override
            protected void after() {
                mBackend.stop();
            }
        };
    }

    /** An address on the backend stand-in, where the app's settings put its servers. */
    public static String server(final String a_path) {
        final Config config = Mib.services.music.config;
        return config.getApiProtocol() + "://" + config.getApiDomain() + ":" + config.getApiPort() + "/" + a_path;
    }

    /**
     * What an install and the system do for the app: grants the permissions the manifest asks
     * for, and on bindService creates BackgroundService and hands its binder to the caller.
     */
    public static void host() throws PackageManager.NameNotFoundException {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        final Intent service = new Intent(app, BackgroundService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(BackgroundService.class, service).create().get().onBind(service));
    }

    /** Runs the main looper until it is idle. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while a second passes (pages start 75 ms after they resume; answers arrive from native threads). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** Runs the main looper until a_cond holds, 10 s at most: native callbacks post to it from their threads. */
    public static void waitFor(final BooleanSupplier a_cond) throws InterruptedException {
        for (int i = 0; i < 400 && !a_cond.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    /** Starts the activity an intent names, as Android does: create, start, resume, visible. */
    public static Activity launch(final Intent a_intent) throws ClassNotFoundException {
        final Class<? extends Activity> cls = Class.forName(a_intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(cls, a_intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the launcher activity from the manifest's launcher intent, as Android does on a launch. */
    public static Activity start() throws ClassNotFoundException {
        final Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** The next activity that a_from asked Android to start, started; null if none. */
    public static Activity follow(final Activity a_from) throws ClassNotFoundException {
        final Intent next = Shadows.shadowOf(a_from).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** Types a_login and a_password into the login form and clicks login. */
    public static void logIn(final Activity a_signIn, final String a_login, final String a_password) {
        ((InputBox) a_signIn.findViewById(R.id.auto_complete_text_view_user_name)).setText(a_login);
        ((InputBox) a_signIn.findViewById(R.id.edit_text_password)).setText(a_password);
        a_signIn.findViewById(R.id.button_login).performClick();
        idle();
    }

    /** The first shown view under a_root whose text or hint is a_text; null if none. */
    public static View view(final View a_root, final CharSequence a_text) {
        return find(a_root, v -> v.isShown() && v instanceof TextView
                && (a_text.toString().equals(((TextView) v).getText().toString()) || a_text.equals(((TextView) v).getHint())));
    }

    /** Logs in on Facebook's login page (the SDK stand-in's LoginActivity) as a user does, and waits for it to close. */
    public static void facebookLogIn(final Activity a_page, final String a_email, final String a_password) throws InterruptedException {
        final View page = a_page.getWindow().getDecorView();
        ((TextView) view(page, "Email")).setText(a_email);
        ((TextView) view(page, "Password")).setText(a_password);
        view(page, "Log In").performClick();
        waitFor(a_page::isFinishing);
    }

    /** Waits until a_from asked for MainActivity, then starts it. */
    public static MainActivity awaitMain(final Activity a_from) throws Exception {
        waitFor(() -> Shadows.shadowOf(a_from).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(a_from).peekNextStartedActivity().getComponent().getClassName());
        return (MainActivity) follow(a_from);
    }

    /** Opens the drawer and taps the entry with this key. */
    public static void openDrawerEntry(final MainActivity a_main, final String a_key) throws Exception {
        a_main.findViewById(R.id.action_bar_home_item).performClick();
        Screens.settle();
        final ListView drawer = (ListView) a_main.findViewById(R.id.drawer_pane_inner_view);
        for (int p = 0; p < drawer.getCount(); p++) {
            final Object entry = drawer.getItemAtPosition(p);
            if (entry instanceof DrawerMenuAdapter.MenuEntry && ((DrawerMenuAdapter.MenuEntry) entry).mKey.equals(a_key)) {
                drawer.setSelection(p);
                Screens.settle();
                drawer.performItemClick(drawer.getChildAt(p - drawer.getFirstVisiblePosition()), p, drawer.getItemIdAtPosition(p));
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + a_key);
    }


    /** The first view in a_view's tree, a_view included, that passes a_test; null if none. */
    public static View find(final View a_view, final Predicate<View> a_test) {
        if (a_test.test(a_view)) {
            return a_view;
        }
        for (int i = 0; a_view instanceof ViewGroup && i < ((ViewGroup) a_view).getChildCount(); i++) {
            final View found = find(((ViewGroup) a_view).getChildAt(i), a_test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown text view under a_root whose text holds a_text, or null. */
    public static View shown(final View a_root, final String a_text) {
        return find(a_root, v -> v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(a_text));
    }

    /** A request to the backend stand-in as a browser sends it (a_body null for none); redirects are not followed. */
    public static HttpURLConnection http(final URL a_url, final String a_method, final String a_body) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) a_url.openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(a_method);
        if (a_body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(a_body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** The body of a_c's answer. */
    public static String read(final HttpURLConnection a_c) throws Exception {
        try (InputStream in = a_c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Draws the activity's window into target/screens/&lt;name&gt;.png and returns the file. */
    public static File shoot(final Activity a_activity, final String a_name) throws Exception {
        return shoot(a_activity.getWindow(), a_name);
    }

    /** Draws a dialog's window into target/screens/&lt;name&gt;.png and returns the file. */
    public static File shoot(final Dialog a_dialog, final String a_name) throws Exception {
        return shoot(a_dialog.getWindow(), a_name);
    }

    private static File shoot(final Window a_window, final String a_name) throws Exception {
        idle();
        final View decor = a_window.getDecorView();
        final android.util.DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        final Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        final File dir = new File("target/screens");
        dir.mkdirs();
        final File file = new File(dir, a_name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
