/*
 * Sets up the music app when its process starts and serves as the shared access point for device,
 * network, storage and settings data. onCreate loads the native library and calls initOrcas, which
 * opens persistence, builds the native API from the server addresses in Mib config and sets the
 * offline mode. A later setup call from an activity sizes and configures the catalog, user-data
 * and player layers. After that, the login callbacks, the re-login on a missing session key, the
 * tribe change and the background-service binding update the session. The static mSelf, the
 * main-thread handler and the active activity are state that all these paths share.
 */
package pt.sapo.mobile.android.musicbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.CatalogAPI;
import com.valvoria.common.services.music.CatalogAPIJpegCache;
import com.valvoria.common.services.music.LoginData;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceUserData;
import com.valvoria.common.services.music.Strategy;
import com.valvoria.common.services.music.Tribe;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.common.services.music.mib.Config;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.BackgroundService;
import com.valvoria.nmusic.BroadcastReceiver;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.ProxyResolver;
import com.valvoria.nmusic.dialogs.LoginDialog;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.settings.AppEnvironment;
import com.valvoria.nmusic.settings.Persistency;
import com.valvoria.nmusic.ui.activities.MusicActivity;
import com.valvoria.nmusic.ui.activities.ThemedActivity;
import com.valvoria.nmusic.ui.fragments.anchor.AboutFragment;
import com.valvoria.nmusic.ui.widgets.notifications.InternalNotifications;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.ScrubBar;
import com.valvoria.ui.widgets.SeekBar;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class Application extends android.app.Application implements MusicService.LoginDelegate, OrcasApi.Listener {

    /**
     * Player type codes picked by getPlayerType. setup sends one to OrcasApi as a decimal string,
     * and silent login passes it to MusicService.login.
     */
    public static final int PHONE_PLAYER_TYPE_WQVGA = 6;
    public static final int PHONE_PLAYER_TYPE_WVGA  = 5;
    public static final int PHONE_PLAYER_TYPE_HVGA  = 11;

    /** This value is in byte/seconds. */
    public static final int MAX_OTG_DOWNLOAD_SPEED = 100 * 1024;

    /** This value is in byte/seconds. */
    public static final int MAX_JSON_DOWNLOAD_SPEED = 200 * 1024;

    /** This value is in byte/seconds. */
    public static final int MAX_JPEG_DOWNLOAD_SPEED = 100 * 1024;

    /** This value is in byte/seconds. */
    public static final int MAX_AUDIO_DOWNLOAD_SPEED = 512 * 1024;

    /**
     * Reference number passed to MusicService.login so the login task's callbacks can be told
     * apart. The callbacks here do not check it.
     */
    private static final int LOGIN_TASK_REF = 1;

    /**
     * Set in onCreate before anything else runs that calls getInstance(). Until then,
     * getInstance() returns null and postRunnable does nothing.
     */
    private static Application mSelf = null;

    private boolean mIsServiceBinded = false;
    /**
     * True while a silent login request is pending, so startSilentLogin does not start a second
     * one. The task-completed and task-cancelled callbacks clear it.
     */
    private boolean mWaitingForSilentLogin = false;
    private Handler mHandler;
    private BackgroundService mBackgroundService;
    private AppEnvironment mAppEnvironment;
    private ServiceConnection mBSSConnection;
    /**
     * Player type stored by the first setup call and passed to the login request.
     */
    private int mPlayerType;
    /**
     * Snapped cover size for the shortest screen side, computed in setup. It stays 0 until setup
     * has run once.
     */
    private short mNowPlayingCoverWidgetSize;

    /**
     * Activity that dialogs and sign-in screens are shown on. Both setup and setActiveActivity
     * assign it, and it may be null.
     */
    private android.app.Activity mActiveActivity = null;
    /**
     * Set by setActivityInBackground. When it is true and no activity is set,
     * onSessionKeyIsMissing logs in silently instead of showing UI.
     */
    private boolean mActivityOnBackground = false;
    // Keeps track that we already did auto login.
    private boolean mOneShotAutoLoginCalled = false;

    /**
     * Searched by changeTribeInBackground for the default tribe and for the tribe that matches a
     * confirmed variant.
     */
    private ArrayList<Tribe> mTribesList = new ArrayList<Tribe>();

    /**
     * Created lazily by getProxyResolver on first use.
     */
    private ProxyResolver mProxyResolver = null;

    /**
     * Holds the theme name and id. getThemeNameForParent and getThemeStyleIdForParent later fill
     * in the density bucket, the DPI values, the full style name and the style resource id.
     */
    public static class Theme {
        private final String mName;
        private final String mId;
        /**
         * Stays 0 until getThemeStyleIdForParent resolves the style. It is also 0 if no matching
         * style exists.
         */
        private int mResourceId = 0;
        private String mExtendedName = null;
        private String mDensity = null;
        private int mDPI = 0;
        private int mLogicDPI = 0;

        public Theme(String a_name, String a_id) {
            mName = a_name;
            mId = a_id;
        }

        public final int getResourceId() {
            return mResourceId;
        }
    }

    /**
     * getNetworkConnectionType maps every connection type other than Wi-Fi or mobile to NONE.
     */
    public enum NetworkConnectionType {
        WIFI,
        MOBILE,
        NONE,
    }
    
    /**
     * Application.onCreate runs on the main thread, so the Handler made here posts work to the
     * main thread. mSelf must be assigned before logDeviceInfo and initOrcas run, because both
     * reach this object through getInstance().
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first, so failures in the native load or in initialization are
        // captured.
        Fabric.with(this, new Crashlytics());

        mSelf = this;

        DebugTrace.setTag(this.getPackageName());
        DebugTrace.registerToken(this.getClass());

        try {
            DebugTrace.log(getClass(), "Loading native library...");

            // The native debug tokens are registered inside the same try block. If the library
            // fails to load, they are skipped and startup continues without the native code.
            System.loadLibrary("orcas");
            DebugTrace.log(getClass(), "Native library loaded.");

            logDeviceInfo();

            // NB: This tokens are defined on the native code.
            DebugTrace.registerNativeToken("curl_comm_hub");
            DebugTrace.registerNativeToken("user_data_api_listener");
            DebugTrace.registerNativeToken("commercial");
            DebugTrace.registerToken(Analytics.class);

        } catch (UnsatisfiedLinkError ule)  {
            DebugTrace.log(getClass(), ule);
            DebugTrace.log(getClass(), "Native library load failed!");
        }

        // Must exist before postRunnable or postRunnableDelayed are used.
        mHandler = new Handler();

        // Receives headset plug and unplug broadcasts for the whole application lifetime, on the
        // application context rather than an activity.
        getApplicationContext().registerReceiver(new BroadcastReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Runs last, because it needs mSelf and the loaded native library.
        initOrcas();
    }

    /**
     * Opens persistence first, because Mib.construct and the server URLs passed to OrcasApi read
     * their values from the persisted Mib config. When persistence fails to open, Mib and OrcasApi
     * are not constructed, but offline mode is still set from the current network and the listener
     * is still registered.
     */
    public void initOrcas() {
        boolean res = false;
        try {
            mAppEnvironment = new AppEnvironment(this);
        } catch (NameNotFoundException na) {
            mAppEnvironment = null;
        }
        try {
            DebugTrace.log(getClass(), "Loading persistency...");
            // The sync and no-sync structure hashes and the Mib version let persistence match its
            // stored structure against this build.
            res = Persistency.open( mAppEnvironment.getDatabasesPath(), 
                                    getAssets(), 
                                    Mib.getStructureNoSyncHash(),
                                    Mib.getStructureSyncHash(),
                                    String.valueOf( Mib.getMibVersion() ) );
        } catch (IOException io) {
            res = false;
            DebugTrace.log(getClass(), io);
        }

        if (res) {
            Mib.construct();
            OrcasApi.getInstance().construct(
                    mAppEnvironment.getInternalCacheDataPath("tmp"), 
                    mAppEnvironment.getExternalCachePath("media/ac"), 
                    mAppEnvironment.getExternalCachePath("media/otg"), 
                    getAPIServerBaseURL(), getCatalogServerBaseURL(), 
                    getStreamerServerBaseURL(), getUserServerBaseURL(), "");
            // Logs only whether a session token exists, never the token itself.
            DebugTrace.log(getClass(), String.format(Locale.ENGLISH, "SessionID: %s",
                    Mib.services.music.config.getSessionToken() != null ? "<set>" : "<none>"));
            
            Analytics.getInstance().initAll(this);
        } else {            
            DebugTrace.log(getClass(), "Persistency load failed!");
        }
        // Starts in offline mode when no active network is found at launch.
        OfflineController.load(getInstance().getNetworkConnectionType() == NetworkConnectionType.NONE);
        OrcasApi.setListener(this);
    }

    /**
     * Recreates the permission-dependent directories and then hands OrcasApi the same two media
     * cache paths that initOrcas gave it.
     */
    public final void resetDirectoriesThatNeedPermissions() {
        mAppEnvironment.resetDirectoriesThatNeedPermissions();
        OrcasApi.getInstance().resetDirectoriesThatNeedPermissions(mAppEnvironment.getExternalCachePath("media/ac"), mAppEnvironment.getExternalCachePath("media/otg"));
    }

    /**
     * Releases the binding only if bindService reported success. The flag is cleared in every
     * case, so calling this twice does nothing the second time.
     */
    public final void unbindBackgroundService() {
        if (mIsServiceBinded) {
            unbindService(mBSSConnection);
            mBSSConnection = null;
        }
        mIsServiceBinded = false;
    }

    /**
     * The delegate is kept by the connection callback and is asked for display metrics only when
     * the service actually connects, not at bind time.
     */
    public final void bindBackgroundService(final BackgroundServiceDelegate a_delegate) {
        // Any earlier binding is released first, so only one connection is held.
        unbindBackgroundService();
        
        mBSSConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder iBinder) {
                // The IBinder is cast to the binder type the service hands out, to reach the
                // service instance.
                mBackgroundService = ((BackgroundService.BackgroundServiceBinder) iBinder).getService();

                if (mBackgroundService != null) {
                    mBackgroundService.setup(a_delegate.getDisplayMetrics());
                }

                // Already true once bindService succeeded, so unbindBackgroundService
                // releases the binding whether or not the service has connected.
                mIsServiceBinded = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                mBackgroundService = null;
                // The binding stays registered until unbindBackgroundService releases it.
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not already running. A false result leaves
        // the binding flag false, so unbind will not try to release it.
        mIsServiceBinded = bindService(new Intent(this, BackgroundService.class), mBSSConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing until the service has connected. While music is playing, the notification is
     * activated and refreshed; otherwise it is hidden.
     */
    public final void setNotificationsActive(Notification a_notification) {
        if (mBackgroundService != null) {
            if (MusicService.isPlaying()) {
                mBackgroundService.activateNotification();
                mBackgroundService.updateNotification(a_notification);
            } else {
                mBackgroundService.deactivateNotification();
            }
        }
    }

    public final boolean isNotificationsActive() {
        return mBackgroundService != null && mBackgroundService.isNotificationActive();
    }

    public final void deactivateNotifications() {
        if (mBackgroundService != null) {
            mBackgroundService.deactivateNotification();
        }
    }

    /**
     * Returns true only when notifications are active and a new notification was applied. A null
     * notification hides the active one and returns false.
     */
    public final boolean onTrackChanged(Notification a_notification) {
        boolean result = false;

        if (isNotificationsActive()) {
            if (a_notification != null) {
                mBackgroundService.updateNotification(a_notification);
                result = true;
            } else {
                mBackgroundService.deactivateNotification();
            }
        }

        return result;
    }

    public final boolean canSendSMS() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public final String getAppName() {
        return getApplicationInfo().nonLocalizedLabel.toString();
    }

    /**
     * Formats the version name and version code, for example "1.4.2 (57)". Returns null if the
     * package lookup fails.
     */
    public final String getAppVersion() {
        String v = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            v = String.format("%s (%s)", packageInfo.versionName, packageInfo.versionCode);
        } catch (NameNotFoundException ne) {}
        
        return v;
    }

    /**
     * Returns -1 if the package lookup fails.
     */
    public final long getAppVersionCode() {
        long versionCode = -1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException ne) {}
        
        return versionCode;
    }
    
    public final String getDeviceModel() {
        return String.format("%s-%s", Build.MANUFACTURER, Build.MODEL);
    }

    public final String getDeviceModelName() {
        return Build.MODEL;
    }

    public final String getDeviceManufacturerName() {
        return Build.MANUFACTURER;
    }

    public final String getDeviceModelIdentifier() {
        return Build.DEVICE;
    }

    /**
     * Each field is labeled by a short prefix, for example "D:device-B:board-P:product-…". If
     * formatting throws, the result is an empty string.
     */
    public final String getDeviceModelOther() {
        String other = "";
        try {
            other = String.format("D:%s-B:%s-P:%s-D:%s-H:%s-B:%s-CN:%s",
                    Build.DEVICE, Build.BOARD, Build.PRODUCT,
                    Build.DISPLAY, Build.HARDWARE, Build.BOOTLOADER, Build.VERSION.CODENAME);
        } catch (Exception e) {}

        return other;
    }

    public final String getDeviceName() {
        return "";
    }

    public final String getOSName() {
        return "Android";
    }

    public final String getOSVersion() {
        return String.format("%s", Build.VERSION.RELEASE);
    }

    public final String getOSSDK() {
        return String.format("%d", Build.VERSION.SDK_INT);
    }

    /**
     * Reads ANDROID_ID and uses a fixed fallback when it is null. For one specific id value it
     * tries the IMEI, then the Wi-Fi MAC address with the colons removed. The result is
     * URL-encoded so it can be placed directly into request URLs.
     */
    public final String getDeviceIdentifier() {
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        
        if (android_id == null) {
            android_id = "0000000000000000";
        }

        // check if is the dummy android id
        if (android_id.equals("9774d56d682e549c")) {
            android_id = getImei();
            if( android_id==null || android_id.length()<=0 ) {
                WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String wifi = wm.getConnectionInfo().getMacAddress();
                android_id = wifi.replaceAll(":", "");
            }
        }
        
        // If UTF-8 encoding throws, the same fixed fallback id is returned.
        try {
            android_id = URLEncoder.encode(android_id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            android_id = "0000000000000000";
        }
        
        return android_id;
    }

    /**
     * Returns an empty string when the telephony lookup throws. The value can still be null if the
     * manager itself returns null.
     */
    public final String getImei() {
        
        String imei = "";
        try {
            TelephonyManager mngr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = mngr.getDeviceId();
        } catch (Exception e) {
            imei = "";
        }
        
        return imei;
    }

    /**
     * The manufacturer is allowed by default. Only a non-empty, semicolon-separated allow list
     * from Mib settings can deny it. For example, with the list "abc;xyz", a manufacturer "XYZ" is
     * lowercased to "xyz", matches, and is allowed.
     */
    public final boolean isDeviceAllowed() {
        boolean result = true;
        
        String curDeviceMan = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        // An empty manufacturer string skips the check and stays allowed.
        if (curDeviceMan.length() != 0) {
            String devicesMan = Mib.settings.getAllowedManufacturers();
            if (devicesMan != null && devicesMan.length() != 0) {
                result = false;
                String[] manList = devicesMan.split(";");
                for (String str : manList) {
                    if (curDeviceMan.equalsIgnoreCase(str)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Returns the free bytes on external storage, or 0 when it is not mounted.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public final long getFreeSpace() {
        long space = 0;

        // is external storage available on device?
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // get the storage directory
            File storageDirectory = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(storageDirectory.getAbsolutePath());
            // API 18 and later use the long getters. Older releases use the int getters, but the
            // product is still computed in long. For example, 1,000,000 available blocks × 4096
            // bytes = 4,096,000,000 bytes, which would overflow an int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long availableBlocks = statFs.getAvailableBlocksLong();
                space = availableBlocks * statFs.getBlockSizeLong();
            } else {
                long availableBlocks = statFs.getAvailableBlocks();
                space = availableBlocks * statFs.getBlockSize();
            }
        }

        return space;
    }

    /**
     * Returns the total bytes on external storage, or 0 when it is not mounted.
     * getOfflineContentMaxSize and the offline-cache delegate use it as the device capacity.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public final long getTotalSpace() {
        long space = 0;

        // is external storage available on device?
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // get the storage directory
            File storageDirectory = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(storageDirectory.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long availableBlocks = statFs.getBlockCountLong();
                space = availableBlocks * statFs.getBlockSizeLong();
            } else {
                long availableBlocks = statFs.getBlockCount();
                space = availableBlocks * statFs.getBlockSize();
            }
        }

        return space;
    }

    public final String getDeviceInfo(final Theme a_current_theme) {
        return String.format("%s ( %s )", Build.MODEL, Build.VERSION.RELEASE);
    }

    /**
     * Returns only the version name, or "unknown" if the package lookup fails.
     */
    public final String getVersion() {
        String version = "unknown";

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (NameNotFoundException e) {}

        return version;
    }

    /**
     * Posts through mSelf's handler, so the runnable always runs on the main thread, whichever
     * thread calls this.
     */
    public final void postRunnable(Runnable a_runnable) {
        if (mSelf != null) {
            mSelf.mHandler.post(a_runnable);
        }
    }

    public final void postRunnableDelayed(Runnable a_runnable, long a_delay) {
        if (mSelf != null) {
            mSelf.mHandler.postDelayed(a_runnable, a_delay);
        }
    }

    public final String getAPIServerBaseURL() {
        Config conf = Mib.services.music.config;

        return String.format(Locale.ENGLISH, "%s://%s:%d%s",
                conf.getApiProtocol(), conf.getApiDomain(),
                conf.getApiPort(), conf.getApiBasePath());

    }

    /**
     * Builds the same string as getUserDataServerBaseURL.
     */
    public final String getUserServerBaseURL() {
        Config conf = Mib.services.music.config;

        return String.format(Locale.ENGLISH, "%s://%s:%d%s",
                conf.getUserDataProtocol(), conf.getUserDataDomain(),
                conf.getUserDataPort(), conf.getUserDataBasePath());
    }

    public final String getCatalogServerBaseURL() {
        Config conf = Mib.services.music.config;

        return String.format(Locale.ENGLISH, "%s://%s:%d%s",
                conf.getCatalogProtocol(), conf.getCatalogDomain(),
                conf.getCatalogPort(), conf.getCatalogBasePath());
    }

    public final String getStreamerServerBaseURL() {
        Config conf = Mib.services.music.config;

        return String.format(Locale.ENGLISH, "%s://%s:%d%s",
                conf.getStreamerProtocol(), conf.getStreamerDomain(),
                conf.getStreamerPort(), conf.getStreamerBasePath());
    }

    public final String getUserDataServerBaseURL() {
        Config conf = Mib.services.music.config;

        return String.format(Locale.ENGLISH, "%s://%s:%d%s",
                conf.getUserDataProtocol(), conf.getUserDataDomain(),
                conf.getUserDataPort(), conf.getUserDataBasePath());
    }

    /**
     * Cache limits are read from the Mib config on every call, so changes to the config take
     * effect on the next read.
     */
    public final int getJSONCacheLimit() {
        Config conf = Mib.services.music.config;
        return conf.getJsonCacheLimit();
    }

    public final int getJPEGCacheLimit() {
        Config conf = Mib.services.music.config;
        return conf.getJpegCacheLimit();
    }

    /**
     * Get the active network connection type,
     * not necessarily the one that was configured.
     * @return The type of network connection
     */
    public final NetworkConnectionType getNetworkConnectionType() {
        // Stays -1 when there is no active network. In that case getActiveNetworkInfo returns
        // null, the call on it throws, the exception is caught, and the result is NONE.
        int type = -1;

        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            type = info.getType();
        } catch (Exception e) {}

        // Only Wi-Fi and mobile are told apart. Ethernet or any other active type also counts as
        // NONE.
        return type == ConnectivityManager.TYPE_WIFI ? NetworkConnectionType.WIFI :
               type == ConnectivityManager.TYPE_MOBILE ? NetworkConnectionType.MOBILE : NetworkConnectionType.NONE;
    }

    public final boolean isNetworkConnectionAvailable() {
        return getNetworkConnectionType() != NetworkConnectionType.NONE;
    }

    /**
     * Read by the offline-cache delegate in setup to decide whether downloads may run on mobile
     * data.
     */
    public final boolean areMobileNetworksDownloadsAuthorized() {
        return Mib.settings.general.getAllow3GSync();
    }

    public final void setMobileNetworksDownloadsAuthorized(boolean a_enabled) {
        Mib.settings.general.setAllow3GSync(a_enabled);
    }

    public final boolean isHighQualityStreamingEnabled() {
        return Mib.settings.general.getHighQuality();
    }

    public final void setHighQualityStreamingEnabled(boolean a_enabled) {
        Mib.settings.general.setHighQuality(a_enabled);
    }

    /**
     * Get the min size (in bytes) that content must have at time to be subject to
     * be considered for offline content.
     * @return The min size of content for offline
     */
    public final long getOfflineContentMinSize() {
        // Settings are stored in KB. Multiplying by 1024L keeps the math in long, so for example
        // 3,000,000 KB becomes 3,072,000,000 bytes without int overflow.
        return Mib.settings.general.cache.offline.getMinCacheSizeKb() * 1024L;
    }

    /**
     * Get the absolute max size (in bytes) that storing offline content
     * should have.
     * @return the absolute max size
     */
    public final long getOfflineContentMaxSize() {
        // The configured maximum is capped at the total external storage. For example, 20,000,000
        // KB (20,480,000,000 bytes) on a 16,000,000,000-byte volume gives 16,000,000,000. With no
        // storage mounted, the total is 0, so the result is 0.
        long mib_max_size = Mib.settings.general.cache.offline.getMaxCacheSizeKb() * 1024L;
        long device_max_size = getTotalSpace();
        
        return Math.min(mib_max_size, device_max_size);
    }

    public final long getOfflineContentSpace() {
        return Mib.settings.general.cache.offline.getCacheSizeLimitKb() * 1024L;
    }

    public final void setOfflineContentSpace(long a_size) {
        // Stored in whole KB, so any remainder is dropped. For example, 1536 bytes is stored as 1
        // KB.
        Mib.settings.general.cache.offline.setCacheSizeLimitKb( (int) (a_size / 1024L) );
    }

    public final AppEnvironment getAppEnvironment() {
        return mSelf != null ? mSelf.mAppEnvironment:null;
    }

    /**
     * Fills in the theme's resource id and sets the scrub bar, seek bar and About page resource
     * ids in static fields. getIdentifier returns 0 for names that do not exist. An unknown
     * language therefore leaves HTML_RESOURCE_ID at 0, and the English fallback id is set
     * separately.
     */
    public final int getThemeStyleIdForParent(Theme a_theme, DisplayMetrics a_dm) {

        // Must run first, because it sets mDensity, and the drawable names below need it. For
        // example, id "dark" with density "xhdpi" gives "layer_list_scrub_bar_dark_xhdpi".
        a_theme.mExtendedName = getThemeNameForParent(a_theme, a_dm);
        a_theme.mResourceId   = getResources().getIdentifier(a_theme.mExtendedName, "style", getPackageName());

        ScrubBar.SCRUB_BAR_BACKGROUND_DRAWABLE_ID = 
                getResources().getIdentifier(
                        String.format("layer_list_scrub_bar_%s_%s", a_theme.mId, a_theme.mDensity), 
                        "drawable", 
                        getPackageName());

        SeekBar.SEEK_BAR_BACKGROUND_DRAWABLE_ID = 
                getResources().getIdentifier(
                        String.format("layer_list_seek_bar_%s_%s", a_theme.mId, a_theme.mDensity), 
                        "drawable", 
                        getPackageName());
        
        AboutFragment.FALLBACK_HTML_RESOURCE_ID = 
                getResources().getIdentifier("about_en", "raw", getPackageName());
        
        AboutFragment.HTML_RESOURCE_ID = 
                getResources().getIdentifier(
                        String.format("about_%s", Locale.getDefault().getLanguage()), 
                        "raw", 
                        getPackageName());

        return a_theme.mResourceId;
    }

    /**
     * Puts densityDpi into the smallest bucket whose ceiling it does not exceed, and records both
     * the actual and the bucket DPI. For example, 400 dpi becomes "xxhdpi", with logic DPI 480 and
     * mDPI 400. The style name joins the theme name, id, active screen configuration and bucket,
     * as "name.id.config.xxhdpi".
     */
    @SuppressLint("InlinedApi")
    public final String getThemeNameForParent(Theme a_theme, DisplayMetrics a_dm) {

       if(a_dm.densityDpi <= 120) {
           a_theme.mDensity = "ldpi";
           a_theme.mLogicDPI = 120;

       } else if(a_dm.densityDpi <= 160) { 
           a_theme.mDensity = "mdpi";
           a_theme.mLogicDPI = 160;

       } else if(a_dm.densityDpi <= 240) { 
           a_theme.mDensity = "hdpi";
           a_theme.mLogicDPI = 240;
           
       } else if(a_dm.densityDpi <= 320) {
           a_theme.mDensity = "xhdpi";
           a_theme.mLogicDPI = 320;
           
       } else if(a_dm.densityDpi <= 480) {
           a_theme.mDensity = "xxhdpi";
           a_theme.mLogicDPI = 480;
           
       } else {
           a_theme.mDensity = "xxxhdpi";
           a_theme.mLogicDPI = 640;
           
       }

       a_theme.mDPI = a_dm.densityDpi;
            
       final String configuration = 
               AndroidLayoutLoader.getInstance().getActiveScreenConfiguration();

       return String.format("%s.%s.%s.%s", 
               a_theme.mName, a_theme.mId, configuration, a_theme.mDensity);
    }

    public static Application getInstance() {
        return mSelf;
    }

    /**
     * Picks by density first, then by exact pixel size for 1.0 and 1.5. For example, density 1.5
     * at 720×1280 matches neither size and gives HVGA. Densities that match no branch, such as
     * 1.75, keep the WQVGA default.
     */
    public final int getPlayerType(final DisplayMetrics a_dm) {
        int playerType = PHONE_PLAYER_TYPE_WQVGA;
        if (a_dm.density <= 0.75) {
            /* LDPI */
            playerType = PHONE_PLAYER_TYPE_WQVGA;

        } else if (a_dm.density == 1.0) {
            /* MDPI */
            if (a_dm.widthPixels == 320 && a_dm.heightPixels == 480) {
                playerType = PHONE_PLAYER_TYPE_HVGA;
                
            } else if (a_dm.widthPixels == 480 && a_dm.heightPixels == 800) {
                playerType = PHONE_PLAYER_TYPE_WVGA;

                
            } else if (a_dm.widthPixels == 480 && a_dm.heightPixels == 854) {
                playerType = PHONE_PLAYER_TYPE_WVGA;

                
            } else {
                playerType = PHONE_PLAYER_TYPE_HVGA;
            }
        } else if (a_dm.density == 1.5) {
            /* HDPI */
            if (a_dm.widthPixels == 480 && a_dm.heightPixels == 800) {
                playerType = PHONE_PLAYER_TYPE_WVGA;
                
            } else if (a_dm.widthPixels == 480 && a_dm.heightPixels == 854) {
                playerType = PHONE_PLAYER_TYPE_WVGA;

                
            } else {
                playerType = PHONE_PLAYER_TYPE_HVGA;
            }
            
        } else if (a_dm.density >= 2.0) {
            /* XHDPI */
            playerType = PHONE_PLAYER_TYPE_WVGA;

        }

        return playerType;
    }

    /**
     * Counts entries named cpu0 to cpu9 in the sysfs CPU directory. Names with two digits, such as
     * cpu10, do not match the single-digit pattern. If listing fails, listFiles returns null, the
     * resulting exception is caught, and 1 is returned.
     */
    public static int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }      
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }           
    } 

    /**
     * Builds an explicit component name from the runtime package name plus the class's simple
     * name. The class must therefore be declared directly under that package name, or the intent
     * will not resolve.
     */
    public final Intent getNewActivityIntent(final Class<?> a_class) {
        String packageName = getInstance().getPackageName();
        return new Intent().setComponent(new ComponentName(packageName, packageName + "." + a_class.getSimpleName()));
    }

    public final Intent getNewActivityIntent(final String a_class) {
        String packageName = getInstance().getPackageName();
        return new Intent().setComponent(new ComponentName(packageName, packageName + "." + a_class));
    }

    public final Intent getNewServiceIntent(final Class<?> a_class) {
        String packageName = getInstance().getPackageName();
        return new Intent().setComponent(new ComponentName(packageName, packageName + "." + a_class.getSimpleName()));
    }

    /**
     * Updates the active activity on every call. The rest runs only until the JPEG cache is
     * allocated, so calls after the first, from other activities, do not rebuild the APIs. Order
     * matters: CatalogAPI and MusicServiceUserData are built before the speed limits, cover sizes
     * and session are applied to them.
     */
    public final void setup(Context a_context, final DisplayMetrics a_dm, final Activity a_active_activity) {
        mActiveActivity = a_active_activity;
        Size size = getRealScreenSize();

        if (!CatalogAPIJpegCache.isAllocated()) {
            mPlayerType = getPlayerType(a_dm);

            // Produces "HeaderName: variable=value" from the three config values, using positional
            // format arguments.
            final String service_token_header =
                    String.format(Locale.ENGLISH, "%1$s: %2$s=%3$s",
                            Mib.services.music.config.getServiceTokenHeaderName(),
                            Mib.services.music.config.getServiceTokenVariableName(),
                            Mib.services.music.config.getServiceTokenAndroid());

            OrcasApi.setServiceToken(service_token_header);

            ActivityManager am = (ActivityManager) 
                    getSystemService(Context.ACTIVITY_SERVICE);
            
            DebugTrace.log(getClass(), am);

            final String storage_data, storage_jpeg, storage_tmp, storage_user_data, storage_offline;

            // Whether external storage is removable also decides whether transferred images are
            // cached, as set further down.
            final boolean removable_storage = getInstance().getAppEnvironment().isExternalStorageRemovable();

            // otg playback
            final String offlinePlaybackPath = 
                    mAppEnvironment.getExternalCachePath("media/otg");

            if (removable_storage) {
                
                storage_data     = getInstance().getAppEnvironment().getExternalCachePath(   "data");
                storage_jpeg     = getInstance().getAppEnvironment().getExternalCachePath(   "artwork");
                storage_tmp      = getInstance().getAppEnvironment().getExternalCachePath(   "tmp");
                storage_user_data= getInstance().getAppEnvironment().getInternalCacheDataPath("user_data");                   
            } else {
                
                storage_data     = getInstance().getAppEnvironment().getExternalCachePath(   "data");
                storage_jpeg     = getInstance().getAppEnvironment().getExternalCachePath(   "artwork");
                storage_tmp      = getInstance().getAppEnvironment().getExternalCachePath(   "tmp");
                storage_user_data= getInstance().getAppEnvironment().getInternalCacheDataPath("user_data");
            }

            // The screen size passed here is the full display size from getRealScreenSize, not the
            // app window size.
            CatalogAPI.construct(size.width, size.height, 3.0F,
                    storage_data, getInstance().getJSONCacheLimit(),
                    storage_jpeg, getInstance().getJPEGCacheLimit(),
                    storage_tmp,
                    getInstance().getCatalogServerBaseURL(),
                    getInstance().getAPIServerBaseURL(),
                    getInstance().getUserServerBaseURL());

            // The config delegate reads settings live on every call, so changes a user makes after
            // setup are seen by the user-data layer. Sizes stored in KB are turned into bytes
            // here, the same way as in the getters above.
            MusicServiceUserData.construct(
                new MusicServiceUserData.ConfigDelegate() {
                    @Override
                    public boolean usingMobileNetworks() {
                        return getInstance().getNetworkConnectionType() == NetworkConnectionType.MOBILE;
                    }

                    @Override
                    public boolean areMobileNetworkDownloadsAllowed() {
                        return getInstance().areMobileNetworksDownloadsAuthorized();
                    }

                    @Override
                    public long userDefinedSpaceForOfflineContent() {
                        return getInstance().getOfflineContentSpace();
                    }

                    @Override
                    public boolean useHighQualityAudio() {
                        return getInstance().isHighQualityStreamingEnabled();
                    }

                    @Override
                    public long avgHighQualityAudioFileSize() {
                        return Mib.services.music.config.getAudioFileHighQualityAvgSize();
                    }

                    @Override
                    public long avgLowQualityAudioFileSize() {
                        return Mib.services.music.config.getAudioFileLowQualityAvgSize();
                    }

                    @Override
                    public final boolean calculateCacheSizeLimit() {
                        return Mib.settings.general.cache.offline.getCalculateCacheSizeLimit();
                    }

                    @Override
                    public final void setCalculateCacheSizeLimit(boolean a_calulate) {
                        Mib.settings.general.cache.offline.setCalculateCacheSizeLimit(a_calulate);
                    }

                    @Override
                    public final long getDeviceSpaceCapacity() {
                        return getInstance().getTotalSpace();
                    }

                    @Override
                    public final long getMaxOfflineCacheSize() {
                        return Mib.settings.general.cache.offline.getMaxCacheSizeKb() * 1024L;
                    }

                    @Override
                    public final long getMaxInitialOfflineCacheSizeLimit() {
                        return Mib.settings.general.cache.offline.getMaxInitialCacheSizeLimitKb() * 1024L;
                    }

                    @Override
                    public long getMinAutoCacheSize() {
                        return Mib.settings.general.cache.autoCache.getMinCacheSizeKb() * 1024L;
                    }

                    @Override
                    public String[] getAppStrategy() {
                        return new String[] {   Mib.services.music.strategy.commercial.getMode(),
                                                Mib.services.music.strategy.commercial.getStatus(),
                                                Mib.services.music.strategy.commercial.getFeaturesRestrictions(),
                                                Mib.services.music.strategy.commercial.getValidity()};
                    }

                    @Override
                    public final void setUserDefinedSpaceForOfflineContent(long a_size) {
                        Mib.settings.general.cache.offline.setCacheSizeLimitKb( (int) (a_size / 1024L) );
                    }

                    @Override
                    public boolean shouldMigrateISOCountryCache() {
                        return Mib.services.music.config.getSessionIsoCountryCacheMigration();
                    }

                    @Override
                    public void setShouldMigrateISOCountryCache(boolean a_migrate) {
                        Mib.services.music.config.setSessionIsoCountryCacheMigration(a_migrate);
                    }

                    @Override
                    public long getAppVersionCode() {
                        return getInstance().getAppVersionCode();
                    }
                }, 
                new UserDataAPI.StrategyListener() {
                    @Override
                    public void onAppFeatureDenied(int a_feature) {
                        // The strategy callback may arrive off the main thread, so the dialog is
                        // posted to the main-thread handler. Nothing is shown if no activity is
                        // set when it runs.
                        getInstance().postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // we need an activity
                                if (mActiveActivity != null) {
                                    // A subscribe button is offered only when the service returns
                                    // a subscribe URL. Its sign-up screen is started with request
                                    // code 255 and receives the callback scheme to intercept.
                                    String subscribe_url = MusicService.getAccountSubscribeUrl();
                                    DialogsBuilder.Button button_subscribe = null;
                                    if (subscribe_url != null) {
                                        button_subscribe = new DialogsBuilder.Button(getString(R.string.lbl_btn_subscribe), new DialogsBuilder.Button.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String interceptSchema = MusicService.getAccountSubscribeCallbackSchema();
                                                mActiveActivity.startActivityForResult(
                                                    getInstance()
                                                        .getNewActivityIntent(SignUpWebViewActivity.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                                        .putExtra("url", subscribe_url)
                                                        .putExtra("title", getResources().getString(R.string.lbl_btn_subscribe))
                                                        .putExtra("intercept_url_key", interceptSchema),
                                                    255
                                                );
                                            }
                                        });
                                    }
                                    AlertDialog dialog = null;
                                    // The numeric feature is mapped to a restriction. A denied
                                    // full play also pauses playback. The device-level offline
                                    // denial never offers a subscribe button.
                                    switch (Strategy.Commercial.FEATURES_RESTRICTIONS_MAP.get(a_feature)) {
                                        case NO_FULL_PLAY:
                                            OrcasApi.pause();
                                            dialog = DialogsBuilder.getNewAlertDialog(mActiveActivity,
                                                    getString(R.string.lbl_app_feature_play_not_authorized_title),
                                                    getString(R.string.lbl_app_feature_play_not_authorized_msg),
                                                    new DialogsBuilder.Button(getString(R.string.lbl_btn_ok), null),
                                                    button_subscribe
                                            );
                                            break;
                                        case NO_OFFLINE:
                                            dialog = DialogsBuilder.getNewAlertDialog(mActiveActivity,
                                                    getString(R.string.lbl_app_feature_offline_not_authorized_title),
                                                    getString(R.string.lbl_app_feature_offline_not_authorized_msg),
                                                    new DialogsBuilder.Button(getString(R.string.lbl_btn_ok), null),
                                                    button_subscribe
                                            );
                                            break;
                                        case NO_OFFLINE_FOR_THIS_DEVICE:
                                            dialog = DialogsBuilder.getNewAlertDialog(mActiveActivity,
                                                    getString(R.string.lbl_app_feature_offline_device_not_authorized_title),
                                                    getString(R.string.lbl_app_feature_offline_device_not_authorized_msg),
                                                    new DialogsBuilder.Button(getString(R.string.lbl_btn_ok), null),
                                                    null
                                            );
                                            break;
                                    }
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onAppCommercialStrategyChanged(final int[] a_i_values, final String[] a_s_values) {
                        // The arrays are positional. Index 0 is mode, 1 is status, 2 is feature
                        // restrictions and 3 is validity. The integers go to the live Strategy,
                        // and the strings are persisted in that same order, which getAppStrategy
                        // reads back.
                        Strategy.getInstance().mCommercial.mMode = a_i_values[0];
                        Strategy.getInstance().mCommercial.mStatus = a_i_values[1];
                        Strategy.getInstance().mCommercial.mFeaturesRestrictions = a_i_values[2];
                        Strategy.getInstance().mCommercial.mValidity = a_i_values[3];

                        Mib.services.music.strategy.commercial.setMode(a_s_values[0]);
                        Mib.services.music.strategy.commercial.setStatus(a_s_values[1]);
                        Mib.services.music.strategy.commercial.setFeaturesRestrictions(a_s_values[2]);
                        Mib.services.music.strategy.commercial.setValidity(a_s_values[3]);
                    }

                    @Override
                    public void onAppPermissionsStrategyChanged(final int[] a_i_values, final String[] a_s_values) {
                        // Only the first string value, the permissions mask, is persisted.
                        Mib.services.music.strategy.permissions.setMask(a_s_values[0]);
                    }
                },
                getInstance().getAPIServerBaseURL(), getInstance().getUserDataServerBaseURL(),
                getInstance().getStreamerServerBaseURL(), getInstance().getCatalogServerBaseURL(),
                storage_user_data, offlinePlaybackPath, null
            );

            // With 2 or fewer cores, user-data transfers are capped at 102,400 B/s, audio at
            // 524,288 B/s (about 4 Mbit/s), JSON at 204,800 B/s and JPEG at 102,400 B/s.
            int cores = getNumCores();
            if (cores <= 2) {
                /* Reduce memory consumption and download speed */
                MusicServiceUserData.setMaxDownloadSpeeds(MAX_OTG_DOWNLOAD_SPEED, MAX_OTG_DOWNLOAD_SPEED);
                OrcasApi.setMaxDownloadSpeeds(MAX_AUDIO_DOWNLOAD_SPEED); // 4 Mb/s
                CatalogAPI.setMaxDownloadSpeeds(MAX_JSON_DOWNLOAD_SPEED, MAX_JPEG_DOWNLOAD_SPEED);
            } else {
                // With more cores, only user-data transfers are capped, at 409,600 B/s each.
                MusicServiceUserData.setMaxDownloadSpeeds(MAX_JPEG_DOWNLOAD_SPEED * 4, MAX_JPEG_DOWNLOAD_SPEED * 4);
            }
            // Images are only cached when the external storage is not removable
            CatalogAPI.setCacheTransferredImagesEnabled(!removable_storage);

            // An empty or missing user id becomes 0 for the session set below.
            final String user_id_str = Mib.services.music.config.getUserId();
            final long user_id;

            if (user_id_str != null && user_id_str.length() > 0) {
                user_id = Long.valueOf(user_id_str);
            } else {
                user_id = 0;
            }

            int screen_width = size.width;
            int screen_height = size.height;
            
            // Cover sizes come from theme attributes in the calling context, with 0 as the default
            // when an attribute is missing. Each one is snapped to a supported size by
            // findBestCoverSize.
            TypedArray arr = a_context.obtainStyledAttributes(new int[]{R.attr.list_view_cover_size, 
                                                                  R.attr.details_cover_view_size, 
                                                                  R.attr.list_view_item_height, 
                                                                  R.attr.details_header_background_cover_height, 
                                                                  R.attr.media_player_button_icon_width,
                                                                  R.attr.grid_cell_image_size});

            final short cover_size_small    = (short) CachedImageView.findBestCoverSize((short)arr.getDimensionPixelSize(0, 0));
            final short cover_size_big      = (short) CachedImageView.findBestCoverSize((short)arr.getDimensionPixelSize(1, 0));
            final short cover_size_medium   = (short) CachedImageView.findBestCoverSize((short)arr.getDimensionPixelSize(2, 0));
            final short cover_size_huge     = (short) CachedImageView.findBestCoverSize((short)arr.getDimensionPixelSize(3, 0));
            // The full-width cover uses the shorter screen side, so the result is the same in
            // portrait and landscape.
            final short cover_size_fullwidth= (short) CachedImageView.findBestCoverSize((short)((screen_width > screen_height) ? screen_height:screen_width));
            final short cover_size_player   = (short) CachedImageView.findBestCoverSize((short)arr.getDimensionPixelSize(4, 0));
            final short cover_size_grid     = (short) CachedImageView.findBestCoverSize((short)arr.getDimensionPixelSize(5, 0));
            arr.recycle();

            // Uses 46% of the screen height. For example, a height of 1920 gives 883 before
            // snapping.
            final short cover_size_landscape_big = (short) CachedImageView.findBestCoverSize((int)(0.46*screen_height));
            
            // unique cover sizes used for offline content
            mNowPlayingCoverWidgetSize = (short) CachedImageView.findBestCoverSize(Math.min(screen_width, screen_height));
            // LinkedHashSet drops repeated sizes and keeps their first-seen order. For example, if
            // the small and grid sizes both snap to the same value, only one entry is passed on.
            Set<Short> setCoversSizes = new LinkedHashSet<Short>(Arrays.asList(cover_size_small, cover_size_big, cover_size_medium, cover_size_grid, cover_size_huge, cover_size_fullwidth, cover_size_player, cover_size_landscape_big, mNowPlayingCoverWidgetSize));
            short[] arrCoverSizes = new short[setCoversSizes.size()];
            int idx = 0;
            for (final Short cur : setCoversSizes) {
                arrCoverSizes[idx++] = cur;
            }
            MusicService.setOnfflineCoverSizes(arrCoverSizes);

            // The session starts from stored config with no login token (null, -1).
            // onMusicServiceDataReceived replaces it after a fresh login.
            OrcasApi.setSession(
                    user_id,
                    Mib.services.music.config.getSessionToken(),
                    Mib.services.music.config.getSessionKey(),
                    OfflineController.isOffline(),
                    getInstance().isHighQualityStreamingEnabled(), 
                    null, -1,
                    Mib.services.music.config.getSessionIsoCountryCode(),
                    Mib.services.music.config.getSessionIsoCountryCodeEnabled());

            am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            DebugTrace.log(getClass(), am);

            // Sent as a decimal string, for example "5" for WVGA.
            OrcasApi.setPlayerType(String.format(Locale.ENGLISH, "%d", getPlayerType(a_dm)));

            //Request recommendations to orcas
            MusicService.flushRecommendations();
        }
    }

    public final short getNowPlayingCoverWidgetSize() {
        return mNowPlayingCoverWidgetSize;
    }

    /**
     * Dialogs and sign-in redirects from the strategy callback and from onSessionKeyIsMissing use
     * this activity.
     */
    public final void setActiveActivity(Activity a_active_activity) {
        mActiveActivity = a_active_activity;
    }

    public final boolean isActivityIsBackground() {
        return mActivityOnBackground;
    }

    /**
     * Read by onSessionKeyIsMissing to choose between a silent login and showing UI.
     */
    public final void setActivityInBackground(boolean b) {
        mActivityOnBackground = b;
    }
    
    /**
     * Runs only when the package name equals one specific value. It then removes an "nmusic"
     * directory, from external storage if mounted, otherwise from internal files.
     */
    public void clearPreviousVersionCache() {
        
        // compareTo returns 0 only for an exact match, so this behaves as an equality test.
        if (getApplicationContext().getPackageName().compareTo("com.valvoria.nmusic") == 0 ) {
            String cacheDir = null;

            // are we mounted
            final String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nmusic";

            } else {
                cacheDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/nmusic";
            }
            
            deleteDir(cacheDir);
        }
    }
    
    /**
     * Deletes children before the directory itself, because File.delete fails on a directory that
     * is not empty.
     */
    public void deleteDir(String a_dirName) {
        File f = new File(a_dirName);
        if (f.isDirectory()) {
            for(File child : f.listFiles())
                deleteDir(child.getAbsolutePath());
        }
        
        // Failures are not reported, since the boolean result is ignored.
        f.delete();
    }

    @Override
    public void onMusicServiceTaskStarted(int reference) {
    }

    /**
     * A cancelled or completed login task clears the pending flag, so a later silent login can
     * start.
     */
    @Override
    public void onMusicServiceTaskCancelled(int reference) {
        mWaitingForSilentLogin = false;
    }

    @Override
    public void onMusicServiceTaskCompleted(int reference) {
        mWaitingForSilentLogin = false;
    }

    @Override
    public void onMusicServiceNoMoreData(int reference) {
    }

    /**
     * Only a successful login updates the session. A failed result leaves the current state
     * unchanged.
     */
    @Override
    public void onMusicServiceDataReceived(LoginData a_data, int reference) {
        if (a_data.mSuccess) {
            Mib.services.music.config.setSessionToken(a_data.mSessionId);

            // The stored country code is kept when the login reply does not carry one.
            if(a_data.mISOCountryCode != null)
            {
                Mib.services.music.config.setSessionIsoCountryCode(a_data.mISOCountryCode);
            }

            // Unlike setup, this passes the login token and its timestamp to the session.
            OrcasApi.setSession(Long.valueOf(a_data.mUserId),
                                a_data.mSessionId, 
                                a_data.mSessionKey,
                                OfflineController.isOffline(),
                                getInstance().isHighQualityStreamingEnabled(),
                                a_data.mToken,
                                a_data.mTokenTimestamp,
                                Mib.services.music.config.getSessionIsoCountryCode(),
                                Mib.services.music.config.getSessionIsoCountryCodeEnabled());
                                
            MusicService.setSessionId(a_data.mUserId, a_data.mSessionId);
        }
    }
    
    /**
     * Computes the screen diagonal in inches from pixels and physical DPI and treats 6.5 inches or
     * more as a tablet. For example, 1080×1920 at 420 dpi gives about 2.57 and 4.57 inches, a
     * diagonal of about 5.25, so not a tablet.
     */
    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    public boolean isTablet(final Activity a_activity) {
        DisplayMetrics dm = new DisplayMetrics();
        a_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = 0, y = 0;

        // Dividing an int by a float dpi gives float division, so fractional inches are kept.
        x = Math.pow(dm.widthPixels/dm.xdpi, 2);
        y = Math.pow(dm.heightPixels/dm.ydpi, 2);

        double screenInches = Math.sqrt(x+y);

        return screenInches >= 6.5;
    }

    public boolean isSuitableForVideoPlay() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /**
     * The constructor takes width first, then height.
     */
    private static class Size {
        public final int height;
        public final int width;
        
        private Size(final int a_width, final int a_height) {
            height = a_height;
            width = a_width;
        }
    }
    
    public final void setOneShotAutoLoginCalled(boolean a_auto_login_called) {
        mOneShotAutoLoginCalled = a_auto_login_called;
    }
    
    public final boolean getOneShotAutoLoginCalled() {
        return mOneShotAutoLoginCalled;
    }
    
    @SuppressLint("InlinedApi")
    public void enableHardwareAccelerationIfPossible(Activity a_context) {
        a_context.getWindow().setFlags( 0x1000000, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Writes a summary to standard output at startup. It reaches this object through
     * getInstance(), so it needs mSelf set. Any failure prints a stack trace, and the closing
     * separator is still printed.
     */
    private void logDeviceInfo() {

        System.out.printf("=======================================================\n");
        System.out.printf("= Sysinfo:\n");

        try {
            // Get application name and version
            PackageInfo info;

            // GET_SIGNATURES is requested, but only the label, version, data directory and APK
            // path are printed.
            info = getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            System.out.printf(String.format(Locale.ENGLISH, "= %s v%s vc=%d\n", info.applicationInfo.nonLocalizedLabel, info.versionName, info.versionCode));
            System.out.printf(String.format(Locale.ENGLISH, "= Model is '%s' from '%s'\n", Build.MODEL, Build.BRAND));
            // Prints the encoded identifier built by getDeviceIdentifier, which may include an
            // IMEI or MAC fallback.
            System.out.printf(String.format(Locale.ENGLISH, "= Device ID '%s'\n", getDeviceIdentifier()));
            System.out.printf(String.format(Locale.ENGLISH, "= Display %d x %d pixels densityDpi=%d xdpi=%f\n", display.getWidth(), display.getHeight(), metrics.densityDpi, metrics.xdpi));
            System.out.printf(String.format(Locale.ENGLISH, "= Language '%s' Country '%s' Locale '%s'\n", 
                    Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), Locale.getDefault()));

            System.out.printf(String.format(Locale.ENGLISH, "= Data dir '%s'\n", info.applicationInfo.dataDir));
            System.out.printf(String.format(Locale.ENGLISH, "= APK '%s'\n", info.applicationInfo.sourceDir));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.printf("=======================================================\n");
    }

    /**
     * Created on first request and reused after that. There is no synchronization, so this is
     * meant for one thread.
     */
    public final ProxyResolver getProxyResolver() {
        if (mProxyResolver == null) {
            mProxyResolver = new ProxyResolver();
        }
        return mProxyResolver;
    }

    /* *
     * Returns the current tribes list.
     * @return  The current tribes list.
     */
    public final ArrayList<Tribe> getTribesList() {
        return mTribesList;
    }

    /**
     * Parses the tribe id as an int, so a non-numeric id throws here. The single-genre id is
     * stored only when the tribe has exactly one genre.
     */
    public final void updateTribeInMib(Tribe tribe) {
        Mib.settings.tribes.setRegionId(Integer.parseInt(tribe.getId()));
        Mib.settings.tribes.setRegionInternational(tribe.isInternational());
        Mib.settings.tribes.setRegionSupportsMultiLanguages(tribe.isMultiLanguage());
        int genresCount = (int)tribe.getGenresCount();
        Mib.settings.tribes.setRegionGenresCount(genresCount);
        if (genresCount == 1) {
            Mib.settings.tribes.setRegionGenresSingleId((int)tribe.getSingleId());
        }
    }

    /* *
     * Method that changes the user tribe.
     * @param tribeId The Tribe Id.
     * @param context The context for the dialog.
     */
    public final void changeTribeInBackground(Context context, final String tribeId, DialogsBuilder.Task.Listener completionListener) {
        // When tribes are disabled, the listener is told the change succeeded right away and no
        // dialog runs.
        if (!Mib.settings.tribes.getEnabled()) {
            completionListener.onExecutionCompleted(true);
            return;
        }

        // Id "0" means the default tribe. It is applied locally without a server request, and the
        // call reports success even if no default tribe is found.
        if (Integer.parseInt(tribeId) == 0) {
            Tribe defaultTribe = null;
            for (Tribe t : mTribesList) {
                if (t.isDefault()) {
                    defaultTribe = t;
                    break;
                }
            }

            if (defaultTribe != null) {
                updateTribeInMib(defaultTribe);
                MusicService.setVariant(Long.valueOf(defaultTribe.getId()), defaultTribe.isMultiLanguage());
            }

            completionListener.onExecutionCompleted(true);
            return;
        }

        // Carries the server reply from the listener callback to the background thread. Null means
        // no reply has arrived yet.
        final class BooleanWrapper {

            // Set on the main thread, polled by the task's background thread.
            private volatile Boolean value = null;

            public void setValue(boolean value) {
                this.value = new Boolean(value);
            }
        }

        // The variant listener is registered before the request is sent, so a quick reply is not
        // missed.
        final BooleanWrapper booleanWrapper = new BooleanWrapper();

        // Wait for reply.
        UserDataAPI.registerSessionDataVariantListener(new UserDataAPI.SessionDataVariantListener() {

            // On success, the local tribe and variant are updated only when a tribe in the list
            // has the confirmed variant id.
            @Override
            public void onVariantChanged(boolean succcess, long newVariant) {
                if (succcess) {
                    for (Tribe t : mTribesList) {
                        if (Long.valueOf(t.getId()) == newVariant) {
                            updateTribeInMib(t);
                            MusicService.setVariant(Long.valueOf(t.getId()), t.isMultiLanguage());
                            break;
                        }
                    }
                }

                booleanWrapper.setValue(succcess);
            }
        });

        // Shows a progress dialog while the delegate runs off the main thread. The completion
        // listener gets the delegate's boolean result.
        DialogsBuilder.startNewDialogTask(
                context,
                getString(R.string.lbl_drawer_section_region),
                getString(R.string.lbl_please_wait_msg),
                new DialogsBuilder.Task.Delegate() {
                    @Override
                    public boolean onExecutingOnBackground() {
                        boolean tribeChanged = false;

                        // An empty tribe list, or id 0, skips the request and returns false.
                        if (!getInstance().getTribesList().isEmpty() && Integer.parseInt(tribeId) != 0) {
                            UserDataAPI.nativeChangeUserSessionVariant(Integer.parseInt(tribeId));
                            long startTime = System.currentTimeMillis();
                            // Polls the volatile reply for up to 60,000 ms. A missing reply after
                            // that time leaves the result false.
                            for (long i = System.currentTimeMillis(); booleanWrapper.value == null && (i - startTime) < 60000; i = System.currentTimeMillis()) {
                            }
                            if (booleanWrapper.value != null) {
                                tribeChanged = booleanWrapper.value;
                            }
                        }

                        return tribeChanged;
                    }
                },
                completionListener
         );
    }

    /**
     * Returns the full physical display size. API 17 and later use getRealMetrics. API 14 to 16
     * call getRawWidth and getRawHeight through reflection. Older releases, or a failed reflection
     * call, fall back to the display's reported width and height.
     */
    @SuppressLint("NewApi") @SuppressWarnings("deprecation")
    private Size getRealScreenSize() {
        int realWidth, realHeight;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            realWidth = realMetrics.widthPixels;
            realHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ex) {
                realWidth = display.getWidth();
                realHeight = display.getHeight();
            }
        } else {
            realWidth = display.getWidth();
            realHeight = display.getHeight();
        }

        return new Size(realWidth, realHeight);
    }

    /**
     * Called when the native session key is missing. It clears the stored session. If a network is
     * available, it stops playback and hides notifications, then re-authenticates. With saved
     * credentials, it logs in silently when no activity is shown, or shows a login dialog on a
     * themed activity. Without credentials, it redirects a foreground themed activity to sign-in.
     * With no network, only the clearing step happens. An OutOfMemoryError raised while building
     * that UI is caught and discarded.
     */
    @Override
    public void onSessionKeyIsMissing() {

        MusicService.setSessionId(null, null);
        Mib.services.music.config.setSessionToken(null);

        boolean networkConnectionAvailable = getInstance().isNetworkConnectionAvailable();
        try {
            if (networkConnectionAvailable) {
                OrcasApi.stopAndFlush();
                getInstance().deactivateNotifications();

                if (MusicService.hasUsernameAndPasswordSetted()) {
                    // A background state with no activity means no UI can be shown, so a forced
                    // silent login is used.
                    if (mActivityOnBackground && mActiveActivity == null) {
                        startSilentLogin(true);
                    } else if (mActiveActivity != null && mActiveActivity instanceof ThemedActivity) {
                        if (mActiveActivity instanceof MusicActivity) {
                            InternalNotifications.getInstance(mActiveActivity).abort();
                            ((MusicActivity) mActiveActivity).abortAndDismissInternalNotificationWidget();
                        }
                        // If the dialog login fails, the sign-in screen opens with the
                        // authentication-error flag and the current activity is finished.
                        new LoginDialog(mActiveActivity).setListener(new LoginDialog.Listener() {
                            @Override
                            public void completed(boolean a_success) {
                                if (!a_success) {
                                    ((ThemedActivity) mActiveActivity).startTranslucentActivity(
                                            getInstance().getNewActivityIntent(SignInActivity.class)
                                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                                    .putExtra("authentication_error", true)
                                                    .putExtra("silent", false),
                                            1);
                                    mActiveActivity.finish();
                                }
                            }
                        }).show();
                    }
                } else {
                    if (!mActivityOnBackground && mActiveActivity != null && mActiveActivity instanceof ThemedActivity) {
                        ((ThemedActivity) mActiveActivity).startTranslucentActivity(
                                getInstance().getNewActivityIntent(SignInActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        .putExtra("authentication_error", true)
                                        .putExtra("silent", false),
                                1);
                        mActiveActivity.finish();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Returns true when a login request was started or one is already pending. It returns false
     * when a session key exists and the call is not forced, when stored credentials are empty, or
     * when MusicService.login reports it did not start.
     */
    private boolean startSilentLogin(boolean a_force) {
        boolean result = true;

        // Goes ahead when forced, or when no session key is set.
        if (!(!a_force && OrcasApi.isSessionKeySet())) {
            if (!mWaitingForSilentLogin) {
                final String username = Mib.services.music.config.getSessionUserName();
                final String password = Mib.services.music.config.getSessionPassword();

                if (username != null && username.length() > 0
                        && password != null && password.length() > 0) {
                    // The pending flag takes the login call's result, so a login that fails to
                    // start does not block later attempts.
                    result = mWaitingForSilentLogin = MusicService.login(
                            username,
                            password, mPlayerType,
                            getDeviceIdentifier(),
                            getVersion(), null,
                            this, LOGIN_TASK_REF);
                } else {
                    result = false;
                }
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Supplies the display metrics the background service is given on connection.
     */
    interface BackgroundServiceDelegate {
        DisplayMetrics getDisplayMetrics();
    }
}
