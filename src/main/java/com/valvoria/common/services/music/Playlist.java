/*
 * Decodes a playlist from a tagged binary stream and holds the result. Each record starts with an
 * int tag whose masked low bits choose the value type and whose shifted high bits choose the field
 * id; the type decides how many bytes follow. fromByteBuffer reads records until a_size or the
 * playlist end tag, collecting values in small arrays, and builds a Playlist only if no error
 * occurred. Nested creator and offline-entry objects are parsed by their own fromByteBuffer from
 * the same buffer.
 */
package com.valvoria.common.services.music;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class Playlist extends MediaTrackSetObject {

    private static final long serialVersionUID = 1L;

    /**
     * Decoded by indexing values() with the type tag's integer, so constant order must match the
     * stream's numbering.
     */
    public enum PlaylistType {
        PUBLIC,
        PRIVATE,
        EDITORIAL,
        ARTIST,
        SHOP,
        COLLABORATOR,
        DELETED,
    };

    /**
     * Slots within the per-type arrays in fromByteBuffer, so equal numbers name different fields:
     * 0 is the type in int_values, the id in long_values and the name in string_values.
     */
    private static final int TAG_INDEX_TYPE = 0;
    private static final int TAG_INDEX_ON_THE_GO_ENTRY = 1;
    private static final int TAG_INDEX_ID = 0;
    private static final int TAG_INDEX_FIRST_TRACK_ID = 2;
    private static final int TAG_INDEX_TOTAL_LENGTH = 0;
    private static final int TAG_INDEX_TOTAL_TRACKS = 1;
    private static final int TAG_INDEX_TOTAL_COLLABORATORS = 2;
    private static final int TAG_INDEX_UPDATE_TIMESTAMP = 1;
    private static final int TAG_INDEX_COMPLETE = 0;
    private static final int TAG_INDEX_CREATOR = 0;
    private static final int TAG_INDEX_NAME = 0;

    private final PlaylistType mPlaylistType;
    private Creator mCreator = null;
    private int mTotalCollaborators = 0;
    private long mUpdateTimestamp = 0;
    private boolean mEditable = false;
    private OfflineEntry mOfflineEntry = null;

    public Playlist( final PlaylistType a_playlist_type,
                     final String a_id,
                     final String a_name,
                     final String a_opt_uri,
                     final int a_permissions ) {
        super(a_id, a_name, a_opt_uri, 70);

        this.mPlaylistType = a_playlist_type;
    }

    public final MusicObjectType getMusicObjectType() {
        return MusicObjectType.PLAYLIST;
    }

    public short getSearchSortOrder() {
        return 4;
    }

    public final PlaylistType getPlaylistType() {
        return this.mPlaylistType;
    }

    public final Creator getCreator() {
        return this.mCreator;
    }

    public final int getTotalCollaborators() {
        return this.mTotalCollaborators;
    }

    public final long getUpdateTimestamp() {
        return this.mUpdateTimestamp;
    }

    public final void setEditable(boolean a_editable) {
        this.mEditable = a_editable;
    }

    public final boolean isEditable() {
        return this.mEditable;
    }

    public final OfflineEntry getOfflineEntry() {
        return this.mOfflineEntry;
    }

    /**
     * Reads from the buffer's current position and advances it; a_size is compared with
     * position(), so it is an end position in the buffer. Returns null on an unknown value type,
     * an unknown nested object, an end tag for another object, a failed nested parse or a
     * truncated buffer.
     */
    public static final Playlist fromByteBuffer(ByteBuffer a_byte_buffer, int a_size) throws UnsupportedEncodingException {

        Playlist rv = null;
        boolean error = false;
        boolean complete = false;

        int tag = 0;
        short tag_typ = Short.MAX_VALUE;
        short tag_val = 0;

        int[] int_values = new int[3];
        long[] long_values = new long[3];
        float[] float_values = new float[1];
        boolean[] boolean_values = new boolean[1];
        String[] string_values = new String[1];
        MusicObject[] objects = new MusicObject[2];

        // An invalid type index falls back to EDITORIAL below.
        int_values[TAG_INDEX_TYPE] = -1;

        // Stops at a_size, on the first error, or after the playlist end tag sets complete.
        while ((a_byte_buffer.position() < a_size) && !error) {

            if (complete) {
                break;
            }

            try {
            tag = a_byte_buffer.getInt();
            tag_typ = (short) (tag & ParseableConsts.TAG_TYP_MASK);
            tag_val = (short) (tag >> ParseableConsts.TAG_VAL_SHIFT);

            switch (tag_typ) {

                // This type carries no payload, so nothing more is read.
                case ParseableConsts.TAG_TYPE_RLE:
                    break;

                case ParseableConsts.TAG_TYPE_CSQ:

                    // The size counts one trailing byte that is dropped on decoding: size 6 gives
                    // a 5-byte string and size 1 an empty one. A size of 0 or less reads no bytes.
                    int csq_size = a_byte_buffer.getInt();
                    if (csq_size > 0) {
                        String str_value;
                        byte str_real_value[] = new byte[csq_size];

                        a_byte_buffer.get(str_real_value, 0, str_real_value.length);
                        str_value = new String(str_real_value, 0, str_real_value.length - 1, "UTF-8");

                        switch (tag_val) {
                            // Title and name share one slot; whichever comes later wins.
                            case ParseableConsts.TAG_ID_TITLE:
                            case ParseableConsts.TAG_ID_NAME:
                                string_values[TAG_INDEX_NAME] = str_value;
                                break;
                            default: {

                            }
                        }
                    }

                    break;

                case ParseableConsts.TAG_TYPE_LNG:

                    // The value is read even for unknown ids, which keeps the buffer aligned on
                    // the next tag; every other type does the same.
                    long long_value = a_byte_buffer.getLong();

                    switch (tag_val) {
                        case ParseableConsts.TAG_ID_ID:
                            long_values[TAG_INDEX_ID] = long_value;
                            break;
                        case ParseableConsts.TAG_ID_UPDATE_TIMESTAMP:
                            long_values[TAG_INDEX_UPDATE_TIMESTAMP] = long_value;
                            break;
                        case ParseableConsts.TAG_ID_FIRST_TRACK_ID: {
                            long_values[TAG_INDEX_FIRST_TRACK_ID] = long_value;
                            break;
                        }
                        default: {

                        }
                    }

                    break;

                case ParseableConsts.TAG_TYPE_BOL:

                    // Only a byte equal to 1 counts as true.
                    boolean bool_value = (a_byte_buffer.get() == 1);

                    switch (tag_val) {
                        case ParseableConsts.TAG_ID_OBJ_COMPLETE:
                            boolean_values[TAG_INDEX_COMPLETE] = bool_value;
                            break;
                        default:
                            break;
                    }
                    break;

                case ParseableConsts.TAG_TYPE_INT:

                    int int_value = a_byte_buffer.getInt();

                    switch (tag_val) {
                        case ParseableConsts.TAG_ID_TYPE:
                            int_values[TAG_INDEX_TYPE] = int_value;
                            break;
                        case ParseableConsts.TAG_ID_TOTAL_TRACKS:
                            int_values[TAG_INDEX_TOTAL_TRACKS] = int_value;
                            break;
                        case ParseableConsts.TAG_ID_TOTAL_COLLABORATORS:
                            int_values[TAG_INDEX_TOTAL_COLLABORATORS] = int_value;
                            break;
                        default:
                            break;
                    }

                    break;

                case ParseableConsts.TAG_TYPE_DBL:

                    double double_value = a_byte_buffer.getDouble();

                    switch (tag_val) {
                        case ParseableConsts.TAG_ID_TOTAL_LENGTH:
                            // Kept as float here and truncated to int when the playlist is built,
                            // so 215.9 becomes 215.
                            float_values[TAG_INDEX_TOTAL_LENGTH] = ((float)double_value);
                            break;

                        default: {

                        }
                    }
                    break;

                case ParseableConsts.TAG_TYPE_END:

                    // Only the playlist's own end tag finishes parsing. An end tag with id 12 is
                    // passed over, and any other id is an error.
                    switch (tag_val) {
                        case ParseableConsts.TAG_OBJ_ID_PLAYLIST:
                            complete = true;
                            error = false;
                            break;
                        case 12:
                            break;
                        default:
                            error = true;
                            complete = true;
                            break;
                    }

                    break;

                // A null result from a nested parser, or an unknown object id, makes the whole
                // playlist fail.
                case ParseableConsts.TAG_TYPE_OBJ:

                    switch (tag_val) {
                        case ParseableConsts.TAG_OBJ_ID_CREATOR:
                            objects[TAG_INDEX_CREATOR] = Creator.fromByteBuffer(a_byte_buffer, a_size);
                            error = (objects[TAG_INDEX_CREATOR] == null);
                            break;
                        case ParseableConsts.TAG_OBJ_ID_OTG_ENTRY:
                            objects[TAG_INDEX_ON_THE_GO_ENTRY] = OfflineEntry.fromByteBuffer(a_byte_buffer, a_size);
                            error = (objects[TAG_INDEX_ON_THE_GO_ENTRY] == null);
                            break;
                        default: {
                            error = true;
                            break;
                        }
                    }

                    break;

                default:
                    error = true;
                    break;
            }
            } catch (BufferUnderflowException e) {
                error = true;
            }
        }

        if (error == false) {
            PlaylistType p_t = PlaylistType.PUBLIC;
            try {
                // With no type tag the slot keeps -1, which throws here and so selects EDITORIAL.
                p_t = PlaylistType.values()[int_values[0]];
            } catch (Exception e) {
                p_t = PlaylistType.EDITORIAL;
            }

            // The id becomes the decimal string of the long id, "0" when no id tag was read; the
            // name stays null if none was read.
            rv = new Playlist(p_t, String.valueOf(long_values[0]), string_values[0], null, 70);
            rv.mFirstTrackId = long_values[TAG_INDEX_FIRST_TRACK_ID];
            rv.mTotalLength = (int) float_values[TAG_INDEX_TOTAL_LENGTH];
            rv.mTotalTracks = int_values[TAG_INDEX_TOTAL_TRACKS];
            rv.mTotalCollaborators = int_values[TAG_INDEX_TOTAL_COLLABORATORS];
            rv.mUpdateTimestamp = long_values[TAG_INDEX_UPDATE_TIMESTAMP];
            // Either object stays null when its tag did not appear.
            rv.mCreator = (Creator)objects[TAG_INDEX_CREATOR];
            rv.mComplete = boolean_values[TAG_INDEX_COMPLETE];
            rv.mOfflineEntry = (OfflineEntry)objects[TAG_INDEX_ON_THE_GO_ENTRY];
        } else {
            rv = null;
        }

        return rv;
    }
}
