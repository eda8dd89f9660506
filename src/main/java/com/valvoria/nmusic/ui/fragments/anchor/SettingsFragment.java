/*
 * Hosts the general settings screen. It builds a SettingsPage as the content, acts as that page's
 * delegate, and forwards start, stop and destroy to it. Each start also checks the
 * external-storage write permission and shows a permissions dialog when it is denied. Clearing the
 * cache goes through a confirmation dialog, then a background task that resets the music and API
 * sessions and clears cached data. If clearing succeeds, the task asks the fragment delegate to
 * perform a fake logout.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPage;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.fragments.base.common.OneShotMusicFragment;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

/**
 * Fragment responsible for controlling the users general settings.
 *
 * @see OneShotMusicFragment
 * @see SettingsPage
 */
public class SettingsFragment extends OneShotMusicFragment<MusicObject> implements SettingsPage.Delegate {

    /**
     * Created in onCreatePageContentView and null before that, so each lifecycle forward checks
     * it.
     */
    private SettingsPage mSettingsPage = null;

    public static final SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment()
    {
    }


    /* *********************************************************************************************
     *
     * Implementation and overrides of super class methods.
     *
     * *******************************************************************************************/

    @Override
    public ViewGroup onCreatePageContentView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {

        mSettingsPage = new SettingsPage(viewGroup.getContext(), this);
        // The page's root view is returned as the content and must be a ViewGroup for the cast to
        // hold.
        return (ViewGroup)mSettingsPage.mView;
    }

    @Override
    public String getPageTitle(final Resources resources) {
        return resources.getString(R.string.lbl_drawer_item_settings);
    }

    @Override
    public String getPageSubtitle(final Resources resources) {
        return null;
    }

    @Override
    public MusicFragment.FragmentMenuOption[] getRequiredMenuOptions() {
        return null;
    }

    @Override
    public void onStarted(final Bundle bundle) {

        if (mSettingsPage != null)
            mSettingsPage.onStarted(bundle);

        // Checked on every start, so the dialog appears again each time the screen starts while
        // the permission is still denied.
        final int permission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permission == PackageManager.PERMISSION_DENIED) {

            final AlertDialog permissionDialog = DialogsBuilder.getNewClickableAlertDialog(getActivity(),
                    getResources().getString(R.string.lbl_permissions),
                    getResources().getString(R.string.lbl_offline_without_permissions),
                    null, null);

            // The builder's result is checked for null before it is shown.
            if( permissionDialog !=null )
                permissionDialog.show();
        }
    }

    @Override
    public void onStopped(final Bundle bundle) {

        if (mSettingsPage != null)
            mSettingsPage.onStop(bundle);
    }

    @Override
    public void onDestroyed() {

        if (mSettingsPage != null)
            mSettingsPage.onDestroy();
    }

    /* *********************************************************************************************
     *
     * Implementations of Analytics
     *
     * *******************************************************************************************/
    @Override
    protected String getAnalyticsTag(Analytics.Tag aTag) {

        String tag = null;

        switch (aTag) {

            case SCREEN_NAME:
                tag = "Settings";
                break;
            default:
                break;

        }

        return tag;
    }


    /* *********************************************************************************************
     *
     * Implementation of Settings Page Delegate.
     *
     * *******************************************************************************************/
    @Override
    public Activity getOwnerActivity() {
        // The page reaches the hosting activity through this method, which returns null while the
        // fragment is detached.
        return getActivity();
    }

    @Override
    public void onClearCache() {

        // Any exception or OutOfMemoryError while building or showing the dialog is caught and
        // ignored, so the request then has no visible effect.
        try {
            // Tapping OK starts a progress dialog task. Its background part runs the reset and
            // clear, and its listener gets the boolean that part returns.
            final AlertDialog dialog = DialogsBuilder.getNewSettingsAlertDialog(getActivity(), getActivity().getResources().getString(R.string.lbl_disclaimer_clear_cache_confirmation_title),
                    getActivity().getResources().getString(R.string.lbl_settings_otg_cache_reset_detail),
                    new DialogsBuilder.Button(getActivity().getResources().getString(R.string.lbl_btn_ok), new DialogsBuilder.Button.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DialogsBuilder.startNewDialogTask(getActivity(), getActivity().getResources().getString(R.string.lbl_disclaimer_clear_cache_confirmation_title),
                                    getActivity().getResources().getString(R.string.lbl_disclaimer_clear_cache_progress),
                                    new DialogsBuilder.Task.Delegate() {

                                        @Override
                                        public boolean onExecutingOnBackground() {

                                            // Sessions are reset before clearing: the music
                                            // session id is set to null, and the API session is
                                            // set again with the offline state, high-quality
                                            // streaming flag and session country-code settings
                                            // re-read from their current sources.
                                            MusicService.setSessionId(null, null);
                                            OrcasApi.setSession(0, null, null, OfflineController.isOffline(), Application.getInstance().isHighQualityStreamingEnabled(),
                                                    null, -1, Mib.services.music.config.getSessionIsoCountryCode(), Mib.services.music.config.getSessionIsoCountryCodeEnabled());

                                            Application.getInstance().clearPreviousVersionCache();

                                            // The result of MusicService.clearCache becomes the
                                            // task result passed to onExecutionCompleted.
                                            return MusicService.clearCache();
                                        }

                                    }, new DialogsBuilder.Task.Listener() {

                                        @Override
                                        public void onExecutionCompleted(boolean result) {

                                            // Only a successful clear triggers the fake logout,
                                            // and a false result leaves the current state as it
                                            // is.
                                            if (result) {

                                                mDelegate.onPerformFakeLogout();
                                            }

                                        }

                                    });

                        }

                    }), new DialogsBuilder.Button(getActivity().getResources().getString(R.string.lbl_btn_cancel), new DialogsBuilder.Button.OnClickListener() {

                        // The cancel button's listener is empty.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }

                    }));
            dialog.show();
        } catch (OutOfMemoryError oom) {
        } catch (Exception exception) {
        }
    }
}
