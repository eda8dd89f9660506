/*
 * Builds a server error from the tagged binary stream. It keeps only the string payloads under the
 * error code and error message tag values and skips all other payloads. The loop ends at the error
 * end tag or at the end offset; a nested object, an unknown type or an end tag for another object
 * makes the method return null.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ServerError extends MusicObject
{
	private static final long serialVersionUID = 1L;
	public final static ServerError fromByteBuffer( final ByteBuffer byteBuffer , final int expectedSize ) throws UnsupportedEncodingException
	{
		// Optionals
		final String[] optionals= new String[2];

		// Flow variables
		boolean error=false;
		boolean finished=false;

		// go over all tags
		while (byteBuffer.position()<expectedSize && !error && !finished)
		{
			// get tag
			final int _tag=byteBuffer.getInt();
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
					// The byte is consumed only to keep the position on the next tag; no boolean
					// is stored.
					byteBuffer.get();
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
						// The last of the _size bytes is read but left out of the string, so a
						// size of 6 decodes 5 bytes. A size of 0 or less reads nothing further and
						// leaves the field null.
						final String _value=new String( _byteArray, 0, _size-1, "UTF-8" );
						switch ( _tagVal )
						{
						case ParseableConsts.TAG_ID_ERROR_CODE:	// code
							// Slot 0 holds the code and slot 1 the message; a repeated tag
							// overwrites the earlier value.
							optionals[0]=_value;
							break;
						case ParseableConsts.TAG_ID_ERROR_MESSAGE:	// message
							optionals[1]=_value;
							break;
						default:
							break;
						}
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_OBJ:	// nested groups are not expected here
				{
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
					case ParseableConsts.TAG_OBJ_ID_ERROR:
						error=false;
						finished=true;
						break;
					default:
						error=true;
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
		return ( error==false ? new ServerError( optionals[0] , optionals[1] ) : null );
	}

	public static final String INVALID_CODE="invalid";

	private static final int TAG_INDEX_CODE=0;

	private static final int TAG_INDEX_MESSAGE=1;

	public ServerError( final String code , final String message )
	{
		super( code , message );
	}

	@Override
	public MusicObjectType getMusicObjectType()
	{
		return MusicObjectType.ERROR;
	}

	@Override
	public short getSearchSortOrder()
	{
		return 0;
	}

	public final boolean isSet( final String code )
	{
		// Compares the inherited mId with code exactly and case-sensitively; a null code makes
		// compareTo throw NullPointerException.
		return ( mId.compareTo( code )==0 );
	}
}
