/*
 * Groups the enums the app uses for themes, in-app purchase provider, subscription type and drawer
 * menu keys.
 */
package com.valvoria.nmusic;

public class MibEnums {

    public enum THEMES {
        LIGHT,
        DARK,
        DEFAULT;
    }

    public enum E_IAP_TYPE {
        IAP_TYPE_NONE,
        IAP_TYPE_SAMSUNG,
        IAP_TYPE_GOOGLE;
    }

    public enum SUBSCRIPTION_TYPE {
        FREE,
        TRIAL,
        PREMIUM,
        NONE;
    } //end enum SUBSCRIPTION_TYPE

    /**
     * Drawer entries use lower-cased names of these constants as keys, so renaming one changes its
     * key; declaration order does not set menu order.
     */
    public enum MAIN_MENU {
        REGION,
        HIGHLIGHTS,
        RECOMMENDATION,
        CHANNELS,
        GENRES,
        FAVOURITES,
        OFFLINE,
        PLAYLISTS,
        HISTORY,
        ABOUT,
        SETTINGS,
        LOGOUT,
        GROUP_BY_ALBUMS,
        GROUP_BY_ARTISTS,
        GROUP_BY_TRACKS,
        GROUP_BY_PLAYLISTS,
        GROUP_BY_GENRES
    }
}
