/*
 * A dashed-border placeholder for offline shelves whose message depends on both the music object
 * type and whether the app is currently offline, as reported by OfflineController.
 */
package com.valvoria.ui.views.placeholders;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.nmusic.OfflineController;

import pt.sapo.mobile.android.musicbox.R;

public class OfflinePlaceholderView extends AbstractPlaceholderView {

    public OfflinePlaceholderView(Context context, MusicObjectType musicObjectType) {
        super(context, musicObjectType);
        
        // mMusicObjectType is already set by the super constructor when getText() is called
    }
    
    @Override
    protected String getText(Resources resources) {
        
        // Display different text messages according to the connectivity state
        
        boolean onlineState = true;
        // Connectivity is checked only when text is built, at construction or through
        // setMusicObjectType, so a later change in state doesn't alter the message until one of
        // those runs.
        if(OfflineController.isOffline()) onlineState = false;
        
        int resourceId = 0;
        // Album, track, playlist and auto-cache track each have an online and an offline message;
        // for example TRACK while offline picks the tracks offline string. Any other type gives an
        // empty string.
        switch (mMusicObjectType) {
            case ALBUM:    resourceId = (onlineState ? R.string.lbl_offline_shelf_albums_blank_slate_online_msg
                                                     : R.string.lbl_offline_shelf_albums_blank_slate_offline_msg); break;
            case TRACK:    resourceId = (onlineState ? R.string.lbl_offline_shelf_tracks_blank_slate_online_msg
                                                     : R.string.lbl_offline_shelf_tracks_blank_slate_offline_msg); break;
            case PLAYLIST: resourceId = (onlineState ? R.string.lbl_offline_shelf_playlists_blank_slate_online_msg
                                                     : R.string.lbl_offline_shelf_playlists_blank_slate_offline_msg); break;
            
            case AUTOCACHE_TRACK: resourceId = (onlineState ? R.string.lbl_offline_shelf_auto_cache_blank_slate_online_msg
                                                             : R.string.lbl_offline_shelf_auto_cache_blank_slate_offline_msg); break;
            
            default: break;
        }
        
        if(resourceId == 0) return "";
        else                return resources.getString(resourceId);
    }
    
    @Override
    protected int getImageAttrId() {
        // Auto-cache track shows the history icon; every other type, including
        // INVALID_OBJECT_TYPE, gets the more-options icon.
        return (mMusicObjectType == MusicObjectType.AUTOCACHE_TRACK ? R.attr.bsi_mobile_blank_slate_history_icon
                                                                     : R.attr.bsi_mobile_blank_slate_more_options_icon);
    }

    @Override
    protected boolean hasDashedBorder() {
        return true;
    }
}
