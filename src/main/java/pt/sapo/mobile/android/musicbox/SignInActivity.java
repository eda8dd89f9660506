/*
 * Runs the sign-in screen. On launch it either skips straight to MainActivity when the stored
 * session is still usable, or shows the credential form or a bare progress view, depending on the
 * intent extras and the stored config. Login, logout, sign-up and password-recovery requests go
 * through MusicService, each tagged with an int reference. The results come back through the
 * delegate callbacks, which record them in mLoginData and then drive the UI in
 * onMusicServiceTaskCompleted. Session details are written to Mib.services.music.config and pushed
 * to both MusicService.setSessionId and OrcasApi.setSession, so these three stay in step.
 * mWaitingForResponse is the shared flag that gates the buttons, the back key and the progress
 * views while a request is pending.
 */
package pt.sapo.mobile.android.musicbox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.AccountRecoveryData;
import com.valvoria.common.services.music.HttpJSONTask;
import com.valvoria.common.services.music.LoginData;
import com.valvoria.common.services.music.LogoutData;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.SessionObject;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.common.services.music.mib.Config;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.helpers.FacebookSession;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.activities.ThemedActivity;
import com.valvoria.ui.widgets.InputBox;
import com.valvoria.ui.widgets.TextView;
import com.facebook.AppEventsLogger;
import com.facebook.model.GraphUser;

import java.util.Locale;

/**
 * Receives MusicService callbacks for login, logout and account recovery, plus the
 * catalog-resources callback. Each request passes this activity as the delegate together with one
 * of the reference constants below, and every callback branches on that reference.
 */
public class SignInActivity
        extends ThemedActivity
        implements MusicService.LoginDelegate,
        MusicService.LogoutDelegate,
        MusicService.AccountRecoverDelegate,
        UserDataAPI.OperationResourcesLoadDelegate {

    /**
     * References passed with each MusicService request and echoed back to the callbacks. The
     * started and cancelled callbacks react only to the login, logout and try-sign-up references.
     * The completed callback also handles account recovery.
     */
    private static final int LOGIN_TASK_REFERENCE = 1;
    private static final int LOGOUT_TASK_REF = 2;
    private static final int TRIBE_LIST_REFERENCE = 3;
    private static final int TRY_SIGNUP_TASK_REFERENCE = 4;
    private static final int ACCOUNT_RECOVERY_TASK_REFERENCE = 5;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Any other request
     * code is handed to the Facebook session.
     */
    private static final int LOGIN_SUBSCRIPTION_RESULT_CODE = 3;
    private static final int LOGIN_SOCIAL_SIGN_UP_RESULT_CODE = 4;
    private static final int LOGIN_TRY_SIGN_UP_RESULT_CODE = 5;

    /**
     * Markers searched for inside the URL that the sign-up web view intercepts and returns in its
     * result bundle.
     */
    private static final String WEBVIEW_ACTION_CLOSE_WEBVIEW = "close_webview";
    private static final String WEBVIEW_ACTION_GO_TO_LOGIN = "go_to_login";
    private static final String WEBVIEW_REASON_DECLINED = "declined";
    private static final String WEBVIEW_REASON_DO_LOGIN = "do_login";

    /**
     * Read from Application in onCreate and sent with every login, sign-up and recovery request.
     */
    private String mVersion = null;
    private String mDeviceIdentifier = null;
    /**
     * Holds -1 until onCreate sets it from the display metrics.
     */
    private Integer mPlayerType = -1;

    /**
     * The LoginData from the most recent login response. onMusicServiceTaskCompleted, the sign-up
     * branch and startMainActivity all read it after the data callback has stored it.
     */
    private LoginData mLoginData = null;

    /**
     * True when no form is shown and only a progress view is visible. loadLoginView resets it to
     * false.
     */
    private boolean mSilent = false;
    /**
     * True while this screen is meant to log out. onStart issues a logout on every start until
     * loadLoginView(true) clears the flag.
     */
    private boolean mLogout = false;
    /**
     * True while a login, logout or sign-up request is pending. It disables the buttons, swallows
     * the back key and decides whether the progress dialog is shown again on resume.
     */
    private boolean mWaitingForResponse = false;
    /**
     * Set when a successful login returns a user id that differs from a non-empty stored one. The
     * cache is then cleared before MainActivity starts, and onCatalogResourcesLoaded does not
     * start it.
     */
    private boolean mUserIdChanged = false;
    /**
     * True when no user id was stored at launch. Only then does a form login attach the
     * cache-clearing secondary task.
     */
    private boolean mFirstLogin = false;
    /**
     * Set in onCreate when an offline session is older than the allowed number of days. onStart
     * then shows the expiry dialog and wipes the session.
     */
    private boolean mExpired = false;
    /**
     * When true, onCreate does not jump to MainActivity even with a valid session.
     */
    private boolean mRequiredLogin = false;
    /**
     * Makes the social sign-up flow run at most once per activity instance, even when onCreate,
     * onNewIntent and onActivityResult all pass intents that carry the success flag.
     */
    private boolean mAlreadyProcessedSignUp = false;

    /**
     * Derived from the branding prefix in onLoadLayout. mMeoLogin sends account pages to
     * WebViewActivity. The other two flags enable credential-less sign-in and the generic progress
     * dialog.
     */
    private boolean mMeoLogin = false;
    private boolean mUnitelLogin = false;
    private boolean mSultnLogin = false;

    private InputBox mInputBoxUserName = null;
    private InputBox mInputBoxPassword = null;

    private Button mButtonLogin = null;
    private Button mButtonAccount = null;

    private FrameLayout mFrameLayoutProgress = null;
    private RelativeLayout mRelativeLayoutForm = null;

    private FrameLayout mFrameLayoutLoading = null;
    private ImageView mImageViewLoading = null;

    private ImageView mImageViewBackground = null;
    private ImageView mImageViewLogo = null;

    private ImageView mImageViewTopLogo = null;
    private ImageView mImageViewBottomLogo = null;

    private View mViewBottomSpacing = null;

    private TextView mTextViewTitle = null;

    private Button mButtonLoginFacebook = null;

    private android.widget.TextView mTextViewRecoverPassword = null;

    /**
     * Exists only in the branded credential-less mode. onPause dismisses it and drops it, and the
     * flag records whether it was up so onResume can show a rebuilt dialog again.
     */
    private ProgressDialog mGenericProgressDialog = null;
    private boolean mGenericProgressDialogWasShowing = false;

    private Animation mRotationAnimation = null;

    /**
     * Created once in onLoadLayout. The login secondary task uses it to post UI work back to that
     * thread.
     */
    private Handler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!((Application) Application.getInstance()).isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Seeds MusicService with the stored user id and token before asking whether that session
        // is valid.
        MusicService.setSessionId(Mib.services.music.config.getUserId(), Mib.services.music.config.getSessionToken());

        mVersion = Application.getInstance().getVersion();
        mPlayerType = Application.getInstance().getPlayerType(displayMetrics);
        mDeviceIdentifier = Application.getInstance().getDeviceIdentifier();

        // A session counts only if MusicService accepts it and the app version stored with the
        // token equals the running version. After an app update, for example, the versions differ
        // and the user must log in again.
        boolean validSession = MusicService.hasValidSessionId();
        if(!((String)mVersion).equalsIgnoreCase(Mib.services.music.config.getSessionTokenAppVersion())) {
        	validSession = false;
        }

        mTextViewTitle = (TextView) findViewById(R.id.text_view_title);

        startSocialSignUpFlowIfRequired(getIntent());

        boolean fake = false;
        boolean authenticationError = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only a logout intent can be fake, and a fake logout is not treated as a logout.
            // Silent and authentication-error flags are ignored for a real logout. Example:
            // logout=true with fake=true gives fake=true and mLogout=false, and silent and
            // authentication_error are still read.
            fake = (!bundle.getBoolean("logout", false)) ? false : bundle.getBoolean("fake", false);
            mLogout = fake ? false : bundle.getBoolean("logout", false);
            mSilent = mLogout ? false : bundle.getBoolean("silent", false);
            authenticationError = (mLogout) ? false : bundle.getBoolean("authentication_error", false);
        } else {
            mLogout = false;
            mSilent = false;
            fake = false;
            authenticationError = false;
        }

        if (mLogout) {
            // Shows the form in logout mode. The logout request itself is sent from onStart. This
            // call and the ones below rely on onLoadLayout having already bound the views.
            loadLoginView(false);
        } else {
            if (!validSession) {
                // Clears the stale session everywhere. OrcasApi gets user id 0 when no id is
                // stored, so Long.valueOf never sees an empty string here.
                MusicService.setSessionId(null, null);
                Mib.services.music.config.setSessionToken(null);
                OrcasApi.setSession((Mib.services.music.config.getUserId().length() > 0) ? Long.valueOf(Mib.services.music.config.getUserId()).longValue() : 0L, Mib.services.music.config.getSessionToken(), Mib.services.music.config.getSessionKey(), OfflineController.isOffline(),
                        Application.getInstance().isHighQualityStreamingEnabled(), null, -1, Mib.services.music.config.getSessionIsoCountryCode(),
                        Mib.services.music.config.getSessionIsoCountryCodeEnabled());
                // An authentication error always leads to the visible form rather than a silent
                // retry.
                mSilent = authenticationError ? false : mSilent;
            }

            // check if device is offline and if so, if needs login again
            if (Application.getInstance().isNetworkConnectionAvailable() && Mib.services.music.config.getOfflineLogin()) {
                // Set only when a network is available while the stored offline-login flag is
                // still on. It blocks the automatic jump to MainActivity below, so the user
                // re-authenticates online.
                mRequiredLogin = true;
            }

            // Continues without showing the form when the session is valid or the app is offline,
            // unless this is a fake logout or an authentication error.
            if (!fake && (validSession || OfflineController.isOffline()) && !authenticationError) {
                long lastLoginTimestamp = Mib.services.music.config.getSessionTokenTimestamp();
                long currentTimestamp = System.currentTimeMillis() / 1000;
                // The allowed offline age is in days, converted to seconds to match
                // currentTimestamp. For example, 7 days gives 604800 seconds.
                long numberOfDaysWithoutLoginTimestamp = Mib.services.music.config.getOfflineMaxNumberOfDaysWithoutLogin() * 86400;
                // Expiry applies only while offline. An online session past the limit still
                // continues, provided no re-login is required.
                if ((currentTimestamp - lastLoginTimestamp) > numberOfDaysWithoutLoginTimestamp &&
                        OfflineController.isOffline()) {
                    mExpired = true;
                } else if (!mRequiredLogin) {
                    mExpired = false;

                    // Pushes the stored session to OrcasApi before launching, as every path into
                    // MainActivity in this class does.
                    OrcasApi.setSession(Long.valueOf(Mib.services.music.config.getUserId()), Mib.services.music.config.getSessionToken(), Mib.services.music.config.getSessionKey(), OfflineController.isOffline(),
                            Application.getInstance().isHighQualityStreamingEnabled(), null, -1, Mib.services.music.config.getSessionIsoCountryCode(),
                            Mib.services.music.config.getSessionIsoCountryCodeEnabled());

                    // startMainActivity finishes this activity, but the code below still runs and
                    // picks a view.
                    startMainActivity();
                }
            }

            if (mSilent) {
                loadSilentProgressView();
            } else {
                loadLoginView(true);
            }

            String old = Mib.services.music.config.getUserId();
            // mFirstLogin reflects whether any user id was stored at launch, before a new login
            // overwrites it.
            mFirstLogin = (old == null || old.length() == 0);
        }

        // The loading spinner and its rotation are bound here and used by the task-started and
        // task-cancelled callbacks.
        mFrameLayoutLoading = (FrameLayout) findViewById(R.id.frame_layout_loading);
        mImageViewLoading = (ImageView) findViewById(R.id.image_view_loading);
        mRotationAnimation = AnimationUtils.loadAnimation(SignInActivity.this, R.anim.waiting_cursor);
    }

    @Override
    protected void onNewIntent(Intent aIntent) {
        super.onNewIntent(aIntent);

        // An intent delivered to the running instance may carry the social sign-up success flag.
        // mAlreadyProcessedSignUp keeps it from starting the flow twice.
        startSocialSignUpFlowIfRequired(aIntent);
    }

    @Override
    public void onLoadLayout(Bundle savedInstanceState) {
        // Each flag is true when the configured branding string starts with that prefix.
        mMeoLogin = Mib.settings.getBranding().startsWith("meo");
        mUnitelLogin = Mib.settings.getBranding().startsWith("unitel");
        mSultnLogin = Mib.settings.getBranding().startsWith("sultn");

        // The handler binds to the thread running this method, and it is created only once across
        // layout reloads.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        setContentView(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LOGIN_FORM_VIEW));

        // The window background is removed here. loadSilentProgressView later sets it to
        // transparent.
        getWindow().setBackgroundDrawable(null);

        mFrameLayoutProgress = (FrameLayout) findViewById(R.id.frame_layout_progress);
        // The empty listener makes the progress overlay clickable, so touches on it do not reach
        // the form underneath.
        mFrameLayoutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mRelativeLayoutForm = (RelativeLayout) findViewById(R.id.relative_layout_form);

        mInputBoxUserName = (InputBox) findViewById(R.id.auto_complete_text_view_user_name);
        mInputBoxPassword = (InputBox) findViewById(R.id.edit_text_password);

        // Prefills the saved credentials unless the user logged out. These prefilled values are
        // what onStart uses for a silent login and for the automatic re-login after a version
        // change.
        if (!Mib.services.music.config.getLogoutPerformed()) {
            String username = Mib.services.music.config.getSessionUserName();
            String password = Mib.services.music.config.getSessionPassword();
            mInputBoxUserName.setText(username);
            mInputBoxPassword.setText(password);
        } else {
            mInputBoxUserName.setText("");
            mInputBoxPassword.setText("");
        }

        // Index 0 is the delete icon and index 1 the forgot-password icon. The array is recycled
        // once both boxes have their icons.
        TypedArray b = obtainStyledAttributes(new int[] {R.attr.mg_selector_ibbic_mobile_login_input_delete_icon, R.attr.mg_selector_ibbic_mobile_login_input_forgot_password_icon});
        mInputBoxUserName.setRightButtonsIcons(b.getResourceId(0, 0), 0, null);
        mInputBoxUserName.requestInputFocus(false);
        mInputBoxUserName.setRightButtonVisibility(true);

        // The password box gets a second right-hand button that opens account recovery.
        mInputBoxPassword.setRightButtonsIcons(b.getResourceId(0, 0), b.getResourceId(1, 0), new InputBox.OnRightButtonClickListener() {
            public void onButtonClick() {
                mInputBoxPassword.releaseInputFocus(true);
                startAccountRecoverActivity();
            }
        });
        b.recycle();

        // build secondary task -- only to be used on first login
        HttpJSONTask.Params.SecondaryTask secondaryTaskLogin = new HttpJSONTask.Params.SecondaryTask() {
            // Cache clearing runs inside this callback, while the title change and the
            // social-session invalidation are posted to mHandler's thread.
            public void onExecutingOnBackground() {
                mHandler.post(new Runnable() {
                    public void run() {
                        mTextViewTitle.setText(R.string.lbl_disclaimer_clear_cache_progress);
                        SocialHelper.invalidateSessions(SignInActivity.this);
                    }
                });
                MusicService.clearCache();
                ((Application)Application.getInstance()).clearPreviousVersionCache();
            }
        };

        mButtonLogin = (Button) findViewById(R.id.button_login);
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mInputBoxUserName.getText();
                String password = mInputBoxPassword.getText();

                // Either field empty or null shows a dialog and sends no request.
                if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
                    AlertDialog dialog = new AlertDialog.Builder(SignInActivity.this)
                            .setTitle(R.string.lbl_error_login_missing_fields_title)
                            .setMessage(R.string.lbl_error_login_missing_fields_msg)
                            .setPositiveButton(R.string.lbl_btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    mInputBoxUserName.releaseInputFocus(true);
                    mInputBoxPassword.releaseInputFocus(true);

                    String savedUsername = Mib.services.music.config.getSessionUserName();
                    String savedPassword = Mib.services.music.config.getSessionPassword();

                    // canPerformOfflineLogin is checked first, which guarantees the saved username
                    // and password are non-null before equals is called. The offline path is taken
                    // only when the typed credentials match the saved ones and there is no
                    // network.
                    if (canPerformOfflineLogin() && savedUsername.equals(userName) && savedPassword.equals(password) && !Application.getInstance().isNetworkConnectionAvailable()) {
                        new AlertDialog.Builder(SignInActivity.this)
                                .setTitle(R.string.lbl_warning)
                                .setMessage(R.string.lbl_disclaimer_offline_go_online_fail)
                                .setPositiveButton(R.string.lbl_btn_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // switch to offline login
                                        Mib.services.music.config.setLogoutPerformed(false);
                                        Mib.services.music.config.setOfflineLogin(true);
                                        mExpired = false;

                                        OrcasApi.setSession(Long.valueOf(Mib.services.music.config.getUserId()), Mib.services.music.config.getSessionToken(), Mib.services.music.config.getSessionKey(), OfflineController.isOffline(),
                                                Application.getInstance().isHighQualityStreamingEnabled(), null, -1, Mib.services.music.config.getSessionIsoCountryCode(),
                                                Mib.services.music.config.getSessionIsoCountryCodeEnabled());

                                        startMainActivity();
                                    }
                                }).show();
                    } else {

                        // login returns whether the request started, and that becomes the waiting
                        // flag. The cache-clearing secondary task is attached only on a first
                        // login.
                        mWaitingForResponse = MusicService.login(
                                userName,
                                password,
                                mPlayerType,
                                mDeviceIdentifier,
                                mVersion,
                                (mFirstLogin ? secondaryTaskLogin : null),
                                SignInActivity.this,
                                LOGIN_TASK_REFERENCE);

                        // Both buttons stay disabled until a cancelled or completed callback
                        // enables them again.
                        mButtonLogin.setEnabled(!mWaitingForResponse);
                        mButtonAccount.setEnabled(mButtonLogin.isEnabled());
                    }
                }
            }
        });

        if (Mib.settings.login.getEnableFacebookLogin()) {
            mButtonLoginFacebook = (Button) findViewById(R.id.button_login_facebook);
            mButtonLoginFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Facebook login first fetches the user, then reads the session's access token
                    // and sends both to MusicService under the login reference, so the normal
                    // login callbacks handle the result.
                    SocialHelper.getInstance(null).getFacebookSession().loginAndGetUserInfo(SignInActivity.this, SignInActivity.this, new FacebookSession.UserInfoChangedCallback() {
                        @Override
                        public void onUserInfoFetched(GraphUser user) {
                            String accessToken = SocialHelper.getInstance().getFacebookSession().getAccessToken();

                            mWaitingForResponse = MusicService.loginWithFacebook(accessToken,
                                    user,
                                    mPlayerType,
                                    mDeviceIdentifier,
                                    mVersion,
                                    (mFirstLogin ? secondaryTaskLogin : null),
                                    SignInActivity.this,
                                    LOGIN_TASK_REFERENCE);
                        }

                        @Override
                        public void onError() {
                            AlertDialog dialog = new AlertDialog.Builder(SignInActivity.this)
                                    .setTitle(R.string.lbl_facebook_login_dlg_failed_title)
                                    .setMessage(R.string.lbl_facebook_login_dlg_failed_message)
                                    .setPositiveButton(R.string.lbl_btn_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }

                        @Override
                        public void onCancelled() {
                            // do nothing
                        }
                    });
                }
            });

            // The recover-password link is bound in both branches. Without Facebook login it is
            // hidden and set to null unless both sign-up and password recovery are enabled, and a
            // null link gets no listener and is skipped by the layout listener.
            mTextViewRecoverPassword = (android.widget.TextView) findViewById(R.id.textview_forgot_password);
        } else {
            LinearLayout socialLoginLayout = (LinearLayout) findViewById(R.id.social_login_layout);
            socialLoginLayout.setVisibility(View.GONE);

            mTextViewRecoverPassword = (android.widget.TextView) findViewById(R.id.textview_forgot_password);
            boolean signUpEnabled = Mib.settings.login.signUp.getEnabled();
            boolean allowRecoverPassword = Mib.settings.login.password.getRecoverEnabled();
            if (mTextViewRecoverPassword != null) {
                if (!signUpEnabled || !allowRecoverPassword) {
                    mTextViewRecoverPassword.setVisibility(View.GONE);
                    mTextViewRecoverPassword = null;
                }
            }
        }

        if (mTextViewRecoverPassword != null) {
            mTextViewRecoverPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAccountRecoverActivity();
                }
            });
            // Underlines the link's whole current text, from 0 to its length.
            SpannableString content = new SpannableString(mTextViewRecoverPassword.getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mTextViewRecoverPassword.setText(content);
        }

        mButtonAccount = (Button) findViewById(R.id.button_account);
        mButtonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mInputBoxUserName.releaseInputFocus(true);
            	mInputBoxPassword.releaseInputFocus(true);

            	startCreateAccountActivity();
            }
        });

        // Each background row is width, height and pixel area, and findBestFit picks one by screen
        // size. bestFit returns width and height and stays 0,0 when nothing fits.
        int[] bestFit = new int[] { 0, 0};
        int[][] AVAILABLE_BACKGROUND_SIZES = new int[][] {
                {240, 320, 76800},
                {240, 400, 96000},
                {240, 432, 103680},
                {320, 480, 153600},
                {480, 640, 307200},
                {480, 800, 384000},
                {480, 854, 409920},
                {640, 960, 614400} };
        // Logo rows are indexed by density bucket 0 to 4 below, and each row supplies the width
        // and height in the drawable name.
        int[][] AVAILABLE_SQUARE_LOGO_SIZES = new int[][] {
                {137, 137},
                {206, 206},
                {258, 258},
                {310, 310},
                {464, 464} };
        int[][] AVAILABLE_WIDE_LOGO_SIZES = new int[][] {
                {194, 26},
                {258, 35},
                {389, 52},
                {516, 70},
                {774, 105} };
        int[][] availableSizesArray = null;

        mImageViewBackground = (ImageView) findViewById(R.id.image_view_background);
        mImageViewLogo = (ImageView) findViewById(R.id.image_view_logo);
        mImageViewTopLogo = (ImageView) findViewById(R.id.image_view_top_logo);
        mImageViewBottomLogo = (ImageView) findViewById(R.id.image_view_bottom_logo);
        mViewBottomSpacing = (View) findViewById(R.id.view_bottom_spacing);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Display d = getWindowManager().getDefaultDisplay();
        int width = 0;
        int height = 0;
        // On API 17 and later getRealSize gives the full display size. Older devices fall back to
        // the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            d.getRealSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = d.getWidth();
            height = d.getHeight();
        }

        String imageNameFormat;
        // Square logos are the default. The wide variant also hides the top logo here, and
        // loadLoginView shows it again when the wide logo is configured.
        if(!Mib.settings.login.getUseWideLogo()) {
            imageNameFormat = "logo_mobile_login_logo_%d_%d";
            availableSizesArray = AVAILABLE_SQUARE_LOGO_SIZES;
        } else {
            imageNameFormat = "lw_mobile_logo_wide_%d_%d";
            availableSizesArray = AVAILABLE_WIDE_LOGO_SIZES;

            mImageViewTopLogo.setVisibility(View.GONE);
        }

        if(Mib.settings.login.getUseBackgroundImage()) {
            findBestFit(width, height, AVAILABLE_BACKGROUND_SIZES, bestFit);
            if (bestFit[0] != 0 && bestFit[1] != 0) {
                // The drawable is looked up by name, for example mobile_login_bkg_480x800. A
                // missing drawable returns id 0 and leaves the image unset.
                int id = getResources().getIdentifier(String.format(Locale.ENGLISH, "mobile_login_bkg_%dx%d", bestFit[0], bestFit[1]), "drawable", this.getPackageName());
                if (id != 0) {
                    mImageViewBackground.setImageResource(id);
                }
            }
        } else {
            mImageViewBackground.setImageResource(R.drawable.background_gradient);
        }

        int id = 0;
        int density = displayMetrics.densityDpi;
        // Density buckets pick the logo row. For example, densityDpi 240 selects row 2, giving
        // logo_mobile_login_logo_258_258 or lw_mobile_logo_wide_389_52.
        if (density <= 120) {
            id = getResources().getIdentifier(String.format(Locale.ENGLISH, imageNameFormat, availableSizesArray[0][0], availableSizesArray[0][1]), "drawable", this.getPackageName());
        } else if (density <= 160) {
            id = getResources().getIdentifier(String.format(Locale.ENGLISH, imageNameFormat, availableSizesArray[1][0], availableSizesArray[1][1]), "drawable", this.getPackageName());
        } else if (density <= 240) {
            id = getResources().getIdentifier(String.format(Locale.ENGLISH, imageNameFormat, availableSizesArray[2][0], availableSizesArray[2][1]), "drawable", this.getPackageName());
        } else if (density <= 320) {
            id = getResources().getIdentifier(String.format(Locale.ENGLISH, imageNameFormat, availableSizesArray[3][0], availableSizesArray[3][1]), "drawable", this.getPackageName());
        } else if (density > 320) {
            id = getResources().getIdentifier(String.format(Locale.ENGLISH, imageNameFormat, availableSizesArray[4][0], availableSizesArray[4][1]), "drawable", this.getPackageName());
        }
        if (id != 0) {
            mImageViewLogo.setImageResource(id);
        }

        final View activityRootView = findViewById(R.id.login_main_layout);
        // Runs on every layout pass to collapse or restore the logos depending on how much
        // vertical space the activity root has.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
            	// The gap between the window's root view and this layout. Above 100 pixels the
            	// layout is treated as squeezed.
            	int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                	// The visibility checks make each switch happen once per change. Hiding needs
                	// a VISIBLE top logo and restoring needs an INVISIBLE one, so a GONE top logo
                	// (wide-logo mode) disables both.
                	if(mImageViewTopLogo != null && mImageViewTopLogo.getVisibility() == View.VISIBLE) {
                		mImageViewTopLogo.setVisibility(View.INVISIBLE);
                		mImageViewBottomLogo.setVisibility(View.INVISIBLE);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewBottomSpacing.getLayoutParams();
                        // While squeezed the bottom spacer is 10 pixels. On restore it returns to
                        // the themed login_content_vertical_margin, defaulting to 0.
                        params.height = 10;
                        mViewBottomSpacing.setLayoutParams(params);

                		if(mTextViewRecoverPassword != null) {
                    		mTextViewRecoverPassword.setVisibility(View.GONE);
                		}
                	}
                } else {
                	if(mImageViewTopLogo != null && mImageViewTopLogo.getVisibility() == View.INVISIBLE) {
                        TypedArray c = obtainStyledAttributes(new int[] {R.attr.login_content_vertical_margin});

                		mImageViewTopLogo.setVisibility(View.VISIBLE);
                		mImageViewBottomLogo.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewBottomSpacing.getLayoutParams();
                        params.height = c.getDimensionPixelSize(0,0);
                        c.recycle();
                        mViewBottomSpacing.setLayoutParams(params);

                        if(mTextViewRecoverPassword != null) {
                    		mTextViewRecoverPassword.setVisibility(View.VISIBLE);
                        }
                	}
                }
            }
        });

        // Must run after the login button's listener is set, because in branded mode it replaces
        // that listener with credential-less sign-in.
        buildGenericProgressDialogIfNeeded();

        if(!Mib.settings.login.signUp.getEnabled()) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
            mButtonAccount.setVisibility(View.INVISIBLE);

            View v = findViewById(R.id.buttons_divider_view);
            if(v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getOverflowMenuLayoutId() {
        // No overflow menu: layout id 0 and no anchor view.
        return 0;
    }

    @Override
    public View getOverflowMenuAnchorView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled only when the activity is really finishing, not when it
        // is destroyed for recreation such as a rotation.
        if (isFinishing()) {
            MusicService.cancelAllRequestFor(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The typed credentials are saved so onRestoreInstanceState can put them back into the
        // boxes.
        outState.putString("inputBoxUsername", mInputBoxUserName.getText());
        outState.putString("inputBoxPassword", mInputBoxPassword.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore username and password to fields
        mInputBoxUserName.setText(savedInstanceState.get("inputBoxUsername").toString());
        mInputBoxPassword.setText(savedInstanceState.get("inputBoxPassword").toString());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records whether the dialog was up, dismisses it and drops the reference. onResume builds
        // a new one.
        mGenericProgressDialogWasShowing = mGenericProgressDialog != null && mGenericProgressDialog.isShowing();
        if (mGenericProgressDialogWasShowing) {
            mGenericProgressDialog.dismiss();
        }
        mGenericProgressDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Facebook app events are activated only for the mMeoLogin branding and only when a
        // Facebook app id is configured.
        if(Mib.services.social.facebook.config.getAppId() != null && Mib.services.social.facebook.config.getAppId().length() > 0 && mMeoLogin) {
            AppEventsLogger.activateApp(SignInActivity.this, Mib.services.social.facebook.config.getAppId());
        }

        SocialHelper.getInstance(null);

        // On a disallowed device a dialog is shown, and dismissing it in any way finishes this
        // activity.
        if(!((Application)(Application.getInstance())).isDeviceAllowed()) {
            final AlertDialog killerAlertDialog =
                DialogsBuilder.getNewAlertDialog(SignInActivity.this, getString(R.string.app_name), getString(R.string.lbl_manufacturer_not_allowed), (DialogsBuilder.Button)null, (DialogsBuilder.Button)null);
            killerAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.lbl_action_ok), (DialogsBuilder.Button.OnClickListener)null);
            killerAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SignInActivity.this.finish();
                }
            });
            killerAlertDialog.show();
        }

        // Rebuilds the dialog dropped in onPause. It is shown again only if it was up before the
        // pause and the request is still pending, and the flag is then reset.
        buildGenericProgressDialogIfNeeded();
        if (mGenericProgressDialogWasShowing && mWaitingForResponse && mGenericProgressDialog != null) {
            mGenericProgressDialog.show();
        }
        mGenericProgressDialogWasShowing = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mLogout) {
            // A logout request is sent on each start while mLogout holds. Completion calls
            // loadLoginView(true), which clears mLogout.
            mWaitingForResponse = MusicService.logout(SignInActivity.this, LOGOUT_TASK_REF);
        } else {
            // A silent login reuses the credentials that onLoadLayout prefilled. If the request
            // fails to start, the form is shown instead.
            if (!mWaitingForResponse && mSilent) {
                String userName = mInputBoxUserName.getText();
                String password = mInputBoxPassword.getText();

                mWaitingForResponse = MusicService.login(
                        userName,
                        password,
                        mPlayerType,
                        mDeviceIdentifier,
                        mVersion,
                        null,
                        SignInActivity.this,
                        LOGIN_TASK_REFERENCE);

                if (!mWaitingForResponse) {
                    loadLoginView(true);
                } else {
                    loadSilentProgressView();
                }
            }
        }

        // Button state follows whatever request this start triggered.
        mButtonLogin.setEnabled(!mWaitingForResponse);
        mButtonAccount.setEnabled(mButtonLogin.isEnabled());

        // The expired offline session is wiped after the dialog is shown. User id "-1" is the
        // value canPerformOfflineLogin rejects, so offline login stays off until the next online
        // login.
        if (mExpired) {
            new AlertDialog.Builder(SignInActivity.this)
                    .setTitle(R.string.lbl_offline_expired_title)
                    .setMessage(R.string.lbl_offline_expired)
                    .setPositiveButton(R.string.lbl_btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();

            MusicService.setSessionId(null, null);
            Mib.services.music.config.setUserId("-1");
            Mib.services.music.config.setSessionToken(null);
            OrcasApi.setSession(0L, Mib.services.music.config.getSessionToken(), Mib.services.music.config.getSessionKey(), OfflineController.isOffline(),
                    Application.getInstance().isHighQualityStreamingEnabled(), null, -1, Mib.services.music.config.getSessionIsoCountryCode(),
                    Mib.services.music.config.getSessionIsoCountryCodeEnabled());
        } else {
            // Registering here lets onCatalogResourcesLoaded arrive after a successful login calls
            // MusicService.loadResources.
            MusicServiceUserData.registerOperationResourcesLoadDelegate(this);

            Analytics.getInstance().startAll(SignInActivity.this);

            // The Application-level flag limits credential-less auto sign-in to once per process,
            // and only for the branded modes with an auto-authenticate URL and a network.
            if (!((Application)Application.getInstance()).getOneShotAutoLoginCalled()) {
                if (mUnitelLogin || mSultnLogin) {
                    ((Application)Application.getInstance()).setOneShotAutoLoginCalled(true);

                    String autoAuthenticateURL = Mib.services.music.config.getAccountAutoAuthenticateUrl();
                    if (autoAuthenticateURL != null && autoAuthenticateURL.length() > 0) {
                        if (Application.getInstance().isNetworkConnectionAvailable()) {
                            MusicService.signInWithoutCredentials(
                                    mPlayerType,
                                    mDeviceIdentifier,
                                    mVersion,
                                    SignInActivity.this,
                                    LOGIN_TASK_REFERENCE);
                        }
                    }
                } else {
                    // For other brandings, a stored token from a different app version triggers an
                    // automatic re-login through the login button's full click path when both
                    // fields are filled.
                    if (!((String) mVersion).equalsIgnoreCase(Mib.services.music.config.getSessionTokenAppVersion())) {

                        if (mInputBoxUserName.getText() != null && mInputBoxPassword.getText() != null
                                && mInputBoxUserName.getText().length() > 0
                                && mInputBoxPassword.getText().length() > 0)
                            mButtonLogin.performClick();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStopBypassGotoBackground();

        Analytics.getInstance().stopAll(SignInActivity.this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed but ignored while a request is pending. Otherwise the activity
                // finishes without a transition animation.
                if (!mWaitingForResponse) {
                    finish();
                    overridePendingTransition(0, 0);
                }
                result = true;
                break;

            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        if (!mWaitingForResponse) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onMusicServiceTaskStarted(int reference) {
        // Account-recovery tasks do not set the waiting flag or show progress.
        if (reference == LOGIN_TASK_REFERENCE ||
                reference == LOGOUT_TASK_REF ||
                reference == TRY_SIGNUP_TASK_REFERENCE) {

            mWaitingForResponse = true;

            // Silent mode, or a dialog that is already up, uses the generic dialog. That dialog
            // exists only in branded mode, so silent mode elsewhere shows nothing new. Otherwise
            // the title changes and the inline spinner starts.
            if (mSilent || (mGenericProgressDialog != null &&
                    mGenericProgressDialog.isShowing())) {
                if (mGenericProgressDialog != null &&
                        !mGenericProgressDialog.isShowing()) {
                    mGenericProgressDialog.show();
                }
            } else {
                mTextViewTitle.setText(mLogout ? R.string.lbl_logout : R.string.lbl_connecting);
                mFrameLayoutLoading.setVisibility(View.VISIBLE);
                mImageViewLoading.startAnimation(mRotationAnimation);
            }
        }
    }

    @Override
    public void onMusicServiceTaskCancelled(int reference) {
        if (reference == LOGIN_TASK_REFERENCE ||
                reference == LOGOUT_TASK_REF ||
                reference == TRY_SIGNUP_TASK_REFERENCE) {

            if (mGenericProgressDialog != null) {
                mGenericProgressDialog.dismiss();
            }

            mWaitingForResponse = false;

            if (mSilent) {
                // Passing !mLogout keeps mLogout unchanged, because loadLoginView sets it to the
                // negation of its argument.
                loadLoginView(!mLogout);
            }

            mButtonLogin.setEnabled(true);
            mButtonAccount.setEnabled(mButtonLogin.isEnabled());

            if (!mSilent) {
                // Hides the inline spinner only in non-silent mode, where
                // onMusicServiceTaskStarted showed it.
                mTextViewTitle.setText(mLogout ? R.string.lbl_logout : R.string.lbl_connecting);
                mFrameLayoutLoading.setVisibility(View.GONE);
                mImageViewLoading.clearAnimation();
            }
        }
    }

    @Override
    public void onMusicServiceTaskCompleted(int reference) {
        // Any completed task clears the waiting flag and dismisses the generic dialog, whatever
        // its reference.
        mWaitingForResponse = false;

        if (mGenericProgressDialog != null) {
            mGenericProgressDialog.dismiss();
        }

        switch (reference) {
            case LOGIN_TASK_REFERENCE: {
                if (mGenericProgressDialog != null) {
                    mGenericProgressDialog.dismiss();
                }

                // messageError means a failed response whose error carries presentation data. Any
                // other failure, including a null mLoginData, falls to the later branches.
                boolean success = (mLoginData != null && mLoginData.mSuccess);
                boolean messageError = (mLoginData != null && !mLoginData.mSuccess && mLoginData.mError != null && mLoginData.mError.mPresentation != null) ? true : false;

                if (success) {
                    // check tribe and also if needs to re-load catalogs

                	MusicService.loadResources();

                    Mib.services.music.config.setLogoutPerformed(false);
                    Mib.services.music.config.setOfflineLogin(false);
                    if (mUserIdChanged) {
                        // For a changed user, both cache clears run in a dialog task, and social
                        // sessions are invalidated and MainActivity started once it completes,
                        // whatever the outcome.
                        DialogsBuilder.startNewDialogTask(this,
                            getResources().getString(R.string.lbl_disclaimer_clear_cache_confirmation_title),
                            getResources().getString(R.string.lbl_disclaimer_clear_cache_progress),
                            new DialogsBuilder.Task.Delegate() {
                                public boolean onExecutingOnBackground() {
                                	((Application)Application.getInstance()).clearPreviousVersionCache();
                                    return MusicService.clearCache();
                                }
                            },
                            new DialogsBuilder.Task.Listener() {
                                public void onExecutionCompleted(boolean success) {
                                    SocialHelper.invalidateSessions(SignInActivity.this);
                                    startMainActivity();
                                }
                            });
                    } else {
                        overridePendingTransition(0, 0);
                    }
                } else {
                	// Cleared by the branches that show their own UI, so the generic error dialog
                	// at the end is skipped.
                	boolean showAlert = true;

                    // Popup presentations show the server's messages in a chain of dialogs. Both
                    // buttons default to the listener that resets the loading UI and enables the
                    // buttons.
                    if (messageError && (mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_OkCancelPopUp || mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_OkPopUp)) {
                    	DialogsBuilder.Button.OnClickListener cancelClickListener = new DialogsBuilder.Button.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTextViewTitle.setText(mLogout ? R.string.lbl_logout : R.string.lbl_connecting);
                                mFrameLayoutLoading.setVisibility(View.GONE);
                                mImageViewLoading.clearAnimation();

                                mButtonLogin.setEnabled(true);
                                mButtonAccount.setEnabled(mButtonLogin.isEnabled());

                                dialog.dismiss();
                            }
                    	};
                    	DialogsBuilder.Button.OnClickListener okClickListener = cancelClickListener;

                        // For these two error codes, OK on the last dialog starts a Facebook
                        // sign-up under the login reference, using the current Facebook session's
                        // token and user, instead of only resetting the UI.
                        if(mLoginData.mError.mErrorCode.equalsIgnoreCase("user_not_on_database") || mLoginData.mError.mErrorCode.equalsIgnoreCase("require_tc")) {
                        	okClickListener = new DialogsBuilder.Button.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String accessToken = SocialHelper.getInstance().getFacebookSession().getAccessToken();

                                    MusicService.signUpWithFacebook(accessToken,
                                            SocialHelper.getInstance().getFacebookSession().getCurrentUser(),
                                            true,
                                            mPlayerType,
                                            mDeviceIdentifier,
                                            mVersion,
                                            null,
                                            SignInActivity.this,
                                            LOGIN_TASK_REFERENCE);
                                }
                        	};

                        }

                        String errorMessages[] = mLoginData.mError.mErrorMessages;
                        showAlertDialogForPresentationType(mLoginData.mError.mPresentationType,
                    		okClickListener,
                    		cancelClickListener,
                    		errorMessages);
                    } else if (messageError && mLoginData.mError.mUrl != null) {
                        // For a page presentation with a URL, the loading UI is reset first and
                        // the page is opened in a web view.
                        if (!mSilent) {
                            mTextViewTitle.setText(mLogout ? R.string.lbl_logout : R.string.lbl_connecting);
                            mFrameLayoutLoading.setVisibility(View.GONE);
                            mImageViewLoading.clearAnimation();
                        }

                        if (mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_NonCloseablePage ||
                        		mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_CloseablePage) {
                            // Other brandings open the sign-up web view for a result, handled
                            // under LOGIN_TRY_SIGN_UP_RESULT_CODE, with URL interception.
                            // mMeoLogin uses the plain web view and gets no result back.
                            if(!mMeoLogin) {
                                String interceptAccountCreateUrl = Mib.services.music.config.getWebviewActionCallback();

                                startActivityForResult(Application.getInstance().getNewActivityIntent(SignUpWebViewActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("url", mLoginData.mError.mUrl)
                                        .putExtra("url_is_path", true)
                                        .putExtra("allows_back", false)
                                        .putExtra("intercept_url_key", interceptAccountCreateUrl)
                                        .putExtra("title", getString(R.string.lbl_login))
                                        .putExtra("non_closeable", mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_NonCloseablePage), LOGIN_TRY_SIGN_UP_RESULT_CODE);

                            } else {
                                startActivity(Application
                                        .getInstance()
                                        .getNewActivityIntent(WebViewActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("url", mLoginData.mError.mUrl)
                                        .putExtra("url_is_path", true)
                                        .putExtra("title", Application.getInstance().getAppName())
                                        .putExtra("non_closeable", mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_NonCloseablePage));
                            }
                        }
                    } else {
                    	// subscription_required opens the subscription page. For any other
                    	// failure, an error code plus at least one message gets a simple OK popup.
                    	if(mLoginData != null && mLoginData.mError != null && mLoginData.mError.mErrorCode != null
                    		&& mLoginData.mError.mErrorCode.equals("subscription_required")) {
	                        // Placeholders are filled in one at a time. For example, ${locale}
	                        // becomes the default language such as "en", ${platform} becomes
	                        // "android", ${phone_number} becomes the typed username and ${token}
	                        // becomes the error's token.
	                        String subscriptionUrl = Mib.services.music.config.getAccountSubscribeUrl();
	                        if (subscriptionUrl.contains("${locale}")) {
	                            subscriptionUrl = subscriptionUrl.replace("${locale}", Locale.getDefault().getLanguage());
	                        }
	                        if (subscriptionUrl.contains("${platform}")) {
	                        	subscriptionUrl = subscriptionUrl.replace("${platform}", "android");
	                        }
	                        if (subscriptionUrl.contains("${phone_number}")) {
	                        	subscriptionUrl = subscriptionUrl.replace("${phone_number}", mInputBoxUserName.getText());
	                        }
	                        if (subscriptionUrl.contains("${token}")) {
	                        	subscriptionUrl = subscriptionUrl.replace("${token}", mLoginData.mError.mToken);
	                        }

	                        showAlert = false;

	                        if(!mMeoLogin) {
                                String interceptAccountCreateUrl = Mib.services.music.config.getWebviewActionCallback();

                                startActivityForResult(Application
                                        .getInstance()
                                        .getNewActivityIntent(SignUpWebViewActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("url", subscriptionUrl)
                                        .putExtra("title", getResources().getString(R.string.lbl_create_account))
                                        .putExtra("allows_back", false)
                                        .putExtra("intercept_url_key", interceptAccountCreateUrl)
                                    , LOGIN_SUBSCRIPTION_RESULT_CODE);
	                        } else {
                                startActivity(Application
                                        .getInstance()
                                        .getNewActivityIntent(WebViewActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("url", subscriptionUrl)
                                        .putExtra("title", getResources().getString(R.string.lbl_create_account)));
	                        }
                    	} else {
                    		if(mLoginData != null && mLoginData.mError != null && mLoginData.mError.mErrorCode != null
                    				&& mLoginData.mError.mErrorMessages.length > 0) {
                        		showAlert = false;
                    			showAlertDialogForPresentationType(SessionObject.EPresentationType.PresentationType_OkPopUp,
                    					null,
                    					null,
                    					mLoginData.mError.mErrorMessages);
                    		}
                    	}

                        // Every remaining failure resets the UI: silent mode goes to the form and
                        // non-silent mode hides the spinner. The buttons are then enabled.
                        if (!mSilent) {
                            mTextViewTitle.setText(mLogout ? R.string.lbl_logout : R.string.lbl_connecting);
                            mFrameLayoutLoading.setVisibility(View.GONE);
                            mImageViewLoading.clearAnimation();
                        } else {
                            loadLoginView(true);
                        }

                        mButtonLogin.setEnabled(true);
                        mButtonAccount.setEnabled(mButtonLogin.isEnabled());

                        try {
                            // Shown only when no branch displayed its own UI. A response received
                            // with a network present gives the login-failed message. A null
                            // mLoginData or no connection gives the no-network message.
                            if ((mLoginData == null || !mLoginData.mSuccess) && showAlert) {
                                if(mLoginData != null && Application.getInstance().getNetworkConnectionType() != Application.NetworkConnectionType.NONE) {
                                    new AlertDialog.Builder(SignInActivity.this)
                                        .setTitle(R.string.lbl_login_message_error_title)
                                        .setMessage(R.string.lbl_login_message_error_msg)
                                        .setPositiveButton(R.string.lbl_btn_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        }).show();
                                } else {
                                    new AlertDialog.Builder(SignInActivity.this)
                                        .setTitle(R.string.lbl_error_no_network_title)
                                        .setMessage(R.string.lbl_error_no_network_msg)
                                        .setPositiveButton(R.string.lbl_btn_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        }).show();
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // ignored
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
            }
            break;

            case LOGOUT_TASK_REF: {
                if (!mSilent) {
                    mTextViewTitle.setText(mLogout ? R.string.lbl_logout : R.string.lbl_connecting);
                    mFrameLayoutLoading.setVisibility(View.GONE);
                    mImageViewLoading.clearAnimation();
                }

                // loadLoginView(true) clears mLogout, so the next onStart does not log out again.
                loadLoginView(true);

                mButtonLogin.setEnabled(true);
                mButtonAccount.setEnabled(mButtonLogin.isEnabled());
            }
            break;

            case TRY_SIGNUP_TASK_REFERENCE:
            case ACCOUNT_RECOVERY_TASK_REFERENCE: {
                // Sign-up and recovery results are read from mLoginData, the last stored login
                // response. A failed response with a page presentation and URL opens the sign-up
                // web view for a result, titled by the reference.
                loadLoginView(true);

                if(mLoginData != null && mLoginData.mSuccess == false
                        && mLoginData.mError != null
                        && mLoginData.mError.mPresentation != null
                        && mLoginData.mError.mUrl != null
                        && (mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_NonCloseablePage ||
                        mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_CloseablePage)) {

                    String interceptAccountCreateUrl = Mib.services.music.config.getWebviewActionCallback();

                    String titleString;
                    if(reference == TRY_SIGNUP_TASK_REFERENCE) {
                        titleString = getResources().getString(R.string.lbl_create_account);
                    } else {
                        titleString = getResources().getString(R.string.lbl_recover_password);
                    }

                    startActivityForResult(Application
                            .getInstance()
                            .getNewActivityIntent(SignUpWebViewActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("url", mLoginData.mError.mUrl)
                            .putExtra("url_is_path", true)
                            .putExtra("allows_back", false)
                            .putExtra("title", titleString)
                            .putExtra("intercept_url_key", interceptAccountCreateUrl)
                            .putExtra("non_closeable", mLoginData.mError.mPresentationType == SessionObject.EPresentationType.PresentationType_NonCloseablePage)
                        , LOGIN_TRY_SIGN_UP_RESULT_CODE);
                }
            }
            break;
        }
    }

    /**
     * Shows messages one dialog at a time. OK on each dialog opens the next with the rest of the
     * array, and OK on the last one calls onOkClickListener. For example, ["a","b","c"] shows "a",
     * then ["b","c"], then ["c"]. A Cancel button, added only for OkCancel popups, calls
     * onCancelClickListener and ends the chain.
     */
    private void showAlertDialogForPresentationType(
    		final SessionObject.EPresentationType presentationType,
    		final DialogsBuilder.Button.OnClickListener onOkClickListener,
    		final DialogsBuilder.Button.OnClickListener onCancelClickListener,
    		final String ... messages) {
    	// A null or empty message array shows nothing, and neither listener is called.
    	if (messages == null || messages.length == 0) {
    		return;
    	}

    	final AlertDialog tmp =
		DialogsBuilder.getNewClickableAlertDialog(SignInActivity.this, getString(R.string.app_name), messages[0], null, null);
    	if (tmp != null) {
    		tmp.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_ok), new DialogsBuilder.Button.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (1 < messages.length) {
						String[] result = new String[messages.length - 1];
						System.arraycopy(messages, 1, result, 0, result.length);
						showAlertDialogForPresentationType(presentationType, onOkClickListener, onCancelClickListener, result);
					} else {
						if (onOkClickListener != null) {
							onOkClickListener.onClick(dialog, which);
						}
					}
				}
    		});
    		if (presentationType == SessionObject.EPresentationType.PresentationType_OkCancelPopUp) {
           		tmp.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.lbl_action_cancel), new DialogsBuilder.Button.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onCancelClickListener != null) {
							onCancelClickListener.onClick(dialog, which);
						}
					}
	    		});
    		}
   			tmp.show();

   			// make links in the message clickable
   			((android.widget.TextView)tmp.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    	}
    }

    @Override
    public void onMusicServiceNoMoreData(int reference) {
        // do nothing
    }

    @Override
    public void onMusicServiceDataReceived(LoginData data, int reference) {
        // On success the new session is stored in config, OrcasApi and MusicService. On failure
        // the token is cleared. In both cases the data is kept for onMusicServiceTaskCompleted.
        if (data.mSuccess) {
            String old = Mib.services.music.config.getUserId();
            // Compares against the previously stored id. For example, stored "12" and returned
            // "34" mark a change, while an empty stored id never does.
            mUserIdChanged = (old != null && old.length() > 0 && (old.compareTo(data.mUserId) != 0));

            Mib.services.music.config.setUserId(data.mUserId);
            Mib.services.music.config.setSessionToken(data.mSessionId);
            // The saved credentials are whatever the boxes hold when the response arrives. They
            // feed the offline-login check and later prefills.
            Mib.services.music.config.setSessionUserName(mInputBoxUserName.getText());
            Mib.services.music.config.setSessionPassword(mInputBoxPassword.getText());
            Mib.services.music.config.setSessionKey(data.mSessionKey);

            if (data.mISOCountryCode != null) {
                Mib.services.music.config.setSessionIsoCountryCode(data.mISOCountryCode);
            }

            // Stamping the current version keeps the next launch's version check in onCreate from
            // invalidating this session.
            Mib.services.music.config.setSessionTokenAppVersion(Application.getInstance().getVersion());

            OrcasApi.setSession(Long.valueOf(data.mUserId), data.mSessionId, data.mSessionKey, OfflineController.isOffline(),
                    Application.getInstance().isHighQualityStreamingEnabled(), data.mToken, data.mTokenTimestamp, Mib.services.music.config.getSessionIsoCountryCode(),
                    Mib.services.music.config.getSessionIsoCountryCodeEnabled());

            MusicService.setSessionId(data.mUserId, data.mSessionId);
        } else {
        	Mib.services.music.config.setSessionToken(null);
            MusicService.setSessionId(null, null);
        }

        mLoginData = data;
    }

    @Override
    public void onMusicServiceDataReceived(LogoutData data, int reference) {
        // Logout clears the key and token and sets the logout-performed flag, which stops
        // onLoadLayout from prefilling credentials. OrcasApi is then given user id 0 and the
        // offline flag set to true.
        Mib.services.music.config.setSessionKey(null);
        Mib.services.music.config.setLogoutPerformed(true);
        Mib.services.music.config.setSessionToken(null);
        OrcasApi.setSession(0L, null, null, true,
                Application.getInstance().isHighQualityStreamingEnabled(), null, -1, Mib.services.music.config.getSessionIsoCountryCode(),
                Mib.services.music.config.getSessionIsoCountryCodeEnabled());
        MusicService.setSessionId(null, null);
        SocialHelper.invalidateSessions(SignInActivity.this);

        mInputBoxUserName.setText(null);
        mInputBoxPassword.setText(null);
    }

    /**
     * Only in the credential-less branded modes, and only once per dialog lifetime, this builds a
     * non-cancelable progress dialog, hides the input fields and makes the login button start
     * credential-less sign-in.
     */
    private final void buildGenericProgressDialogIfNeeded() {
        LinearLayout inputLayout = (LinearLayout) findViewById(R.id.input_layout);
        if ((mUnitelLogin || mSultnLogin) && inputLayout != null && mGenericProgressDialog == null) {
            mGenericProgressDialog = new ProgressDialog(SignInActivity.this);
            mGenericProgressDialog.setTitle(getString(R.string.lbl_please_wait_msg));
            mGenericProgressDialog.setMessage(getString(R.string.lbl_connecting));
            mGenericProgressDialog.setCancelable(false);
            mGenericProgressDialog.setCanceledOnTouchOutside(false);
            mGenericProgressDialog.setIndeterminate(true);
            inputLayout.setVisibility(View.GONE);

            mButtonLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown before the request, so it is already up when
                    // onMusicServiceTaskStarted checks it.
                    mGenericProgressDialog.show();

                    MusicService.signInWithoutCredentials(
                            mPlayerType,
                            mDeviceIdentifier,
                            mVersion,
                            SignInActivity.this,
                            LOGIN_TASK_REFERENCE);
                }
            });
        }
    }

    /**
     * Switches from the progress view to the form, ends silent mode and sets logout mode to the
     * negation of login. Focus goes to the username box when it is empty, and otherwise to the
     * password box.
     */
    private final void loadLoginView(boolean login) {
        mFrameLayoutProgress.setVisibility(View.GONE);
        mRelativeLayoutForm.setVisibility(View.VISIBLE);

        mSilent = false;
        mLogout = !login;

        String username = mInputBoxUserName.getText();
        String password = mInputBoxPassword.getText();
        if (username == null || username.length() == 0) {
            mInputBoxUserName.requestFocus();
        } else {
            // Selects the whole password so typing replaces it. A null password gives an empty
            // selection.
            mInputBoxPassword.setSelection(0, (password != null) ? password.length() : 0);
            mInputBoxPassword.requestFocus();
        }

        mImageViewBackground.setVisibility(View.VISIBLE);
        mImageViewLogo.setVisibility(View.VISIBLE);
        // Restores the top logo only for the wide logo, matching the wide-logo setup in
        // onLoadLayout.
        if(Mib.settings.login.getUseWideLogo()) {
        	mImageViewTopLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline login needs a stored user id other than "-1" and a non-empty saved username and
     * password, all read from config.
     */
    private boolean canPerformOfflineLogin() {
        String userId = Mib.services.music.config.getUserId();

        String username = Mib.services.music.config.getSessionUserName();
        String password = Mib.services.music.config.getSessionPassword();

        return (userId != null && userId.length() != 0 &&
                !userId.equals("-1") &&
                username != null && username.length() != 0 &&
                password != null && password.length() != 0);
    }

    /**
     * Hides the form, background and logos and makes the window transparent, so only the progress
     * overlay is seen.
     */
    private final void loadSilentProgressView() {
        mFrameLayoutProgress.setVisibility(View.VISIBLE);
        mRelativeLayoutForm.setVisibility(View.INVISIBLE);

        mImageViewBackground.setVisibility(View.GONE);
        mImageViewLogo.setVisibility(View.GONE);
    	mImageViewTopLogo.setVisibility(View.GONE);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Picks the table row with the largest area that fits within width by height, and writes its
     * width and height into bestFit. For a 480x800 screen, rows up to 480x800 fit while 480x854
     * and 640x960 do not, so 480x800 with area 384000 wins. When no row fits, bestFit gets 0,0.
     */
    private void findBestFit(int width, int height, int[][] availableSizes, int[] bestFit) {
        int bestWidth = 0;
        int bestHeight = 0;
        int maxArea = 0;
        for (int i = 0; i < availableSizes.length; i++) {
            if (availableSizes[i][0] <= width && availableSizes[i][1] <= height) {
                // Equal areas are accepted, and the width check keeps a narrower row from
                // replacing a wider one.
                if (availableSizes[i][2] >= maxArea) {
                    if (bestWidth <= availableSizes[i][0]) {
                        maxArea = availableSizes[i][2];
                        bestWidth = availableSizes[i][0];
                        bestHeight = availableSizes[i][1];
                    }
                }
            }
        }

        bestFit[0] = bestWidth;
        bestFit[1] = bestHeight;
    }

	/**
	 * Online and non-silent, with tribes enabled and a login whose default tribe differs from the
	 * configured region, the tribe is changed in the background first. Every other case goes
	 * straight to MainActivity.
	 */
	private void startMainActivity() {
        if (!OfflineController.isOffline()) {
        	if(!mSilent) {
        		if(Mib.settings.tribes.getEnabled() && mLoginData != null && mLoginData.mDefaultTribeId != Mib.settings.tribes.getRegionId()) {
                    ((Application)Application.getInstance()).changeTribeInBackground(
    		            SignInActivity.this,
    		            ""+mLoginData.mDefaultTribeId,
    		            new DialogsBuilder.Task.Listener() {
							@Override
							public void onExecutionCompleted(boolean success) {
			                    startMainActivityAux();
							}
						}
		            );
        		} else {
                    startMainActivityAux();
        		}
        	} else {
                startMainActivityAux();
        	}
        } else {
            startMainActivityAux();
        }
	}
	private void startMainActivityAux() {
        // A launch intent carrying data forwards it to MainActivity as the urlSchema extra. This
        // activity then finishes with no transition animation.
        if(getIntent().getData()==null) {
        	// normal start
            startActivity(Application.getInstance().getNewActivityIntent(MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        } else {
        	// start using URL Schema
            startActivity(Application.getInstance().getNewActivityIntent(MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).putExtra("urlSchema", getIntent().getData()));
        }
        finish();
        overridePendingTransition(0, 0);
	}
	/**
	 * Fills the locale and platform placeholders in the recovery URL, though only the mMeoLogin
	 * path opens it. Other brandings ask MusicService, whose result arrives through the
	 * AccountRecoveryData callback and the completed callback under the recovery reference.
	 */
	private void startAccountRecoverActivity() {
		String recoverUrl = Mib.services.music.config.getAccountPasswordRecoverUrl();
        if (recoverUrl.contains("${locale}")) {
            recoverUrl = recoverUrl.replace("${locale}", Locale.getDefault().getLanguage());
        }
        if (recoverUrl.contains("${platform}")) {
            recoverUrl = recoverUrl.replace("${platform}", "android");
        }

        if(!mMeoLogin) {
        	MusicService.tryRecoverPassword(mPlayerType, mDeviceIdentifier, mVersion, this, ACCOUNT_RECOVERY_TASK_REFERENCE);
        } else {
            startActivity(Application
                    .getInstance()
                    .getNewActivityIntent(WebViewActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("url", recoverUrl)
                    .putExtra("title", getResources().getString(R.string.lbl_recover_password)));
        }
	}
	/**
	 * Builds the create-account URL the same way, also setting ${iswebview} to 1. Only mMeoLogin
	 * opens it directly. Other brandings request sign-up from MusicService, whose completion may
	 * open the sign-up web view.
	 */
	private void startCreateAccountActivity() {
 	    String createAccountUrl = Mib.services.music.config.getAccountCreateUrl();
        if (createAccountUrl.contains("${locale}")) {
        	createAccountUrl = createAccountUrl.replace("${locale}", Locale.getDefault().getLanguage());
        }
        if (createAccountUrl.contains("${platform}")) {
        	createAccountUrl = createAccountUrl.replace("${platform}", "android");
        }
        if (createAccountUrl.contains("${iswebview}")) {
        	createAccountUrl = createAccountUrl.replace("${iswebview}", "1");
        }
        if(Mib.settings.tribes.getEnabled()) {
        }

        if(!mMeoLogin) {
            MusicService.trySignUp(mPlayerType, mDeviceIdentifier, mVersion, this, TRY_SIGNUP_TASK_REFERENCE);
        } else {
            startActivity(Application
                    .getInstance()
                    .getNewActivityIntent(WebViewActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION + Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("url", createAccountUrl)
                    .putExtra("title", getResources().getString(R.string.lbl_create_account)));
        }
	}

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        switch (aRequestCode) {
            case LOGIN_SUBSCRIPTION_RESULT_CODE:
            	// A successful subscription page whose intercepted URL contains the go-to-login
            	// marker retries the login through the login button.
            	if(aData != null && aData.getExtras() != null && aData.getExtras().getBoolean("success_bundle_key", false)) {
            		String key = aData.getExtras().getString("intercepted_url_bundle_key");
            		if(key.contains(WEBVIEW_ACTION_GO_TO_LOGIN)) {
                		// go back to login
            			mButtonLogin.performClick();
            		}
            	}
            	break;

            case LOGIN_SOCIAL_SIGN_UP_RESULT_CODE:
            	startSocialSignUpFlowIfRequired(aData);
            	break;

            case LOGIN_TRY_SIGN_UP_RESULT_CODE:
                // Returning from the sign-up web view always resets the form and the spinner
                // before the result is examined.
                loadLoginView(true);
                mFrameLayoutLoading.setVisibility(View.GONE);
                mImageViewLoading.clearAnimation();

            	if(aData != null && aData.getExtras() != null && aData.getExtras().getBoolean("success_bundle_key", false)) {
            		String key = aData.getExtras().getString("intercepted_url_bundle_key");
            		// Needs the close marker plus reason and url query parameters. A reason
            		// containing the do-login marker makes the relative url a sign-up request.
            		if(key.contains(WEBVIEW_ACTION_CLOSE_WEBVIEW) && key.contains("&reason") && key.contains("&url")) {
            			Uri uri = Uri.parse(key);
            			String actionReason = uri.getQueryParameter("reason");

            			if(actionReason != null && actionReason.contains(WEBVIEW_REASON_DO_LOGIN)) {
                            Config accountConfig = Mib.services.music.config;
                            String relativeUrlToLoad = uri.getQueryParameter("url");
                            if(relativeUrlToLoad != null) {
	            				// test new login
	            				String finalUrl = String.format(Locale.ENGLISH, "%s://%s:%d/%s",
	            						accountConfig.getSecureApiProtocol(),
	            						accountConfig.getSecureApiDomain(),
	            						accountConfig.getSecureApiPort(),
	            						relativeUrlToLoad);

	            				// Sent under the login reference, so its outcome goes through the
	            				// same login callbacks.
	            				MusicService.signUp(finalUrl, this, LOGIN_TASK_REFERENCE);
                            }
            			}
            		}
            	}
            	break;

            default:
            {
                // Unmatched request codes are passed to the Facebook session so its own login
                // results are processed.
                if (SocialHelper.getInstance() != null) {
                    SocialHelper.getInstance().getFacebookSession().onActivityResult(this, aRequestCode, aResultCode, aData);
                }
            }
            break;
        }
    }

    @Override
	public void onCatalogResourcesLoaded() {
        // A changed user gets the main screen once the previous user's cache is cleared instead
        if (!mUserIdChanged) {
            startMainActivity();
        }
	}

    private void startSocialSignUpFlowIfRequired(Intent intent) {
        // Runs only when the intent extras carry socialSignUpWebviewSuccess and the flow has not
        // yet run for this instance. It logs in to Facebook and sends the token and user to
        // signUpWithFacebook under the login reference.
        if(intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("socialSignUpWebviewSuccess") && mAlreadyProcessedSignUp == false) {
            mAlreadyProcessedSignUp = true;
            SocialHelper.getInstance(null).getFacebookSession().loginAndGetUserInfo(this, this, new FacebookSession.UserInfoChangedCallback() {
                @Override
                public void onUserInfoFetched(GraphUser user) {

                    String accessToken = SocialHelper.getInstance().getFacebookSession().getAccessToken();

                    MusicService.signUpWithFacebook(accessToken,
                            user,
                            false,
                            mPlayerType,
                            mDeviceIdentifier,
                            mVersion,
                            null,
                            SignInActivity.this,
                            LOGIN_TASK_REFERENCE);
                }

                @Override
                public void onCancelled() {
                    // do nothing
                }

                @Override
                public void onError() {
                    AlertDialog dialog = new AlertDialog.Builder(SignInActivity.this)
                            .setTitle(R.string.lbl_facebook_login_dlg_failed_title)
                            .setMessage(R.string.lbl_facebook_login_dlg_failed_message)
                            .setPositiveButton(R.string.lbl_btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            });
        }
    }

	@Override
	public void onMusicServiceDataReceived(AccountRecoveryData data, int reference) {
        switch (reference) {
            case ACCOUNT_RECOVERY_TASK_REFERENCE: {
            	// Successful recovery fills in the returned credentials and clicks login, so the
            	// request goes through the button's normal validation and login path.
            	if(data.mSuccess == true) {
                    mInputBoxUserName.setText(data.mLoginUsername);
                    mInputBoxPassword.setText(data.mLoginPassword);
                    mButtonLogin.performClick();
            	}
            }
            break;
        }
	}

}
