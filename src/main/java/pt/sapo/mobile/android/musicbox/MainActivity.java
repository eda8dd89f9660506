/*
 * The main screen ties a drawer menu, an action bar, a page container run by AppFragmentsManager,
 * an offline status bar and a mini player together, and keeps a status-bar player notification.
 * onLoadLayout builds the views and mAppFragmentsManager, and nearly every other method hands page
 * work to that manager. Drawer clicks, the offline switch and region changes all end in
 * openMenuEntry, which opens a page and saves its key as the last one for the current mode. Each
 * page resume reruns updateActionBar, which keeps mMenuOptions in step with what the bar shows.
 * Player callbacks rebuild the notification from the saved track fields, and user data results
 * become short in-app notifications.
 */
package pt.sapo.mobile.android.musicbox;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.services.music.Tribe;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.AppFragmentsManager;
import com.valvoria.nmusic.BroadcastReceiver;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.DrawerMenuHelper;
import com.valvoria.nmusic.MibEnums;
import com.valvoria.nmusic.NotificationsResources;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.dialogs.MusicDialog;
import com.valvoria.nmusic.dialogs.NowPlayingDialog;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.activities.MusicActivity;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter;
import com.valvoria.nmusic.ui.widgets.notifications.InternalNotifications;
import com.valvoria.nmusic.ui.widgets.player.MediaPlayerControlsWidget;
import com.valvoria.ui.ScalableRelativeLayout;
import com.valvoria.ui.action_sheet.ActionSheet;
import com.valvoria.ui.bar.action.AbstractActionBar;
import com.valvoria.ui.containers.drawer.DrawerPane;
import com.valvoria.ui.views.OfflineGlobalStatusBar;
import com.valvoria.ui.widgets.switch_button.SwitchButton;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The main screen: a drawer with the online or offline menu, the action bar of the active page,
 * the page container driven by AppFragmentsManager, the offline status bar and the mini player.
 * It also keeps the status-bar notification of the player and shows the results of user data
 * operations as internal notifications.
 */
public class MainActivity extends MusicActivity implements MusicFragment.LifecycleListener,
                                                           MusicDialog.MusicDialogDelegate,
                                                           MediaPlayerControlsWidget.OnClickListener,
                                                           AppFragmentsManager.Delegate,
                                                           AppFragmentsManager.Listener,
                                                           Application.BackgroundServiceDelegate,
                                                           UserDataAPI.OperationResultDelegate,
                                                           PlayQueueAPI.StatusListener,
                                                           PlayQueueAPI.ContentListener {

    /**
     * Set in onLoadLayout and released in onDestroy; the drawer pane, status bar, back handling
     * and most delegate callbacks work through it.
     */
    private AppFragmentsManager mAppFragmentsManager = null;
    private ScalableRelativeLayout mScalableLayout = null;
    private DrawerPane mDrawerPane = null;
    private ListView mDrawerListView = null;
    /**
     * Replaced each time loadDrawerMenu runs, that is, on a mode switch or a region change;
     * openMenuEntry marks the selected key on the current instance.
     */
    private DrawerMenuAdapter mDrawerMenuAdapter = null;
    private SwitchButton mOfflineSwitchButton = null;
    private OfflineGlobalStatusBar mOfflineGlobalStatusBar = null;
    private MediaPlayerControlsWidget mMediaPlayerControlsWidget = null;

    // Menu options of the active page, as last applied to the action bar
    private MusicFragment.FragmentMenuOption[] mMenuOptions = null;
    /**
     * The query the search dialog last handed back in onDismissDialog; it fills the next search
     * dialog, and it stays null until a search returns one.
     */
    private String mLastSearchQuery = null;

    // Status-bar notification content
    private long mCurrentTrackId = 0;
    /**
     * Written by onTrackChanged and read by newPlayerNotification; both stay null, so the
     * notification shows empty text, until the first track change.
     */
    private String mTrackName = null;
    private String mArtistName = null;
    /**
     * Read from the theme in onCreate; each stays 0 if its attribute is not set, because 0 is the
     * default passed to getResourceId.
     */
    private int mPlayDrawableId = 0;
    private int mPauseDrawableId = 0;

    // ========================================================================
    // Activity
    // ========================================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Fragments are not restored: they would attach before onLoadLayout builds the manager
        // they take their delegate from. The last selected drawer entry is opened instead.
        super.onCreate(null);

        // These three registrations are undone in onDestroy, so the application, the user data
        // service and the play queue drop their hold on this activity when it is destroyed.
        Application.getInstance().bindBackgroundService(this);
        MusicServiceUserData.registerOperationResultDelegate(this);
        PlayQueueAPI.register(this);

        // Player icons for the status-bar notification
        final TypedArray a = obtainStyledAttributes(new int[] { R.attr.mg_selector_mpbic_mobile_player_play_icon,
                                                                R.attr.mg_selector_mpbic_mobile_player_pause_icon });
        // Index 0 and 1 follow the order of the attribute array above, so swapping entries there
        // would swap the play and pause icons.
        mPlayDrawableId = a.getResourceId(0, 0);
        mPauseDrawableId = a.getResourceId(1, 0);
        // A TypedArray must be recycled once it has been read, and no reads may come after this
        // call.
        a.recycle();

        // Needs mAppFragmentsManager and mDrawerMenuAdapter, which are only set in onLoadLayout;
        // with no saved key the mode's default page opens.
        openMenuEntry(getLastSelectedMenuEntry(), false);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // Runs after onCreate, so the page from openMenuEntry is already added before a deep link
        // puts its own page on top.
        super.onPostCreate(savedInstanceState);

        // Deep link forwarded by SignInActivity, once the action bar can show its page's back button
        openUrlSchema((Uri) getIntent().getParcelableExtra("urlSchema"));
    }

    @Override
    public void onLoadLayout(final Bundle savedInstanceState) {
        // The layout id comes from AndroidLayoutLoader, not a fixed resource; the root is kept
        // because each action sheet is shown inside it.
        mScalableLayout = (ScalableRelativeLayout) getLayoutInflater().inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.MAIN), null);
        setContentView(mScalableLayout);

        // R.id.frame_layout_fragment_container is the same container that onBackPressed reads to
        // find the fragment now shown.
        mAppFragmentsManager = new AppFragmentsManager(this, getSupportFragmentManager(), R.id.frame_layout_fragment_container, this, this, null);

        // The drawer pane is the parent of its inner view, the menu list
        mDrawerListView = (ListView) findViewById(R.id.drawer_pane_inner_view);
        // The cast holds only while the layout puts the menu list directly inside a DrawerPane.
        mDrawerPane = (DrawerPane) mDrawerListView.getParent();
        mDrawerPane.setAppFragmentManager(mAppFragmentsManager);
        mDrawerPane.setOnDrawStateChangedListener(new DrawerPane.OnDrawStateChangedListener() {
            @Override
            public void onDrawerWillOpen() {
                // Resyncs the switch each time the drawer starts to open, so it shows the mode in
                // force then, not the one it was last set to.
                mOfflineSwitchButton.setState(OfflineController.isOffline());
            }

            @Override
            public void onDrawerOpened() {
            }

            @Override
            public void onDrawerWillClose() {
            }

            @Override
            public void onDrawerClosed() {
            }
        });
        // Clicks go through whatever adapter loadDrawerMenu last installed, so the entry always
        // comes from the menu of the current mode.
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final DrawerMenuAdapter.AbstractMenuEntry entry = mDrawerMenuAdapter.getItem(position);
                // Only MenuEntry items open a page; other AbstractMenuEntry kinds do nothing when
                // clicked.
                if (entry instanceof DrawerMenuAdapter.MenuEntry) {
                    mDrawerPane.close(true);
                    openMenuEntry(((DrawerMenuAdapter.MenuEntry) entry).mKey, false);
                }
            }
        });
        // Must come before the switch setup, because its listener and the openMenuEntry call in
        // onCreate both expect an adapter to exist.
        loadDrawerMenu();

        // Offline switch (ON = offline), shown by the drawer pane while it is open
        mOfflineSwitchButton = (SwitchButton) findViewById(R.id.switch_button);
        mOfflineSwitchButton.setState(OfflineController.isOffline());
        mOfflineSwitchButton.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(final Object data, final boolean offline) {
                // If the switch reports the mode already in force, nothing is reloaded and the
                // last page is not reopened.
                if (offline != OfflineController.isOffline()) {
                    // Records the mode being left before the new one is set: going online to
                    // offline gives setWasOnline(true) and then setOffline(true).
                    OfflineController.setWasOnline(!OfflineController.isOffline());
                    OfflineController.setOffline(offline);

                    // Swap the menus and open the page last used in the new mode
                    loadDrawerMenu();
                    // The flag is true only when switching into offline; among the entries, only
                    // HISTORY passes it on to its page.
                    openMenuEntry(getLastSelectedMenuEntry(), offline);
                }
            }
        }, null);
        // Given to the drawer pane, which shows the switch while the drawer is open.
        mDrawerPane.setSwitchButton(mOfflineSwitchButton);

        mOfflineGlobalStatusBar = (OfflineGlobalStatusBar) findViewById(R.id.offline_global_status_bar);
        mOfflineGlobalStatusBar.setAppFragmentsManager(mAppFragmentsManager);

        // Starts in the state that matches whether Now Playing is open in PlayQueueAPI, so the
        // widget and the dialog begin in step.
        mMediaPlayerControlsWidget = new MediaPlayerControlsWidget(this, findViewById(R.id.media_player_controls_container),
                new ViewStub[] { (ViewStub) findViewById(R.id.view_stub_media_player_controls) },
                this, PlayQueueAPI.isNowPlayingOpen(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each registration here has a matching undo in onStop, so the widget and the status bar
        // get updates only while the screen is visible.
        Analytics.getInstance().startAll(this);
        mMediaPlayerControlsWidget.register();
        OfflineService.getInstance().registerListener(mOfflineGlobalStatusBar);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Analytics.getInstance().stopAll(this);
        mMediaPlayerControlsWidget.unregister();
        OfflineService.getInstance().unregisterListener(mOfflineGlobalStatusBar);
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registrations; the result delegate is set to null, not taken out, so
        // results that come later reach no activity.
        PlayQueueAPI.unregister(this);
        MusicServiceUserData.registerOperationResultDelegate(null);
        Application.getInstance().deactivateNotifications();
        Application.getInstance().unbindBackgroundService();
        // The manager is released before super.onDestroy, while the fragment manager it was built
        // with still exists.
        mAppFragmentsManager.destroy();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook log in (settings, sharing) reports back here
        SocialHelper.getInstance().getFacebookSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);

        // Order matters: an open drawer closes first, then a shown dialog, then a page of history
        // is popped, and only after that does the default back finish the screen.
        if (mDrawerPane.isOpen()) {
            mDrawerPane.close(true);
        } else if (fragment instanceof MusicDialog) {
            // The dialog closes itself through onDismissDialog
            ((MusicDialog) fragment).close();
        } else if (mAppFragmentsManager.getBackStackEntryCount() > 0) {
            // History pages leave through the manager, so its back stack count and the action
            // bar's back button stay in step.
            mAppFragmentsManager.popBackStack(false);
        } else {
            super.onBackPressed();
        }
    }

    // ========================================================================
    // ActionBarBasedActivity
    // ========================================================================
    @Override
    public int getOverflowMenuLayoutId() {
        return R.menu.main;
    }

    @Override
    public View getOverflowMenuAnchorView() {
        return findViewById(R.id.action_bar_view);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // Matches onBackStackCountChanged: the home button is shown as back exactly while the
            // back stack has entries, and then it acts as back.
            case R.id.action_bar_home_item: {
                // Back inside a page's history, otherwise the drawer
                if (mAppFragmentsManager.getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else {
                    mDrawerPane.toggle(true);
                }
                return true;
            }
            case R.id.menu_item_search: {
                mAppFragmentsManager.showSearchDialog(mLastSearchQuery);
                return true;
            }
            // Sends a menu key release through onKeyUp, so the overflow shows the options the menu
            // key would.
            case R.id.action_bar_overflow_item: {
                // The page's other options, as the menu key shows them
                return onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            }
        }

        // Options of the active page
        if (mMenuOptions != null) {
            // The item is matched by id against the options of the active page; the bar is
            // refreshed afterwards because the option may change what is visible or enabled.
            for (final MusicFragment.FragmentMenuOption option : mMenuOptions) {
                if (option.mId == item.getItemId()) {
                    option.mDelegate.onOptionSelected();
                    updateActionBar();
                    return true;
                }
            }
        }

        // Reached only when neither a fixed item nor a page option matches the id.
        return super.onOptionsItemSelected(item);
    }

    // ========================================================================
    // MusicActivity
    // ========================================================================
    @Override
    public AppFragmentsManager getAppFragmentsManager() {
        return mAppFragmentsManager;
    }

    public final OfflineGlobalStatusBar getOfflineGlobalStatusBar() {
        return mOfflineGlobalStatusBar;
    }

    // ========================================================================
    // MusicFragment.LifecycleListener
    // ========================================================================
    @Override
    public MusicFragment.Delegate onAttach(final MusicFragment<? extends MusicObject> fragment) {
        // Every fragment that attaches gets the manager as its delegate, which is why the manager
        // must be built before any fragment attaches.
        return mAppFragmentsManager;
    }

    @Override
    public void onDetached(final MusicFragment<? extends MusicObject> fragment) {
    }

    @Override
    public void onWillStart(final MusicFragment<? extends MusicObject> fragment) {
    }

    @Override
    public void onWillResume(final MusicFragment<? extends MusicObject> fragment) {
        // Runs before each page resumes; the status bar is told about the manager's active
        // fragment, not the fragment passed in.
        updateActionBar();
        mOfflineGlobalStatusBar.notifyFragmentResumed(mAppFragmentsManager.getActiveFragment());
    }

    @Override
    public void onWillStop(final MusicFragment<? extends MusicObject> fragment) {
    }

    // ========================================================================
    // MusicDialog.MusicDialogDelegate
    // ========================================================================
    @Override
    public void onWillShowDialog(final MusicDialog musicDialog) {
        // Told about every dialog; only Now Playing also hides the bar and the mini player.
        mOfflineGlobalStatusBar.notifyDialogResumed(musicDialog);

        // Now Playing brings its own bar and controls
        if (musicDialog instanceof NowPlayingDialog) {
            onSetActionBarVisibility(false);
            onSetMediaPlayerControlsVisibility(false);
        }
    }

    @Override
    public void onDismissDialog(final MusicDialog dialog, final MusicObject clickedMusicObject, final Object[] clickedInfo) {
        // The dialog's back stack entry is popped first, so the page underneath is active before a
        // search result is opened on top of it.
        mAppFragmentsManager.popBackStack(false);

        if (dialog instanceof NowPlayingDialog) {
            onSetActionBarVisibility(true);
            onSetMediaPlayerControlsVisibility(true);
        }
        mOfflineGlobalStatusBar.notifyDialogDismissed();

        // Search hands back its query and the chosen result
        if (clickedInfo != null && clickedInfo.length > 0 && clickedInfo[0] instanceof String) {
            mLastSearchQuery = (String) clickedInfo[0];
        }
        if (clickedMusicObject != null) {
            // The chosen result opens as if clicked in search, with the SEARCH source.
            mAppFragmentsManager.onClick(MusicObject.DataSource.SEARCH, clickedMusicObject, false);
        }
    }

    // ========================================================================
    // MediaPlayerControlsWidget.OnClickListener
    // ========================================================================
    @Override
    public boolean onPlay4U() {
        return OrcasApi.play4U();
    }

    @Override
    public boolean onOpenNowPlaying(final NowPlayingDialog.NowPlayingDialogVisibilityListener nowPlayingVisibilityListener) {
        // The drawer closes at once, without animation, so it does not cover the dialog as it
        // opens.
        mDrawerPane.close(false);
        final AppFragmentsManager.FragmentStatus status = mAppFragmentsManager.showNowPlayingDialog(nowPlayingVisibilityListener);
        // False when the manager gives no status or the dialog did not load.
        return status != null && status.loaded();
    }

    @Override
    public boolean onCloseNowPlaying() {
        // Found by its tag; false when no fragment has that tag, when it is not a MusicDialog, or
        // when close returns false.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("NowPlayingDialog");
        return fragment instanceof MusicDialog && ((MusicDialog) fragment).close();
    }

    // ========================================================================
    // AppFragmentsManager.Delegate
    // ========================================================================
    @Override
    public boolean onShowInfo(final MusicObject musicObject, final int textResource) {
        // Shows an action sheet with only the info text, under the object, inside the scalable
        // root.
        new ActionSheet(this, this, mScalableLayout, musicObject, null, getString(textResource)).show(mAppFragmentsManager);
        return true;
    }

    @Override
    public void onShowCover(final MusicObject musicObject) {
        mAppFragmentsManager.showFullCoverDialog(musicObject);
    }

    @Override
    public boolean onShowMoreOptions(final MusicObject parent, final MusicObject child, final String title, final ActionSheet.Option[] options) {
        // The other panes are reached from the options (add to playlist, new playlist, share)
        new ActionSheet(this, this, mScalableLayout, parent, child, title, options,
                        R.layout.action_sheet_pane_default,
                        R.layout.action_sheet_pane_add_to_playlist,
                        R.layout.action_sheet_pane_new_playlist,
                        R.layout.action_sheet_pane_share).show(mAppFragmentsManager);
        return true;
    }

    @Override
    public void onPerformFakeLogout() {
        // Goes to sign in with the fake flag set, as opposed to the real logout chosen from the
        // drawer.
        logout(true);
    }

    @Override
    public void onSetTitle(final String title) {
        // Never null: the action bar reads the window title back as a string
        setTitle(title != null ? title : "");
    }

    @Override
    public void onSetMediaPlayerControlsVisibility(final boolean visible) {
        mMediaPlayerControlsWidget.setVisible(visible);
    }

    @Override
    public void onSetActionBarVisibility(final boolean visible) {
        // The bar may have no view; it is then left as it is.
        final View actionBarView = getActionBarWidget().getView();
        if (actionBarView != null) {
            actionBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSetActionBarOptionItemVisibility(final int[] resIds, final boolean[] visible) {
        // No ids: the page asks for all of its options again
        if (resIds == null) {
            updateActionBar();
            return;
        }
        final AbstractActionBar actionBar = getActionBarWidget();
        // visible is read at the same index as resIds, so it must be at least as long.
        for (int i = 0; i < resIds.length; i++) {
            actionBar.setItemVisibility(resIds[i], visible[i]);
        }
        // Reordered once, after all the visibility changes.
        actionBar.reOrderItems();
    }

    @Override
    public boolean onShareByEmail(final MusicObject parent, final MusicObject object) {
        // startShareIntent returns false when the helper gives no intent or when no activity
        // starts.
        return startShareIntent(SocialHelper.getInstance().newShareByEmailIntent(getResources(), parent, object));
    }

    @Override
    public boolean onShareBySMS(final MusicObject parent, final MusicObject object) {
        return startShareIntent(SocialHelper.getInstance().newShareBySMSIntent(getResources(), parent, object));
    }

    @Override
    public void onShareCompleted(final SocialHelper.Network network, final boolean success) {
        showInternalNotification(NotificationsResources.getSocialNetworkShareNotification(this, network, success));
    }

    @Override
    public void onBrowseTo(final Context context, final String url) {
        // Uses the context passed in, not this activity, to start the browser.
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    @Override
    public void onPlayVideo(final Track track) {
        mAppFragmentsManager.showVideoPlayerDialog(track.getId());
    }

    // ========================================================================
    // AppFragmentsManager.Listener
    // ========================================================================
    @Override
    public void onBackStackCountChanged(final int backStackCount) {
        // Back counts above 0 turn the home button into back; at 0 it opens the drawer again.
        getActionBarWidget().setDisplayHomeButtonAsBack(backStackCount > 0);
    }

    // ========================================================================
    // Application.BackgroundServiceDelegate
    // ========================================================================
    @Override
    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    // ========================================================================
    // UserDataAPI.OperationResultDelegate
    // ========================================================================
    @Override
    public void onOperationResultReceived(final UserDataAPI.OperationResult operationResult) {
        // A null from NotificationsResources shows nothing, because showInternalNotification skips
        // null data.
        showInternalNotification(NotificationsResources.getNotification(this, operationResult));
    }

    @Override
    public void onPlayerForcedLogin() {
        // The session was rejected: sign in again
        startActivity(Application.getInstance().getNewActivityIntent(SignInActivity.class)
                                 .putExtra("authentication_error", true)
                                 .putExtra("silent", false));
        // Finishing keeps back in the sign-in screen from returning to this rejected session.
        finish();
    }

    @Override
    public void onPlayerPausedForced() {
        showInternalNotification(NotificationsResources.getPlayerForcedPauseNotification(this));
    }

    // ========================================================================
    // PlayQueueAPI.StatusListener / ContentListener (status-bar notification)
    // ========================================================================
    @Override
    public void onPlayStatusChanged(final boolean a_is_playing, final boolean a_is_shuffle_on, final PlayQueueAPI.StatusListener.RepeatMode a_repeat_mode, final boolean a_is_play_4_u_on) {
        // Any change of status rebuilds the whole notification; the play or pause icon comes from
        // MusicService.isPlaying(), not from the argument.
        Application.getInstance().setNotificationsActive(newPlayerNotification());
    }

    @Override
    public void onTrackChanged(final long a_current_track_id, final String a_current_track_name, final long a_current_album_id, final String a_current_album_name,
                               final long a_current_artist_id, final String a_current_artist_name, final long a_next_track_id) {
        // The fields are saved before the build, because newPlayerNotification reads them and not
        // the arguments.
        mCurrentTrackId = a_current_track_id;
        mTrackName = a_current_track_name;
        mArtistName = a_current_artist_name;
        Application.getInstance().onTrackChanged(newPlayerNotification());
    }

    @Override
    public boolean requiresUpdate(final long a_current_track_id, final long a_next_track_id) {
        // Only the current id counts: with 42 stored, a call with 42 returns false whatever the
        // next id is.
        return a_current_track_id != mCurrentTrackId;
    }

    // ========================================================================
    // MainActivity
    // ========================================================================

    /**
     * Shows the title, subtitle and menu options of the active page. Search is offered online only.
     */
    private void updateActionBar() {
        // Order matters: hide the old options, show the new ones, set search, reorder, then
        // enable, and then the title and subtitle.
        final AbstractActionBar actionBar = getActionBarWidget();

        // The previous page's options are hidden first, so options the new page does not list do
        // not remain on the bar.
        if (mMenuOptions != null) {
            for (final MusicFragment.FragmentMenuOption option : mMenuOptions) {
                actionBar.setItemVisibility(option.mId, false);
            }
        }
        mMenuOptions = mAppFragmentsManager.getActiveFragmentRequiredMenuOptions();
        if (mMenuOptions != null) {
            for (final MusicFragment.FragmentMenuOption option : mMenuOptions) {
                // An option shows only when its delegate agrees for that id and the option itself
                // is visible; either one false hides it.
                actionBar.setItemVisibility(option.mId, option.mDelegate.onWillOptionLoad(option.mId) && option.isVisible());
            }
        }
        // Search is set after the page options, so no page can show it while offline.
        actionBar.setItemVisibility(R.id.menu_item_search, !OfflineController.isOffline());
        actionBar.reOrderItems();
        if (mMenuOptions != null) {
            for (final MusicFragment.FragmentMenuOption option : mMenuOptions) {
                actionBar.setItemEnabled(option.mId, option.mDelegate.isEnabled(option.mId));
            }
        }

        // Goes through onSetTitle, so a null title becomes an empty string.
        onSetTitle(mAppFragmentsManager.getActiveFragmentTitle(getResources()));
        actionBar.setSubtitle(mAppFragmentsManager.getActiveFragmentSubtitle(getResources()));
    }

    private void loadDrawerMenu() {
        // The entries depend on the mode at the time of the call, so this must run again after
        // every mode or region change.
        mDrawerMenuAdapter = new DrawerMenuAdapter(OfflineController.isOffline() ?
                                                   DrawerMenuHelper.getOfflineMenuEntries(this) :
                                                   DrawerMenuHelper.getOnlineMenuEntries(this));
        mDrawerListView.setAdapter(mDrawerMenuAdapter);
    }

    /**
     * The entry last opened in the current mode; highlights online and the offline page offline
     * when none was kept yet.
     */
    private String getLastSelectedMenuEntry() {
        final boolean offline = OfflineController.isOffline();
        // Online and offline keep separate keys, so switching modes returns to the page last used
        // in that mode.
        final String key = offline ? Mib.settings.general.getLastSelectedOfflineMenuEntry() : Mib.settings.general.getLastSelectedOnlineMenuEntry();

        if (key != null && key.length() > 0) {
            return key;
        }
        // Locale.ENGLISH keeps the case change independent of the device language; offline with no
        // saved key gives "offline", online gives "highlights".
        return (offline ? MibEnums.MAIN_MENU.OFFLINE : MibEnums.MAIN_MENU.HIGHLIGHTS).name().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Opens the page of a drawer entry (key = lower-case MAIN_MENU name) and keeps it as the last
     * selected one of the current mode. Region and logout open no page.
     */
    private void openMenuEntry(final String key, final boolean redirectedFromOffline) {
        // The key must match a MAIN_MENU name once upper-cased, or valueOf throws.
        switch (MibEnums.MAIN_MENU.valueOf(key.toUpperCase(Locale.ENGLISH))) {
            // REGION and LOGOUT return at once, so they are never saved as the last entry nor
            // marked in the menu.
            case REGION:            showTribes(); return;
            case LOGOUT:            logout(false); return;
            case HIGHLIGHTS:        mAppFragmentsManager.addHighlightsFragment(); break;
            case RECOMMENDATION:    mAppFragmentsManager.addRecommendationsFragment(); break;
            case CHANNELS:          mAppFragmentsManager.addChannelsFragment(); break;
            case GENRES:            mAppFragmentsManager.addGenresFragment(); break;
            case FAVOURITES:        mAppFragmentsManager.addFavouritesFragment(); break;
            case PLAYLISTS:         mAppFragmentsManager.addPlaylistsFragment(); break;
            case OFFLINE:           mAppFragmentsManager.addOfflineFragment(); break;
            case HISTORY:           mAppFragmentsManager.addHistoryFragment(redirectedFromOffline); break;
            case ABOUT:             mAppFragmentsManager.addAboutFragment(getThemeInfo()); break;
            case SETTINGS:          mAppFragmentsManager.addSettingsFragment(); break;
            // Any other MAIN_MENU value opens nothing and is not saved.
            default:                return;
        }

        // The key is saved under the mode in force now; on a switch the new mode is already set,
        // so it goes under that mode.
        if (OfflineController.isOffline()) {
            Mib.settings.general.setLastSelectedOfflineMenuEntry(key);
        } else {
            Mib.settings.general.setLastSelectedOnlineMenuEntry(key);
        }
        mDrawerMenuAdapter.setSelectedKey(key);
    }

    private void logout(final boolean fake) {
        // SignInActivity gets the logout flag and whether it is a fake logout.
        startActivity(Application.getInstance().getNewActivityIntent(SignInActivity.class).putExtra("logout", true).putExtra("fake", fake));
        // Finished so back from sign in cannot return here.
        finish();
    }

    /**
     * Loads the tribes (regions) and lets the user pick one; the catalogue then follows the new
     * region from its first page.
     */
    private void showTribes() {
        // The application's own list is filled here: cleared when the task starts and added to as
        // data arrives, so the dialog sees just this load.
        final ArrayList<Tribe> tribes = Application.getInstance().getTribesList();

        // The activity's hashCode is passed as the id of the task.
        MusicService.getTribesFor(new MusicService.TribesDelegate() {
            @Override
            public void onMusicServiceTaskStarted(final int id) {
                tribes.clear();
            }

            @Override
            public void onMusicServiceDataReceived(final ArrayList<Tribe> data, final int id) {
                tribes.addAll(data);
            }

            @Override
            public void onMusicServiceTaskCompleted(final int id) {
                final String[] names = new String[tribes.size()];
                // Stays -1 when the saved region id matches no tribe, so no item is shown as
                // chosen.
                int checked = -1;
                for (int i = 0; i < names.length; i++) {
                    names[i] = tribes.get(i).getName();
                    // The saved region id is turned into a string and compared with each tribe id
                    // as text.
                    if (tribes.get(i).getId().equals(String.valueOf(Mib.settings.tribes.getRegionId()))) {
                        checked = i;
                    }
                }

                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.lbl_drawer_section_region)
                        .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The dialog closes before the change starts; the drawer and the
                                // first page change only if the background task succeeds.
                                dialog.dismiss();
                                Application.getInstance().changeTribeInBackground(MainActivity.this, tribes.get(which).getId(), new DialogsBuilder.Task.Listener() {
                                    @Override
                                    public void onExecutionCompleted(final boolean success) {
                                        if (success) {
                                            // The menu is reloaded because the entries may differ
                                            // per region, and then highlights opens.
                                            loadDrawerMenu();
                                            openMenuEntry(MibEnums.MAIN_MENU.HIGHLIGHTS.name().toLowerCase(Locale.ENGLISH), false);
                                        }
                                    }
                                });
                            }
                        }).show();
            }

            @Override
            public void onMusicServiceTaskCancelled(final int id) {
            }

            @Override
            public void onMusicServiceNoMoreData(final int id) {
            }
        }, hashCode());
    }

    /**
     * Deep link "musicbox://&lt;type&gt;/&lt;id&gt;" with type album, artist, channel, genre,
     * playlist or video.
     */
    private void openUrlSchema(final Uri uri) {
        // Without a host or a last path segment there is nothing to open.
        if (uri == null || uri.getHost() == null || uri.getLastPathSegment() == null) {
            return;
        }

        try {
            final String id = uri.getLastPathSegment();
            switch (MusicObject.MusicObjectType.valueOf(uri.getHost().toUpperCase(Locale.ENGLISH))) {
                // Only the id is filled in; the other fields are empty or fixed values.
                case ALBUM:     mAppFragmentsManager.onClick(null, new Album(id, "", "", 0), false); break;
                case ARTIST:    mAppFragmentsManager.onClick(null, new Artist(id, "", false), false); break;
                case CHANNEL:   mAppFragmentsManager.onClick(null, new Channel(id, "", false), false); break;
                case GENRE:     mAppFragmentsManager.onClick(null, new Genre(id, ""), false); break;
                case PLAYLIST:  mAppFragmentsManager.onClick(null, new Playlist(Playlist.PlaylistType.EDITORIAL, id, "", "", 70), false); break;
                // Video opens its player dialog by id and creates no object.
                case VIDEO:     mAppFragmentsManager.showVideoPlayerDialog(id); break;
                default:        break;
            }
        } catch (final Exception ex) {
            DebugTrace.log(getClass(), ex);
        }
    }

    private boolean startShareIntent(final Intent intent) {
        // Stays false unless startActivity returns without an exception, for example when no
        // activity can take the intent.
        boolean started = false;

        if (intent != null) {
            try {
                startActivity(intent);
                started = true;
            } catch (final Exception ex) {
                DebugTrace.log(getClass(), ex);
            }
        }
        return started;
    }

    private void showInternalNotification(final NotificationsResources.NotificationData data) {
        if (data != null) {
            try {
                // Icon 0 marks success and icon 1 failure; any failure while adding the
                // notification is logged and not rethrown.
                InternalNotifications.getInstance(this).add(new InternalNotifications.NotificationData(mInternalNotificationsIcons[data.mSuccess ? 0 : 1],
                                                                                                       data.mMessage,
                                                                                                       InternalNotifications.NotificationData.DURATION_SHORT));
            } catch (final Exception ex) {
                DebugTrace.log(getClass(), ex);
            }
        }
    }

    /**
     * The player notification: current track and artist, previous / play-pause / next buttons
     * and a tap that reopens this screen, all through BroadcastReceiver.
     */
    private Notification newPlayerNotification() {
        // The layout comes from AndroidLayoutLoader and is built from scratch on every call.
        final RemoteViews views = new RemoteViews(getPackageName(), AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.CUSTOM_NOTIFICATION));
        views.setTextViewText(R.id.text_view_title, mTrackName);
        views.setTextViewText(R.id.text_view_subtitle, mArtistName);
        // Shows pause while the player is playing and play otherwise.
        views.setImageViewResource(R.id.image_button_play, MusicService.isPlaying() ? mPauseDrawableId : mPlayDrawableId);
        views.setOnClickPendingIntent(R.id.image_button_play_previous, getPlayerPendingIntent(BroadcastReceiver.PLAYER_PLAY_PREVIOUS_REQUEST_CODE, BroadcastReceiver.PLAYER_PLAY_PREVIOUS_ACTION));
        views.setOnClickPendingIntent(R.id.image_button_play, getPlayerPendingIntent(BroadcastReceiver.PLAYER_PLAY_PLAY_REQUEST_CODE, BroadcastReceiver.PLAYER_PLAY_PLAY_ACTION));
        views.setOnClickPendingIntent(R.id.image_button_play_next, getPlayerPendingIntent(BroadcastReceiver.PLAYER_PLAY_NEXT_REQUEST_CODE, BroadcastReceiver.PLAYER_PLAY_NEXT_ACTION));

        // Ongoing, so the user cannot swipe it away; a tap sends a broadcast with the start main
        // activity action.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(mInternalNotificationsIcons[0])
                .setContent(views)
                .setOngoing(true)
                .setContentIntent(getPlayerPendingIntent(BroadcastReceiver.PLAYER_START_MAIN_ACTIVITY_REQUEST_CODE, BroadcastReceiver.PLAYER_START_MAIN_ACTIVITY_ACTION))
                .build();
    }

    private PendingIntent getPlayerPendingIntent(final int requestCode, final String action) {
        // Each control has its own request code and action; FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent and updates it, so rebuilds create no new ones.
        return PendingIntent.getBroadcast(this, requestCode, new Intent(this, BroadcastReceiver.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
