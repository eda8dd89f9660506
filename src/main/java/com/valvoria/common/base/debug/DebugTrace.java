package com.valvoria.common.base.debug;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Output is off until setTag gives a non-empty tag. After that, only tags registered as tokens are
 * logged.
 */
public class DebugTrace {
    private static final String EXCEPTION = "Exception";
    private static final String ERROR = "Error";
    private static final String MESSAGE = "Message";
    private static final String THROWABLE = "Throwable";
    
    static {
        Crashlytics.log("Running Release version. Logs will not be printed.");
    }

    public static final boolean registerNativeToken(String a_token) {
        return nativeRegisterToken(a_token);
    }

    /**
     * One shared instance; every public entry point synchronizes on the class before touching its
     * tag and token set.
     */
    private static DebugTrace mSelf = new DebugTrace();

    private String mTag = null;
    private final Set<String> mTokens = new HashSet<String>();

    private DebugTrace() {

    }

    public static final synchronized void setTag(String a_tag) {
        mSelf.mTag = a_tag;
    }

    public static final synchronized void registerToken(Class<?> a_class) {
        mSelf.registerToken_(a_class.getSimpleName());
    }

    public static final synchronized void registerToken(String a_token) {
        mSelf.registerToken_(a_token);
    }

    public static synchronized void unregisterToken(String a_token) {
        if (mSelf.mTag == null || mSelf.mTag.length() == 0)
            return;

        if (mSelf.mTokens.contains(a_token)) {
            mSelf.mTokens.remove(a_token);
        }
    }

    /*********************************
     * log
     ********************************/

    public static synchronized void log(String a_tag, Exception a_ex) {
        mSelf.log_(EXCEPTION, a_tag, a_ex, null);
    }

    public static synchronized void log(Class<?> a_tag, Exception a_ex) {
        mSelf.log_(EXCEPTION, a_tag.getSimpleName(), a_ex, null);
    }

    public static synchronized void log(String a_tag, Exception a_ex, String a_message) {
        mSelf.log_(EXCEPTION, a_tag, a_ex, a_message);
    }

    public static synchronized void log(Class<?> a_tag, Exception a_ex, String a_message) {
        mSelf.log_(EXCEPTION, a_tag.getSimpleName(), a_ex, a_message);
    }

    public static synchronized void log(String a_tag, Error a_ex) {
        mSelf.log_(ERROR, a_tag, a_ex, null);
    }

    public static synchronized void log(Class<?> a_tag, Error a_ex) {
        mSelf.log_(ERROR, a_tag.getSimpleName(), a_ex, null);
    }

    public static synchronized void log(String a_tag, Throwable a_ex) {
        mSelf.log_(THROWABLE, a_tag, a_ex, null);
    }

    public static synchronized void log(Class<?> a_tag, String a_msg) {
        mSelf.log_(a_tag.getSimpleName(), a_msg);
    }

    public static synchronized void log(String a_tag, String a_msg) {
        mSelf.log_(a_tag, a_msg);
    }

    public static synchronized void log(Class<?> a_tag, ActivityManager a_activmgr) {
        try {
            // getProcessMemoryInfo is used only from API 10 on; on older devices nothing is
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                Debug.MemoryInfo[] memInfo = a_activmgr.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
                // Total PSS in kilobytes for this process alone, since only its own pid is passed.
                int pss = memInfo[0].getTotalPss();
                mSelf.log_(a_tag.getSimpleName(), String.format(Locale.ENGLISH, "%d kB", pss));
            }
        } catch (OutOfMemoryError ooe) {

        } catch (Exception ex) {

        }

    }

    /*********************************
     * (non public methods)
     ********************************/
    private void registerToken_(String a_token) {
        // Registrations made before setTag are dropped, not queued, so those callers stay silent
        // even after a tag is set.
        if (mSelf.mTag == null || mSelf.mTag.length() == 0)
            return;

        if (mSelf.mTokens.contains(a_token))
            return;

        String desc;
        if (mSelf.mTokens.add(a_token)) {
            // %-20s pads the name to 20 characters, e.g. "[DebugTrace          ]" with ten
            // trailing spaces.
            desc = String.format(Locale.ENGLISH, "[%-20s]:Registered '%s'", DebugTrace.class.getSimpleName(), a_token);
        } else {
            desc = String.format(Locale.ENGLISH, "[%-20s]:Failed to register '%s'", DebugTrace.class.getSimpleName(), a_token);
        }
        Crashlytics.log(desc);
    }

    /**
     * @param a_desc
     * @param a_tag
     * @param a_ex
     * @param a_message
     */
    private void log_(String a_desc, String a_tag, Throwable a_ex, String a_message) {
        if (mSelf.mTag == null || mSelf.mTag.length() == 0)
            return;

        // The tag must equal a registered token exactly; the Class overloads use getSimpleName,
        // matching registerToken(Class).
        if (!mSelf.mTokens.contains(a_tag))
            return;

        // a_ex must not be null, since printStackTrace below is called on it.
        Crashlytics.logException(a_ex);

        Log.d(mSelf.mTag, String.format(Locale.ENGLISH, "%s[%-20s]:-----", a_desc, a_tag));
        // The trace goes to standard error, not through Log.d, so the two Log.d lines bracket it.
        a_ex.printStackTrace();
        Log.d(mSelf.mTag, String.format(Locale.ENGLISH, "-----%s[%-20s]", a_desc, a_tag));

    }

    private void log_(String a_tag, String a_msg) {
        if (mSelf.mTag == null || mSelf.mTag.length() == 0)
            return;

        if (!mSelf.mTokens.contains(a_tag))
            return;

        String desc = String.format(Locale.ENGLISH, "[%-20s]:%s", a_tag, a_msg);

        // Plain messages go only to Crashlytics, not to logcat.
        Crashlytics.log(desc);
    }

    public static native boolean nativeRegisterToken(String a_tag);
}
