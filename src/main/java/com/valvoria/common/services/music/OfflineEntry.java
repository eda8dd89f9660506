/*
 * Decodes one offline-storage record from a tagged binary stream into a MusicObject that holds an
 * item, its container, a priority, sizes, timestamps and track counts. fromByteBuffer reads typed
 * tag and value pairs into three scratch arrays (long, int and boolean), then copies chosen slots
 * into a new OfflineEntry. It returns null instead if the stream signalled an error. The getters
 * expose those fields, and isUnavailable and isIncomplete work out status from the three track
 * counts.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class OfflineEntry extends MusicObject
{
	private static final long serialVersionUID = 1;

	//INDEXES INTO THE VALUE ARRAYS
	private static final int   TAG_INDEX_ITEM_TYPE                  = 0;
	/**
	 * Index constants address three separate arrays in fromByteBuffer, so one number means
	 * different slots. For example, 0 is the item id in the long array, the item type in the int
	 * array and the verified flag in the boolean array.
	 */
	private static final int   TAG_INDEX_ITEM_ID                    = 0;
	private static final int   TAG_INDEX_CONTAINER_TYPE             = 1;
	private static final int   TAG_INDEX_CONTAINER_ID               = 1;
	private static final int   TAG_INDEX_PRIORITY                   = 2;
	private static final int   TAG_INDEX_TOTAL_SIZE                 = 2;
	private static final int   TAG_INDEX_CREATED_AT                 = 3;
	private static final int   TAG_INDEX_UPDATED_AT                 = 4;
	private static final int   TAG_INDEX_TOTAL_SIZE_OGG_LOW         = 3;
	private static final int   TAG_INDEX_TOTAL_SIZE_OGG_HIGH        = 4;
	private static final int   TAG_INDEX_VERIFIED                   = 0;
	private static final int   TAG_INDEX_READY                      = 1;
	private static final int   TAG_INDEX_TOTAL_VERIFIED_TRACKS      = 5;
	private static final int   TAG_INDEX_TOTAL_TRACKS               = 6;
	private static final int   TAG_INDEX_TOTAL_NON_STREAMABLE_TRACKS = 7;


	/**
	 * These fields keep their defaults unless fromByteBuffer succeeds, and on success it assigns
	 * every one of them.
	 */
	private MusicObjectType mItemType			       = null;
	private long 			mItemId				       = 0;
	private MusicObjectType mContainerType             = null;
	private long            mContainerId               = 0;
	private long            mPriority                  = 0;
	private int				mTotalSize			       = 0;
	private int             mCreatedAt                 = 0;
	private int             mUpdatedAt                 = 0;
	private boolean         mVerified                  = false;
	private boolean         mReady                     = false;
	private long            mTotalSizeOggLow           = 0;
	private long            mTotalSizeOggHigh          = 0;
	private int             mTotalVerifiedTracks       = 0;
	private int             mTotalTracks               = 0;
	private int             mTotalNonStreamableTracks  = 0;

	/**
	 * Only the id is supplied here; fromByteBuffer then fills the fields directly.
	 */
	public OfflineEntry(String a_id)
	{
		super(a_id, "");
	}
	@Override
	public MusicObjectType getMusicObjectType()
	{
		return MusicObjectType.OFFLINE_ENTRY;
	}

	@Override
	public short getSearchSortOrder()
	{
		return 0;
	}

	public final MusicObjectType getItemType()
	{
		return mItemType;
	}

	public final long getItemId()
	{
		return mItemId;
	}

	public final MusicObjectType getContainerType()
	{
		return mContainerType;
	}

	public final long getContainerId()
	{
		return mContainerId;
	}

	public final long getPriority()
	{
		return mPriority;
	}

	protected final int getTotalSize()
	{
		return mTotalSize;
	}

	public final int getCreatedAt()
	{
		return mCreatedAt;
	}

	public final int getUpdatedAt()
	{
		return mUpdatedAt;
	}

	public final boolean isVerified()
	{
		return mVerified;
	}

	public final boolean isReady()
	{
		return mReady;
	}

	/**
	 * Returns the long size recorded for the requested quality. The int getTotalSize() above reads
	 * a separate field.
	 */
	public final long getTotalSize(boolean high_quality)
	{
		if (high_quality)
		{
			return mTotalSizeOggHigh;
		}
		else
		{
			return mTotalSizeOggLow;
		}
	}

	public final int getTotalVerifiedTracks()
	{
		return mTotalVerifiedTracks;
	}

	public final int getTotalTracks()
	{
		return mTotalTracks;
	}

	public final int getTotalNonStreamableTracks() {return mTotalNonStreamableTracks; }

	/**
	 * For example, 0 verified out of 12 tracks counts as unavailable, and so does any entry that
	 * reports 0 tracks.
	 */
	public final boolean isUnavailable()
	{
		return (mTotalVerifiedTracks == 0 || mTotalTracks == 0);
	}

	/**
	 * Complete when the verified count equals the total. When non-streamable tracks exist, it is
	 * also complete when the verified count equals the non-streamable count. Example: with total
	 * 10 and non-streamable 3, verified 3 is complete, verified 7 is incomplete and verified 10 is
	 * complete.
	 */
	public final boolean isIncomplete()
	{
		boolean complete = false;

		if (mTotalNonStreamableTracks > 0)
		{
			complete = ((mTotalVerifiedTracks - mTotalNonStreamableTracks) == 0) || (mTotalVerifiedTracks == mTotalTracks);
		}
		else
		{
			complete = (mTotalVerifiedTracks == mTotalTracks);
		}

		return !complete;
	}

	/**
	 * Reads from the buffer's current position until that position reaches a_return_size or an
	 * error or finish marker is seen. a_return_size is compared with position(), so it is an
	 * absolute buffer position, not a record length.
	 */
	public final static OfflineEntry fromByteBuffer(ByteBuffer a_byte_buffer, int a_return_size) throws UnsupportedEncodingException
	{
		long long_values[] = new long[5];
		int  int_values[]  = new int[8];
		boolean bbool_values[] = new boolean[2];

		boolean error    = false;
		boolean finished = false;

		while ((a_byte_buffer.position() < a_return_size) && !error && !finished)
		{
			// Each header int splits into a type in its low 15 bits and a tag in its upper 16. For
			// example, 0x00500002 gives type 2 and tag 80; bit 15 belongs to neither.
			int   value = a_byte_buffer.getInt();
			short tag_typ = (short) (value & 0x7fff);
			short tag_val = (short) (value >> 16);

			switch (tag_typ)
			{
				// The payload is always read, even for tags that are not listed, so the stream
				// stays aligned and unlisted tags are simply dropped; the long and boolean cases
				// work the same way.
				case 2 /* INTEGER */:
					value = a_byte_buffer.getInt();

					switch (tag_val)
					{
						case 80:
							int_values[TAG_INDEX_TOTAL_SIZE_OGG_LOW] = value;
							break;
						case 71:
							int_values[TAG_INDEX_CONTAINER_TYPE] = value;
							break;
						case 15:
							int_values[TAG_INDEX_ITEM_TYPE] = value;
							break;
						case 73:
							int_values[TAG_INDEX_PRIORITY] = value;
							break;
						case 81:
							int_values[TAG_INDEX_TOTAL_SIZE_OGG_HIGH] = value;
							break;
						case 5:
							int_values[TAG_INDEX_TOTAL_TRACKS] = value;
							break;
						case 102:
							int_values[TAG_INDEX_TOTAL_VERIFIED_TRACKS] = value;
							break;
						case 103:
							int_values[TAG_INDEX_TOTAL_NON_STREAMABLE_TRACKS] = value;
							break;
					}
					break;
				case 3:
					long value_long = a_byte_buffer.getLong();

					switch (tag_val)
					{
						case 100:
							long_values[TAG_INDEX_TOTAL_SIZE_OGG_LOW] = value_long;
							break;
						case 72:
							long_values[TAG_INDEX_PRIORITY] = value_long;
							break;
						case 1:
							long_values[TAG_INDEX_ITEM_TYPE] = value_long;
							break;
						case 70:
							long_values[TAG_INDEX_CONTAINER_ID] = value_long;
							break;
						case 101:
							long_values[TAG_INDEX_TOTAL_SIZE_OGG_HIGH] = value_long;
							break;
					}
					break;
				// Double values and length-prefixed byte arrays are read and thrown away only to
				// move past them; a length of zero or less reads nothing further.
				case 4:
					a_byte_buffer.getDouble();
					break;
				case 5:
					boolean value_bool = (a_byte_buffer.get() == 1) ? true : false;

					switch (tag_val)
					{
						case 82:
							bbool_values[TAG_INDEX_VERIFIED] = value_bool;
							break;
						case 83:
							bbool_values[TAG_INDEX_READY] = value_bool;
							break;
					}
					break;
				case 6:
					int byte_array_length = a_byte_buffer.getInt();
					if (byte_array_length > 0)
					{
						byte[] byte_buffer = new byte[byte_array_length];
						a_byte_buffer.get(byte_buffer, 0, byte_array_length);
					}
					break;
				// Type 7 ends the loop as a failure, while type 8 has no payload and is skipped.
				case 7:
					error = true;
					break;
				case 8:
					break;
				// Control marker: tag 12 continues, tag 14 ends parsing successfully, and any
				// other tag ends it as a failure.
				case 32767:
					switch (tag_val)
					{
						case 12 /* OK */:
							break;
						case 14 /* CANCEL */:
							error = false;
							finished = true;
							break;
						default:
							error = true;
							finished = true;
					}
					break;
				// An unknown type aborts, because its payload length cannot be known and every
				// later read would be misaligned.
				default:
					error = true;
			}
		}

		// Reaching a_return_size without a finish marker still builds an entry from whatever was
		// read, and tags that never arrived leave their slots at zero or false.
		if (!error)
		{
			// The constructor id and mItemId both come from long slot 0, which is filled by long
			// tag 1.
			OfflineEntry e = new OfflineEntry(String.valueOf(long_values[0]));

			// Native type ints are turned into MusicObjectType values through
			// NATIVE_MUSIC_OBJECT_TO_JAVA.
			e.mItemType 		    = UserDataAPI.NATIVE_MUSIC_OBJECT_TO_JAVA.get(int_values[TAG_INDEX_ITEM_TYPE]);
			e.mItemId 			    = long_values[TAG_INDEX_ITEM_ID];
			e.mContainerType 	    = UserDataAPI.NATIVE_MUSIC_OBJECT_TO_JAVA.get(int_values[TAG_INDEX_CONTAINER_TYPE]);
			e.mContainerId          = long_values[TAG_INDEX_CONTAINER_ID];
			e.mPriority             = long_values[TAG_INDEX_PRIORITY];
			// Int slot 2 is written by int tag 73. Slots 3 and 4, read below for the timestamps,
			// are written by int tags 80 and 81.
			e.mTotalSize    	    = int_values[TAG_INDEX_TOTAL_SIZE];
			e.mTotalSizeOggLow      = long_values[TAG_INDEX_TOTAL_SIZE_OGG_LOW];
			e.mTotalSizeOggHigh     = long_values[TAG_INDEX_TOTAL_SIZE_OGG_HIGH];
			e.mCreatedAt     	    = int_values[TAG_INDEX_CREATED_AT];
			e.mUpdatedAt     	    = int_values[TAG_INDEX_UPDATED_AT];
			e.mVerified             = bbool_values[TAG_INDEX_VERIFIED];
			e.mReady                 = bbool_values[TAG_INDEX_READY];
			e.mTotalTracks          = int_values[TAG_INDEX_TOTAL_TRACKS];
			e.mTotalVerifiedTracks  = int_values[TAG_INDEX_TOTAL_VERIFIED_TRACKS];
			e.mTotalNonStreamableTracks = int_values[TAG_INDEX_TOTAL_NON_STREAMABLE_TRACKS];

			return e;
		}
		// null marks a parse failure, so callers must check for it before using the result.
		return null;
	}

}
