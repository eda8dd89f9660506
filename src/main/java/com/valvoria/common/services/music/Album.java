/*
 * Represents an album and builds one from a tagged binary stream. fromByteBuffer reads tag words
 * until an end tag, the limit or an error. It stores scalars in small typed slot arrays and nested
 * artist, genre and offline-entry objects in their own slots. It builds the Album from those slots
 * only if no error was seen. shouldFilterOut and equals work from the title, main artist and id.
 */
package com.valvoria.common.services.music;

import com.valvoria.nmusic.utils.Formatter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Album extends MediaTrackSetObject
{

    private static final long serialVersionUID = 1L;

    /**
     * Each group of TAG_INDEX constants indexes a different slot array in fromByteBuffer (ints,
     * longs, strings, booleans, objects, float), so equal numbers across groups do not collide.
     */
    private static final int TAG_INDEX_TOTAL_DISKS = 0;
    private static final int TAG_INDEX_TOTAL_TRACKS = 1;
    private static final int TAG_INDEX_PERMISSION_MASK = 2;
    private static final int TAG_INDEX_OTHER_RELEASES_COUNT = 3;

    private static final int TAG_INDEX_ID = 0;
    private static final int TAG_INDEX_FIRST_TRACK_ID = 1;

    private static final int TAG_INDEX_ALLOW_STREAM_AFTER_DATE = 1;
    private static final int TAG_INDEX_RELEASE_DATE = 2;
    private static final int TAG_INDEX_TITLE = 0;
    private static final int TAG_INDEX_COPYRIGHT = 3;

    private static final int TAG_INDEX_TOTAL_LENGTH = 0;

    private static final int TAG_INDEX_COMPLETE = 0;

    private static final int TAG_INDEX_MAIN_ARTIST = 0;
    private static final int TAG_INDEX_ON_THE_GO_ENTRY = 1;

    private final String mDetails;
    private final boolean mSingle;
    private final ArrayList<Artist> mArtists = null;
    private Artist mMainArtist = null;
    private ArrayList<Genre> mGenres = null;
    private Date mReleaseDate = null;
    private Date mAllowStreamAfterDate = null;
    private Copyright mCopyright;
    private int mOtherReleasesCount;
    private OfflineEntry mOfflineEntry;

    public Album(String id, String name, String details, int permissionsMask)
    {
        super(id, name, details, permissionsMask);
        mDetails = details;
        mSingle = false;
        mCopyright = null;
        // -1 marks a count not supplied through this constructor; fromByteBuffer overwrites it,
        // with 0 when the tag is absent.
        mOtherReleasesCount = -1;
        mOfflineEntry = null;

    }

    public final MusicObjectType getMusicObjectType()
    {
        return MusicObjectType.ALBUM;
    }

    public short getSearchSortOrder()
    {
        return 3;
    }

    public final String getDetails()
    {
        return mDetails;
    }

    public final ArrayList<Artist> getArtists()
    {
        return mArtists;
    }

    public final Artist getMainArtist()
    {
        return mMainArtist;
    }

    public final ArrayList<Genre> getGenres()
    {
        return mGenres;
    }

    public final Date getReleaseDate()
    {
        return mReleaseDate;
    }

    public final Date getAllowStreamAfterDate()
    {
        return mAllowStreamAfterDate;
    }

    public final Copyright getCopyright()
    {
        return mCopyright;
    }

    public final boolean isSingle()
    {
        return mSingle;
    }

    public final int getOtherReleasesCount()
    {
        return mOtherReleasesCount;
    }

    public final OfflineEntry getOfflineEntry()
    {
        return mOfflineEntry;
    }

    @Override
    public boolean shouldFilterOut(String filter)
    {
        // The album is filtered out only when both its title and its main artist's name are
        // filtered out, so a filter matching either one keeps it; with no main artist, only the
        // title decides.
        boolean filterOut = true;
        if (mMainArtist != null)
        {
            filterOut = Formatter.shouldFilterOut(mName, filter, true) && Formatter.shouldFilterOut(mMainArtist.mName, filter, true);
        }
        else
        {
            filterOut = Formatter.shouldFilterOut(mName, filter, true);
        }
        return filterOut;
    }

    public static final Album fromByteBuffer(java.nio.ByteBuffer _buffer, int _bytesLeft) throws UnsupportedEncodingException
    {
        // Slot arrays start zeroed, null or false, so any tag missing from the stream leaves that
        // default in the built album, such as id "0" or a null title.
        int i_vals[] = new int[4];
        long l_vals[] = new long[2];
        float f_vals[] = new float[1];
        String s_vals[] = new String[4];
        boolean b_vals[] = new boolean[1];
        MusicObject o_vals[] = new MusicObject[2];
        ArrayList<Genre> a_genres = new ArrayList<Genre>();
        short tagtyp = 0;
        short tagcode = 0;
        int tagVal = 0;
        boolean error = false;
        boolean exit = false;
        int sz = 0;

        // _bytesLeft is compared against the buffer's absolute position, so it acts as an end
        // offset rather than a count, and it is passed unchanged to the nested parsers below.
        while ((_buffer.position() < _bytesLeft) && (!error) && (!exit))
        {
            // Parse the tag bytes.
            tagVal = _buffer.getInt();
            // A tag word carries its type in the bits kept by TAG_TYP_MASK and its code in the
            // bits above TAG_VAL_SHIFT; the type decides how many payload bytes follow.
            tagtyp = (short) (tagVal & ParseableConsts.TAG_TYP_MASK);
            tagcode = (short) (tagVal >> ParseableConsts.TAG_VAL_SHIFT);
            switch (tagtyp)
            {
                case ParseableConsts.TAG_TYPE_INT: // int
                {
                    int value = _buffer.getInt();
                    // An int tag with an unknown code has still had its four payload bytes
                    // consumed, so the stream stays aligned and the value is ignored.
                    switch (tagcode)
                    {
                        case ParseableConsts.TAG_ID_TOTAL_DISKS:
                        {
                            i_vals[TAG_INDEX_TOTAL_DISKS] = value;
                        }
                        break;
                        case ParseableConsts.TAG_ID_TOTAL_TRACKS:
                        {
                            i_vals[TAG_INDEX_TOTAL_TRACKS] = value;
                        }
                        break;
                        case 6:
                        {
                            i_vals[TAG_INDEX_PERMISSION_MASK] = value;
                        }
                        break;
                        case ParseableConsts.TAG_ID_OTHER_RELEASES_COUNT:
                        {
                            i_vals[TAG_INDEX_OTHER_RELEASES_COUNT] = value;
                        }
                        break;
                    }
                }
                break;
                case ParseableConsts.TAG_TYPE_LNG: // long
                {
                    long value = _buffer.getLong();
                    switch (tagcode)
                    {
                        case ParseableConsts.TAG_ID_ID:
                        {
                            l_vals[TAG_INDEX_ID] = value;
                        }
                        break;
                        case ParseableConsts.TAG_ID_FIRST_TRACK_ID:
                        {
                            l_vals[TAG_INDEX_FIRST_TRACK_ID] = value;
                        }
                        break;
                    }
                }
                break;
                case ParseableConsts.TAG_TYPE_DBL: // double
                {
                    double value = _buffer.getDouble();
                    switch (tagcode)
                    {
                        case ParseableConsts.TAG_ID_TOTAL_LENGTH:
                        {
                            // Total length is narrowed to float here and truncated to int when the
                            // album is built, so 245.9 ends up as 245.
                            f_vals[TAG_INDEX_TOTAL_LENGTH] = (float) value;
                        }
                        break;

                    }
                }
                break;
                case ParseableConsts.TAG_TYPE_CSQ: // string
                {
                    sz = _buffer.getInt();
                    // A declared length beyond the remaining bytes stops parsing with an error; a
                    // length of zero or less reads nothing and leaves the string slot unset.
                    if (sz > _buffer.remaining())
                    {
                        error = true;
                    }
                    else if (sz > 0)
                    {
                        byte[] bytes = new byte[sz];
                        String value = null;
                        _buffer.get(bytes, 0, sz); // get() also advances the position.
                        // The last byte of the field is left out of the string, so a 6-byte field
                        // yields 5 bytes of text and a 1-byte field yields an empty string.
                        value = new String(bytes, 0, sz - 1, "UTF-8");
                        switch (tagcode)
                        {
                            case ParseableConsts.TAG_ID_TITLE:
                            {
                                s_vals[TAG_INDEX_TITLE] = value;
                            }
                            break;
                            case 7:
                            {
                                s_vals[TAG_INDEX_ALLOW_STREAM_AFTER_DATE] = value;
                            }
                            break;
                            case ParseableConsts.TAG_ID_RELEASE_DATE:
                            {
                                s_vals[TAG_INDEX_RELEASE_DATE] = value;
                            }
                            break;
                            case ParseableConsts.TAG_ID_COPYRIGHT:
                            {
                                s_vals[TAG_INDEX_COPYRIGHT] = value;
                            }
                            break;
                        }
                    }
                }
                break;
                case ParseableConsts.TAG_TYPE_BOL: // boolean
                {
                    byte value = _buffer.get();
                    // Only a byte of exactly 1 means true; 0, 2 or any other value reads as false.
                    boolean b_value = value == 1?true:false;
                    switch (tagcode)
                    {
                        case ParseableConsts.TAG_ID_OBJ_COMPLETE:
                        {
                            b_vals[TAG_INDEX_COMPLETE] = b_value;
                        }
                        break;
                    }
                }
                break;
                case ParseableConsts.TAG_TYPE_OBJ: // nested object
                {
                    switch (tagcode)
                    {
                        // Artist and main-artist codes share one slot, so a later artist replaces
                        // an earlier one. The nested parser advances the same buffer. An invalid
                        // artist only clears the slot, while a null result is a parse error.
                        case ParseableConsts.TAG_OBJ_ID_ARTIST:
                        case ParseableConsts.TAG_OBJ_ID_MAIN_ARTIST:
                        {
                            o_vals[TAG_INDEX_MAIN_ARTIST] = Artist.fromByteBuffer(_buffer, _bytesLeft);
                            if (o_vals[TAG_INDEX_MAIN_ARTIST] != null)
                            {
                                if (!o_vals[TAG_INDEX_MAIN_ARTIST].isValid())
                                {
                                    o_vals[TAG_INDEX_MAIN_ARTIST] = null;
                                }
                            }
                            else
                            {
                                error = true;
                            }
                        }
                        break;
                        case ParseableConsts.TAG_OBJ_ID_GENRE:
                        {
                            // Genres accumulate in stream order; invalid ones are dropped, and a
                            // null from the genre parser ends parsing with an error.
                            Genre genre = Genre.fromByteBuffer(_buffer, _bytesLeft);
                            if (genre != null)
                            {
                                if (genre.isValid())
                                {
                                    a_genres.add(genre);
                                }
                            }
                            else
                            {
                                error = true;
                            }
                        }
                        break;
                        case ParseableConsts.TAG_OBJ_ID_OTG_ENTRY:
                        {
                            // The offline entry is checked only for null, not for validity as the
                            // artist is.
                            o_vals[TAG_INDEX_ON_THE_GO_ENTRY] = OfflineEntry.fromByteBuffer(_buffer, _bytesLeft);
                            if (o_vals[TAG_INDEX_ON_THE_GO_ENTRY] == null)
                            {
                                error = true;
                            }
                        }
                        break;
                        // No length is read for an object tag, so an unknown nested object cannot
                        // be skipped and parsing stops with an error.
                        default:
                        {
                            error = true;
                        }
                        break;
                    }
                }
                break;
                // No payload bytes are read for this type, so the next four bytes are taken as the
                // following tag.
                case ParseableConsts.TAG_TYPE_RLE:
                {
                    // List of unknown size that gets ignored.
                }
                break;
                case ParseableConsts.TAG_TYPE_END:
                {
                    /* End of TLV set, except for code 12 which is skipped. */
                    if (tagcode != 12)
                    {
                        // Code 1 is the normal terminator; any other end code except 12 also stops
                        // the loop but marks an error, so null is returned.
                        if (tagcode != 1)
                        {
                            error = true;
                        }
                        exit = true;
                    }
                }
                break;
                // An unknown tag type cannot be sized, so it ends parsing with an error.
                default:
                {
                    error = true;
                }
                break;
            }
        }
        // Any error discards everything parsed so far, and the method returns null rather than a
        // partial album.
        Album album = null;
        if (!error)
        {
            // The numeric id becomes the string id, so 123456 gives "123456"; details are null for
            // every parsed album.
            album = new Album(String.valueOf(l_vals[TAG_INDEX_ID]), s_vals[TAG_INDEX_TITLE], null, i_vals[TAG_INDEX_PERMISSION_MASK]);
            album.mFirstTrackId = l_vals[TAG_INDEX_FIRST_TRACK_ID];
            album.mTotalDisks = i_vals[TAG_INDEX_TOTAL_DISKS];
            album.mTotalLength = (int) f_vals[TAG_INDEX_TOTAL_LENGTH];
            album.mTotalTracks = i_vals[TAG_INDEX_TOTAL_TRACKS];
            album.mOtherReleasesCount = i_vals[TAG_INDEX_OTHER_RELEASES_COUNT];
            album.mMainArtist = ((Artist) o_vals[TAG_INDEX_MAIN_ARTIST]);
            // Both dates use the yyyy-MM-dd pattern with SimpleDateFormat's default lenient
            // parsing, so "2013-04-30" parses as given, "2013-13-01" rolls into the next year, and
            // an unparsable value leaves the field null.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            if (s_vals[TAG_INDEX_ALLOW_STREAM_AFTER_DATE] != null)
            {
                Date date = null;
                try
                {
                    date = formatter.parse(s_vals[TAG_INDEX_ALLOW_STREAM_AFTER_DATE]);
                    album.mAllowStreamAfterDate = date;
                }
                catch (ParseException e)
                {
                }
            }

            if (s_vals[TAG_INDEX_RELEASE_DATE] != null)
            {
                try
                {
                    String release_date_str = s_vals[TAG_INDEX_RELEASE_DATE];
                    if (release_date_str != null)
                    {
                        // An empty release date is skipped here instead of being passed to parse,
                        // where it would throw a ParseException.
                        if (release_date_str.length() > 0)
                        {
                            album.mReleaseDate = formatter.parse(s_vals[TAG_INDEX_RELEASE_DATE]);
                        }
                    }
                }
                catch (ParseException e)
                {
                }
            }

            album.mCopyright = new Copyright("", s_vals[TAG_INDEX_COPYRIGHT]);
            // The genre list is empty, not null, when no genre tags were read.
            album.mGenres = a_genres;
            album.mComplete = b_vals[TAG_INDEX_COMPLETE];
            album.mOfflineEntry = ((OfflineEntry) o_vals[TAG_INDEX_ON_THE_GO_ENTRY]);
        }
        return album;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two albums are equal when their ids match ignoring case, so "AB12" equals "ab12"; null
        // and non-album arguments fall back to the superclass equals.
        boolean result = false;
        if (o != null && o instanceof Album)
        {
            Album album = (Album) o;
            result = album.getId().equalsIgnoreCase(mId);
        }
        else
        {
            result = super.equals(o);
        }
        return result;
    }

}
