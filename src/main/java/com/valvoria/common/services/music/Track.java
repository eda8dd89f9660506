/*
 * Parses one track from the tagged binary stream and exposes it together with its album, main
 * artist, genre and offline entry. fromByteBuffer reads tags until the track end tag, the end
 * offset or an error. It stores recognized scalars in small typed arrays and hands nested groups
 * to the Album, Artist, Genre and OfflineEntry parsers, which read from the same buffer and move
 * its position. The Track is built only after the loop, so a malformed stream yields null and no
 * half-filled object. The liked flag, the autocache state and the album stay mutable through
 * setters.
 */
package com.valvoria.common.services.music;

import com.valvoria.nmusic.utils.Formatter;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Track extends MediaObject
{
	private static final long serialVersionUID = 1L;
	public final static Track fromByteBuffer( final ByteBuffer byteBuffer , final int expectedSize ) throws UnsupportedEncodingException
	{
		// Optionals
		final long[] longs= new long[1]; 
		// Each array is indexed by the TAG_INDEX_ constants, and index values repeat across
		// arrays, so 0 in ints and 0 in floats are different slots. Slots that are never set keep
		// 0, 0.0, null or false.
		final int[] ints=new int[4];
		final float[] floats=new float[2];
		final String[] strings=new String[1];
		final MusicObject[] optionals=new MusicObject[4];
		final boolean[] booleans=new boolean[1];

		// Flow variables
		boolean error=false;
		boolean finished=false;

		// go over all tags
		while (byteBuffer.position()<expectedSize && !error && !finished)
		{
			// get tag
			final int _tag=byteBuffer.getInt();
			// Type and tag value share one int; the short cast keeps the low 16 bits of the
			// shifted value, so tag values are compared as signed shorts.
			final short _tagType=(short) ( _tag & ParseableConsts.TAG_TYP_MASK );	// low 15 bits hold the type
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
					default:
						break;
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_DBL:	// double
				{
					// Doubles are narrowed to float here, so any precision beyond float is lost
					// before storing.
					final float value=(float) byteBuffer.getDouble();
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_ID_POPULARITY:
						floats[TAG_INDEX_POPULARITY]=value;
						break;
					case ParseableConsts.TAG_ID_LENGTH:
						floats[TAG_INDEX_LENGTH]=value;
						break;
					default:
						break;
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_INT:	// int32
				{
					final int value=byteBuffer.getInt();
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_ID_TRACK_NUMBER:
						ints[TAG_INDEX_NUMBER]=value;
						break;
					case ParseableConsts.TAG_ID_DISK_NUMBER:
						ints[TAG_INDEX_DISC_NUMBER]=value;
						break;
					// This int tag value fills the permission mask passed to the constructor;
					// without it the track gets permissions 0.
					case 6:
						ints[TAG_INDEX_PERMISSION_MASK]=value;
						break;
					case ParseableConsts.TAG_ID_FILE_SIZE:
						ints[TAG_INDEX_FILE_SIZE]=value;
						break;
					
					default:
						break;
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_BOL:	// bool
				{
					// Any byte other than 1 reads as false.
					final boolean boolVal= ( 1 == byteBuffer.get() );
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_ID_IS_VIDEO:
						booleans[TAG_INDEX_IS_VIDEO]=boolVal;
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
						// The last of the _size bytes is read but not decoded, so a size of 6
						// yields 5 bytes of text; a size of 0 or less leaves the title null.
						final String _value=new String( _byteArray, 0, _size-1, "UTF-8" );
						switch ( _tagVal )
						{
						case ParseableConsts.TAG_ID_TITLE:
							strings[TAG_INDEX_TITLE]=_value;
							break;
						default:
							break;
						}
					}
				}
				break;
			case ParseableConsts.TAG_TYPE_OBJ:	// group
				{
					//objects
					switch ( _tagVal )
					{
					case ParseableConsts.TAG_OBJ_ID_ALBUM:
						optionals[TAG_INDEX_ALBUM]=Album.fromByteBuffer( byteBuffer , expectedSize );
						// A null from the nested parser aborts the whole track, while a non-null
						// but invalid album is dropped and parsing continues.
						error=( optionals[TAG_INDEX_ALBUM]==null );
						if (!error)
						{
							if (!optionals[TAG_INDEX_ALBUM].isValid()) optionals[TAG_INDEX_ALBUM]=null;
						}
						break;
					case ParseableConsts.TAG_OBJ_ID_ARTIST:
							// Both artist tags fill the same main-artist slot, so whichever comes
							// later wins.
							optionals[TAG_INDEX_MAIN_ARTIST]=Artist.fromByteBuffer( byteBuffer , expectedSize );
							error=( optionals[TAG_INDEX_MAIN_ARTIST]==null );
							if (!error)
							{
								if (!optionals[TAG_INDEX_MAIN_ARTIST].isValid()) optionals[TAG_INDEX_MAIN_ARTIST]=null;
							}
						break;
					case ParseableConsts.TAG_OBJ_ID_MAIN_ARTIST:
						optionals[TAG_INDEX_MAIN_ARTIST]=Artist.fromByteBuffer( byteBuffer , expectedSize );
						error=( optionals[TAG_INDEX_MAIN_ARTIST]==null );
						if (!error)
						{
							if (!optionals[TAG_INDEX_MAIN_ARTIST].isValid()) optionals[TAG_INDEX_MAIN_ARTIST]=null;
						}
						break;
					case ParseableConsts.TAG_OBJ_ID_GENRE:
						optionals[TAG_INDEX_GENRE]=Genre.fromByteBuffer( byteBuffer , expectedSize );
						error=( optionals[TAG_INDEX_GENRE]==null );
						if (!error)
						{
							if (!optionals[TAG_INDEX_GENRE].isValid()) optionals[TAG_INDEX_GENRE]=null;
						}
						break;
					case ParseableConsts.TAG_OBJ_ID_OTG_ENTRY:
						// Unlike the other nested objects, the offline entry is kept without an
						// isValid check.
						optionals[TAG_INDEX_ON_THE_GO_ENTRY]=OfflineEntry.fromByteBuffer( byteBuffer , expectedSize );
						error=( optionals[TAG_INDEX_ON_THE_GO_ENTRY]==null );
						break;
					default:
						// An unrecognized nested group stops parsing and makes the result null.
						error=true;
						break;
					}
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
					// This end-tag value is passed over and the loop keeps reading.
					case 12:
						break;
					case ParseableConsts.TAG_OBJ_ID_TRACK:
						error=false;
						finished=true;
						break;
					default:
						// An end tag for any other object makes the result null.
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

		// return object
		Track res=null;
		if (error==false)
		{
			// If the id tag is absent, the id becomes "0" from String.valueOf on the default 0.
			res=new Track( String.valueOf( longs[TAG_INDEX_ID] ) , strings[TAG_INDEX_TITLE], ints[TAG_INDEX_PERMISSION_MASK]);
			// Length is truncated, not rounded: 215.9 becomes 215.
			res.mLength=(int)floats[TAG_INDEX_LENGTH];
			res.mNumber=ints[TAG_INDEX_NUMBER];
			res.mDiskNumber=ints[TAG_INDEX_DISC_NUMBER];
			res.mFileSize=ints[TAG_INDEX_FILE_SIZE];
			res.mPopularity=floats[TAG_INDEX_POPULARITY];
			// These casts rely on each slot being filled only by the matching parser above.
			res.mAlbum=(Album) optionals[TAG_INDEX_ALBUM];
			res.mMainArtist=(Artist) optionals[TAG_INDEX_MAIN_ARTIST];
			res.mGenre=(Genre) optionals[TAG_INDEX_GENRE];
			res.mOfflineEntry=(OfflineEntry) optionals[TAG_INDEX_ON_THE_GO_ENTRY];
			res.mIsVideo=booleans[TAG_INDEX_IS_VIDEO];
		}

		return res;
	}

	protected int mDiskNumber;

	protected int mLength;

	protected int mSize;

	protected Album mAlbum;

	protected Artist mMainArtist;

	protected Genre mGenre;

	protected ArrayList<Artist> mArtists;

	private float mPopularity;

	protected int mFileSize;

	private int mNumber;
	
	private OfflineEntry mOfflineEntry;

	private boolean mLiked;
	
	private boolean mIsAutocached;
	
	private static final int TAG_INDEX_FILE_SIZE=3;

	private static final int TAG_INDEX_DISC_NUMBER=1;

	private static final int TAG_INDEX_GENRE=2;

	private static final int TAG_INDEX_TITLE=0;

	private static final int TAG_INDEX_POPULARITY=0;

	private static final int TAG_INDEX_NUMBER=0;

	private static final int TAG_INDEX_LENGTH=1;

	private static final int TAG_INDEX_MAIN_ARTIST=1;

	private static final int TAG_INDEX_ALBUM=0;
	
	private static final int TAG_INDEX_ID=0;

	private static final int TAG_INDEX_PERMISSION_MASK=2;
	
	private static final int TAG_INDEX_ON_THE_GO_ENTRY=3;
	
	private static final int TAG_INDEX_IS_VIDEO=0;
	
	private boolean mIsVideo;

	/**
	 * permissions goes to MediaObject; everything else starts at zero, false or null until
	 * fromByteBuffer or a setter fills it.
	 */
	public Track( final String id , final String name , final int permissions )
	{
		super( id , name , permissions);
		mAlbum=null;
		mNumber=0;
		mDiskNumber=0;
		mLength=0;
		mSize=0;
		mMainArtist=null;
		mGenre=null;
		mArtists=null;
		mPopularity=0.f;
		mFileSize=0;
		mOfflineEntry=null;
		mLiked=false;
		mIsAutocached=false;
	}

	public final Album getAlbum()
	{
		return mAlbum;
	}

	public final ArrayList<Artist> getArtists()
	{
		return mArtists;
	}

	public final int getDiskNumber()
	{
		return mDiskNumber;
	}

	public final int getFileSize()
	{
		return mFileSize;
	}

	/**
	 * Scales by 100 and rounds to the nearest integer: 0.456 gives 45.6 and then 46.
	 */
	public final int getIntPopularity()
	{
		return Math.round( mPopularity*100.f );
	}

	public final int getLength()
	{
		return mLength;
	}

	public final Artist getMainArtist()
	{
		return mMainArtist;
	}

	@Override
	public final MusicObjectType getMusicObjectType()
	{
		return MusicObjectType.TRACK;
	}

	public final int getNumber()
	{
		return mNumber;
	}

	@Override
	public final OfflineEntry getOfflineEntry()
	{
		return mOfflineEntry;
	}

	public final float getPopularity()
	{
		return mPopularity;
	}

	@Override
	public short getSearchSortOrder()
	{
		// Videos get 2 and other tracks get 1.
		short res;
		if ( isVideo() )
		{
			res=2;
		} else
		{
			res=1;
		}
		return res;
	}

	public final int getSize()
	{
		return mSize;
	}

	public final boolean isLiked()
	{
		return mLiked;
	}
	
	public final boolean isAutocached()
	{
		return mIsAutocached;
	}

	/**
	 * Only callers set this flag; parsing always leaves it false.
	 */
	public final void setIsAutocached( final boolean isAutocached )
	{
		 mIsAutocached=isAutocached ;
	}
	
	public final boolean isVideo()
	{
		return mIsVideo;
	}

	public final void setLiked( final boolean liked )
	{
		this.mLiked=liked;
	}

	public void setAlbum(Album album) {
		this.mAlbum=album;
	}

	@Override
	public boolean shouldFilterOut(final String filter) {
		boolean res=false;
		if (mMainArtist!=null)
			res=(Formatter.shouldFilterOut( mName , filter , true ) && Formatter.shouldFilterOut( mMainArtist.mName , filter , true ));
		else
			res=Formatter.shouldFilterOut( mName , filter , true);
		return res;
	}
}
