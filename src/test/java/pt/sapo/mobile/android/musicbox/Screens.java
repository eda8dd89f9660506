package pt.sapo.mobile.android.musicbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valvoria.nmusic.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test helper: does the host's part of a launch (starts activities from the intents the app
 * sends, runs the main looper) and writes what a screen shows to target/screens/.
 */
public final class Screens {

    private Screens() {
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

    /** Starts the activity an intent names, as Android does: create, start, resume, visible. */
    public static Activity launch(final Intent a_intent) throws ClassNotFoundException {
        final Class<? extends Activity> cls = Class.forName(a_intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(cls, a_intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity that a_from asked Android to start, started; null if none. */
    public static Activity follow(final Activity a_from) throws ClassNotFoundException {
        final Intent next = Shadows.shadowOf(a_from).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** Draws the activity's window into target/screens/&lt;name&gt;.png and returns the file. */
    public static File shoot(final Activity a_activity, final String a_name) throws Exception {
        idle();
        final View decor = a_activity.getWindow().getDecorView();
        final android.util.DisplayMetrics dm = a_activity.getResources().getDisplayMetrics();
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
