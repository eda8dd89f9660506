/*
 * Base activity that picks the saved colour theme, applies the matching style before the subclass
 * builds its layout, and reports which activity is in the foreground. onCreate resolves the theme
 * and the style for the display metrics. It then either calls the abstract onLoadLayout or shows a
 * dialog that finishes the activity. onStart and onStop tell Application which activity is active
 * and whether it is in the background. A waiting flag keeps a second translucent activity from
 * launching while one is pending: startTranslucentActivity sets the flag and onActivityResult
 * clears it.
 */
package com.valvoria.nmusic.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.ui.activities.ActionBarBasedActivity;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

public abstract class ThemedActivity extends ActionBarBasedActivity {

    /**
     * onActivityResult treats only these three request codes as translucent launches. A
     * startTranslucentActivity call with any other code leaves the waiting flag set.
     */
    public static final int LOGIN_ACTIVITY_REQUEST_CODE = 0x01;
    protected static final int NOW_PLAYING_ACTIVITY_REQUEST_CODE = 0x02;
    protected static final int SEARCH_ACTIVITY_REQUEST_CODE = 0x03;
    
    private Application.Theme mTheme = null;
    /**
     * True from a successful startTranslucentActivity until a result arrives for one of the three
     * codes above.
     */
    protected boolean mWaitingForTranslucentActivity = false;

    // ========================================================================
    // ActionBarBasedActivity
    // ========================================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Get display metrics
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are read before super.onCreate, then passed to the style lookup and to
        // Application setup.
        wm.getDefaultDisplay().getMetrics(metrics);

        // Hide titlebar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature, on the line above, must run before any content is added, which is
        // why it comes before super.onCreate and onLoadLayout.
        super.onCreate(savedInstanceState);

        // Add to debug tracer
        DebugTrace.registerToken(this.getClass());
        
        // Inflate theme
        final String savedTheme = Mib.settings.general.getTheme();
        // A null or empty saved theme falls back to "dark".
        mTheme = new Application.Theme("default_theme", 
                                       savedTheme != null && 
                                       savedTheme.length() != 0 ? savedTheme : new String("dark"));
        
        // Update metrics for current window
        AndroidLayoutLoader.getInstance().updateWindowMetrics(wm);
        
        // Inflate parent theme
        final int styleId = Application.getInstance().getThemeStyleIdForParent(mTheme, metrics);
        // Zero means no style was found for this theme and these metrics. A dialog is shown whose
        // OK button finishes the activity, and onLoadLayout is skipped, so no layout is built.
        // Application setup below still runs in both cases.
        if (styleId == 0) {
            DialogsBuilder.getNewAlertDialog(this, getString(R.string.app_name), getString(R.string.dlg_missing_theme_msg), getString(R.string.btn_ok),
                                             new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        finish();
                                                    }
                                             }).show();
        } else {
            // setTheme must come before onLoadLayout so the views it inflates use the themed
            // attributes.
            setTheme(styleId);
            onLoadLayout(savedInstanceState);
        }

        // Setup application
        Application.getInstance().setup(this, metrics, this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // Set as active activity (and not in backgound)
        Application.getInstance().setActiveActivity(this);
        Application.getInstance().setActivityInBackground(false);
    }
    
    @Override
    protected void onStop() { 

        // Clear from active activity (and gone into background)
        Application.getInstance().setActiveActivity(null);
        Application.getInstance().setActivityInBackground(true);
        // The active activity is cleared before the base onStop runs.
        super.onStop();
    }

    protected void onStopBypassGotoBackground() {
        // Calls the parent onStop directly and skips the active-activity and background updates
        // made by this class's onStop.
        super.onStop();
    }

    // ========================================================================
    // ThemedActivity
    // ========================================================================    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {     
        
        switch (item.getItemId()) {
            // Navigator-up
            case R.id.action_bar_home_item: {
                
                /* This is called when the Home (Up) button is pressed in the Action Bar */
                Intent intent = new Intent(this, this.getClass());
                // CLEAR_TOP with this same class finishes any activities above an existing
                // instance of it in the task, so Up returns to that screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        }
        
        // Any other item returns false without calling super.
        return false;
    }
    
    @Override
    protected void onDestroy() {

        // Add to debug tracer
        DebugTrace.log(this.getClass(), "onDestroy()");

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for translucent activity request 
        if (requestCode == LOGIN_ACTIVITY_REQUEST_CODE || 
            requestCode == NOW_PLAYING_ACTIVITY_REQUEST_CODE ||
            requestCode == SEARCH_ACTIVITY_REQUEST_CODE) {
            // Only these codes reset the flag, whatever the result code.
            mWaitingForTranslucentActivity = false;
        }
    }
    
    // ========================================================================
    // ThemedActivity
    // ========================================================================
    public abstract void onLoadLayout(Bundle savedInstanceState);

    public final Application.Theme getThemeInfo() {
        return mTheme;
    }

    /**
     * Returns true only when a launch was issued. Returns false when a translucent launch is
     * already pending or when starting the activity throws.
     */
    public final boolean startTranslucentActivity(final Intent intent, final int requestCode) {

        // Backup "on-wait" state
        boolean isWaiting = mWaitingForTranslucentActivity;
        
        // The value saved above is restored in the catch, so a failed launch doesn't leave the
        // flag stuck at true.
        try {
            if (!isWaiting) {
                // Indicate we will start a translucent activity and wait for it to finish
                mWaitingForTranslucentActivity = true;
    
                // Push activity
                this.startActivityForResult(intent, requestCode);
                return true;
            }
        } catch (OutOfMemoryError | Exception ex) {
            // Reset state
            mWaitingForTranslucentActivity = isWaiting;
        }

        return false;
    }
}
