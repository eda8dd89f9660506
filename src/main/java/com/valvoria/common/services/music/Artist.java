package com.valvoria.common.services.music;

import android.content.res.Configuration;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * Artist built either directly or by fromByteBuffer from tagged catalog data; counts, flags and
 * texts are only filled in by the parser.
 */
public class Artist extends MusicObject {
	private static final long serialVersionUID = 1L; // for serialization
	
	/**
	 * 
	 * Indexes to CATALOG API tags relative to an artist object
	 * 
	 */
	private static final int TAG_INDEX_ID				= 0;
	/**
	 * ID and NAME both use 0 because they index different arrays: the long array and the string
	 * array.
	 */
	private static final int TAG_INDEX_NAME			= 0;
	
	private static final int TAG_INDEX_BIOGRAPHY		= 1;
	private static final int TAG_INDEX_PUBLIC_URL		= 2;
	private static final int TAG_INDEX_INFO_PROVIDER_URL	= 3;
	
	/**
	 * Shares 3 with TAG_INDEX_INFO_PROVIDER_URL, but this one indexes the boolean array, not the
	 * string array.
	 */
	private static final int TAG_INDEX_HAS_BIOGRAPHY	= 3;
	
	/**
	 * These index int_buf_arr; the three below index bl_buf_arr together with
	 * TAG_INDEX_HAS_BIOGRAPHY.
	 */
	private static final int TAG_INDEX_VIDEOCLIPS_COUNT_INDEX = 0;
	private static final int TAG_INDEX_DISCOGRAPHY_COUNT_INDEX = 1;
	private static final int TAG_INDEX_OTHER_RELEASES_COUNT_INDEX = 2;
	private static final int TAG_INDEX_SIMILAR_ARTISTS_COUNT_INDEX = 3;
	
	private static final int TAG_INDEX_COMPLETE		= 0;
	private static final int TAG_INDEX_HAS_IMAGE		= 1;
	private static final int TAG_INDEX_HAS_WIDE_IMAGE	= 2;
	
	/**
	 * 
	 * Instance variables to hold text data about the artist
	 * 
	 */
	private String mBiography = null;
	private String mPublicURL = null; // public URL of the artist
	private String mInfoProviderURL = null; // URL of the service providing the artist information
	
	/**
	 * 
	 * Instance variables to hold array data structures with information about the artist
	 * 
	 */
	private ArrayList<Genre> mGenres = null; // array of genres to which the artist is associated with
	/**
	 * 
	 * Instance variables to hold boolean data structures with information about the artist
	 * 
	 */
	private boolean mHasBiography = false;
	
	/**
	 * 
	 * Instance variables to hold count data structures with information about the artist
	 * 
	 */	
	private int mVideoclipsCount = 0;
	private int mDiscographyCount = 0;
	private int mOtherReleasesCount = 0;
	private int mSimilarArtistsCount = 0;
	
	
	/**
	 * Instance variables to hold image availability of the artist
	 */
	private boolean mHasImage = false; // whether or not an image is available for the artist
	private boolean mHasWideImage = false; // whether or not a wide image is available for the artist
	
	/**
	 * Instance variables to maintain social-networking compatibility
	 */ 
	private final int mNumberOfFollowers = 0;
	
	/**
	 * Public Constructor(s)
	 */
	public Artist(String a_id, String a_name, boolean a_has_image) {
		super(a_id, a_name);
		
		mHasImage = a_has_image;
	}
	public Artist(String a_id, String a_name) {
		this(a_id, a_name, false);
	}
	
	/**
	 * Public Getter(s)
	 */
	public final MusicObjectType getMusicObjectType() {
		return MusicObjectType.ARTIST;
	}
	public short getSearchSortOrder() {
		return 0;
	}
	public final String getBiography() {
		return mBiography;
	}
	public final String getPublicURL() {
		return mPublicURL;
	}
	/**
	 * Returns the list itself, so changes made by the caller affect this artist. It is null unless
	 * built by fromByteBuffer, which always sets a list, possibly empty.
	 */
	public final ArrayList<Genre> getGenres() {
		return mGenres;
	}
	public final String getInfoProviderURL() {
		return mInfoProviderURL;
	}
	public final boolean hasBiography() {
		return mHasBiography;
	}
	public final int getVideoclipsCount() {
		// Reports 0 on devices not suitable for video play, whatever count was parsed.
		return (Application.getInstance().isSuitableForVideoPlay() ? mVideoclipsCount : 0);
	}
	public final int getDiscographyCount() {
		return mDiscographyCount;
	}
	public final int getOtherReleasesCount() {
		return mOtherReleasesCount;
	}
	public final int getSimilarArtistsCount() {
		return mSimilarArtistsCount;
	}
	public final boolean hasImage() {
		return mHasImage;
	}
	public final boolean hasWideImage() {
		// Only true in portrait orientation; in any other orientation the wide image is reported
		// as unavailable.
		return mHasWideImage && (Application.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	/**
	 * Always 0 for artists.
	 */
	public final int getNumberOfFollowers() {
		return mNumberOfFollowers;
	}

	/**
	 * Parses an artist from the tagged CATALOG API data in a_byte_buffer.
	 * 
	 * @return the artist, or null if the data is invalid
	 */
	public final static Artist fromByteBuffer(ByteBuffer a_byte_buffer, int a_size) throws UnsupportedEncodingException {
		// declare required variables

		Artist rv = null; // nothing to return, artist is invalid
		
		boolean error = false; // catches parsing errors
		boolean finished = false;
		
		short tag_typ;
		short tag_val;
		
		int int_buf;
		int str_csq_buf_size;
		String[] str_buf = new String[4];
		
		long lng_buf;
		long[] lng_buf_arr = new long[1];
		
		boolean bl_buf;
		boolean[] bl_buf_arr = new boolean[4];
		
		int[] int_buf_arr = new int[4];
		
		// construct array of genres array
		ArrayList<Genre> genres = new ArrayList<Genre>();

		// start iterating through a_byte_buffer
		while(a_byte_buffer.position() < a_size && (error == false) && (finished == false)) {
			
			// retrieve tag_val & tag_typ from tag-integer
			int tag = a_byte_buffer.getInt();
		    // The low 15 bits give the type, so bit 15 is ignored; the top 16 bits give the value.
		    // Example: 0x00630002 gives type 2, value 99.
		    tag_typ = (short)(tag & ParseableConsts.TAG_TYP_MASK); // bits 0-14 represent type
		    tag_val = (short)(tag >> ParseableConsts.TAG_VAL_SHIFT); // bits 16-31 represent value
		    
			// Each known type fixes how many payload bytes follow, so unknown values of a known
			// type are skipped, while an unknown type stops parsing.
			switch(tag_typ) {
			case ParseableConsts.TAG_TYPE_INT: // 32-bit integer
			//-------------------------------------------------------
				int_buf = a_byte_buffer.getInt(); // retrieve value
				
				switch(tag_val) {
				// set correct var according to tag-name
				case ParseableConsts.TAG_ID_VIDEOCLIPS_COUNT: // videoclips count
					int_buf_arr[TAG_INDEX_VIDEOCLIPS_COUNT_INDEX] = int_buf;
					break;
				case ParseableConsts.TAG_ID_DISCOGRAPHY_COUNT: // discography count
					int_buf_arr[TAG_INDEX_DISCOGRAPHY_COUNT_INDEX] = int_buf;
					break;
				case ParseableConsts.TAG_ID_OTHER_RELEASES_COUNT: // other releases count
					int_buf_arr[TAG_INDEX_OTHER_RELEASES_COUNT_INDEX] = int_buf;
					break;
					
				case ParseableConsts.TAG_ID_SIMILAR_ARTISTS_COUNT: // similar artists count
					int_buf_arr[TAG_INDEX_SIMILAR_ARTISTS_COUNT_INDEX] = int_buf;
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
			// Eight bytes are consumed only to step over the value.
			case ParseableConsts.TAG_TYPE_DBL: // date-time
				//-------------------------------------------------------
					a_byte_buffer.getDouble(); // skip value, all date-time tags are disregarded
					break;
			// Only a byte equal to 1 reads as true; any other byte reads as false.
			case ParseableConsts.TAG_TYPE_BOL: // boolean
			//-------------------------------------------------------
				bl_buf = (a_byte_buffer.get() == 1) ? true : false; // retrieve value
				
				switch(tag_val) {
				// set correct var according to tag-name
				case ParseableConsts.TAG_ID_OBJ_COMPLETE: // complete
					bl_buf_arr[TAG_INDEX_COMPLETE] = bl_buf; 
					break;
				case ParseableConsts.TAG_ID_HAS_IMAGE: // has image
					bl_buf_arr[TAG_INDEX_HAS_IMAGE] = bl_buf;
					break;
				case ParseableConsts.TAG_ID_HAS_WIDE_IMAGE: // has wide image
					bl_buf_arr[TAG_INDEX_HAS_WIDE_IMAGE] = bl_buf;
					break;
				case ParseableConsts.TAG_ID_HAS_BIOGRAPHY: // has biography
					bl_buf_arr[TAG_INDEX_HAS_BIOGRAPHY] = bl_buf;
					break;
				// disregard all others values
				}
				break;
			case ParseableConsts.TAG_TYPE_CSQ: // binary
				//-------------------------------------------------------
				// retrieve value
				str_csq_buf_size = a_byte_buffer.getInt(); // retrieve its size
				
				// A size of zero or less consumes nothing beyond the size field and leaves the
				// field unset.
				if (str_csq_buf_size > a_byte_buffer.remaining()) {
					error = true; // declared size exceeds the available data
				} else if (0 < str_csq_buf_size) {
					// construct string and add it to the var
					byte[] str_csq_buf = new byte[str_csq_buf_size];
					a_byte_buffer.get(str_csq_buf, 0, str_csq_buf_size);
					// The last byte of the blob is left out of the string; a 6-byte blob yields 5
					// bytes of text.
					String blob = new String(str_csq_buf, 0, str_csq_buf_size - 1, "UTF-8");
					
					// set correct var according to tag-name
					switch(tag_val) {
					case ParseableConsts.TAG_ID_BIOGRAPHY: // biography
						str_buf[TAG_INDEX_BIOGRAPHY] = blob;
						break;
					case ParseableConsts.TAG_ID_PUBLIC_URL: // public URL
						str_buf[TAG_INDEX_PUBLIC_URL] = blob;
						break;
					case ParseableConsts.TAG_ID_INFO_PROVIDER_URL: // info provider
						str_buf[TAG_INDEX_INFO_PROVIDER_URL] = blob;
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
				switch(tag_val) {
				// set correct var according to tag-name
				case ParseableConsts.TAG_OBJ_ID_GENRE: // genres
					// Genre parsing reads from the same buffer and advances its position; each
					// genres tag adds one genre, in order.
					Genre genre = Genre.fromByteBuffer(a_byte_buffer, a_size);
					
					// trial + error approach, we detect an invalid Genre 
					if (genre == null || genre.isValid() == false) {
						// One bad genre discards the whole artist.
						error = true; // garbage = error.     
					} else {
						genres.add(genre); // add the new genre to the array of genres
					}
					break;
				
				default:
					// Other nested arrays have no known length, so parsing cannot continue past
					// them.
					error = true; // couldn't find a matching value. completely invalid, create an error.
					break;
				}
				break;
			// This type carries no payload; only the tag itself is consumed.
			case ParseableConsts.TAG_TYPE_RLE:
				// ignore these tags
				break;
			case ParseableConsts.TAG_TYPE_END: // control tag
				//-------------------------------------------------------
				// tag 12 is ignored, tags 2 and 8 end the artist, any other one is an error
				if (tag_val != 12) {
					if (tag_val != 2 && tag_val != 8) {
						error = true;
					} else {
						error = false;
					}
					// Any control tag other than 12 stops the loop, whether it ends the artist or
					// signals an error.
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
			// create new artist with key variables
			rv =  new Artist(String.valueOf(lng_buf_arr[TAG_INDEX_ID]), str_buf[TAG_INDEX_NAME]);
			
			// add additional information
			rv.mHasBiography = bl_buf_arr[TAG_INDEX_HAS_BIOGRAPHY];
			// Reaching a_size without an end tag still builds an artist from whatever was read. An
			// id never sent becomes "0", a missing name stays null, and unsent counts and flags
			// are 0 and false.
			rv.mBiography = str_buf[TAG_INDEX_BIOGRAPHY];
			rv.mPublicURL = str_buf[TAG_INDEX_PUBLIC_URL];
			rv.mGenres = genres;
			rv.mInfoProviderURL = str_buf[TAG_INDEX_INFO_PROVIDER_URL];
			
			rv.mVideoclipsCount = int_buf_arr[TAG_INDEX_VIDEOCLIPS_COUNT_INDEX];
			rv.mDiscographyCount = int_buf_arr[TAG_INDEX_DISCOGRAPHY_COUNT_INDEX];
			rv.mOtherReleasesCount = int_buf_arr[TAG_INDEX_OTHER_RELEASES_COUNT_INDEX];

			rv.mComplete = bl_buf_arr[TAG_INDEX_COMPLETE];
			rv.mHasImage = bl_buf_arr[TAG_INDEX_HAS_IMAGE];
			rv.mHasWideImage = bl_buf_arr[TAG_INDEX_HAS_WIDE_IMAGE];
			
			rv.mSimilarArtistsCount = int_buf_arr[TAG_INDEX_SIMILAR_ARTISTS_COUNT_INDEX];
		}
		
		return rv;	
	}
}
