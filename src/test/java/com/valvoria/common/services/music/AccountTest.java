package com.valvoria.common.services.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.model.GraphUser;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.utils.SecurityUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.Screens;

/**
 * The account rules (issue 6): password login, Facebook login with its hash, logout of a session,
 * through MusicService as SignInActivity calls it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest implements MusicService.LoginDelegate, MusicService.LogoutDelegate {

    private static final String BRUNO_FACEBOOK_ID = "100004217";

    @Rule
    public final TestRule mBackend = Screens.backend();

    private LoginData mLoginData;
    private LogoutData mLogoutData;

    @Test
    public void loginWithPassword() throws Exception {
        final LoginData ok = login("ana", "ana-pass-1");
        assertTrue(ok.mSuccess);
        assertEquals("5001", ok.mUserId);
        assertFalse(ok.mSessionId.isEmpty());
        assertFalse(ok.mSessionKey.isEmpty());

        final LoginData wrong = login("ana", "bruno-pass-2");
        assertFalse(wrong.mSuccess);
        assertEquals("invalid_credentials", wrong.mError.mErrorCode);
        assertEquals("The login or password is wrong.", wrong.mError.mErrorMessages[0]);
    }

    @Test
    public void loginWithFacebookChecksHash() throws Exception {
        final Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", BRUNO_FACEBOOK_ID);
        fields.put("name", "Bruno Reis");
        final GraphUser user = new GraphUser() {
            public String getId() { return BRUNO_FACEBOOK_ID; }
            public String getName() { return "Bruno Reis"; }
            public String getBirthday() { return null; }
            public Map<String, Object> asMap() { return fields; }
        };
        final Application app = Application.getInstance();
        assertTrue(MusicService.loginWithFacebook("token-bruno", user, playerType(), app.getDeviceIdentifier(), app.getVersion(), null, this, 1));
        final LoginData ok = await();
        assertTrue(ok.mSuccess);
        assertEquals("5002", ok.mUserId);

        // The hash the app sends is md5(facebook id + salt setting); any other hash is refused.
        final String salt = Mib.settings.login.facebook.getHashSalt();
        final JSONObject request = new JSONObject().put("facebook_id", BRUNO_FACEBOOK_ID)
                .put("hash", SecurityUtils.md5(BRUNO_FACEBOOK_ID + salt + "x"));
        final LoginData refused = LoginData.fromJSON(post(Mib.settings.login.facebook.getAccountAuthenticateUrl(), request));
        assertFalse(refused.mSuccess);
        assertEquals("invalid_hash", refused.mError.mErrorCode);
    }

    @Test
    public void logoutOfReplacedSessionFails() throws Exception {
        final LoginData first = login("carla", "carla-pass-3");
        final LoginData second = login("carla", "carla-pass-3");
        assertNotEquals(first.mSessionId, second.mSessionId);

        MusicService.setSessionId(first.mUserId, first.mSessionId);
        final LogoutData stale = logout();
        assertFalse(stale.mSuccess);
        assertEquals("invalid_session", stale.mError.mErrorCode);

        MusicService.setSessionId(second.mUserId, second.mSessionId);
        assertTrue(logout().mSuccess);
    }

    /** MusicService.login with the device values SignInActivity sends; waits for the answer. */
    private LoginData login(final String a_login, final String a_password) throws InterruptedException {
        final Application app = Application.getInstance();
        assertTrue(MusicService.login(a_login, a_password, playerType(), app.getDeviceIdentifier(), app.getVersion(), null, this, 1));
        return await();
    }

    private LogoutData logout() throws InterruptedException {
        mLogoutData = null;
        assertTrue(MusicService.logout(this, 2));
        Screens.waitFor(() -> mLogoutData != null);
        assertNotNull("no logout answer", mLogoutData);
        return mLogoutData;
    }

    private LoginData await() throws InterruptedException {
        Screens.waitFor(() -> mLoginData != null);
        final LoginData data = mLoginData;
        mLoginData = null;
        assertNotNull("no login answer", data);
        return data;
    }

    private static int playerType() {
        return Application.getInstance().getPlayerType(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /** POSTs a JSON body to a path of the secure server the settings name. */
    private static JSONObject post(final String a_path, final JSONObject a_body) throws Exception {
        final com.valvoria.common.services.music.mib.Config config = Mib.services.music.config;
        return new JSONObject(Screens.read(Screens.http(new URL(config.getSecureApiProtocol() + "://" + config.getSecureApiDomain() + ":"
                + config.getSecureApiPort() + config.getSecureApiBasePath() + a_path), "POST", a_body.toString())));
    }

    @Override
    public void onMusicServiceDataReceived(final LoginData a_data, final int a_id) {
        mLoginData = a_data;
    }

    @Override
    public void onMusicServiceDataReceived(final LogoutData a_data, final int a_id) {
        mLogoutData = a_data;
    }

    @Override
    public void onMusicServiceTaskStarted(final int a_id) {
    }

    @Override
    public void onMusicServiceTaskCancelled(final int a_id) {
    }

    @Override
    public void onMusicServiceTaskCompleted(final int a_id) {
    }

    @Override
    public void onMusicServiceNoMoreData(final int a_id) {
    }
}
