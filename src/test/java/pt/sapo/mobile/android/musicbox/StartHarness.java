package pt.sapo.mobile.android.musicbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The program's start (README: mvn -B test -Pstart): starts the backend stand-in, then does what
 * Android does on a launch: creates Application (Robolectric, from the manifest), grants the
 * manifest's permissions as an install does, starts the launcher activity from the manifest's
 * launcher intent, runs the main looper, and writes a PNG of each screen reached to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

    @Test
    public void start() throws Exception {
        final BackendServer backend = new BackendServer();
        backend.start();
        try {
            final Context context = RuntimeEnvironment.getApplication();
            grantManifestPermissions(context);
            Activity activity = Screens.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            for (int i = 1; activity != null; i++) {
                System.out.println("Screen: " + Screens.shoot(activity, i + "-" + activity.getClass().getSimpleName()));
                activity = Screens.follow(activity);
            }
        } finally {
            backend.stop();
        }
    }

    /** What an install does for the permissions the manifest asks for. */
    public static void grantManifestPermissions(final Context a_context) throws PackageManager.NameNotFoundException {
        final PackageInfo info = a_context.getPackageManager().getPackageInfo(a_context.getPackageName(), PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
    }
}
