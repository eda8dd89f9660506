/*
 * Reads four read-only login screen flags for one stored object from Persistency and owns three
 * nested login settings groups. The constructor loads the flags with load(false) and then creates
 * the groups. load(true) also calls each group's load and counts one failure for each group that
 * returns false.
 */
package com.valvoria.nmusic.settings.mib;

import com.valvoria.nmusic.settings.Persistency;
import com.valvoria.nmusic.settings.login.mib.Facebook;
import com.valvoria.nmusic.settings.login.mib.Password;
import com.valvoria.nmusic.settings.login.mib.SignUp;

public class Login
{
    public static final int kAttruseWideLogo_ = 364;
    public static final int kAttrenableSignUpDeprecated_ = 416;
    public static final int kAttrenableFacebookLogin_ = 418;
    public static final int kAttruseBackgroundImage_ = 512;

    private boolean useWideLogo_;
    public boolean getUseWideLogo() {
        return useWideLogo_;
    }

    private boolean enableSignUpDeprecated_;
    public boolean getEnableSignUpDeprecated() {
        return enableSignUpDeprecated_;
    }

    private boolean enableFacebookLogin_;
    public boolean getEnableFacebookLogin() {
        return enableFacebookLogin_;
    }

    private boolean useBackgroundImage_;
    public boolean getUseBackgroundImage() {
        return useBackgroundImage_;
    }


    /**
     * These stay null until the constructor has run load(false) and created them, which is why
     * that first load must skip the roles.
     */
    public SignUp signUp;    public Password password;    public Facebook facebook;

    long oid_;

    public Login() {
		this(0);
    }
    public Login(long oid) {
        oid_ = oid;
        // Values under an object are loaded when the object is constructed.
        load(false);
        signUp = new SignUp();        password = new Password();        facebook = new Facebook();
    }

    public boolean load(boolean loadRoles) {
        boolean ok = true;
        int err = 0;
        Object lock = String.format("Loading object %s\n", "com.valvoria.nmusic.settings.mib");
        android.util.Log.d("com.valvoria.nmusic", (String)lock);
        try {
            synchronized (
                /*Lock for the shared memory buffer are loaded and saved*/lock = Persistency.shmem_) {
            int[] shint = Persistency.shint_.array();
            byte[] shmem = Persistency.shmem_.array();
            // All four flags come from a single query passing true; with shint 0, 4, 9, 13, 18
            // after the call, the flags are bytes 0-3, 4-8, 9-12 and 13-17, each true only for the
            // text true, ignoring case.
            shint[0] = kAttruseWideLogo_;
            shint[1] = kAttrenableSignUpDeprecated_;
            shint[2] = kAttrenableFacebookLogin_;
            shint[3] = kAttruseBackgroundImage_;
            int rv = Persistency.loadAttributes(true, oid_, /*Number of attributes*/4, true);
            if (/*Matches query*/rv == 4) {
                /*begin: Attribute Load*/useWideLogo_ = Boolean.parseBoolean(new String(shmem, shint[0], shint[1] - shint[0], "UTF-8"));
				/*begin: Attribute Load*/enableSignUpDeprecated_ = Boolean.parseBoolean(new String(shmem, shint[1], shint[2] - shint[1], "UTF-8"));
				/*begin: Attribute Load*/enableFacebookLogin_ = Boolean.parseBoolean(new String(shmem, shint[2], shint[3] - shint[2], "UTF-8"));
				/*begin: Attribute Load*/useBackgroundImage_ = Boolean.parseBoolean(new String(shmem, shint[3], shint[4] - shint[3], "UTF-8")); /*:end*/
            }
            else
            {
              // A count other than 4 leaves all four flags unchanged and counts one error.
              ++err;
            }
            }
        }
        catch (Exception ex)
        {
	        ex.printStackTrace();
	        // An exception counts one error, and role loading below still runs.
	        ++err;
        }

        // Load all the roles associated with this object.
        if (loadRoles) {
                    // Each group is tried in turn, even after an earlier one fails, and each
                    // failure adds one error; this block is outside the try.
                    if (!signUp.load(true))
            {
                ++err;
            }                    if (!password.load(true))
            {
                ++err;
            }                    if (!facebook.load(true))
            {
                ++err;
            }
        }

        return err == 0 ? ok : false;
    }
}
