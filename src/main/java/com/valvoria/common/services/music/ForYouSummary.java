/*
 * Summary with the same five counts as HotSummary, read by HotSummary's shared tag parser;
 * fromByteBuffer differs only in the expected end-tag object id and the name "for_you".
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ForYouSummary extends HotSummary
{
    private static final long serialVersionUID = 1L;

    public ForYouSummary(String name)
    {
        super(name);
    }
    
    public static ForYouSummary fromByteBuffer(ByteBuffer byteBuffer, int size) throws UnsupportedEncodingException
    {
        ForYouSummary summary = null;
    
        // Object id 15 must match the closing end tag; a null array, from any parse error, makes
        // the method return null.
        final int[] int_values = HotSummary.intValuesFromByteBuffer(byteBuffer, size, 15);
        if(int_values != null)
        {
            summary = new ForYouSummary("for_you");            
            summary.mAlbumsCount = int_values[TAG_INDEX_ALBUMS_COUNT];            
            summary.mBannersCount = int_values[TAG_INDEX_BANNERS_COUNT];            
            summary.mPlaylistsCount = int_values[TAG_INDEX_PLAYLISTS_COUNT];            
            summary.mTracksCount = int_values[TAG_INDEX_TRACKS_COUNT];            
            summary.mArtistsCount = int_values[TAG_INDEX_ARTISTS_COUNT];            
        }
        
        return summary;
    }
}
