/*
 * HistoryEntry is a music object for one history record, typed as an element, a section or not
 * set, with a timestamp and, for entries that are not sections, a Track. fromByteBuffer reads
 * tagged binary data the same way as the other parsers, keeping the long ID tag and the int
 * TIMESTAMP and ENTRY_TYPE tags, and hands a nested track object to Track.fromByteBuffer on the
 * same buffer. The entry is built only if no error occurred and the entry type is a valid
 * EntryType ordinal; otherwise null is returned.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class HistoryEntry extends MusicObject 
{
	/**
	 * TIMESTAMP and ENTRY_TYPE share int_values at slots 0 and 1; the id uses its own one-slot
	 * long array.
	 */
	private final static int TAG_INDEX_ID = 0;
	private final static int TAG_INDEX_ENTRY_TYPE = 1;
	private final static int TAG_INDEX_TIMESTAMP = 0;
	
	public enum EntryType 
	{
		ELEMENT,
		SECTION,
		NOT_SET
	};
	
    private static final long serialVersionUID = 1L;
    
    private EntryType 	mEntryType = EntryType.NOT_SET;
    private int 		mTimestamp = 0;
    private Track 		mTrack = null;
    
    public int mEntriesForSection = 0;
    public HistoryEntry mSection = null;
    
	/**
	 * History entries carry no name, so MusicObject receives null.
	 */
	public HistoryEntry(String id) 
	{
		super(id, null);
	}

	@Override
    public final MusicObjectType getMusicObjectType() 
	{
		return MusicObjectType.HISTORY_ENTRY;
	}

	@Override
    public short getSearchSortOrder()
    {
        return Short.MAX_VALUE;
    }
	
	public final int getTimestamp()
	{
		return mTimestamp;
	}
	
	public final Track getTrack()
	{
		return mTrack;
	}
    
	public final EntryType getEntryType()
	{
		return mEntryType;
	}
	
	public static final HistoryEntry fromByteBuffer(ByteBuffer byteBuffer, int size) throws UnsupportedEncodingException
    {
        final long[]   long_values = new long[1]; 
        final int[]    int_values = new int[2]; 
        
        boolean error_flag    	= false;
        boolean finished_flag 	= false;
        
        // -1 marks a tag not yet seen; both the track rule and the entry type check after the loop
        // rely on it.
        int_values[TAG_INDEX_TIMESTAMP] = -1;
        int_values[TAG_INDEX_ENTRY_TYPE] = -1;
        
        Track track = null;
        // Reaching size with no end tag still builds an entry as long as the type is valid.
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
                switch(tag_val)
                {
                  case ParseableConsts.TAG_ID_TIMESTAMP:
                  {
                	  int_values[TAG_INDEX_TIMESTAMP] = int_value;
                      break;
                  }
                  case ParseableConsts.TAG_ID_ENTRY_TYPE:
                  {
                	  int_values[TAG_INDEX_ENTRY_TYPE] = int_value;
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
                byteBuffer.get();
                break;
            }
            case ParseableConsts.TAG_TYPE_CSQ:
            { 
                final int string_size = byteBuffer.getInt();
                // Strings are skipped: the length is checked against the bytes left in the buffer,
                // and zero or negative lengths read nothing.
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
                
                switch(tag_val)
                {
                	// Track.fromByteBuffer continues on the same buffer with the same size limit,
                	// and reading resumes at whatever position it leaves.
                	case ParseableConsts.TAG_OBJ_ID_TRACK:
                    {
                    	// nested track; only kept for element entries
                    	track = Track.fromByteBuffer(byteBuffer, size);
                    	// The entry type tag must come before the track, since a type still at -1
                    	// drops it. Example: type 0 (ELEMENT) then a track keeps it, type 1
                    	// (SECTION) drops it, and a kept track that is null or not valid fails the
                    	// whole entry.
                    	if(int_values[TAG_INDEX_ENTRY_TYPE] == -1 || int_values[TAG_INDEX_ENTRY_TYPE] == EntryType.SECTION.ordinal())
                    		track = null;
                    	else if(track == null || !track.isValid())
                    		error_flag = true;
                    	break;
                    }
                    // Any other nested object type aborts the entry.
                    default:
                    {
                        error_flag = true;
                        break;
                    }
                }
                
                break;
            case ParseableConsts.TAG_TYPE_RLE: { break; }
            case ParseableConsts.TAG_TYPE_END: 
                
                // End tags: key 12 is passed over, the history-entry object id finishes, and any
                // other key finishes with an error.
                switch(tag_val)
                {
                    case 12:
                    {
                        // does not end the object
                        break;
                    }
                    case ParseableConsts.TAG_OBJ_ID_HISTORY_ENTRY:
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
        
        HistoryEntry entry = null;
        // The entry type must be 0, 1 or 2, the ordinals of ELEMENT, SECTION and NOT_SET; a
        // missing type (-1) or a value such as 5 returns null even with no parse error.
        if(!error_flag && int_values[TAG_INDEX_ENTRY_TYPE] > -1 && int_values[TAG_INDEX_ENTRY_TYPE] < EntryType.values().length)
        {
        	entry = new HistoryEntry(String.valueOf(long_values[TAG_INDEX_ID]));
        	// A missing timestamp tag leaves -1 here.
        	entry.mTimestamp = int_values[TAG_INDEX_TIMESTAMP];
        	entry.mTrack = track;
        	entry.mEntryType = EntryType.values()[int_values[TAG_INDEX_ENTRY_TYPE]];
        	entry.mComplete = true;
        }
        
        return entry;
    }
}
