/*
 * Keeps one stored configuration-and-session object in memory and mirrors writes back to the
 * Persistency store. Construction sets oid_ and calls load, which fills the fields in three
 * batches. Each batch writes attribute ids into the shared int buffer, asks
 * Persistency.loadAttributes to fill the shared byte buffer, then cuts each value out between
 * neighbouring offsets and parses it as a UTF-8 string, an int or a boolean. Every field in the
 * second and third batches has a setter, and no field in the first batch has one. Each setter
 * writes through Persistency before updating its field, and load and all setters lock
 * Persistency.shmem_.
 */
package com.valvoria.common.services.music.mib;

import android.util.Log;

import com.valvoria.nmusic.settings.Persistency;

public class Config {
    /**
     * The four endpoints (secure API, API, catalog, streamer) each keep protocol, domain, port and
     * base path. They are filled only by the first load batch, and each port is parsed with
     * Integer.parseInt.
     */
    private String secureApiProtocol_;
    private String secureApiDomain_;
    private int secureApiPort_;
    private String secureApiBasePath_;
    private String secureApiAuthenticatePath_;
    private String apiProtocol_;
    private String apiDomain_;
    private int apiPort_;
    private String apiBasePath_;
    private String catalogProtocol_;
    private String catalogDomain_;
    private int catalogPort_;
    private String catalogBasePath_;
    private String streamerProtocol_;
    private String streamerDomain_;
    private int streamerPort_;
    private String streamerBasePath_;
    /**
     * Of the legacy session fields, user name and token come from the second load batch, while
     * password and key come from the third.
     */
    private String legacySessionUserName_;
    private String legacySessionPassword_;
    private String legacySessionToken_;
    private String accountPasswordRecoverUrl_;
    private String accountCreateUrl_;
    /**
     * Both cache limits are read-only and are parsed as ints from the first batch.
     */
    private int jsonCacheLimit_;
    private int jpegCacheLimit_;
    /**
     * Session credentials are loaded in the third batch, and each can be changed through its
     * setter.
     */
    private String sessionUserName_;
    private String sessionPassword_;
    private String userDataProtocol_;
    private String userDataDomain_;
    private int userDataPort_;
    private String userDataBasePath_;
    /**
     * The two offline day counts are read-only ints from the first batch and are never written
     * back from this class.
     */
    private int offlineMaxNumberOfDaysWithoutLogin_;
    private int offlineNumberOfDaysWithoutLoginToFirstWarning_;
    /**
     * Written through setSessionTokenTimestamp as an int, and loaded in the third batch by parsing
     * its stored text with Integer.parseInt.
     */
    private String sessionToken_;
    private int sessionTokenTimestamp_;
    /**
     * Both flags are parsed with Boolean.parseBoolean in the third batch, so any stored text other
     * than "true" (in any case) loads as false.
     */
    private boolean offlineLogin_;
    private boolean logoutPerformed_;
    private String userId_;
    private String legacySessionKey_;
    private String sessionKey_;
    /**
     * The per-platform service tokens and the header and variable names are loaded as plain
     * strings in the first batch and have no setters.
     */
    private String serviceTokenIos_;
    private String serviceTokenAndroid_;
    private String serviceTokenWindows_;
    private String serviceTokenMac_;
    private String serviceTokenWindowsPhone_;
    private String serviceTokenHeaderName_;
    private String serviceTokenVariableName_;
    private String applicationHelpUrl_;
    private String accountSubscribeUrl_;
    /**
     * These fields are still requested in the first batch, at slots 36 to 39. Removing one would
     * shift every later offset in that batch's parse block.
     */
    private boolean accountCreationEnabledForIosDeprecated_;
    private String accountPasswordRecoverCallbackDeprecated_;
    private String accountCreateCallbackDeprecated_;
    private String accountSubscribeCallbackDeprecated_;
    /**
     * Parsed with Integer.parseInt in the first batch. Stored text that is not a number aborts the
     * rest of the load.
     */
    private int audioFileHighQualityAvgSize_;
    private int audioFileLowQualityAvgSize_;
    private String accountAutoAuthenticateUrl_;
    private String webviewActionCallback_;
    private String accountCreateUrlDesktop_;
    private String accountPasswordRecoverUrlDesktop_;
    private String applicationHelpUrlDesktop_;
    /**
     * The enabled flag is a read-only first-batch value. The country code and migration flag below
     * it come from the third batch and have setters.
     */
    private boolean sessionIsoCountryCodeEnabled_;
    private String sessionIsoCountryCode_;
    private boolean sessionIsoCountryCacheMigration_;
    private String sessionTokenAppVersion_;

   
    //
    // Constants
    //

    public final static int kAttrsecureApiProtocol_ = 26;
    /**
     * Each constant is the key handed to Persistency for one attribute, both when loading and in
     * the setters. Declaration order does not matter; load reads values in the order the ids are
     * written into the int buffer.
     */
    public final static int kAttrsecureApiDomain_ = 28;
    public final static int kAttrsecureApiPort_ = 30;
    public final static int kAttrsecureApiBasePath_ = 32;
    public final static int kAttrsecureApiAuthenticatePath_ = 34;
    public final static int kAttrapiProtocol_ = 36;
    public final static int kAttrapiDomain_ = 38;
    public final static int kAttrapiPort_ = 40;
    public final static int kAttrapiBasePath_ = 42;
    public final static int kAttrcatalogProtocol_ = 44;
    public final static int kAttrcatalogDomain_ = 46;
    public final static int kAttrcatalogPort_ = 48;
    public final static int kAttrcatalogBasePath_ = 50;
    public final static int kAttrstreamerProtocol_ = 52;
    public final static int kAttrstreamerDomain_ = 54;
    public final static int kAttrstreamerPort_ = 56;
    public final static int kAttrstreamerBasePath_ = 58;
    public final static int kAttrlegacySessionPassword_ = 60;
    public final static int kAttrlegacySessionUserName_ = 62;
    public final static int kAttrlegacySessionToken_ = 64;
    public final static int kAttraccountPasswordRecoverUrl_ = 66;
    public final static int kAttraccountCreateUrl_ = 68;
    public final static int kAttrjsonCacheLimit_ = 70;
    public final static int kAttrjpegCacheLimit_ = 72;
    public final static int kAttruserDataProtocol_ = 210;
    public final static int kAttruserDataDomain_ = 212;
    public final static int kAttruserDataPort_ = 214;
    public final static int kAttruserDataBasePath_ = 216;
    public final static int kAttruserId_ = 218;
    public final static int kAttrofflineMaxNumberOfDaysWithoutLogin_ = 337;
    public final static int kAttrofflineNumberOfDaysWithoutLoginToFirstWarning_ = 339;
    public final static int kAttrofflineLogin_ = 341;
    public final static int kAttrlogoutPerformed_ = 343;
    public final static int kAttrserviceTokenIos_ = 349;
    public final static int kAttrserviceTokenAndroid_ = 351;
    public final static int kAttrserviceTokenWindows_ = 353;
    public final static int kAttrserviceTokenMac_ = 355;
    public final static int kAttrserviceTokenWindowsPhone_ = 357;
    public final static int kAttrserviceTokenHeaderName_ = 359;
    public final static int kAttrserviceTokenVariableName_ = 361;
    public final static int kAttrapplicationHelpUrl_ = 366;
    public final static int kAttraccountSubscribeUrl_ = 374;
    public final static int kAttraccountCreationEnabledForIosDeprecated_ = 376;
    public final static int kAttraccountPasswordRecoverCallbackDeprecated_ = 378;
    public final static int kAttraccountCreateCallbackDeprecated_ = 380;
    public final static int kAttraccountSubscribeCallbackDeprecated_ = 382;
    public final static int kAttraudioFileHighQualityAvgSize_ = 398;
    public final static int kAttraudioFileLowQualityAvgSize_ = 400;
    public final static int kAttraccountAutoAuthenticateUrl_ = 496;
    public final static int kAttrwebviewActionCallback_ = 498;
    public final static int kAttraccountCreateUrlDesktop_ = 516;
    public final static int kAttraccountPasswordRecoverUrlDesktop_ = 518;
    public final static int kAttrapplicationHelpUrlDesktop_ = 520;
    public final static int kAttrsessionTokenAppVersion_ = 514;
    /**
     * These session ids are loaded only in the third batch and are the keys used by the matching
     * setters.
     */
    public final static int kAttrsessionPassword_ = 293;
    public final static int kAttrsessionKey_ = 295;
    public final static int kAttrsessionUserName_ = 302;
    public final static int kAttrsessionToken_ = 304;
    public final static int kAttrsessionTokenTimestamp_ = 335;
    public final static int kAttrsessionIsoCountryCodeEnabled_ = 546;
    public final static int kAttrsessionIsoCountryCode_ = 544;
    public final static int kAttrsessionIsoCountryCacheMigration_ = 548;
    public final static int kAttrlegacySessionKey_ = 258;

    /**
     * Identifies this object to Persistency in every loadAttributes and set*Property call. The
     * no-argument constructor leaves it at 0.
     */
    long oid_;

    /**
     * Like every getter here, it returns the last loaded or successfully set value without
     * touching Persistency and without taking the lock the setters hold.
     */
    public String getSecureApiBasePath() {
        return(secureApiBasePath_);
    }

    public String getServiceTokenIos() {
        return(serviceTokenIos_);
    }

    public String getStreamerProtocol() {
        return(streamerProtocol_);
    }

    public String getServiceTokenAndroid() {
        return(serviceTokenAndroid_);
    }

    public int getJpegCacheLimit() {
        return(jpegCacheLimit_);
    }

    public String getServiceTokenHeaderName() {
        return(serviceTokenHeaderName_);
    }

    public String getUserDataBasePath() {
        return(userDataBasePath_);
    }

    public int getOfflineMaxNumberOfDaysWithoutLogin() {
        return(offlineMaxNumberOfDaysWithoutLogin_);
    }

    public boolean getSessionIsoCountryCacheMigration() {
        return(sessionIsoCountryCacheMigration_);
    }

    /**
     * Setters share one pattern: under the Persistency.shmem_ lock they call a typed set*Property
     * with oid_, the attribute id, the new value and the current time in seconds. The field
     * changes only if that call returns true.
     */
    public void setSessionIsoCountryCacheMigration(final boolean sessionIsoCountryCacheMigration) {
        synchronized (Persistency.shmem_) {
            // Milliseconds are divided by 1000 to get whole seconds, then narrowed to int for the
            // Persistency call.
            long timeStamp = System.currentTimeMillis() / 1000;

            // On a false return the field keeps its previous value, so a failed write leaves the
            // in-memory copy at the last value Persistency accepted.
            if (Persistency.setBooleanProperty(oid_, kAttrsessionIsoCountryCacheMigration_, sessionIsoCountryCacheMigration, (int) timeStamp, true)) {
                sessionIsoCountryCacheMigration_ = sessionIsoCountryCacheMigration;
            }
        }
    }

    public String getAccountPasswordRecoverUrlDesktop() {
        return(accountPasswordRecoverUrlDesktop_);
    }

    public int getApiPort() {
        return(apiPort_);
    }

    public String getAccountSubscribeCallbackDeprecated() {
        return(accountSubscribeCallbackDeprecated_);
    }

    public int getJsonCacheLimit() {
        return(jsonCacheLimit_);
    }

    public String getApplicationHelpUrlDesktop() {
        return(applicationHelpUrlDesktop_);
    }

    public String getSessionUserName() {
        return(sessionUserName_);
    }

    /**
     * Uses the session user name id and the same write-then-update order as the other setters,
     * with true as the last argument.
     */
    public void setSessionUserName(final String sessionUserName) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrsessionUserName_, sessionUserName, (int) timeStamp, true)) {
                sessionUserName_ = sessionUserName;
            }
        }
    }

    public String getSessionKey() {
        return(sessionKey_);
    }

    /**
     * Same pattern, keyed by kAttrsessionKey_; the field is updated only after the store reports
     * success.
     */
    public void setSessionKey(final String sessionKey) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrsessionKey_, sessionKey, (int) timeStamp, true)) {
                sessionKey_ = sessionKey;
            }
        }
    }

    public String getUserId() {
        return(userId_);
    }

    /**
     * Writes under kAttruserId_, which is loaded in the third batch alongside the session fields.
     */
    public void setUserId(final String userId) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttruserId_, userId, (int) timeStamp, true)) {
                userId_ = userId;
            }
        }
    }

    public String getApplicationHelpUrl() {
        return(applicationHelpUrl_);
    }

    public String getAccountCreateCallbackDeprecated() {
        return(accountCreateCallbackDeprecated_);
    }

    public String getAccountPasswordRecoverCallbackDeprecated() {
        return(accountPasswordRecoverCallbackDeprecated_);
    }

    public String getAccountSubscribeUrl() {
        return(accountSubscribeUrl_);
    }

    public String getAccountPasswordRecoverUrl() {
        return(accountPasswordRecoverUrl_);
    }

    public String getServiceTokenVariableName() {
        return(serviceTokenVariableName_);
    }

    public String getAccountCreateUrlDesktop() {
        return(accountCreateUrlDesktop_);
    }

    public String getWebviewActionCallback() {
        return(webviewActionCallback_);
    }

    public String getSessionTokenAppVersion() {
        return(sessionTokenAppVersion_);
    }

    /**
     * Stores the app version string under its own id; like every setter here, it updates the field
     * only after a successful write.
     */
    public void setSessionTokenAppVersion(final String sessionTokenAppVersion) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrsessionTokenAppVersion_, sessionTokenAppVersion, (int) timeStamp, true)) {
                sessionTokenAppVersion_ = sessionTokenAppVersion;
            }
        }
    }

    public String getServiceTokenWindowsPhone() {
        return(serviceTokenWindowsPhone_);
    }

    public int getOfflineNumberOfDaysWithoutLoginToFirstWarning() {
        return(offlineNumberOfDaysWithoutLoginToFirstWarning_);
    }

    public String getApiProtocol() {
        return(apiProtocol_);
    }

    public String getSessionIsoCountryCode() {
        return(sessionIsoCountryCode_);
    }

    /**
     * The country code has a setter, but the flag that enables it (sessionIsoCountryCodeEnabled_)
     * is read-only in this class.
     */
    public void setSessionIsoCountryCode(final String sessionIsoCountryCode) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrsessionIsoCountryCode_, sessionIsoCountryCode, (int) timeStamp, true)) {
                sessionIsoCountryCode_ = sessionIsoCountryCode;
            }
        }
    }

    public String getLegacySessionUserName() {
        return(legacySessionUserName_);
    }

    /**
     * Passes false as the last argument, like setLegacySessionToken. Both match the second load
     * batch, which also passes false as its last argument, while the other setters pass true.
     */
    public void setLegacySessionUserName(final String legacySessionUserName) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrlegacySessionUserName_, legacySessionUserName, (int) timeStamp, false)) {
                legacySessionUserName_ = legacySessionUserName;
            }
        }
    }

    public String getUserDataProtocol() {
        return(userDataProtocol_);
    }

    public String getServiceTokenWindows() {
        return(serviceTokenWindows_);
    }

    public String getStreamerDomain() {
        return(streamerDomain_);
    }

    public String getAccountCreateUrl() {
        return(accountCreateUrl_);
    }

    public String getUserDataDomain() {
        return(userDataDomain_);
    }

    public String getSecureApiDomain() {
        return(secureApiDomain_);
    }

    public String getLegacySessionPassword() {
        return(legacySessionPassword_);
    }

    /**
     * Unlike the legacy user name and token, the legacy password passes true and is read in the
     * third batch.
     */
    public void setLegacySessionPassword(final String legacySessionPassword) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrlegacySessionPassword_, legacySessionPassword, (int) timeStamp, true)) {
                legacySessionPassword_ = legacySessionPassword;
            }
        }
    }

    public int getStreamerPort() {
        return(streamerPort_);
    }

    public int getAudioFileLowQualityAvgSize() {
        return(audioFileLowQualityAvgSize_);
    }

    public String getLegacySessionToken() {
        return(legacySessionToken_);
    }

    /**
     * Passes false as the last argument, the same as setLegacySessionUserName, and both fields
     * come from the second load batch.
     */
    public void setLegacySessionToken(final String legacySessionToken) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrlegacySessionToken_, legacySessionToken, (int) timeStamp, false)) {
                legacySessionToken_ = legacySessionToken;
            }
        }
    }

    public String getLegacySessionKey() {
        return(legacySessionKey_);
    }

    /**
     * The legacy key is written with true and read in the third batch, like the legacy password.
     */
    public void setLegacySessionKey(final String legacySessionKey) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrlegacySessionKey_, legacySessionKey, (int) timeStamp, true)) {
                legacySessionKey_ = legacySessionKey;
            }
        }
    }

    public int getSecureApiPort() {
        return(secureApiPort_);
    }

    public String getSecureApiAuthenticatePath() {
        return(secureApiAuthenticatePath_);
    }

    public String getSecureApiProtocol() {
        return(secureApiProtocol_);
    }

    public String getSessionToken() {
        return(sessionToken_);
    }

    /**
     * Writes the token string only. The timestamp is a separate attribute, so callers needing both
     * must call setSessionTokenTimestamp as well.
     */
    public void setSessionToken(final String sessionToken) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrsessionToken_, sessionToken, (int) timeStamp, true)) {
                sessionToken_ = sessionToken;
            }
        }
    }

    public String getAccountAutoAuthenticateUrl() {
        return(accountAutoAuthenticateUrl_);
    }

    public String getCatalogProtocol() {
        return(catalogProtocol_);
    }

    public String getCatalogDomain() {
        return(catalogDomain_);
    }

    public String getStreamerBasePath() {
        return(streamerBasePath_);
    }

    public boolean getAccountCreationEnabledForIosDeprecated() {
        return(accountCreationEnabledForIosDeprecated_);
    }

    public int getSessionTokenTimestamp() {
        return(sessionTokenTimestamp_);
    }

    /**
     * The only setter that calls setIntegerProperty. On load the value comes back as text and goes
     * through Integer.parseInt.
     */
    public void setSessionTokenTimestamp(final int sessionTokenTimestamp) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setIntegerProperty(oid_, kAttrsessionTokenTimestamp_, sessionTokenTimestamp, (int) timeStamp, true)) {
                sessionTokenTimestamp_ = sessionTokenTimestamp;
            }
        }
    }

    public int getUserDataPort() {
        return(userDataPort_);
    }

    public boolean getSessionIsoCountryCodeEnabled() {
        return(sessionIsoCountryCodeEnabled_);
    }

    public int getAudioFileHighQualityAvgSize() {
        return(audioFileHighQualityAvgSize_);
    }

    public int getCatalogPort() {
        return(catalogPort_);
    }

    public String getCatalogBasePath() {
        return(catalogBasePath_);
    }

    public String getApiBasePath() {
        return(apiBasePath_);
    }

    public String getApiDomain() {
        return(apiDomain_);
    }

    public boolean getOfflineLogin() {
        return(offlineLogin_);
    }

    /**
     * Uses setBooleanProperty. On the next load the stored text is read with Boolean.parseBoolean.
     */
    public void setOfflineLogin(final boolean offlineLogin) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setBooleanProperty(oid_, kAttrofflineLogin_, offlineLogin, (int) timeStamp, true)) {
                offlineLogin_ = offlineLogin;
            }
        }
    }

    public String getSessionPassword() {
        return(sessionPassword_);
    }

    /**
     * Same write-then-update pattern, keyed by kAttrsessionPassword_ with true as the last
     * argument.
     */
    public void setSessionPassword(final String sessionPassword) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setStringProperty(oid_, kAttrsessionPassword_, sessionPassword, (int) timeStamp, true)) {
                sessionPassword_ = sessionPassword;
            }
        }
    }

    public String getServiceTokenMac() {
        return(serviceTokenMac_);
    }

    public boolean getLogoutPerformed() {
        return(logoutPerformed_);
    }

    /**
     * Boolean setter keyed by kAttrlogoutPerformed_, reloaded in the third batch alongside
     * offlineLogin.
     */
    public void setLogoutPerformed(final boolean logoutPerformed) {
        synchronized (Persistency.shmem_) {
            long timeStamp = System.currentTimeMillis() / 1000;

            if (Persistency.setBooleanProperty(oid_, kAttrlogoutPerformed_, logoutPerformed, (int) timeStamp, true)) {
                logoutPerformed_ = logoutPerformed;
            }
        }
    }
    
    /**
     * Delegates with oid 0, so the object loaded is the one Persistency stores under id 0.
     */
    public Config() {
        this(0);
    }

    /**
     * Loads at once and discards load's result. Fields from a batch that failed stay at their Java
     * defaults (null, 0 or false), and callers get no error signal.
     */
    public Config(final long oid) {
        oid_ = oid;

        load(false);
    }

    /**
     * Runs three batches in fixed order over the shared buffers. A batch whose returned count
     * differs from the requested count is counted as an error and skipped, and loading continues
     * with the next batch. An exception stops the load at the point where it is thrown.
     */
    public boolean load(final boolean forClient) {
        // success becomes false only on an exception, and errors counts batches that came back
        // short. The result needs both to be clean.
        boolean      success      = true;
        int          errors       = 0;

        {
            // The same fixed text is logged on every load, whatever the object id.
            String logString = String.format("Loading object %s\n", "com.valvoria.common.services.music.mib");

            Log.d("com.valvoria.nmusic", logString);
        }

        try {
            // The lock is held across all three batches. A setter on another thread locks the same
            // buffer, so it cannot run between writing ids and reading offsets while a load holds
            // the lock.
            synchronized (Persistency.shmem_) {
                // Both arrays are static buffers owned by Persistency, and each batch reuses them
                // from slot 0. After loadAttributes, slot k holds the start offset in shmem of
                // value k and slot k+1 holds its end.
                int[]  lengths = Persistency.shint_.array();
                byte[] shmem   = Persistency.shmem_.array();

                // Attribute ids go in first; after loading, the same slots hold the value offsets in shmem.
                {
                    // There are 48 ids here, and their order must match the parse block below slot
                    // for slot. Inserting an id means shifting every later slot index in that
                    // block.
                    int i = 0;

                    lengths[i++] = kAttrsecureApiProtocol_;
                    lengths[i++] = kAttrsecureApiDomain_;
                    lengths[i++] = kAttrsecureApiPort_;
                    lengths[i++] = kAttrsecureApiBasePath_;
                    lengths[i++] = kAttrsecureApiAuthenticatePath_;
                    lengths[i++] = kAttrapiProtocol_;
                    lengths[i++] = kAttrapiDomain_;
                    lengths[i++] = kAttrapiPort_;
                    lengths[i++] = kAttrapiBasePath_;
                    lengths[i++] = kAttrcatalogProtocol_;
                    lengths[i++] = kAttrcatalogDomain_;
                    lengths[i++] = kAttrcatalogPort_;
                    lengths[i++] = kAttrcatalogBasePath_;
                    lengths[i++] = kAttrstreamerProtocol_;
                    lengths[i++] = kAttrstreamerDomain_;
                    lengths[i++] = kAttrstreamerPort_;
                    lengths[i++] = kAttrstreamerBasePath_;
                    lengths[i++] = kAttraccountPasswordRecoverUrl_;
                    lengths[i++] = kAttraccountCreateUrl_;
                    lengths[i++] = kAttrjsonCacheLimit_;
                    lengths[i++] = kAttrjpegCacheLimit_;
                    lengths[i++] = kAttruserDataProtocol_;
                    lengths[i++] = kAttruserDataDomain_;
                    lengths[i++] = kAttruserDataPort_;
                    lengths[i++] = kAttruserDataBasePath_;
                    lengths[i++] = kAttrofflineMaxNumberOfDaysWithoutLogin_;
                    lengths[i++] = kAttrofflineNumberOfDaysWithoutLoginToFirstWarning_;
                    lengths[i++] = kAttrserviceTokenIos_;
                    lengths[i++] = kAttrserviceTokenAndroid_;
                    lengths[i++] = kAttrserviceTokenWindows_;
                    lengths[i++] = kAttrserviceTokenMac_;
                    lengths[i++] = kAttrserviceTokenWindowsPhone_;
                    lengths[i++] = kAttrserviceTokenHeaderName_;
                    lengths[i++] = kAttrserviceTokenVariableName_;
                    lengths[i++] = kAttrapplicationHelpUrl_;
                    lengths[i++] = kAttraccountSubscribeUrl_;
                    lengths[i++] = kAttraccountCreationEnabledForIosDeprecated_;
                    lengths[i++] = kAttraccountPasswordRecoverCallbackDeprecated_;
                    lengths[i++] = kAttraccountCreateCallbackDeprecated_;
                    lengths[i++] = kAttraccountSubscribeCallbackDeprecated_;
                    lengths[i++] = kAttraudioFileHighQualityAvgSize_;
                    lengths[i++] = kAttraudioFileLowQualityAvgSize_;
                    lengths[i++] = kAttraccountAutoAuthenticateUrl_;
                    lengths[i++] = kAttrwebviewActionCallback_;
                    lengths[i++] = kAttraccountCreateUrlDesktop_;
                    lengths[i++] = kAttraccountPasswordRecoverUrlDesktop_;
                    lengths[i++] = kAttrapplicationHelpUrlDesktop_;
                    lengths[i++] = kAttrsessionIsoCountryCodeEnabled_;
                }

                // Values are decoded only when the returned count equals the 48 requested, and 49
                // offsets are then read. For example, offsets 0, 5, 16 give secureApiProtocol_
                // bytes 0 to 4 (5 bytes) and secureApiDomain_ bytes 5 to 15 (11 bytes).
                if (Persistency.loadAttributes(true, oid_, 48, true) == 48) {
                    // Length is the next offset minus this one, so equal neighbouring offsets
                    // produce an empty string.
                    secureApiProtocol_ = new String(shmem, lengths[0], lengths[1] - lengths[0], "UTF-8");
                    secureApiDomain_ = new String(shmem, lengths[1], lengths[2] - lengths[1], "UTF-8");
                    // An empty or non-numeric value makes parseInt throw. Fields assigned before
                    // this line keep their new values, and later fields and later batches are not
                    // loaded.
                    secureApiPort_ = Integer.parseInt(new String(shmem, lengths[2], lengths[3] - lengths[2], "UTF-8"));
                    secureApiBasePath_ = new String(shmem, lengths[3], lengths[4] - lengths[3], "UTF-8");
                    secureApiAuthenticatePath_ = new String(shmem, lengths[4], lengths[5] - lengths[4], "UTF-8");
                    apiProtocol_ = new String(shmem, lengths[5], lengths[6] - lengths[5], "UTF-8");
                    apiDomain_ = new String(shmem, lengths[6], lengths[7] - lengths[6], "UTF-8");
                    apiPort_ = Integer.parseInt(new String(shmem, lengths[7], lengths[8] - lengths[7], "UTF-8"));
                    apiBasePath_ = new String(shmem, lengths[8], lengths[9] - lengths[8], "UTF-8");
                    catalogProtocol_ = new String(shmem, lengths[9], lengths[10] - lengths[9], "UTF-8");
                    catalogDomain_ = new String(shmem, lengths[10], lengths[11] - lengths[10], "UTF-8");
                    catalogPort_ = Integer.parseInt(new String(shmem, lengths[11], lengths[12] - lengths[11], "UTF-8"));
                    catalogBasePath_ = new String(shmem, lengths[12], lengths[13] - lengths[12], "UTF-8");
                    streamerProtocol_ = new String(shmem, lengths[13], lengths[14] - lengths[13], "UTF-8");
                    streamerDomain_ = new String(shmem, lengths[14], lengths[15] - lengths[14], "UTF-8");
                    streamerPort_ = Integer.parseInt(new String(shmem, lengths[15], lengths[16] - lengths[15], "UTF-8"));
                    streamerBasePath_ = new String(shmem, lengths[16], lengths[17] - lengths[16], "UTF-8");
                    accountPasswordRecoverUrl_ = new String(shmem, lengths[17], lengths[18] - lengths[17], "UTF-8");
                    accountCreateUrl_ = new String(shmem, lengths[18], lengths[19] - lengths[18], "UTF-8");
                    jsonCacheLimit_ = Integer.parseInt(new String(shmem, lengths[19], lengths[20] - lengths[19], "UTF-8"));
                    jpegCacheLimit_ = Integer.parseInt(new String(shmem, lengths[20], lengths[21] - lengths[20], "UTF-8"));
                    userDataProtocol_ = new String(shmem, lengths[21], lengths[22] - lengths[21], "UTF-8");
                    userDataDomain_ = new String(shmem, lengths[22], lengths[23] - lengths[22], "UTF-8");
                    userDataPort_ = Integer.parseInt(new String(shmem, lengths[23], lengths[24] - lengths[23], "UTF-8"));
                    userDataBasePath_ = new String(shmem, lengths[24], lengths[25] - lengths[24], "UTF-8");
                    offlineMaxNumberOfDaysWithoutLogin_ = Integer.parseInt(new String(shmem, lengths[25], lengths[26] - lengths[25], "UTF-8"));
                    offlineNumberOfDaysWithoutLoginToFirstWarning_ = Integer.parseInt(new String(shmem, lengths[26], lengths[27] - lengths[26], "UTF-8"));
                    serviceTokenIos_ = new String(shmem, lengths[27], lengths[28] - lengths[27], "UTF-8");
                    serviceTokenAndroid_ = new String(shmem, lengths[28], lengths[29] - lengths[28], "UTF-8");
                    serviceTokenWindows_ = new String(shmem, lengths[29], lengths[30] - lengths[29], "UTF-8");
                    serviceTokenMac_ = new String(shmem, lengths[30], lengths[31] - lengths[30], "UTF-8");
                    serviceTokenWindowsPhone_ = new String(shmem, lengths[31], lengths[32] - lengths[31], "UTF-8");
                    serviceTokenHeaderName_ = new String(shmem, lengths[32], lengths[33] - lengths[32], "UTF-8");
                    serviceTokenVariableName_ = new String(shmem, lengths[33], lengths[34] - lengths[33], "UTF-8");
                    applicationHelpUrl_ = new String(shmem, lengths[34], lengths[35] - lengths[34], "UTF-8");
                    accountSubscribeUrl_ = new String(shmem, lengths[35], lengths[36] - lengths[35], "UTF-8");
                    // parseBoolean never throws: any text other than "true", ignoring case,
                    // including an empty value, gives false.
                    accountCreationEnabledForIosDeprecated_ = Boolean.parseBoolean(new String(shmem, lengths[36], lengths[37] - lengths[36], "UTF-8"));
                    accountPasswordRecoverCallbackDeprecated_ = new String(shmem, lengths[37], lengths[38] - lengths[37], "UTF-8");
                    accountCreateCallbackDeprecated_ = new String(shmem, lengths[38], lengths[39] - lengths[38], "UTF-8");
                    accountSubscribeCallbackDeprecated_ = new String(shmem, lengths[39], lengths[40] - lengths[39], "UTF-8");
                    audioFileHighQualityAvgSize_ = Integer.parseInt(new String(shmem, lengths[40], lengths[41] - lengths[40], "UTF-8"));
                    audioFileLowQualityAvgSize_ = Integer.parseInt(new String(shmem, lengths[41], lengths[42] - lengths[41], "UTF-8"));
                    accountAutoAuthenticateUrl_ = new String(shmem, lengths[42], lengths[43] - lengths[42], "UTF-8");
                    webviewActionCallback_ = new String(shmem, lengths[43], lengths[44] - lengths[43], "UTF-8");
                    accountCreateUrlDesktop_ = new String(shmem, lengths[44], lengths[45] - lengths[44], "UTF-8");
                    accountPasswordRecoverUrlDesktop_ = new String(shmem, lengths[45], lengths[46] - lengths[45], "UTF-8");
                    applicationHelpUrlDesktop_ = new String(shmem, lengths[46], lengths[47] - lengths[46], "UTF-8");
                    // This reads lengths[48], the 49th slot, as the end bound of the last value,
                    // one past the 48 ids written.
                    sessionIsoCountryCodeEnabled_ = Boolean.parseBoolean(new String(shmem, lengths[47], lengths[48] - lengths[47], "UTF-8"));
                } else {
                    // All 48 first-batch fields keep their previous values, and loading goes on to
                    // the second batch.
                    errors++;
                }

                // Only slots 0 and 1 are rewritten. Slots from 2 onward still hold data from the
                // first batch until loadAttributes overwrites them, and the parse below reads slot
                // 2 as the end of the token.
                lengths[0] = kAttrlegacySessionUserName_;
                lengths[1] = kAttrlegacySessionToken_;

                // Both boolean arguments are false here, whereas the other two batches pass true
                // as the last one. The same split appears in the setters for these two fields.
                if (Persistency.loadAttributes(false, oid_, 2, false) == 2) {
                    legacySessionUserName_ = new String(shmem, lengths[0], lengths[1] - lengths[0], "UTF-8");
                    legacySessionToken_ = new String(shmem, lengths[1], lengths[2] - lengths[1], "UTF-8");
                } else {
                    // The two legacy fields keep their old values, and the third batch still runs.
                    errors++;
                }

                {
                    // These 13 ids are exactly the third-batch fields that have setters, listed in
                    // the order the parse block expects.
                    int i = 0;

                    lengths[i++] = kAttrlegacySessionPassword_;
                    lengths[i++] = kAttruserId_;
                    lengths[i++] = kAttrlegacySessionKey_;
                    lengths[i++] = kAttrsessionPassword_;
                    lengths[i++] = kAttrsessionKey_;
                    lengths[i++] = kAttrsessionUserName_;
                    lengths[i++] = kAttrsessionToken_;
                    lengths[i++] = kAttrsessionTokenTimestamp_;
                    lengths[i++] = kAttrofflineLogin_;
                    lengths[i++] = kAttrlogoutPerformed_;
                    lengths[i++] = kAttrsessionTokenAppVersion_;
                    lengths[i++] = kAttrsessionIsoCountryCode_;
                    lengths[i++] = kAttrsessionIsoCountryCacheMigration_;
                }

                // Again 13 ids are requested, so 14 offsets are read, lengths[0] through
                // lengths[13].
                if (Persistency.loadAttributes(false, oid_, 13, true) == 13) {
                    legacySessionPassword_ = new String(shmem, lengths[0], lengths[1] - lengths[0], "UTF-8");
                    userId_ = new String(shmem, lengths[1], lengths[2] - lengths[1], "UTF-8");
                    legacySessionKey_ = new String(shmem, lengths[2], lengths[3] - lengths[2], "UTF-8");
                    sessionPassword_ = new String(shmem, lengths[3], lengths[4] - lengths[3], "UTF-8");
                    sessionKey_ = new String(shmem, lengths[4], lengths[5] - lengths[4], "UTF-8");
                    sessionUserName_ = new String(shmem, lengths[5], lengths[6] - lengths[5], "UTF-8");
                    sessionToken_ = new String(shmem, lengths[6], lengths[7] - lengths[6], "UTF-8");
                    // The stored timestamp text must be numeric, or the exception skips the three
                    // booleans and two strings after it.
                    sessionTokenTimestamp_ = Integer.parseInt(new String(shmem, lengths[7], lengths[8] - lengths[7], "UTF-8"));
                    offlineLogin_ = Boolean.parseBoolean(new String(shmem, lengths[8], lengths[9] - lengths[8], "UTF-8"));
                    logoutPerformed_ = Boolean.parseBoolean(new String(shmem, lengths[9], lengths[10] - lengths[9], "UTF-8"));
                    sessionTokenAppVersion_ = new String(shmem, lengths[10], lengths[11] - lengths[10], "UTF-8");
                    sessionIsoCountryCode_ = new String(shmem, lengths[11], lengths[12] - lengths[11], "UTF-8");
                    // The last value ends at lengths[13], one slot past the final id written
                    // above.
                    sessionIsoCountryCacheMigration_ = Boolean.parseBoolean(new String(shmem, lengths[12], lengths[13] - lengths[12], "UTF-8"));
                } else {
                    // The third-batch fields keep their previous values, and this error alone is
                    // enough to make load return false.
                    errors++;
                }
            }
        } catch(Exception e) {
            // Fields assigned before the exception keep their new values, so after a false return
            // the object may be partly loaded.
            success = false;
            // The trace goes to standard error and the caller sees only the false return, not the
            // exception.
            e.printStackTrace();
        }

        // Returns true only if every one of the three batches returned exactly its requested
        // count and no exception ended the load.
        return(errors == 0 ? success : false);
    }

}
