/*
 * A dashed-border placeholder shown when a user has no favourites of a given kind, choosing
 * message and icon from the music object type.
 */
package com.valvoria.ui.views.placeholders;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.MusicObject.MusicObjectType;

import pt.sapo.mobile.android.musicbox.R;

public class FavouritesPlaceholderView extends AbstractPlaceholderView {
    
    // Shown when there are no favourite music objects available to be displayed
    
    public FavouritesPlaceholderView(Context context, MusicObjectType musicObjectType) {
        super(context, musicObjectType);
        
        // mMusicObjectType is already set by the super constructor when getText() is called
    }
    
    @Override
    protected String getText(Resources resources) {
        int resourceId = 0;
        // Only artist, album, track and playlist have a message; any other type, including
        // INVALID_OBJECT_TYPE, yields an empty string, which clears the text view rather than
        // leaving the inflated text.
        switch (mMusicObjectType) {
            case ARTIST:   resourceId = R.string.lbl_user_favourites_artists_shelf_blank_slate_msg; break;
            case ALBUM:    resourceId = R.string.lbl_user_favourites_albums_shelf_blank_slate_msg; break;
            case TRACK:    resourceId = R.string.lbl_user_favourites_tracks_shelf_blank_slate_msg; break;
            case PLAYLIST: resourceId = R.string.lbl_user_favourites_playlists_shelf_blank_slate_msg; break;
            
            default: break;
        }
        
        if(resourceId == 0) return "";
        else                return resources.getString(resourceId);
    }
    
    @Override
    protected int getImageAttrId() {
        int attrId = 0;
        // The same four types pick an icon attribute; any other type gives 0, so the superclass
        // sets no icon and the inflated layout's image stays.
        switch (mMusicObjectType) {
            case ARTIST:   attrId = R.attr.bsib_mobile_blank_slate_artists_icon; break;
            case ALBUM:    attrId = R.attr.bsib_mobile_blank_slate_albums_icon; break;
            case TRACK:    attrId = R.attr.bsib_mobile_blank_slate_tracks_icon; break;
            case PLAYLIST: attrId = R.attr.bsib_mobile_blank_slate_playlists_icon; break;
            
            default: attrId = 0;
        }
        
        return attrId;
    }
    
    @Override
    protected boolean hasDashedBorder() {
        return true;
    }
}
