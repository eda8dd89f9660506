package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Banner pointing at an album, artist, channel, genre, playlist or track; display readiness and
 * damage count are set by callers after parsing.
 */
public class Banner extends MusicObject {
	private static final long serialVersionUID = 1L;
	/**
	 * 
	 * Indexes to CATALOG API tags relative to a banner object
	 * 
	 */
	private static final int TAG_INDEX_ID				= 0;
	/**
	 * ID, CONTENT_ID and UPDATE_TIMESTAMP index the long array; the other constants reuse 0 to 2
	 * in the string, boolean and int arrays.
	 */
	private static final int TAG_INDEX_CONTENT_ID = 1;
	private static final int TAG_INDEX_UPDATE_TIMESTAMP = 2;
	private static final int TAG_INDEX_HAS_WIDE_IMAGE = 0;
	private static final int TAG_INDEX_CONTENT_TYPE = 0;
	private static final int TAG_INDEX_CONTENT_NAME = 1;
	private static final int TAG_INDEX_PERMISSION_MASK = 0;
	private static final int TAG_INDEX_IS_VIDEO = 1;
	private static final int TAG_INDEX_DESCRIPTION = 2;
	
	/**
	 * Banner Content Type definition.
	 */
	public enum ContentType {
		ALBUM,
		ARTIST,
		CHANNEL,
		GENRE,
		PLAYLIST,
		TRACK
	}
	
	private String mContentId = null;
	private long mUpdateTimestamp = 0;
	private boolean mHasWideImage = false;
	private boolean mReadyToDisplay = false;
	private int mDamagedCount = 0;	
	private final ContentType mType;
	private boolean mIsVideo = false;
	private int mPermissionMask = 0;
	private String mDescription = null;

	public Banner(String a_id, String a_name, ContentType a_content_type) {
		super(a_id, a_name);
		mType = a_content_type;
	}
	
	public Banner(String a_id, String a_name, String a_content_type) {
		super(a_id, a_name);
		ContentType type = null;
		try {
			// Matching is by upper-cased name, so "playlist" gives PLAYLIST. A null or unknown
			// type leaves mType null instead of throwing.
			type = ContentType.valueOf(a_content_type.toUpperCase());
		} catch(Exception x) {}
		mType = type;
	}
	
	public MusicObjectType getMusicObjectType() {
		return MusicObjectType.BANNER;
	}
	
	public short getSearchSortOrder() {
		return Short.MAX_VALUE;
	}
	
	public final ContentType getContentType() {
		return mType;
	}

	public final String getContentId() {
		return mContentId;
	}

	public final long getUpdateTimestamp() {
		return mUpdateTimestamp;
	}
	
	public final boolean hasWideImage() {
		return mHasWideImage;
	}

	public final void setReadyToDisplay(boolean a_ready) {
		mReadyToDisplay = a_ready;
	}
	
	public final boolean isReadyToDisplay() {
		return mReadyToDisplay;
	}
	
	public final void increaseDamagedCount() {
		mDamagedCount++;
	}
	
	public final boolean isDamaged() {
		// Becomes true on the fourth call to increaseDamagedCount and stays true from then on.
		return (mDamagedCount >= 4); // no more than 4 retries
	}

	public final boolean isVideo() {
		return mIsVideo;
	}

	/**
	 * @return the description
	 */
	public final String getDescription() {
		return mDescription;
	}
	
	/**
	 * Parses a banner from the tagged CATALOG API data in a_byte_buffer.
	 * 
	 * @return the banner, or null if the data is invalid
	 */
	public final static Banner fromByteBuffer(ByteBuffer a_byte_buffer, int a_size) throws UnsupportedEncodingException {
		// declare required variables

		Banner rv = null; // nothing to return, banner is invalid
		
		boolean error = false; // catches parsing errors
		boolean finished = false;
		
		short tag_typ;
		short tag_val;
		
		int int_buf;
		int str_csq_buf_size;
		long lng_buf;
		boolean bl_buf;
		
		long[] lng_buf_arr = new long[3];				// 0 - ID, 1 - CONTENT_ID, 2 - UPDATE_TIMESTAMP 
		String[] str_buf = new String[3];				// 0 - CONTENT_TYPE, 1 - CONTENT_NAME, 2 - DESCRIPTION
		boolean[] bl_buf_arr = new boolean[2];	// 0 - HAS_WIDE_IMAGE, 1 - IS_VIDEO
		int[] int_buf_arr = new int[1];				// 0 - PERMISSION_MASK

		// start iterating through a_byte_buffer
		while(a_byte_buffer.position() < a_size && (error == false) && (finished == false)) {
			// retrieve tag_val & tag_typ from tag-integer
			int tag = a_byte_buffer.getInt();
		    // Same tag layout as the other catalog objects: the low 15 bits are the type and the
		    // top 16 bits are the value.
		    tag_typ = (short)(tag & ParseableConsts.TAG_TYP_MASK); // bits 0-14 represent type
		    tag_val = (short)(tag >> ParseableConsts.TAG_VAL_SHIFT); // bits 16-31 represent value
		    
			switch(tag_typ) {
			case ParseableConsts.TAG_TYPE_INT: // 32-bit integer
				//-------------------------------------------------------
					int_buf = a_byte_buffer.getInt(); // retrieve value
					
					switch(tag_val) {
						// set correct var according to tag-name
						case 114: // permission mask
							int_buf_arr[TAG_INDEX_PERMISSION_MASK] = int_buf;
							break;
						// disregard all others values
					}
					break;
					
			case ParseableConsts.TAG_TYPE_LNG: // 64-bit integer
				//-------------------------------------------------------
					lng_buf = a_byte_buffer.getLong(); // retrieve value
					
					switch(tag_val) {
						// set correct var according to tag-name
						case ParseableConsts.TAG_ID_ID: // id
							lng_buf_arr[TAG_INDEX_ID] = lng_buf;
							break;
						case ParseableConsts.TAG_ID_CONTENT_ID: // content id
							lng_buf_arr[TAG_INDEX_CONTENT_ID] = lng_buf;
							break;
						case ParseableConsts.TAG_ID_UPDATE_TIMESTAMP: // update timestamp
							lng_buf_arr[TAG_INDEX_UPDATE_TIMESTAMP] = lng_buf;
							break;
						// disregard all others values
					}
					break;
			case ParseableConsts.TAG_TYPE_DBL: // date-time
				//-------------------------------------------------------
					a_byte_buffer.getDouble(); // skip value, all date-time tags are disregarded
					break;
			// Only a byte equal to 1 reads as true.
			case ParseableConsts.TAG_TYPE_BOL: // boolean
				//-------------------------------------------------------
					bl_buf = (a_byte_buffer.get() == 1) ? true : false; // retrieve value
					
					switch(tag_val) {
						// set correct var according to tag-name
						case ParseableConsts.TAG_ID_HAS_WIDE_IMAGE: // has wide image
							bl_buf_arr[TAG_INDEX_HAS_WIDE_IMAGE] = bl_buf;
							break;
						case ParseableConsts.TAG_ID_IS_VIDEO: // is video
							bl_buf_arr[TAG_INDEX_IS_VIDEO] = bl_buf;
							break;
						// disregard all others values
					}
					break;
			case ParseableConsts.TAG_TYPE_CSQ: // binary
				//-------------------------------------------------------
					// retrieve value
					str_csq_buf_size = a_byte_buffer.getInt(); // retrieve its size
					
					// A size of zero or less reads nothing more and leaves the field unset.
					if (str_csq_buf_size > a_byte_buffer.remaining()) {
						error = true; // declared size exceeds the available data
					} else if (0 < str_csq_buf_size) {
						// construct string and add it to the var
						byte[] str_csq_buf = new byte[str_csq_buf_size];
						a_byte_buffer.get(str_csq_buf, 0, str_csq_buf_size);
						// The final byte of the blob is excluded from the string.
						String blob = new String(str_csq_buf, 0, str_csq_buf_size - 1, "UTF-8");
						
						// set correct var according to tag-name
						switch(tag_val) {
						case ParseableConsts.TAG_ID_CONTENT_TYPE: // content type
							str_buf[TAG_INDEX_CONTENT_TYPE] = blob;
							break;
						case ParseableConsts.TAG_ID_CONTENT_NAME: // content name
							str_buf[TAG_INDEX_CONTENT_NAME] = blob;
							break;
						case ParseableConsts.TAG_ID_DESCRIPTION: // description
							str_buf[TAG_INDEX_DESCRIPTION] = blob;
							break;
						// disregard all others values
						}
					}
					break;
		// Banners hold no nested arrays; any one aborts parsing because its length is unknown.
		case ParseableConsts.TAG_TYPE_OBJ: // nested objects array
				//-------------------------------------------------------
				error = true; // garbage = error.         										
				break;
		// No payload follows this type.
		case ParseableConsts.TAG_TYPE_RLE:
				// ignore these tags
				break;
		case ParseableConsts.TAG_TYPE_END: // control tag
				//-------------------------------------------------------
				// tag 12 is ignored, tag 3 ends the banner, any other one is an error
				if (tag_val != 12) {
					if (tag_val != 3) {
						error = true;
					} else {
						error = false;
					}
					// Any control tag except 12 stops parsing; only tag 3 does so without error.
					finished = true;
				}
				break;
		default:
			// nothing equals this type of tag, and if it did, we couldn't do anyway, so create an error
			error = true;
			break;
			}
		}

		// package the variables into returnable object.
		if (error == false) {
			// create new banner with key variables
			rv = new Banner(String.valueOf(lng_buf_arr[TAG_INDEX_ID]), str_buf[TAG_INDEX_CONTENT_NAME], str_buf[TAG_INDEX_CONTENT_TYPE]);
			
			// The banner's name is its content name. A content id never sent becomes "0", and
			// reaching a_size without tag 3 still builds the banner.
			rv.mContentId = String.valueOf(lng_buf_arr[TAG_INDEX_CONTENT_ID]);
			rv.mUpdateTimestamp = lng_buf_arr[TAG_INDEX_UPDATE_TIMESTAMP];
			rv.mHasWideImage = bl_buf_arr[TAG_INDEX_HAS_WIDE_IMAGE];
			rv.mIsVideo = bl_buf_arr[TAG_INDEX_IS_VIDEO];
			rv.mPermissionMask = int_buf_arr[TAG_INDEX_PERMISSION_MASK];
			rv.mDescription = str_buf[TAG_INDEX_DESCRIPTION];
		}
		
		return rv;	
	}	
}
