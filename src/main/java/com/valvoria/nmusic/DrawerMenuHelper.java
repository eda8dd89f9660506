/*
 * Builds the arrays of drawer entries that DrawerMenuAdapter displays: a full list for online use
 * and a shorter one for offline use. Each method resolves its icons from theme attributes into a
 * TypedArray, builds the array as section separators followed by their items, and recycles the
 * TypedArray before returning. Each item is keyed by the lower-cased name of a MibEnums.MAIN_MENU
 * constant. Each item is labelled with a string resource whose id is also passed as the entry's
 * first argument. The online list further depends on the tribes setting, which is read at call
 * time.
 */
package com.valvoria.nmusic;

import android.content.Context;
import android.content.res.TypedArray;

import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.widgets.drawer.DrawerMenuAdapter;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Holds only static methods and no state, so each call builds a new array.
 */
public class DrawerMenuHelper {

    /**
     * Returns 16 entries when the tribes setting is enabled (4 separators, 12 items) and 14 when
     * it is not (3 separators, 11 items). The sections come in the order region, explore, my
     * music, my app. Menu order comes from this array, not from MAIN_MENU ordinals: playlists is
     * listed before offline here, although OFFLINE precedes PLAYLISTS in the enum.
     */
    public static final DrawerMenuAdapter.AbstractMenuEntry[] getOnlineMenuEntries(Context context){

        // Each attribute's position in this request is the index later passed to getResourceId, so
        // the region icon is index 0 and logout is index 11. Inserting or reordering an attribute
        // shifts every later index in both branches below. When the current theme does not define
        // an attribute, getResourceId falls back to R.drawable.ic_home, so every item still gets
        // an icon.
        final TypedArray icons = context.obtainStyledAttributes(new int[]{
                R.attr.ic_menu_mobile_main_menu_item_region_icon,
                R.attr.ic_menu_mobile_main_menu_item_hot_icon,
                R.attr.ic_menu_mobile_main_menu_item_foryou_icon,
                R.attr.ic_menu_mobile_main_menu_item_channels_icon,
                R.attr.ic_menu_mobile_main_menu_item_genres_icon,
                R.attr.ic_menu_mobile_main_menu_item_favorites_icon,
                R.attr.ic_menu_mobile_main_menu_item_playlists_icon,
                R.attr.ic_menu_mobile_main_menu_item_offline_icon,
                R.attr.ic_menu_mobile_main_menu_item_history_icon,
                R.attr.ic_menu_mobile_main_menu_item_about_icon,
                R.attr.ic_menu_mobile_main_menu_item_settings_icon,
                R.attr.ic_menu_mobile_main_menu_item_logout_icon
        });

        // Declared without a value; both branches assign it, which the compiler checks before the
        // return.
        DrawerMenuAdapter.AbstractMenuEntry[] rv;

        // When tribes is enabled, the list opens with a region section holding a single region
        // entry. Otherwise that section is left out entirely and the list starts at explore.
        if(Mib.settings.tribes.getEnabled()){
            // Each item's key is the lower-cased enum name, lowered with the default locale. For
            // example, MAIN_MENU.RECOMMENDATION becomes "recommendation", although its label
            // resource is lbl_drawer_item_recommendations. Separators take only the section's
            // string id and its text. The logout entry alone passes a fifth argument, false, to
            // MenuEntry.
            rv = new DrawerMenuAdapter.AbstractMenuEntry[]{
                    //region
                    new DrawerMenuAdapter.EntrySeparator(
                            R.string.lbl_drawer_section_region,
                            context.getResources().getString(R.string.lbl_drawer_section_region)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_region,
                            MibEnums.MAIN_MENU.REGION.name().toLowerCase(),
                            icons.getResourceId(0, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_region)
                    )
                    ,
                    //explore
                    new DrawerMenuAdapter.EntrySeparator(
                            R.string.lbl_drawer_section_explore,
                            context.getResources().getString(R.string.lbl_drawer_section_explore)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_highlights,
                            MibEnums.MAIN_MENU.HIGHLIGHTS.name().toLowerCase(),
                            icons.getResourceId(1, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_highlights)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_recommendations,
                            MibEnums.MAIN_MENU.RECOMMENDATION.name().toLowerCase(),
                            icons.getResourceId(2, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_recommendations)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_channels,
                            MibEnums.MAIN_MENU.CHANNELS.name().toLowerCase(),
                            icons.getResourceId(3, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_channels)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_genres,
                            MibEnums.MAIN_MENU.GENRES.name().toLowerCase(),
                            icons.getResourceId(4, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_genres)
                    )
                    ,
                    //my music
                    new DrawerMenuAdapter.EntrySeparator(
                            R.string.lbl_drawer_section_my_music,
                            context.getResources().getString(R.string.lbl_drawer_section_my_music)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_favourites,
                            MibEnums.MAIN_MENU.FAVOURITES.name().toLowerCase(),
                            icons.getResourceId(5, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_favourites)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_playlists,
                            MibEnums.MAIN_MENU.PLAYLISTS.name().toLowerCase(),
                            icons.getResourceId(6, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_playlists)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_offline,
                            MibEnums.MAIN_MENU.OFFLINE.name().toLowerCase(),
                            icons.getResourceId(7, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_offline)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_history,
                            MibEnums.MAIN_MENU.HISTORY.name().toLowerCase(),
                            icons.getResourceId(8, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_history)
                    )
                    ,
                    //my app
                    new DrawerMenuAdapter.EntrySeparator(
                            R.string.lbl_drawer_section_my_app,
                            context.getResources().getString(R.string.lbl_drawer_section_my_app)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_about,
                            MibEnums.MAIN_MENU.ABOUT.name().toLowerCase(),
                            icons.getResourceId(9, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_about)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_settings,
                            MibEnums.MAIN_MENU.SETTINGS.name().toLowerCase(),
                            icons.getResourceId(10, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_settings)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_logout,
                            MibEnums.MAIN_MENU.LOGOUT.name().toLowerCase(),
                            icons.getResourceId(11, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_logout),
                            false
                    )
            };
        } else {
            // Holds the same entries as the branch above minus its first two, so icon indices here
            // start at 1 and index 0 of the TypedArray is never read. Any change to a shared entry
            // has to be repeated in both branches to keep the two lists consistent.
            rv = new DrawerMenuAdapter.AbstractMenuEntry[]{
                    //explore
                    new DrawerMenuAdapter.EntrySeparator(
                            R.string.lbl_drawer_section_explore,
                            context.getResources().getString(R.string.lbl_drawer_section_explore)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_highlights,
                            MibEnums.MAIN_MENU.HIGHLIGHTS.name().toLowerCase(),
                            icons.getResourceId(1, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_highlights)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_recommendations,
                            MibEnums.MAIN_MENU.RECOMMENDATION.name().toLowerCase(),
                            icons.getResourceId(2, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_recommendations)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_channels,
                            MibEnums.MAIN_MENU.CHANNELS.name().toLowerCase(),
                            icons.getResourceId(3, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_channels)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_genres,
                            MibEnums.MAIN_MENU.GENRES.name().toLowerCase(),
                            icons.getResourceId(4, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_genres)
                    )
                    ,
                    //my music
                    new DrawerMenuAdapter.EntrySeparator(
                            R.string.lbl_drawer_section_my_music,
                            context.getResources().getString(R.string.lbl_drawer_section_my_music)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_favourites,
                            MibEnums.MAIN_MENU.FAVOURITES.name().toLowerCase(),
                            icons.getResourceId(5, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_favourites)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_playlists,
                            MibEnums.MAIN_MENU.PLAYLISTS.name().toLowerCase(),
                            icons.getResourceId(6, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_playlists)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_offline,
                            MibEnums.MAIN_MENU.OFFLINE.name().toLowerCase(),
                            icons.getResourceId(7, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_offline)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_history,
                            MibEnums.MAIN_MENU.HISTORY.name().toLowerCase(),
                            icons.getResourceId(8, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_history)
                    )
                    ,
                    //my app
                    new DrawerMenuAdapter.EntrySeparator(
                            R.string.lbl_drawer_section_my_app,
                            context.getResources().getString(R.string.lbl_drawer_section_my_app)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_about,
                            MibEnums.MAIN_MENU.ABOUT.name().toLowerCase(),
                            icons.getResourceId(9, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_about)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_settings,
                            MibEnums.MAIN_MENU.SETTINGS.name().toLowerCase(),
                            icons.getResourceId(10, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_settings)
                    )
                    ,
                    new DrawerMenuAdapter.MenuEntry(
                            R.string.lbl_drawer_item_logout,
                            MibEnums.MAIN_MENU.LOGOUT.name().toLowerCase(),
                            icons.getResourceId(11, R.drawable.ic_home),
                            context.getResources().getString(R.string.lbl_drawer_item_logout),
                            false
                    )
            };
        }

        // Recycling hands the TypedArray back to the system for reuse, so it must not be read
        // afterwards. It comes after the array literal because every getResourceId call happens
        // while the entries are being built.
        icons.recycle();

        // The caller owns the returned array; this class keeps no reference to it.
        return rv;
    }

    /**
     * Returns 7 entries: a my music section with offline and history, then a my app section with
     * about, settings and logout. It does not read the tribes setting, and it leaves out region,
     * the whole explore section, favourites and playlists.
     */
    public static final DrawerMenuAdapter.AbstractMenuEntry[] getOfflineMenuEntries(Context context) {

        // Uses its own index numbering: offline is 0 here but 7 in the online list, so online
        // indices cannot be reused against this TypedArray.
        final TypedArray icons = context.obtainStyledAttributes(new int[]{
                R.attr.ic_menu_mobile_main_menu_item_offline_icon,
                R.attr.ic_menu_mobile_main_menu_item_history_icon,
                R.attr.ic_menu_mobile_main_menu_item_about_icon,
                R.attr.ic_menu_mobile_main_menu_item_settings_icon,
                R.attr.ic_menu_mobile_main_menu_item_logout_icon
        });

        // Entries use the same keys, labels and separator ids as the matching online entries, so a
        // key such as "history" names the same item whichever list is shown. Logout again carries
        // the extra false argument.
        final DrawerMenuAdapter.AbstractMenuEntry[] rv = {
                //my music
                new DrawerMenuAdapter.EntrySeparator(
                        R.string.lbl_drawer_section_my_music,
                        context.getResources().getString(R.string.lbl_drawer_section_my_music)
                )
                ,
                new DrawerMenuAdapter.MenuEntry(
                        R.string.lbl_drawer_item_offline,
                        MibEnums.MAIN_MENU.OFFLINE.name().toLowerCase(),
                        icons.getResourceId(0, R.drawable.ic_home),
                        context.getResources().getString(R.string.lbl_drawer_item_offline)
                )
                ,
                new DrawerMenuAdapter.MenuEntry(
                        R.string.lbl_drawer_item_history,
                        MibEnums.MAIN_MENU.HISTORY.name().toLowerCase(),
                        icons.getResourceId(1, R.drawable.ic_home),
                        context.getResources().getString(R.string.lbl_drawer_item_history)
                )
                ,
                //my app
                new DrawerMenuAdapter.EntrySeparator(
                        R.string.lbl_drawer_section_my_app,
                        context.getResources().getString(R.string.lbl_drawer_section_my_app)
                )
                ,
                new DrawerMenuAdapter.MenuEntry(
                        R.string.lbl_drawer_item_about,
                        MibEnums.MAIN_MENU.ABOUT.name().toLowerCase(),
                        icons.getResourceId(2, R.drawable.ic_home),
                        context.getResources().getString(R.string.lbl_drawer_item_about)
                )
                ,
                new DrawerMenuAdapter.MenuEntry(
                        R.string.lbl_drawer_item_settings,
                        MibEnums.MAIN_MENU.SETTINGS.name().toLowerCase(),
                        icons.getResourceId(3, R.drawable.ic_home),
                        context.getResources().getString(R.string.lbl_drawer_item_settings)
                )
                ,
                new DrawerMenuAdapter.MenuEntry(
                        R.string.lbl_drawer_item_logout,
                        MibEnums.MAIN_MENU.LOGOUT.name().toLowerCase(),
                        icons.getResourceId(4, R.drawable.ic_home),
                        context.getResources().getString(R.string.lbl_drawer_item_logout),
                        false
                )
        };

        // As in the online list, recycling happens only after all five icon ids have been read.
        icons.recycle();

        return rv;
    }
}
