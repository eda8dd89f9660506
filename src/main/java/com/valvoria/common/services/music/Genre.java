/*
 * Genre is a music object that also carries banner, artist, album and track counts, a follower
 * count and a following flag, all exposed through getters. fromByteBuffer fills them from tagged
 * binary data: each int header is split into a type and a key, the payload is consumed by type,
 * and recognised keys are copied into small per-type arrays. Once the loop stops at position size,
 * on an error, or at an end tag, a genre is built from those arrays and marked complete, unless an
 * error left the result null.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class Genre extends MusicObject
{
    /**
     * Indexes are per array: the id, name and following flag each sit in slot 0 of their own
     * one-slot array, while the five counts fill slots 0 to 4 of int_values.
     */
    private final static int TAG_INDEX_ID = 0;
    private final static int TAG_INDEX_NAME = 0;
    private final static int TAG_INDEX_BANNERS_COUNT = 0;
    private final static int TAG_INDEX_ARTISTS_COUNT = 1;
    private final static int TAG_INDEX_ALBUMS_COUNT = 2;
    private final static int TAG_INDEX_TRACKS_COUNT = 3;
    private final static int TAG_INDEX_FOLLOWERS = 4;
    private final static int TAG_INDEX_IS_FOLLOWING = 0;
    
    private static final long serialVersionUID = 1L;
    
    private int mBannersCount = 0;
    private int mArtistsCount = 0;
    private int mAlbumsCount = 0;
    private int mTracksCount = 0;
    private boolean mFollowing = false;
    /**
     * Stays -1 for a genre built with the constructor; fromByteBuffer overwrites it, with 0 when
     * no followers tag was read.
     */
    private int mNumberOfFollowers = -1;
     
    public Genre(String id, String name)
    {
        super(id, name);
    }
    
    @Override
    public final MusicObjectType getMusicObjectType()
    {
        return MusicObjectType.GENRE;
    }
    
    @Override
    public short getSearchSortOrder()
    {
        return Short.MAX_VALUE;
    }
    
    public final int getBannersCount()
    {
        return mBannersCount;
    }
    
    public final int getArtistsCount()
    {
        return mArtistsCount;
    }
    
    public final int getAlbumsCount()
    {
        return mAlbumsCount;
    }
    
    public final int getTracksCount()
    {
        return mTracksCount;
    }
    
    public final boolean isFollowing()
    {
        return mFollowing;
    }
    
    public final int getNumberOfFollowers()
    {
        return mNumberOfFollowers;
    }
    
    /**
     * size is an absolute buffer position compared with position(), not a byte count; a truncated
     * header or payload throws BufferUnderflowException instead of returning null.
     */
    public static final Genre fromByteBuffer(ByteBuffer byteBuffer, int size) throws UnsupportedEncodingException
    {
        final long[]    long_values = new long[1]; 
        final int[]     int_values = new int[5]; 
        final boolean[] boolean_values = new boolean[1]; 
        final String[]  string_values = new String[1];
        
        boolean error_flag    = false;
        boolean finished_flag = false;
        
        // If the loop reaches size without any end tag, error_flag stays false and a genre is
        // still built from the tags seen.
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
                // Each count key goes to its own slot; int tags with other keys are consumed and
                // dropped.
                switch(tag_val)
                {
                  case ParseableConsts.TAG_ID_BANNERS_COUNT:
                  {                      
                      int_values[TAG_INDEX_BANNERS_COUNT] = int_value;
                      break;
                  }
                  case ParseableConsts.TAG_ID_ARTISTS_COUNT:
                  {
                      int_values[TAG_INDEX_ARTISTS_COUNT] = int_value;
                      break;
                  }
                  case ParseableConsts.TAG_ID_ALBUMS_COUNT:
                  { 
                      int_values[TAG_INDEX_ALBUMS_COUNT] = int_value;
                      break;
                  }
                  case ParseableConsts.TAG_ID_TRACKS_COUNT:
                  {
                      int_values[TAG_INDEX_TRACKS_COUNT] = int_value;
                      break;
                  }
                  case ParseableConsts.TAG_ID_FOLLOWERS:
                  {
                      int_values[TAG_INDEX_FOLLOWERS] = int_value;
                      break;
                  }
                }
                
                break;
            }
            case ParseableConsts.TAG_TYPE_LNG: 
            { 
                final long long_value = byteBuffer.getLong();
                switch(tag_val)
                {
                    case ParseableConsts.TAG_ID_ID:
                    {
                        long_values[TAG_INDEX_ID] = long_value;
                        break;
                    }
                }
                
                break; 
            }
            case ParseableConsts.TAG_TYPE_DBL:
            { 
                byteBuffer.getDouble();
                break; 
            }
            case ParseableConsts.TAG_TYPE_BOL:
            {
                // Boolean tags take one byte, read here only to keep the next header aligned.
                byteBuffer.get();
                break;
            }
            case ParseableConsts.TAG_TYPE_CSQ:
            { 
                final int string_size = byteBuffer.getInt();
                // The length is checked against the bytes left in the whole buffer rather than
                // size; lengths of zero or less read no bytes.
                if(string_size > byteBuffer.remaining())
                {
                    error_flag = true;
                }
                else if(string_size > 0)
                {
                    final byte[] data_value = new byte[string_size];
                    byteBuffer.get(data_value, 0, string_size);
                    // The final byte is excluded from decoding, so a 4-byte payload gives a 3-byte
                    // name.
                    final String string_value = new String(data_value, 0, string_size - 1, "UTF-8");
                    switch(tag_val)
                    {
                        case ParseableConsts.TAG_ID_NAME:
                        {
                            string_values[TAG_INDEX_NAME] = string_value;                       
                            break;
                        }
                    }
                }
                
                break; 
            }
            case ParseableConsts.TAG_TYPE_OBJ:
            {
                // Nested objects aren't parsed for a genre, so any object tag ends with null.
                error_flag = true;
                break;
            }
            case ParseableConsts.TAG_TYPE_RLE: { break; }
            case ParseableConsts.TAG_TYPE_END: 
                
                // End tags have no payload: key 12 is passed over, the genre object id finishes
                // normally, and any other key finishes with an error.
                switch(tag_val)
                {
                    case 12:
                    {
                        // does not end the object
                        break;
                    }
                    case ParseableConsts.TAG_OBJ_ID_GENRE:
                    {
                        finished_flag = true;
                        error_flag = false;
                        break;
                    }
                    default:
                    {
                        finished_flag = true;
                        error_flag = true;
                        break;
                    }
                }
                
                break;
        
            default:
            {
                error_flag = true;
                break;
            }
            }
        }
        
        Genre genre = null;
        if(!error_flag)
        {
            // A missing ID tag leaves 0 in the array, giving the id "0"; a missing NAME tag gives
            // a null name.
            genre = new Genre(String.valueOf(long_values[TAG_INDEX_ID]), string_values[TAG_INDEX_NAME]);
            genre.mFollowing = boolean_values[TAG_INDEX_IS_FOLLOWING];
            genre.mAlbumsCount = int_values[TAG_INDEX_ALBUMS_COUNT];
            genre.mArtistsCount = int_values[TAG_INDEX_ARTISTS_COUNT];
            genre.mBannersCount = int_values[TAG_INDEX_BANNERS_COUNT];
            genre.mTracksCount = int_values[TAG_INDEX_TRACKS_COUNT];
            genre.mNumberOfFollowers = int_values[TAG_INDEX_FOLLOWERS];
            // mComplete is inherited; it is set only on this successful parse path.
            genre.mComplete = true;
        }
        
        return genre;
    }
}
