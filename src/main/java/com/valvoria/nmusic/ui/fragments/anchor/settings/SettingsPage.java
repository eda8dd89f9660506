/*
 * Builds a settings screen as a list of nine entries and reacts to changes made in it. The general
 * section has a high-quality streaming toggle, a mobile-network downloads toggle, an offline space
 * slider and a clear-cache button; the social section has Facebook and Twitter toggles; a footer
 * spacer ends the list. Each entry's listener either asks for confirmation through DialogsBuilder,
 * runs work on a background dialog task, or starts a social login or logout, and then writes the
 * settled value back into the entry and refreshes the adapter. The listeners and
 * onAudioQualityChanged reach the entries by array index, so the array's order is part of the
 * contract. onStarted registers the page with MusicServiceUserData and onStop removes it again.
 */
package com.valvoria.nmusic.ui.fragments.anchor.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.helpers.SocialNetworkSession;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPageAdapter.AbstractSettingEntry;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPageAdapter.FooterSpacing;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPageAdapter.SeekSettingEntry;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPageAdapter.SettingButtonEntry;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPageAdapter.SettingEntry;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPageAdapter.SettingSection;
import com.valvoria.nmusic.ui.fragments.anchor.settings.SettingsPageAdapter.ToggleSettingEntry;
import com.valvoria.nmusic.ui.fragments.anchor.settings.social.SocialNetworkLoginDialog;
import com.valvoria.ui.FragmentViewHolder;
import com.valvoria.ui.containers.scroll.LazyListView;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

/**
 * The page is its own listener for audio quality results and operation results from
 * MusicServiceUserData, so the service reports back through the two methods at the end of the
 * class.
 */
public class SettingsPage extends FragmentViewHolder implements UserDataAPI.SessionDataAudioQualityListener, UserDataAPI.OperationResultListener {

    /**
     * Supplied by the host. getOwnerActivity gives the Activity that the Facebook login runs
     * against, and onClearCache is called when the clear-cache button is pressed, because the page
     * does no clearing itself.
     */
    public static interface Delegate {
        public Activity getOwnerActivity();
        public void onClearCache();
    }

    /**
     * Built once in the constructor from the entries array. Listeners and callbacks change entries
     * in place and then call notifyDataSetChanged so the list redraws them.
     */
    private final SettingsPageAdapter mAdapter;

    public SettingsPage(final Context context, final Delegate delegate) {
        super(context);
        // Icon attributes are read by position: 0 streaming, 1 mobile network, 2 offline, 3 cache,
        // 4 Facebook, 5 Twitter. The getResourceId calls below depend on this order, and an
        // attribute the theme does not define yields id 0.
        final TypedArray b = context.obtainStyledAttributes(new int[]{R.attr.li_mobile_settings_streaming_icon, R.attr.li_mobile_settings_3g_icon, R.attr.li_mobile_settings_offline_icon,
                R.attr.li_mobile_settings_cache_icon, R.attr.li_mobile_settings_facebook_icon, R.attr.li_mobile_settings_twitter_icon});
        // Indices are fixed. Listeners cast index 1 (high quality), 3 (offline space), 6
        // (Facebook) and 7 (Twitter) back to their entry types, and onAudioQualityChanged reads
        // index 1. Inserting or reordering entries means updating all of these.
        final AbstractSettingEntry entries[] = new AbstractSettingEntry[9];
        
        entries[0] = new SettingSection(R.string.lbl_settings_section_general, R.string.lbl_settings_section_general);
        // The toggle starts from the stored preference. A user change is not stored here; the
        // stored value and the entry are set later by onAudioQualityChanged, once the service
        // answers.
        entries[1] = new ToggleSettingEntry(R.string.lbl_settings_section_general, R.string.lbl_settings_entry_general_high_quality,
                R.string.lbl_settings_entry_general_high_quality, b.getResourceId(0, 0), Application.getInstance().isHighQualityStreamingEnabled(),
                new ToggleSettingEntry.Listener() {
                    final Resources r = context.getResources();
                    
                    public void onToggleValueChanged(final boolean previous, final boolean current) {
                        // While offline the change is refused, and OK puts the toggle back to
                        // previous so the list does not show a quality that was never requested.
                        if (OfflineController.isOffline()) {
                            DialogsBuilder.Button positiveButton = new DialogsBuilder.Button(r.getString(R.string.lbl_btn_ok),
                                    new DialogsBuilder.Button.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            final ToggleSettingEntry entry = (ToggleSettingEntry) entries[1];
                                            entry.setValue(previous);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });

                            DialogsBuilder.getNewAlertDialog(context, r.getString(R.string.lbl_settings_denied_audio_quality_changes_title),
                                    r.getString(R.string.lbl_settings_denied_audio_quality_changes_msg), positiveButton, null).show();

                        }
                        else {                        
                            // Yes sends the new quality to the service from a background task. The
                            // entry is not touched here; the service result decides it.
                            DialogsBuilder.Button positiveButton = new DialogsBuilder.Button(r.getString(R.string.lbl_btn_yes),
                                    new DialogsBuilder.Button.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            DialogsBuilder.startNewDialogTask(context, r.getString(R.string.lbl_settings_confirm_audio_quality_changes_title),
                                                    r.getString(R.string.lbl_disclaimer_clear_cache_progress), new DialogsBuilder.Task.Delegate() {
                                                public boolean onExecutingOnBackground() {
                                                    MusicServiceUserData.changeUserSessionAudioQuality(current);
                                                    // Returns true whatever the call did, so the
                                                    // completion listener learns nothing about the
                                                    // outcome.
                                                    return true;
                                                }
                                            }, new DialogsBuilder.Task.Listener() {
                                                public void onExecutionCompleted(final boolean success) {
                                                    /*
                                                     * the outcome is handled in onAudioQualityChanged()
                                                     */
                                                }
                                            });
                                        }
                                    });
    
                            // No cancels the change by restoring previous and redrawing.
                            DialogsBuilder.Button negativeButton = new DialogsBuilder.Button(r.getString(R.string.lbl_btn_no),
                                    new DialogsBuilder.Button.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            final ToggleSettingEntry entry = (ToggleSettingEntry) entries[1];
                                            entry.setValue(previous);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
    
                            DialogsBuilder.getNewClickableAlertDialog(context, r.getString(R.string.lbl_settings_confirm_audio_quality_changes_title),
                                    r.getString(R.string.lbl_settings_confirm_audio_quality_changes_msg), positiveButton, negativeButton).show();
                        }
                    }
                });
        
        entries[2] = new ToggleSettingEntry(R.string.lbl_settings_section_general, R.string.lbl_settings_entry_general_authorize_mobile_network_downloads,
                R.string.lbl_settings_entry_general_authorize_mobile_network_downloads, b.getResourceId(1, 0),
                Application.getInstance().areMobileNetworksDownloadsAuthorized(), new ToggleSettingEntry.Listener() {
                    public void onToggleValueChanged(final boolean previous, final boolean current) {
                        // The value is stored first, and the service is then told the value read
                        // back from Application, so it sees exactly what was stored. Unlike the
                        // quality toggle, this one applies at once with no confirmation.
                        Application.getInstance().setMobileNetworksDownloadsAuthorized(current);
                        final ToggleSettingEntry entry = (ToggleSettingEntry) entries[2];
                        entry.setValue(current);
                        MusicService.setMobileOfflineDownloadsEnabled(Application.getInstance().areMobileNetworksDownloadsAuthorized());
                    }
                });
        
        // The slider starts at the stored offline space and is bounded by the stored minimum and
        // maximum sizes.
        entries[3] = new SeekSettingEntry(R.string.lbl_settings_section_general, R.string.lbl_settings_entry_general_available_space_for_offline_content, 
                R.string.lbl_settings_entry_general_available_space_for_offline_content, b.getResourceId(2, 0),
                Application.getInstance().getOfflineContentSpace(), Application.getInstance().getOfflineContentMinSize(),
                Application.getInstance().getOfflineContentMaxSize(), new SeekSettingEntry.Listener() {
            public void onSeekValueChanged(long value) {
                final long cacheSize = Application.getInstance().getOfflineContentSpace();                
                // Moving back to the stored value does nothing. Any other value goes through one
                // of the four branches below, in order: offline, shrink below used, beyond free
                // space, or plain apply.
                if(cacheSize != value) {
                    final Resources r = context.getResources();
                    final long valueInBytes = value;
                    // A snapshot is taken once per change: free system space, space already used
                    // by this user's offline content, space needed for the current audio quality,
                    // and whether the new value exceeds the current limit.
                    final long availableInBytes = MusicService.getSystemAvailableSpaceForOfflineContent();
                    final long reusableInBytes = MusicService.getUserUsedSpaceForOfflineContent();
                    final long usedInBytes = MusicService.getTotalRequiredSpaceForCurrentAudioQuality();
                    final boolean increasing = valueInBytes > MusicService.getUserDefinedSpaceForOfflineContent();
                    
                    final DialogsBuilder.Task.Delegate setCacheSizeDelegate = new DialogsBuilder.Task.Delegate() {
                        public boolean onExecutingOnBackground() {
                            boolean result = false;
                            // The stored preference is updated only when setCacheSize returns
                            // true, so a failed call leaves it as it was. The result also becomes
                            // the task's success flag.
                            if(result = MusicService.setCacheSize(valueInBytes)) {
                                Application.getInstance().setOfflineContentSpace(valueInBytes);
                            }
                            return result;                                
                        }
                    };                            
                    
                    // This runs after either outcome. It resyncs the slider with the limit
                    // MusicService reports after the attempt, whether or not the attempt
                    // succeeded.
                    final DialogsBuilder.Task.Listener revertSeekBarTaskListener = new DialogsBuilder.Task.Listener() {
                        public void onExecutionCompleted(final boolean success) {
                            final SeekSettingEntry entry = (SeekSettingEntry) entries[3];
                            entry.setValue(MusicService.getUserDefinedSpaceForOfflineContent());
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                    
                    // Declining a shrink only resyncs the slider to the current limit and leaves
                    // the cache alone.
                    final DialogsBuilder.Button revertSeekBarNoButton = new DialogsBuilder.Button(r.getString(R.string.lbl_btn_no),
                            new DialogsBuilder.Button.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    final SeekSettingEntry entry = (SeekSettingEntry) entries[3];
                                    entry.setValue(MusicService.getUserDefinedSpaceForOfflineContent());
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                    
                    // While offline, no size change is allowed, and OK only resyncs the slider.
                    if (OfflineController.isOffline()) {
                        final DialogsBuilder.Button revertSeekBarOkButton = new DialogsBuilder.Button(r.getString(R.string.lbl_btn_ok),
                                new DialogsBuilder.Button.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        final SeekSettingEntry entry = (SeekSettingEntry) entries[3];
                                        entry.setValue(MusicService.getUserDefinedSpaceForOfflineContent());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });

                        DialogsBuilder.getNewAlertDialog(context, r.getString(R.string.lbl_settings_denied_user_defined_space_title),
                                r.getString(R.string.lbl_settings_denied_user_defined_space_msg), revertSeekBarOkButton, null).show();
                    }
                    else if(!increasing && (valueInBytes < usedInBytes) && (availableInBytes > 0)) {
                        final DialogsBuilder.Button positiveButton = new DialogsBuilder.Button(r.getString(R.string.lbl_btn_yes),
                                new DialogsBuilder.Button.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        DialogsBuilder.startNewDialogTask(context,
                                                r.getString(R.string.lbl_settings_confirm_used_defined_space_changes_title),
                                                r.getString(R.string.lbl_disclaimer_clear_cache_progress),
                                                setCacheSizeDelegate, revertSeekBarTaskListener);
                                    }
                                });
                        
                        // Estimates the tracks to remove by dividing the excess by the average
                        // file size for the current quality, with truncation. For example, 500 MB
                        // used, a new value of 300 MB and an 8 MB average give 200 / 8 = 25
                        // tracks.
                        int avgNrOfTracksToDelete = (int)((usedInBytes - valueInBytes) /
                                (Mib.settings.general.getHighQuality() ? Mib.services.music.config.getAudioFileHighQualityAvgSize() : Mib.services.music.config.getAudioFileLowQualityAvgSize()));
                        DialogsBuilder.getNewClickableAlertDialog(context, r.getString(R.string.lbl_settings_confirm_used_defined_space_changes_title),
                                r.getString(R.string.lbl_settings_confirm_used_defined_space_changes_msg, avgNrOfTracksToDelete), positiveButton, revertSeekBarNoButton).show();
                    }                    
                    else if(reusableInBytes + availableInBytes < valueInBytes) {
                        final DialogsBuilder.Button positiveButton = new DialogsBuilder.Button(r.getString(R.string.lbl_btn_ok),
                                new DialogsBuilder.Button.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        DialogsBuilder.startNewDialogTask(context, r.getString(R.string.lbl_settings_user_defined_space_less_than_available_title),
                                                r.getString(R.string.lbl_please_wait_msg), setCacheSizeDelegate, revertSeekBarTaskListener);
                                    }
                                });

                        DialogsBuilder.getNewAlertDialog(context, r.getString(R.string.lbl_settings_user_defined_space_less_than_available_title),
                                r.getString(R.string.lbl_settings_user_defined_space_less_than_available_msg), positiveButton, null).show();
                    }
                    else {
                        // Any other change is applied straight away behind a progress dialog with
                        // an empty title.
                        DialogsBuilder.startNewDialogTask(context, "", context.getResources().getString(R.string.lbl_please_wait_msg),
                                setCacheSizeDelegate, revertSeekBarTaskListener);
                    }
                }
            }
        });
        
        entries[4] = new SettingButtonEntry(R.string.lbl_settings_section_general, R.string.lbl_settings_entry_general_clear_cache, 
                R.string.lbl_settings_entry_general_clear_cache, R.string.lbl_settings_entry_general_clear_cache_title, b.getResourceId(3, 0),
                new SettingButtonEntry.Listener() {
            // The button does no work itself; clearing the cache is left to the Delegate.
            public void OnClickListener(final SettingEntry entry) {
                delegate.onClearCache();
            }
        });
        
        entries[5] = new SettingSection(R.string.lbl_settings_section_social, R.string.lbl_settings_section_social);
        
        // The initial Facebook state is whether a valid session exists when the page is built.
        // Later changes come only from the login and logout callbacks.
        final boolean hasFacebookToken = SocialHelper.getInstance().getFacebookSession().hasValidSession(context);
        entries[6] = new ToggleSettingEntry(R.string.lbl_settings_section_social, R.string.lbl_settings_entry_social_facebook, R.string.lbl_settings_entry_social_facebook,
                b.getResourceId(4, 0), hasFacebookToken, new ToggleSettingEntry.Listener() {
            public void onToggleValueChanged(final boolean previous, final boolean current) {
                // Switching on logs in for sharing, against the owner Activity. The entry becomes
                // true only on success; failure or cancel set it back to false.
                if (current) {
                    SocialHelper.getInstance().getFacebookSession().login(delegate.getOwnerActivity(), context, new SocialNetworkSession.LoginListener() {
                                public void onSucceeded() {
                                    ((ToggleSettingEntry) entries[6]).setValue(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                                public void onFailed() {
                                    ((ToggleSettingEntry) entries[6]).setValue(false);
                                    mAdapter.notifyDataSetChanged();
                                }
                                public void onCancelled() {
                                    ((ToggleSettingEntry) entries[6]).setValue(false);
                                    mAdapter.notifyDataSetChanged();
                                }

                            }, SocialNetworkSession.E_LOGIN_PURPOSE.E_LOGIN_PURPOSE_SHARE);
                }
                else {
                    // Switching off logs out. Only success leaves the entry false; a failed or
                    // cancelled logout restores true.
                    SocialHelper.getInstance().getFacebookSession().logout(context, new SocialNetworkSession.LogoutListener() {
                                public void onSucceeded() {
                                    ((ToggleSettingEntry) entries[6]).setValue(false);
                                    mAdapter.notifyDataSetChanged();
                                }

                                public void onFailed() {
                                    ((ToggleSettingEntry) entries[6]).setValue(true);
                                    mAdapter.notifyDataSetChanged();
                                }

                                public void onCancelled() {
                                    ((ToggleSettingEntry) entries[6]).setValue(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                }
            }
        }); 

        final boolean hasLoginToken = SocialHelper.getInstance().getTwitterSession().hasValidSession(context);
        entries[7] = new ToggleSettingEntry(R.string.lbl_settings_section_social, R.string.lbl_settings_entry_social_twitter, R.string.lbl_settings_entry_social_twitter,
                b.getResourceId(5, 0), hasLoginToken, new ToggleSettingEntry.Listener() {
            public void onToggleValueChanged(final boolean previous, final boolean current) {
                if (current) {
                    // Twitter login goes through SocialNetworkLoginDialog rather than a session
                    // object. The result is the same: true on success, false otherwise.
                    SocialNetworkLoginDialog.showForLogin(context, SocialHelper.Network.TWITTER, new SocialNetworkSession.LoginListener() {
                                public void onSucceeded() {                                    
                                    ((ToggleSettingEntry) entries[7]).setValue(true);
                                    mAdapter.notifyDataSetChanged();
                                }

                                public void onFailed() {
                                    ((ToggleSettingEntry) entries[7]).setValue(false);
                                    mAdapter.notifyDataSetChanged();
                                }

                                public void onCancelled() {
                                    ((ToggleSettingEntry) entries[7]).setValue(false);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                }
                else {
                    SocialNetworkLoginDialog.showForLogout(context, SocialHelper.Network.TWITTER, new SocialNetworkSession.LogoutListener() {
                                public void onSucceeded() {
                                    ((ToggleSettingEntry) entries[7]).setValue(false);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // A failed or cancelled Twitter logout only refreshes the list
                                // and, unlike Facebook, does not set the entry value, so the entry
                                // keeps whatever value it holds.
                                public void onFailed() {
                                    mAdapter.notifyDataSetChanged();
                                }
                                public void onCancelled() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                }
            }
        });
        
        entries[8] = new FooterSpacing(0);
        
        // The listeners above capture the same entries array the adapter holds, so setValue
        // through either path changes what the adapter shows.
        mAdapter = new SettingsPageAdapter(entries);
        ((LazyListView) mView).setAdapter(mAdapter);
        // Recycled only after every getResourceId call above has run, because a TypedArray must
        // not be read after recycle.
        b.recycle();
    }
    
    public View inflate(final Context context) {
        // A full-size LazyListView with its input filter turned off hosts the entries. The
        // constructor's cast of mView to LazyListView relies on the view being of this type.
        final LazyListView v = new LazyListView<SettingsPageAdapter>(context);
        v.disableInputFilter();
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    public void onStarted(final Bundle data) {
        // Registering here and unregistering in onStop ties both subscriptions to the page's
        // started state.
        MusicServiceUserData.registerSessionDataAudioQualityListener(this);
        MusicServiceUserData.registerOperationResultListener(this);
    }

    public void onStop(final Bundle data) {
        // The audio quality listener is removed without a reference, while the operation listener
        // is removed by passing this page.
        MusicServiceUserData.unregisterSessionDataAudioQualityListener();
        MusicServiceUserData.unregisterOperationResultListener(this);
        
        for(final AbstractSettingEntry entry : mAdapter.getEntries()) {
            switch (entry.getType()) {
                default: {
                    break;
                }

            }
        }
    }

    public void onDestroy() {
    }

    /**
     * Sets the toggle from the request result: success keeps highQuality, failure inverts it.
     * Success with highQuality false gives false; failure with highQuality true also gives false,
     * so a failed switch to high quality leaves low quality shown and stored.
     */
    public void onAudioQualityChanged(final boolean success, final boolean highQuality) {
        // Reads index 1 of the adapter's entries, which must be the high-quality toggle built in
        // the constructor.
        final ToggleSettingEntry entry = (ToggleSettingEntry) mAdapter.getEntries()[1];
        final boolean resolvedValue = success == highQuality;
        Application.getInstance().setHighQualityStreamingEnabled(resolvedValue);
        entry.setValue(resolvedValue);
        mAdapter.notifyDataSetChanged();
    }
    
    public void onOperationResultReceived(final UserDataAPI.OperationResult result) {
        // Only SYNC results matter, and the list is redrawn only when the sync targets ON_THE_GO;
        // any other target or result is ignored. The SYNC case has no break and falls into
        // default, which only breaks.
        switch(result.mTarget) {
            case SYNC : {               
                final UserDataAPI.SynOperationResult syncResult = (UserDataAPI.SynOperationResult)result;
                if(syncResult.mSyncTarget == UserDataAPI.SynOperationResult.SyncTarget.ON_THE_GO) {
                    mAdapter.notifyDataSetChanged();
                }
            }                
            default : break;
        }
    }
}
