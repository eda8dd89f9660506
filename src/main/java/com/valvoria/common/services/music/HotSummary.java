/*
 * HotSummary is a summary object holding album, banner, playlist, track and artist counts, with
 * getters and a total. Its parsing is split so subclasses can reuse it: intValuesFromByteBuffer
 * walks tagged binary data, stores the five count tags in a five-slot array and checks the end tag
 * against an object id given by the caller. fromByteBuffer calls it with id 10 and copies the
 * slots into a new summary named "hot", while ForYouSummary reads the same layout by passing its
 * own id.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class HotSummary extends SummaryObject
{    
    /**
     * Slots in the array returned by intValuesFromByteBuffer: albums 0, banners 1, playlists 2,
     * tracks 3, artists 4.
     */
    protected final static int TAG_INDEX_BANNERS_COUNT = 1;
    protected final static int TAG_INDEX_ARTISTS_COUNT = 4;
    protected final static int TAG_INDEX_ALBUMS_COUNT = 0;
    protected final static int TAG_INDEX_PLAYLISTS_COUNT = 2;
    protected final static int TAG_INDEX_TRACKS_COUNT = 3;
    
    private static final long serialVersionUID = 1L;

    /**
     * Protected so ForYouSummary.fromByteBuffer can fill them directly.
     */
    protected int mBannersCount = 0;
    protected int mAlbumsCount = 0;
    protected int mPlaylistsCount = 0;
    protected int mTracksCount = 0;
    protected int mArtistsCount = 0;
    
    public HotSummary(String name)
    {
        super(name);
    }
    
    public final int getBannersCount()
    {
        return mBannersCount;
    }
    
    public final int getAlbumsCount()
    {
        return mAlbumsCount;
    }
    
    public final int getPlaylistsCount()
    {
        return mPlaylistsCount;
    }
    
    public final int getTracksCount()
    {
        return mTracksCount;
    }
    
    public final int getArtistsCount()
    {
        return mArtistsCount;
    }
    
    /**
     * Plain int addition, so a total above Integer.MAX_VALUE wraps to a negative value.
     */
    public final int getTotalCount()
    {
        return mAlbumsCount + mBannersCount + mPlaylistsCount + mTracksCount + mArtistsCount;
    }

    public static HotSummary fromByteBuffer(ByteBuffer byteBuffer, int size) throws UnsupportedEncodingException
    {
        HotSummary summary = null;
        
        // 10 is the object id the closing end tag must carry; null means some parse error
        // occurred.
        final int[] int_values = intValuesFromByteBuffer(byteBuffer, size, 10);
        if(int_values != null)
        {
            summary = new HotSummary("hot");
            
            summary.mAlbumsCount = int_values[TAG_INDEX_ALBUMS_COUNT]; 
            summary.mBannersCount = int_values[TAG_INDEX_BANNERS_COUNT]; 
            summary.mPlaylistsCount = int_values[TAG_INDEX_PLAYLISTS_COUNT]; 
            summary.mTracksCount = int_values[TAG_INDEX_TRACKS_COUNT];       
            summary.mArtistsCount = int_values[TAG_INDEX_ARTISTS_COUNT];
        }
    
        return summary;
    }
    
    /**
     * Returns the five counts or null. size is an absolute buffer position compared with
     * position(), and objectId is the end-tag key that closes the record successfully; a truncated
     * buffer throws BufferUnderflowException.
     */
    protected final static int[] intValuesFromByteBuffer(ByteBuffer byteBuffer, int size, int objectId) throws UnsupportedEncodingException
    {
        // Counts whose tag never appears stay 0.
        int[] int_values = new int[5]; 
        
        boolean error_flag    = false;
        boolean finished_flag = false;
        
        // If size is reached before an end tag, the array is returned as parsed so far.
        while(byteBuffer.position() < size && !error_flag && !finished_flag)
        {
            // lower 15 bits hold the tag type, upper 16 bits the tag key
            final int   tag_data = byteBuffer.getInt();
            final short tag_typ  = (short)(tag_data& Short.MAX_VALUE);
            final short tag_val  = (short)(tag_data>> ParseableConsts.TAG_VAL_SHIFT);
            
            switch(tag_typ)
            {
            case ParseableConsts.TAG_TYPE_INT:
            {
                final int int_value = byteBuffer.getInt();
                // Int tags with other keys are read and ignored.
                switch(tag_val)
                {
                    case ParseableConsts.TAG_ID_ALBUMS_COUNT:
                        
                        int_values[TAG_INDEX_ALBUMS_COUNT] = int_value;                        
                        break;
                        
                    case ParseableConsts.TAG_ID_BANNERS_COUNT:
                        
                        int_values[TAG_INDEX_BANNERS_COUNT] = int_value;    
                        break;
                        
                    case ParseableConsts.TAG_ID_PLAYLISTS_COUNT:
                        
                        int_values[TAG_INDEX_PLAYLISTS_COUNT] = int_value;                        
                        break;
                        
                    case ParseableConsts.TAG_ID_TRACKS_COUNT:
                        
                        int_values[TAG_INDEX_TRACKS_COUNT] = int_value;                        
                        break;
                    
                    case ParseableConsts.TAG_ID_ARTISTS_COUNT:
                    	
                        int_values[TAG_INDEX_ARTISTS_COUNT] = int_value;                        
                        break;
                }
                
                
                break; 
            }
            case ParseableConsts.TAG_TYPE_LNG: 
            { 
                // Long, double and boolean payloads are skipped by their widths of 8, 8 and 1
                // bytes so the next header stays aligned.
                byteBuffer.getLong();
                break; 
            }
            case ParseableConsts.TAG_TYPE_DBL:
            { 
                byteBuffer.getDouble();                
                break; 
            }
            case ParseableConsts.TAG_TYPE_BOL: 
            {
                byteBuffer.get();
                break; 
            }
            case ParseableConsts.TAG_TYPE_CSQ:
            { 
                final int string_size = byteBuffer.getInt();
                // The string length is checked against the bytes left in the buffer; zero or
                // negative lengths read nothing.
                if(string_size > byteBuffer.remaining())
                {
                    error_flag = true;
                }
                else if(string_size > 0)
                {
                    final byte[] data_value = new byte[string_size];
                    byteBuffer.get(data_value, 0, string_size);
                    
                    @SuppressWarnings("unused")
                    final String string_value = new String(data_value, 0, string_size - 1, "UTF-8");
                }
                
                break; 
            }
            case ParseableConsts.TAG_TYPE_OBJ:
            {
                // No nested objects are expected inside a summary.
                error_flag = true;
                break;
            }
            case ParseableConsts.TAG_TYPE_RLE: 
            { 
                break; 
            }
            case ParseableConsts.TAG_TYPE_END: 
                
                // a tag key of 12 does not end the object; any other must match the expected object id
                if(tag_val != 12)
                {
                    // Example: with objectId 10, an end key of 10 returns the counts and an end
                    // key of 15 returns null.
                    if(tag_val != objectId)
                        error_flag = true;
                    else
                        error_flag = false;
                    finished_flag = true;
                }
                
                break;
        
            default:
            {
                error_flag = true;
                break;
            }
            }
        }
        
        return error_flag ? null : int_values;
    }
}
