/*
 * Parses a tribe record from the tagged binary stream: two ids, a genres count, three boolean
 * flags and a name, with every other payload skipped. Any end tag except value 12 finishes the
 * loop. The Tribe is built after the loop however the loop ended, so fromByteBuffer returns an
 * object even when an error stopped parsing.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class Tribe extends MusicObject
{
	private static final long serialVersionUID = 1L;
	public static Tribe fromByteBuffer( final ByteBuffer byteBuffer , final int expectedSize ) throws UnsupportedEncodingException
	{
		// Optionals
		final long[] longs= new long[2]; 
		// Index values repeat across arrays: slot 0 of longs is the id, while slot 0 of booleans
		// is the international flag.
		final String[] strings=new String[1];
		final boolean[] booleans=new boolean[3];
		final int[] ints= new int[1];

		// Flow variables
		boolean error=false;
		boolean finished=false;

		// go over all tags
		while (byteBuffer.position()<expectedSize && !error && !finished)
		{
			// get tag
			final int _tag=byteBuffer.getInt();
			final short _tagType=(short) ( _tag & ParseableConsts.TAG_TYP_MASK );	// low 15 bits hold the type
			// The short cast keeps 16 bits of the shifted tag, so tag values are compared as
			// shorts.
			final short _tagVal=(short) ( _tag >> ParseableConsts.TAG_VAL_SHIFT );			// 16 bits reserved for tag value
			// switch on type
			switch (_tagType)
			{
			case ParseableConsts.TAG_TYPE_LNG:	// int64
				{
					final long value=byteBuffer.getLong();
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_ID_ID:
						longs[TAG_INDEX_ID]=value;
						break;
					case ParseableConsts.TAG_ID_SINGLE_ID:
						longs[TAG_INDEX_SINGLE_ID]=value;
						break;
					default:
						break;
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_DBL:	// double
				{
					// The double is consumed only to keep the position on the next tag.
					byteBuffer.getDouble();
				}
				break;
			case ParseableConsts.TAG_TYPE_INT:	// int32
				{
					final int value=byteBuffer.getInt();
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_ID_GENRES_COUNT:
						ints[TAG_INDEX_GENRES_COUNT]=value;
						break;
					default:
						break;
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_BOL:	// bool
				{
					final boolean boolVal= ( 1 == byteBuffer.get() );
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_ID_IS_DEFAULT:
						booleans[TAG_INDEX_IS_DEFAULT]=boolVal;
						break;
					case ParseableConsts.TAG_ID_INTERNATIONAL:
						booleans[TAG_INDEX_INTERNATIONAL]=boolVal;
						break;
					case ParseableConsts.TAG_ID_MULTI_LANGUAGE:
						booleans[TAG_INDEX_MULTI_LANGUAGE]=boolVal;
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
							throw new BufferUnderflowException();
						}
						final byte[] _byteArray=new byte[_size];
						byteBuffer.get(_byteArray,0,_size);
						// The final counted byte is left out of the text, so a size of 4 yields 3
						// bytes; a size of 0 or less leaves the name null.
						final String _value=new String( _byteArray, 0, _size-1, "UTF-8" );
						switch ( _tagVal )
						{
						case ParseableConsts.TAG_ID_NAME:
							strings[TAG_INDEX_NAME]=_value;
							break;
						default:
							break;
						}
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_OBJ:	// nested groups are not expected here
				{
					// The flag only ends the loop; the object below is still built from what was
					// read so far.
					error=true;
				}
				break;
			case ParseableConsts.TAG_TYPE_RLE:
				{
				}
				break;
			case ParseableConsts.TAG_TYPE_END:	// end tag
				{
					switch ( _tagVal )
					{
					case 12:
						break;
					default:
						// No end-tag value is checked against a tribe id, so any end tag other
						// than 12 ends the record without an error.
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

		// return object
		final Tribe tribe=new Tribe( String.valueOf( longs[0] ) , strings[0] );
		tribe.mInternational=booleans[TAG_INDEX_INTERNATIONAL];
		tribe.mIsDefault=booleans[TAG_INDEX_IS_DEFAULT];
		tribe.mMultiLanguage=booleans[TAG_INDEX_MULTI_LANGUAGE];
		// Slots that were never filled keep their array defaults, so a missing single id becomes 0
		// here and replaces the -1 set by the constructor.
		tribe.mSingleId=longs[TAG_INDEX_SINGLE_ID];
		tribe.mGenresCount=ints[TAG_INDEX_GENRES_COUNT];
		// Never null; exceptions from short reads propagate instead.
		return tribe;
	}

	private boolean mInternational;

	private boolean mIsDefault;

	private boolean mMultiLanguage;

	private long mSingleId;

	private int mGenresCount;

	private static final int TAG_INDEX_INTERNATIONAL=0;
	private static final int TAG_INDEX_IS_DEFAULT=1;
	private static final int TAG_INDEX_MULTI_LANGUAGE=2;

	private static final int TAG_INDEX_SINGLE_ID=1;
	private static final int TAG_INDEX_GENRES_COUNT=0;

	private static final int TAG_INDEX_ID=0;

	private static final int TAG_INDEX_NAME=0;

	/**
	 * These defaults hold only for tribes built directly; fromByteBuffer overwrites all five
	 * fields.
	 */
	public Tribe( final String id , final String name )
	{
		super( id , name );
		mInternational=false;
		mIsDefault=false;
		mMultiLanguage=false;
		mSingleId=-1;
		mGenresCount=0;
	}

	@Override
	public MusicObjectType getMusicObjectType()
	{
		return MusicObjectType.TRIBE;
	}

	/**
	 * Widens the stored int to long.
	 */
	public final long getGenresCount()
	{
		return mGenresCount;
	}

	public final long getSingleId()
	{
		return mSingleId;
	}

	@Override
	public short getSearchSortOrder()
	{
		return 0;
	}

	public final boolean isDefault()
	{
		return mIsDefault;
	}

	public final boolean isInternational()
	{
		return mInternational;
	}

	public final boolean isMultiLanguage()
	{
		return mMultiLanguage;
	}
}
