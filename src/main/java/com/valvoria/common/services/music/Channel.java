package com.valvoria.common.services.music;

import android.content.res.Configuration;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * Channel built either directly or by fromByteBuffer; counts, flags and description are only
 * filled in by the parser.
 */
public class Channel extends MusicObject {
	private static final long serialVersionUID = 1L; // for serialization

	/**
	 * 
	 * Indexes to CATALOG API tags relative to a channel object
	 * 
	 */
	private static final int TAG_INDEX_ID						= 0;
	/**
	 * ID and NAME share 0 because they index the long and string arrays respectively.
	 */
	private static final int TAG_INDEX_NAME					= 0;
	
	private static final int TAG_INDEX_DESCRIPTION			= 1;
	private static final int TAG_INDEX_LIVE_RADIO_URL		= 2;
	
	/**
	 * Boolean array indexes; they reuse 0 to 3 independently of the other groups.
	 */
	private static final int TAG_INDEX_IS_FOLLOWING			= 0;
	private static final int TAG_INDEX_HAS_LIVE_RADIO		= 1;
	private static final int TAG_INDEX_HAS_WIDE_IMAGE		= 2;
	private static final int TAG_INDEX_OBJ_COMPLETE			= 3;
	
	/**
	 * Indexes into the eight-slot int array.
	 */
	private static final int TAG_INDEX_FOLLOWERS				= 0;
	private static final int TAG_INDEX_PODCASTS_COUNT		= 1;
	private static final int TAG_INDEX_PLAYLISTS_COUNT		= 2;
	private static final int TAG_INDEX_ALBUMS_COUNT			= 3;
	private static final int TAG_INDEX_VIDEOCLIPS_COUNT	= 4;
	private static final int TAG_INDEX_RELATED_CHANNELS_COUNT = 5;
	private static final int TAG_INDEX_TRACKS_COUNT			= 6;
	private static final int TAG_INDEX_FRIENDS_COUNT		= 7;
	
	/**
	 * 
	 * Instance variables to hold text data about the channel
	 * 
	 */
	private String mDescription = null;
	
	/**
	 * 
	 * Instance variables to hold boolean data structures with information about the channel
	 * 
	 */
	private boolean mFollowing = false;
	private boolean mHasLiveRadio = false;
	
	/**
	 * Stays -1 for channels built by a constructor; fromByteBuffer sets 0 when no followers tag
	 * arrives.
	 */
	private int mNumberOfFollowers = -1;
	private int mAlbumsCount = 0;
	private int mPlaylistsCount = 0;
	private int mTracksCount = 0;
	private int mRelatedChannelsCount = 0;
	private int mPodcastsCount = 0;
	private int mFriendsCount = 0;
	private int mVideoclipsCount = 0;
	
	private boolean mHasWideImage = false;

	/**
	 * Public Constructor(s)
	 */
	public Channel(String a_id, String a_name, boolean a_has_wide_image) {
		super(a_id, a_name);
		mHasWideImage = a_has_wide_image;
	}
	
	public Channel(String a_id, String a_name) {
		this(a_id, a_name, false);
	}
	
	/**
	 * Public Getter(s)
	 */
	public final MusicObjectType getMusicObjectType() {
		return MusicObjectType.CHANNEL;
	}
	public short getSearchSortOrder() {
		return 5;
	}
	public final String getDescription() {
		return mDescription;
	}
	/**
	 * 
	 * @return true if you are following the channel
	 */
	public final boolean following() {
		return mFollowing;		
	}
	/**
	 * 
	 * @return true if the channel has a live radio stream
	 */
	public final boolean hasLiveRadio() {
		return mHasLiveRadio;
	}
	public final int getNumberOfFollowers() {
		return mNumberOfFollowers;
	}
	public final int getAlbumsCount() {
		return mAlbumsCount;
	}
	public final int getPlaylistsCount() {
		return mPlaylistsCount;
	}
	public final int getTracksCount() {
		return mTracksCount;
	}
	public final int getRelatedChannelsCount() {
		return mRelatedChannelsCount;
	}
	public final int getPodcastsCount() {
		return mPodcastsCount;
	}
	public final int getFriendsCount() {
		return mFriendsCount;
	}
	public final boolean hasWideImage() {
		// Only true in portrait orientation.
		return (mHasWideImage && (Application.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
	}
	public final int getVideoclipsCount() {
		// Reports 0 on devices not suitable for video play.
		return (Application.getInstance().isSuitableForVideoPlay() ? mVideoclipsCount : 0);
	}
	/**
	 * Parses a channel from the tagged CATALOG API data in a_byte_buffer.
	 * 
	 * @return the channel, or null if the data is invalid
	 */
	public final static Channel fromByteBuffer(ByteBuffer a_byte_buffer, int a_size) throws UnsupportedEncodingException {
		// declare required variables

		Channel rv = null; // nothing to return, channel is invalid
		
		boolean error = false; // catches parsing errors
		boolean finished = false;
		
		short tag_typ;
		short tag_val;
		
		int int_buf;
		int str_csq_buf_size;
		String[] str_buf = new String[3];
		
		long lng_buf;
		long[] lng_buf_arr = new long[1];
		
		boolean bl_buf;
		boolean[] bl_buf_arr = new boolean[4];
		
		int[] int_buf_arr = new int[8];
		
		// start iterating through a_byte_buffer
		while(a_byte_buffer.position() < a_size && (error == false) && (finished == false)) {
			
			// retrieve tag_val & tag_typ from tag-integer
			int tag = a_byte_buffer.getInt();
		    // The low 15 bits are the type and bit 15 is ignored; the top 16 bits are the value.
		    // Example: 0x00220002 gives type 2, value 34, the followers count.
		    tag_typ = (short)(tag & ParseableConsts.TAG_TYP_MASK); // bits 0-14 represent type
		    tag_val = (short)(tag >> ParseableConsts.TAG_VAL_SHIFT); // bits 16-31 represent value
		    
			// Known types have fixed payload sizes, so unknown values are skipped; an unknown type
			// leaves the payload size unknown and ends with an error.
			switch(tag_typ) {
			case ParseableConsts.TAG_TYPE_INT: // 32-bit integer
			//-------------------------------------------------------
				int_buf = a_byte_buffer.getInt(); // retrieve value
				
				switch(tag_val) {
				// set correct var according to tag-name
				case ParseableConsts.TAG_ID_FOLLOWERS: // followers
					int_buf_arr[TAG_INDEX_FOLLOWERS] = int_buf;
					break;
				case ParseableConsts.TAG_ID_ALBUMS_COUNT: // albums count
					int_buf_arr[TAG_INDEX_ALBUMS_COUNT] = int_buf;
					break;
				case ParseableConsts.TAG_ID_PLAYLISTS_COUNT: // playlists count
					int_buf_arr[TAG_INDEX_PLAYLISTS_COUNT] = int_buf;
					break;
				case ParseableConsts.TAG_ID_TRACKS_COUNT: // tracks count
					int_buf_arr[TAG_INDEX_TRACKS_COUNT] = int_buf;
					break;
				case ParseableConsts.TAG_ID_VIDEOCLIPS_COUNT: // videoclips count
					int_buf_arr[TAG_INDEX_VIDEOCLIPS_COUNT] = int_buf;
					break;
				case ParseableConsts.TAG_ID_PODCASTS_COUNT: // podcasts count
					int_buf_arr[TAG_INDEX_PODCASTS_COUNT] = int_buf;
					break;
				case ParseableConsts.TAG_ID_RELATED_CHANNELS_COUNT: // related channels count
					int_buf_arr[TAG_INDEX_RELATED_CHANNELS_COUNT] = int_buf;
					break;
				case ParseableConsts.TAG_ID_FRIENDS_COUNT: // friends count
					int_buf_arr[TAG_INDEX_FRIENDS_COUNT] = int_buf;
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
				case ParseableConsts.TAG_ID_IS_FOLLOWING: // following
					bl_buf_arr[TAG_INDEX_IS_FOLLOWING] = bl_buf; 
					break;
				case ParseableConsts.TAG_ID_HAS_LIVE_RADIO: // has live radio
					bl_buf_arr[TAG_INDEX_HAS_LIVE_RADIO] = bl_buf;
					break;
				case ParseableConsts.TAG_ID_HAS_WIDE_IMAGE: // has wide image
					bl_buf_arr[TAG_INDEX_HAS_WIDE_IMAGE] = bl_buf;
					break;
				case ParseableConsts.TAG_ID_OBJ_COMPLETE: // complete
					bl_buf_arr[TAG_INDEX_OBJ_COMPLETE] = bl_buf;
					break;
				// disregard all others values
				}
				break;
			case ParseableConsts.TAG_TYPE_CSQ: // binary
			//-------------------------------------------------------
				// retrieve value
				str_csq_buf_size = a_byte_buffer.getInt(); // retrieve its size
				
				// A size of zero or less consumes nothing else and leaves the field unset.
				if (str_csq_buf_size > a_byte_buffer.remaining()) {
					error = true; // declared size exceeds the available data
				} else if (0 < str_csq_buf_size) {
					// construct string and add it to the var
					byte[] str_csq_buf = new byte[str_csq_buf_size];
					a_byte_buffer.get(str_csq_buf, 0, str_csq_buf_size);
					// The final byte is dropped, so a 10-byte blob gives 9 bytes of text.
					String blob = new String(str_csq_buf, 0, str_csq_buf_size - 1, "UTF-8");
					
					// set correct var according to tag-name
					switch(tag_val) {
					case ParseableConsts.TAG_ID_DESCRIPTION: // description
						str_buf[TAG_INDEX_DESCRIPTION] = blob;
						break;
					case ParseableConsts.TAG_ID_LIVE_RADIO_URL: // live radio URL
						str_buf[TAG_INDEX_LIVE_RADIO_URL] = blob;
						break;
					case ParseableConsts.TAG_ID_NAME: // name
						str_buf[TAG_INDEX_NAME] = blob;
						break;
					// disregard all others values
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_OBJ: // nested objects array
			//-------------------------------------------------------
				// invalid here, create an error
				error = true;
				break;
			// No payload follows; only the tag is consumed.
			case ParseableConsts.TAG_TYPE_RLE:
				// ignore these tags
				break;
			case ParseableConsts.TAG_TYPE_END: // control tag
			//-------------------------------------------------------
				// tag 12 is ignored, tag 4 ends the channel, any other one is an error
				if (tag_val != 12) {
					if (tag_val != 4) {
						error = true;
					} else {
						error = false;
					}
					// Every control tag except 12 stops the loop; only tag 4 stops it without
					// error.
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
			// create new channel with key variables
			rv =  new Channel(String.valueOf(lng_buf_arr[TAG_INDEX_ID]), str_buf[TAG_INDEX_NAME]);
			
			// add additional information
			rv.mDescription = str_buf[TAG_INDEX_DESCRIPTION];
			// If the buffer ends at a_size without tag 4, the channel is still built. An id never
			// sent becomes "0", a missing name stays null, and unsent counts are 0.
			rv.mFollowing = bl_buf_arr[TAG_INDEX_IS_FOLLOWING];
			rv.mHasLiveRadio = bl_buf_arr[TAG_INDEX_HAS_LIVE_RADIO];
			rv.mHasWideImage = bl_buf_arr[TAG_INDEX_HAS_WIDE_IMAGE];
			
			rv.mNumberOfFollowers = int_buf_arr[TAG_INDEX_FOLLOWERS];
			rv.mPodcastsCount = int_buf_arr[TAG_INDEX_PODCASTS_COUNT];
			rv.mPlaylistsCount = int_buf_arr[TAG_INDEX_PLAYLISTS_COUNT];
			rv.mAlbumsCount = int_buf_arr[TAG_INDEX_ALBUMS_COUNT];
			rv.mRelatedChannelsCount = int_buf_arr[TAG_INDEX_RELATED_CHANNELS_COUNT];
			rv.mTracksCount = int_buf_arr[TAG_INDEX_TRACKS_COUNT];
			rv.mFriendsCount = int_buf_arr[TAG_INDEX_FRIENDS_COUNT];
			
			rv.mComplete = bl_buf_arr[TAG_INDEX_OBJ_COMPLETE];
			
			rv.mVideoclipsCount = int_buf_arr[TAG_INDEX_VIDEOCLIPS_COUNT];
		}
		
		return rv;	
	}
}
