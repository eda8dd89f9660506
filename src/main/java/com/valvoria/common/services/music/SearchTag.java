/*
 * Reads one search tag from a tagged binary stream, consuming each tag's payload according to its
 * type. Only boolean payloads under the MORE_ tag values are kept, as a MusicObjectType plus a
 * flag; the rest are skipped. Parsing stops at the search end tag or at the end offset, and a
 * malformed stream yields null.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SearchTag extends MusicObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * expectedSize is compared with the buffer's absolute position, so it is an end offset, not a
	 * length counted from where reading starts.
	 */
	public final static SearchTag fromByteBuffer( final ByteBuffer byteBuffer , final int expectedSize ) throws UnsupportedEncodingException
	{
		// Optionals
		final MusicObjectType[] objectType= new MusicObjectType[1];
		// The last recognized flag wins; if none is seen, the result has a null type and false.
		final boolean[] value= new boolean[1];

		// Flow variables
		boolean error=false;
		boolean finished=false;

		// go over all tags
		while (byteBuffer.position()<expectedSize && !error && !finished)
		{
			// get tag
			final int _tag=byteBuffer.getInt();
			// Type and tag value come from one int, so each loop pass consumes exactly four bytes
			// before the payload.
			final short _tagType=(short) ( _tag & ParseableConsts.TAG_TYP_MASK );	// low 15 bits hold the type
			final short _tagVal=(short) ( _tag >> ParseableConsts.TAG_VAL_SHIFT );			// 16 bits reserved for tag value

			// switch on type
			switch (_tagType)
			{
			case ParseableConsts.TAG_TYPE_LNG:	// int64
				{
					byteBuffer.getLong();
				}
				break;
			case ParseableConsts.TAG_TYPE_DBL:	// double
				{
					byteBuffer.getDouble();
				}
				break;
			case ParseableConsts.TAG_TYPE_INT:	// int32
				{
					byteBuffer.getInt();
				}
				break;
			case ParseableConsts.TAG_TYPE_BOL:	// bool
				{
					// Only a byte equal to 1 is true; 0, 2 or any other value is false.
					final boolean boolVal= ( 1 == byteBuffer.get() );
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_ID_MORE_TRACKS:
						objectType[0]=MusicObjectType.TRACK;
						value[0]=boolVal;
						break;
					case ParseableConsts.TAG_ID_MORE_ALBUMS:
						objectType[0]=MusicObjectType.ALBUM;
						value[0]=boolVal;
						break;
					case ParseableConsts.TAG_ID_MORE_ARTISTS:
						objectType[0]=MusicObjectType.ARTIST;
						value[0]=boolVal;
						break;
					case ParseableConsts.TAG_ID_MORE_GENRES:
						objectType[0]=MusicObjectType.GENRE;
						value[0]=boolVal;
						break;
					case ParseableConsts.TAG_ID_MORE_PLAYLISTS:
						objectType[0]=MusicObjectType.PLAYLIST;
						value[0]=boolVal;
						break;
					case ParseableConsts.TAG_ID_MORE_CHANNELS:
						objectType[0]=MusicObjectType.CHANNEL;
						value[0]=boolVal;
						break;
					case ParseableConsts.TAG_ID_MORE_VIDEOS:
						objectType[0]=MusicObjectType.VIDEO;
						value[0]=boolVal;
						break;
					default:
						break;
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_CSQ:	// string
				{
					// get size
					final int _size=byteBuffer.getInt();

					// if string is not empty
					if (_size>0)
					{
						// read string
						if (_size>byteBuffer.remaining())
						{
							// Checked before allocating, so a bogus length fails without creating
							// a large array.
							throw new BufferUnderflowException();
						}
						final byte[] _byteArray=new byte[_size];
						byteBuffer.get(_byteArray,0,_size);
						@SuppressWarnings( "unused" ) final
						String _value=new String( _byteArray, 0, _size-1, "UTF-8" );
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_OBJ:	// nested groups are not expected here
				{
					// The loop stops here and the method returns null.
					error=true;
				}
				break;
			case ParseableConsts.TAG_TYPE_RLE:
				{
				}
				// No payload follows this type, so nothing past the tag is read.
				break;
			case ParseableConsts.TAG_TYPE_END:	// end tag
				{
					switch ( _tagVal )
					{
					// This end-tag value is passed over and reading continues.
					case 12:
						break;
					case ParseableConsts.TAG_OBJ_ID_SEARCH:
						error=false;
						finished=true;
						break;
					default:
						error=true;
						// An end tag closing any other object stops parsing and makes the result
						// null.
						finished=true;
						break;
					}
				}
				break;
			default:
				error=true;
				break;
			}
		}

		// return music object
		return ( error==false ? new SearchTag( objectType[0], value[0] ) : null );
	}

	private final MusicObjectType mTagID;
	private final boolean mValue;

	public SearchTag( final MusicObjectType tagID , final boolean value )
	{
		// No id or name goes to the base class; the record is described only by mTagID and mValue.
		super( null , null );
		mTagID=tagID;
		mValue=value;
	}

	@Override
	public MusicObjectType getMusicObjectType()
	{
		return MusicObjectType.SEARCH_TAG;
	}

	@Override
	public short getSearchSortOrder()
	{
		return 0;
	}

	public final MusicObjectType getTagId()
	{
		return mTagID;
	}

	public final boolean getValue()
	{
		return mValue;
	}
}
