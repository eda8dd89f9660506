/*
 * Holds the short codes used for tagged key/value data: kinds of parseable responses, tag value
 * types, object type identifiers and object attribute identifiers. The groups reuse the same small
 * numbers, so 1 can be the albums response, the 8-bit type, the album object or the id attribute.
 * Code that reads these values must therefore know which group a value belongs to before comparing
 * it. Nothing here is computed, since each constant is just its literal value, so changing one
 * changes what gets matched.
 */
package com.valvoria.common.services.music;

public class ParseableConsts {
	
	/**
	 * Kind codes run from 1 to 16 with one per response kind; a new kind needs a number not
	 * already taken in this group.
	 */
	public static final short JSON_PARSEABLE_ALBUMS = 1;
	public static final short JSON_PARSEABLE_PLAYLISTS = 2;
	public static final short JSON_PARSEABLE_TRACKS = 3;
	public static final short JSON_PARSEABLE_HOT_SUMMARY = 4;
	public static final short JSON_PARSEABLE_BANNERS = 5;
	public static final short JSON_PARSEABLE_CHANNELS = 6;
	public static final short JSON_PARSEABLE_GENRES = 7;
	public static final short JSON_PARSEABLE_ARTISTS = 8;
	public static final short JSON_PARSEABLE_CHANNEL_DETAILS = 9;
	public static final short JSON_PARSEABLE_ALBUM_DETAILS = 10;
	public static final short JSON_PARSEABLE_PLAYLIST_DETAILS = 11;
	public static final short JSON_PARSEABLE_ARTIST_DETAILS = 12;
	public static final short JSON_PARSEABLE_CATALOG_SUMMARY = 13;
	public static final short JSON_PARSEABLE_SEARCH = 14;
	public static final short JSON_PARSEABLE_FOR_YOU_SUMMARY = 15;
	public static final short JSON_PARSEABLE_TRIBE = 16;
	
	/** General attributes list */
	public static final short TAG_TYP_MASK				= 0x7FFF;                     	// Mask for deriving the tag type
	/**
	 * Sixteen is the width of a short, so a short value shifted by it lands wholly in the upper
	 * half of a 32-bit int.
	 */
	public static final short TAG_VAL_SHIFT				= 16;                        	// Shift for obtaining the value
	/**
	 * Value types take 1 through 8, well apart from TAG_TYPE_END, so no type code can be read as
	 * the end marker.
	 */
	public static final short TAG_TYPE_TPY				= 1;							// Simple 8 bit type
	public static final short TAG_TYPE_INT				= 2;							// Simple 32 bit type
	public static final short TAG_TYPE_LNG				= 3;							// Simple 64 bit type
	public static final short TAG_TYPE_DBL				= 4;							// Double precision type
	public static final short TAG_TYPE_BOL				= 5;							// Boolean type
	public static final short TAG_TYPE_CSQ				= 6;							// CSQ
	public static final short TAG_TYPE_OBJ				= 7;							// JSONParseable object
	public static final short TAG_TYPE_RLE				= 8;							// Relation
	/**
	 * Equal to TAG_TYP_MASK, so masking the end marker leaves it unchanged and it still compares
	 * equal afterwards.
	 */
	public static final short TAG_TYPE_END				= 0x7FFF;                     	// Mask for an end tag. This object closes a list of key/values	

	/** Object type identifiers */
	public static final short TAG_OBJ_ID_ALBUM 			= 0x0001;	
	public static final short TAG_OBJ_ID_ARTIST 		= 0x0002;					
	public static final short TAG_OBJ_ID_BANNER 		= 0x0003;	
	public static final short TAG_OBJ_ID_CHANNEL		= 0x0004;
	public static final short TAG_OBJ_ID_GENRE			= 0x0005;
	public static final short TAG_OBJ_ID_PLAYLIST		= 0x0006;
	public static final short TAG_OBJ_ID_TRACK			= 0x0007;
	public static final short TAG_OBJ_ID_MAIN_ARTIST	= 0x0008;
	public static final short TAG_OBJ_ID_CREATOR		= 0x0009;
	public static final short TAG_OBJ_ID_HOT_SUMMARY	= 0x000A;
	public static final short TAG_OBJ_ID_SUMMARY		= 0x000B;
	public static final short TAG_OBJ_ID_OBJECT			= 0x000C;
	public static final short TAG_OBJ_ID_SEARCH			= 0x000D;
	public static final short TAG_OBJ_ID_OTG_ENTRY		= 0x000E;
	public static final short TAG_OBJ_ID_FOR_YOU_SUMMARY= 0x000F;
	public static final short TAG_OBJ_ID_TRIBE			= 0x0010;
	public static final short TAG_OBJ_ID_COLLABORATOR	= 0x0011;
	public static final short TAG_OBJ_ID_HISTORY_ENTRY	= 0x0012;
	
	/** Object attributes */
	public static final short TAG_ID_ID	= 1;												// All
	public static final short TAG_ID_TITLE = 2;											// Album, Channel, Playlist
	public static final short TAG_ID_TOTAL_DISKS = 3;									// Album
	public static final short TAG_ID_TOTAL_LENGTH = 4;									// Album, Channel, Playlist
	public static final short TAG_ID_TOTAL_TRACKS = 5;									// Album, Channel, Playlist

	public static final short TAG_ID_PERMISSION_MASK = 6;								// Album, Channel, Playlist, Track
	public static final short TAG_ID_ALLOW_DOWNLOAD_AFTER_DATE	= 8;
	public static final short TAG_ID_ALLOW_STREAM_AFTER_DATE	= 7;
	public static final short TAG_ID_IS_DEFAULT			= 87;
	/**
	 * 114 lies far above its neighbours; these constants are grouped by meaning, not by value.
	 */
	public static final short TAG_ID_CONTENT_PERMISSION_MASK = 114;
	
	public static final short TAG_ID_RELEASE_DATE = 9;									// Album, DiscographyCount
	public static final short TAG_ID_COPYRIGHT = 10;									// Album
	/**
	 * 84 and 85 come from a later run of numbers but are placed beside the album attributes their
	 * notes name.
	 */
	public static final short TAG_ID_INTERNATIONAL = 84;								// Album
	public static final short TAG_ID_MULTI_LANGUAGE = 85;								// Album
	public static final short TAG_ID_OTHER_RELEASES_COUNT = 11;							// Album
	public static final short TAG_ID_MAIN_ARTIST = 13;									// Album, Channel, Genre, Playlist
	
	public static final short TAG_ID_NAME = 14;											// Channel, Genre, MainArtist, Collaborator
	public static final short TAG_ID_TYPE = 15;											// Channel, Search
	public static final short TAG_ID_UPDATE_TIMESTAMP = 16;								// Channel
	public static final short TAG_ID_TOTAL_COLLABORATORS = 17;							// Channel
	public static final short TAG_ID_BIOGRAPHY = 18;									// Channel, MainArtist
	public static final short TAG_ID_LENGTH	= 19;										// Channel, Playlist, Track
	public static final short TAG_ID_POPULARITY = 20;									// Channel, Genre, Track
	public static final short TAG_ID_DISK_NUMBER = 21;									// Track
	public static final short TAG_ID_TRACK_NUMBER = 22;									// Track

	public static final short TAG_ID_ALBUMS_COUNT = 23;									// Channel, Genre, MainArtist, Playlist
	public static final short TAG_ID_BANNERS_COUNT = 24;								// Channel, Genre
	public static final short TAG_ID_PLAYLISTS_COUNT = 25;								// Channel, Genre, MainArtist, Playlist
	public static final short TAG_ID_TRACKS_COUNT = 26;									// Channel, Genre, MainArtist, Playlist
	
	public static final short TAG_ID_CONTENT_ID = 27;									// Banner
	public static final short TAG_ID_CONTENT_NAME = 28;									// Banner
	public static final short TAG_ID_CONTENT_TYPE = 29;									// Banner
	public static final short TAG_ID_DESCRIPTION = 30;									// Banner, HistoryEntry
	public static final short TAG_ID_IS_FOLLOWING = 31;									// Channel, Genre, MainArtist
	public static final short TAG_ID_HAS_LIVE_RADIO = 32;								// Genre
	public static final short TAG_ID_HAS_WIDE_IMAGE = 33;								// Genre, MainArtist
	
	public static final short TAG_ID_FOLLOWERS = 34;									// MainArtist
	public static final short TAG_ID_PODCASTS_COUNT = 35;								// MainArtist
	public static final short TAG_ID_VIDEOS_COUNT = 36;									// MainArtist
	public static final short TAG_ID_RELATED_CHANNELS_COUNT = 37;						// MainArtist
	public static final short TAG_ID_FRIENDS_COUNT = 38;								// MainArtist
	public static final short TAG_ID_ARTISTS_COUNT = 39;								// MainArtist, SimilarArtists
	public static final short TAG_ID_LIVE_RADIO_URL = 40;								// MainArtist
	public static final short TAG_ID_OBJ_COMPLETE = 41;									// MainArtist
	public static final short TAG_ID_PUBLIC_URL = 42;									// MainArtist
	public static final short TAG_ID_DISCOGRAPHY_COUNT = 43;							// MainArtist
	public static final short TAG_ID_HAS_BIOGRAPHY = 44;								// MainArtist
	public static final short TAG_ID_INFO_PROVIDER_URL = 45;							// MainArtist
	public static final short TAG_ID_HAS_IMAGE = 46;									// Track, Album
	/**
	 * Track container attributes take 70 to 72, numbered after the ArtistDetails block that ends
	 * at 69 and is declared below them.
	 */
	public static final short TAG_ID_CONTAINER_ID = 70;									// Track
	public static final short TAG_ID_CONTAINER_TYPE = 71;								// Track
	public static final short TAG_ID_PRIORITY = 72;										// Track
	
	/**
	 * 47 to 69 continue the run that stopped at 46 above.
	 */
	public static final short TAG_ID_GENRES_COUNT = 47;									// Playlist
	public static final short TAG_ID_CHANNELS_COUNT = 48;								// Playlist
	public static final short TAG_ID_FIRST_TRACK_ID = 49;								// Playlist
	public static final short TAG_ID_PLAYLIST_TYPE = 50;								// Playlist
	
	public static final short TAG_ID_CREATOR = 51;										// Playlist, Collaborator
	public static final short TAG_ID_FOLLOWERS_COUNT = 52;								// Playlist, OtherRelesasesCount
	public static final short TAG_ID_READY_FOR_OFFLINE = 53;							// Playlist
	public static final short TAG_ID_ALBUM = 54;										// Track
	public static final short TAG_ID_MAIN_GENRE = 55;									// Track
	public static final short TAG_ID_FILE_SIZE = 56;									// Track
	public static final short TAG_ID_HIGH_QUALITY = 57;									// Track
	public static final short TAG_ID_MORE_ALBUMS = 58;									// ArtistDetails
	public static final short TAG_ID_TOTAL_ALBUMS = 59;									// ArtistDetails
	public static final short TAG_ID_MORE_ARTISTS = 60;									// ArtistDetails
	public static final short TAG_ID_TOTAL_ARTISTS = 61;								// ArtistDetails
	public static final short TAG_ID_MORE_CHANNELS = 62;								// ArtistDetails
	public static final short TAG_ID_TOTAL_CHANNELS = 63;								// ArtistDetails
	public static final short TAG_ID_MORE_GENRES = 64;									// ArtistDetails
	public static final short TAG_ID_TOTAL_GENRES =  65;								// ArtistDetails
	public static final short TAG_ID_MORE_PLAYLISTS  =  66;								// ArtistDetails
	public static final short TAG_ID_TOTAL_PLAYLISTS = 67;								// ArtistDetails
	public static final short TAG_ID_MORE_TRACKS  =  68;								// ArtistDetails
	public static final short TAG_ID_SIMILAR_ARTISTS_COUNT = 69;						// ArtistDetails
	
	/**
	 * From here on the attributes carry no object-type notes; 73 closes the run that began at 70,
	 * and no constant in this class takes 74 to 79.
	 */
	public static final short TAG_ID_TOTAL_SIZE	= 73;
	public static final short TAG_ID_CREATED_AT = 80;
	public static final short TAG_ID_UPDATED_AT = 81;
	public static final short TAG_ID_VERIFIED	= 82;
	public static final short TAG_ID_READY	= 83;
	public static final short TAG_ID_SINGLE_ID = 86;

	public static final short TAG_ID_MP3_SIZE = 96;
	public static final short TAG_ID_IS_VIDEO = 97;
	public static final short TAG_ID_FACEBOOK_ID = 98;
	public static final short TAG_ID_VIDEOCLIPS_COUNT = 99;
	/**
	 * The OGG sizes take 88 and 89, so they are numbered before the 96 to 99 codes above and the
	 * 100 to 103 totals below, though declared between them.
	 */
	public static final short TAG_ID_OGG_LOW_SIZE = 88;
	public static final short TAG_ID_OGG_HIGH_SIZE = 89;
	public static final short TAG_ID_TOTAL_SIZE_OGG_LOW = 100;
	public static final short TAG_ID_TOTAL_SIZE_OGG_HIGH = 101;
	public static final short TAG_ID_TOTAL_VERIFIED_TRACKS = 102;
	public static final short TAG_ID_TOTAL_NON_STREAMABLE_TRACKS = 103;

	/**
	 * 104 and 105 continue straight on from 103.
	 */
	public static final short TAG_ID_TIMESTAMP = 104;
	public static final short TAG_ID_ENTRY_TYPE = 105;
	/**
	 * 0x7FFD and 0x7FFE are 32765 and 32766, just below TAG_TYPE_END at 32767 and far above the
	 * small ids, so they match no other attribute code declared here.
	 */
	public static final short TAG_ID_ERROR_CODE	= 0x7FFD;
	public static final short TAG_ID_ERROR_MESSAGE = 0x7FFE;
	/**
	 * 115 follows 114 from the permission group; no constant in this class takes 116.
	 */
	public static final short TAG_ID_MORE_VIDEOS = 115;
	
	/**
	 * The error object identifier 0x7FFB is 32763, an object-type code set far from 0x0001 to
	 * 0x0012 and just below TAG_TYPE_END.
	 */
	public static final short TAG_OBJ_ID_ERROR = 0x7FFB;
}
