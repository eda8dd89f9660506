package pt.sapo.mobile.android.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.settings.Persistency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: Application, liborcas, the settings store and the launcher's login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        final Activity activity = Screens.start();

        assertTrue(activity instanceof SignInActivity);
        for (int id : new int[] {R.id.auto_complete_text_view_user_name, R.id.edit_text_password, R.id.button_login}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // the logo SignInActivity looks up by name for the screen's density
        assertNotNull(((ImageView) activity.findViewById(R.id.image_view_logo)).getDrawable());
        assertEquals(activity.getResources().getIdentifier("default_theme.dark.small_width.mdpi", "style", activity.getPackageName()),
                ((SignInActivity) activity).getThemeInfo().getResourceId());
    }

    @Test
    public void aSecondStartKeepsWhatTheFirstChanged() {
        Mib.settings.general.setLastSelectedOnlineMenuEntry("genres");

        // A new start of the process: the store is closed, then opened again from its files.
        Persistency.close();
        Application.getInstance().initOrcas();

        assertEquals("genres", Mib.settings.general.getLastSelectedOnlineMenuEntry());
    }
}
