package pt.sapo.mobile.android.musicbox;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README: mvn -B test -Pstart): starts the backend stand-in, then does what
 * Android does on a launch: creates Application (Robolectric, from the manifest), grants the
 * manifest's permissions as an install does (Screens.host), starts the launcher activity from the manifest's
 * launcher intent, runs the main looper, and writes a PNG of each screen reached to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

    @Rule
    public final TestRule mBackend = Screens.backend();

    @Test
    public void start() throws Exception {
        Screens.host();
        Activity activity = Screens.start();
        for (int i = 1; activity != null; i++) {
            System.out.println("Screen: " + Screens.shoot(activity, i + "-" + activity.getClass().getSimpleName()));
            activity = Screens.follow(activity);
        }
    }
}
