/*
 * Holds app-wide offline state in one static instance. A persisted preference lives in
 * Mib.settings.general, alongside an in-memory flag that can also be set temporarily without
 * persisting it. Both setters push the new flag to OrcasApi.
 */
package com.valvoria.nmusic;

import com.valvoria.nmusic.mib.Mib;

public class OfflineController {
    private static OfflineController mSelf = new OfflineController();
    private boolean mOffline = false;
    private boolean mWasOnline = true;

    public static final void load(boolean volatileOffline) {
        // For example, load(false) with the stored setting true still sets offline.
        mSelf.mOffline = volatileOffline || Mib.settings.general.getOffline();
    }
    
    public static final void setOffline(boolean offline) {
        Mib.settings.general.setOffline(offline);
        mSelf.mOffline = offline;
        OrcasApi.setOffline(offline);
    }
    
    public static final void setVolatileOffline(boolean offline) {
        mSelf.mOffline = offline;
        OrcasApi.setOffline(offline);
    }
     
    public static final boolean isVolatileOffline() {
        // True only when offline is active in memory but not persisted in settings.
        return !Mib.settings.general.getOffline() && mSelf.mOffline;
    }
    
    public static final boolean isOffline() {
        return mSelf.mOffline;
    }
    
    public static final void setWasOnline(boolean wasOnline) {
        mSelf.mWasOnline = wasOnline;
    }
    
    public static final boolean wasOnline() {
        return mSelf.mWasOnline;
    }
}
