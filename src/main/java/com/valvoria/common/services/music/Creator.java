/*
 * Parses a Creator from tagged binary data in a ByteBuffer. fromByteBuffer reads an int header for
 * each tag, splits it into a type and a key, and consumes that type's payload; only the long ID
 * tag and the string NAME tag are kept. Parsing stops at position size, on an error, or at an end
 * tag, and any error yields null.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class Creator extends MusicObject
{
    /**
     * Both indexes are 0 because each points into a different one-slot array: long_values for the
     * id, string_values for the name.
     */
    private final static int TAG_INDEX_ID   = 0;
    private final static int TAG_INDEX_NAME = 0;
    
    private static final long serialVersionUID = 1L;

    public Creator(String id, String name)
    {
        super(id, name);
    }
    
    @Override
    public final MusicObjectType getMusicObjectType()
    {
        return MusicObjectType.CREATOR;
    }
    
    @Override
    public short getSearchSortOrder()
    {
        return Short.MAX_VALUE;
    }
    
    /**
     * size is an absolute buffer position compared with position(), not a byte count, so a record
     * starting at 100 with 40 bytes needs size 140; a truncated header or payload throws
     * BufferUnderflowException rather than returning null.
     */
    public static final Creator fromByteBuffer(ByteBuffer byteBuffer, int size) throws UnsupportedEncodingException
    {
        final long[]   long_values = new long[1]; 
        final String[] string_values = new String[1];
        
        boolean error_flag    = false;
        boolean finished_flag = false;
        
        // Reaching size without any end tag leaves error_flag false, so a creator is still built
        // from whatever tags were read.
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
                byteBuffer.getInt();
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
                byteBuffer.get();
                break;
            }
            case ParseableConsts.TAG_TYPE_CSQ:
            { 
                final int string_size = byteBuffer.getInt();
                // The length is checked against the bytes left in the whole buffer rather than
                // against size; a length of zero or less reads nothing and leaves the key unset.
                if(string_size > byteBuffer.remaining())
                {
                    error_flag = true;
                }
                else if(string_size > 0)
                {
                    final byte[] data_value = new byte[string_size];
                    byteBuffer.get(data_value, 0, string_size);
                    // The last of the string_size bytes is dropped before UTF-8 decoding, so a
                    // 6-byte payload yields a 5-byte string and a 1-byte payload an empty one.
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
                error_flag = true;
                break;
            }
            case ParseableConsts.TAG_TYPE_RLE: { break; }
            // End tags have no payload; key 12 is passed over, the creator object id finishes
            // normally, and any other key finishes with an error.
            case ParseableConsts.TAG_TYPE_END: 
                
                switch(tag_val)
                {
                    case 12:
                    {
                        // does not end the object
                        break;
                    }
                    case ParseableConsts.TAG_OBJ_ID_CREATOR:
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
        
        // A missing ID tag leaves 0 in the array, giving the id "0", and a missing NAME tag gives
        // a null name.
        return error_flag ? null : new Creator(String.valueOf(long_values[TAG_INDEX_ID]), string_values[TAG_INDEX_NAME]);
    }
}
