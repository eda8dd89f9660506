package com.valvoria.common.services.music;

import com.valvoria.common.base.network.JsonCacheObject;
import com.valvoria.nmusic.utils.Formatter;

import java.io.Serializable;

public abstract class MusicObject extends JsonCacheObject implements Serializable {

	/**
	 * Serializable identification constant
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constant defining an invalid id on any music item
	 * */
	public static final long INVALID_ID = 0;

	/**
	 * Music object generic data sources This logical abstraction can be used to
	 * know from where a music object originated
	 */
	public static enum DataSource {
		HOT, FOR_YOU, GENRE, ARTIST, CHANNEL, FAVOURITES, OFFLINE, HISTORY, SEARCH
	}

	/**
	 * Music object generic data types
	 */
	public static enum DataType {
		OTHER_RELEASES, DISCOGRAPHY, ALL, TOP, NEW, FOLLOWING, ALBUMS, EPS_AND_SINGLES, SIMILAR, VIDEOS
	}

	/**
	 * A convenient way to know which type of music object we have
	 */
	public static enum MusicObjectType {
		ALBUM, PLAYLIST, TRACK, ARTIST, GENRE, CHANNEL, CREATOR, BANNER, COPYRIGHT, ERROR, SUMMARY, SEARCH_TAG, OFFLINE_ENTRY, TRIBE, AUTOCACHE_TRACK, INVALID_OBJECT_TYPE, ALL, HISTORY_ENTRY, VIDEO
	}

	protected boolean mComplete = false;
	protected boolean mFavourite = false;

	protected final String mId;
	protected final String mName;

	public MusicObject(final String id, final String name) {
		super(Type.DATA);

		mId = id;
		mName = name;
	}

	/** Get the object's id
	 * 
	 * @return <b>String</b> object the id as a string */
	public final String getId() {
		return (mId);
	}
	
	/**
	 * Gets the id as a long value
	 * @return the id as long, or INVALID_ID (zero) if there is no id
	 */
	public final long getIdAsLong() {
		// A null id maps to INVALID_ID, so an id of "0" cannot be told apart from a missing one. A
		// non-numeric id throws NumberFormatException.
		long id = (mId != null) ? Long.valueOf(mId) : INVALID_ID;
		return id;
	}

	/** Get the object's name
	 * 
	 * @return <b>String</b> object the name as is (Raw) */
	public final String getName() {
		return (mName);
	}

	/**
	 * Tells this object, that their complete data is now set (if previously
	 * lite object)
	 * 
	 * "Complete" means that the object will have all the instance data, not only
	 * the fields relevant to presentation
	 * 
	 * @param complete
	 *            True will now consider complete, false takes us back to lite
	 *            mode
	 * @return <b>MusicObject</b> This object reference
	 */
	public final MusicObject setComplete(final boolean complete) {
		mComplete = complete;
		return (this);
	}

	/**
	 * @return True if the object is considered complete
	 */
	public final boolean isComplete() {
		return (mComplete);
	}

	/** Checks if this music object is a favourite or not
	 * 
	 * @return <b>boolean</b> True if it is favourite, false otherwise */
	public final boolean isFavourite() {
		return (mFavourite);
	}

	/**
	 * Sets this music objects favourite state
	 * 
	 * @param favourite
	 *            True if the user wants this to be favourite, false otherwise
	 */
	public final void setFavourite(final boolean favourite) {
		mFavourite = favourite;
	}

	/**
	 * Most media objects have an id and a name Checks if the object is valid
	 * based on values for those fields
	 */
	public final boolean isValid() {
		// Besides being non-empty, the id must not be the literal text "(null)". The name is only
		// checked for being non-empty.
		return ((mId != null) && (mId.length() > 0) && (mId.compareTo("(null)") != 0) && (mName != null) && (mName
				.length() > 0));
	}

	/** Get the item's music object type for easier logical application
	 * 
	 * @return <b>MusicObjectType</b> enum representing current object type */
	public abstract MusicObjectType getMusicObjectType();

	/** Determines if this object should be filtered out from a search
	 * 
	 * @param filter
	 * @return <b>boolean</b> true if the object should be filtered, false otherwise */
	public boolean shouldFilterOut(final String filter) {
		// Filtering looks only at the name.
		return (Formatter.shouldFilterOut(mName, filter, true));
	}

	/** Get the offline entry that can instantiate the given MusicObject
	 * 
	 * @return <b>OfflineEntry</b> that can instantiate the object */
	public OfflineEntry getOfflineEntry() {
		// Returns null unless a subclass overrides it.
		return (null);
	}

	/** Get the sort order by which the search results are to be sorted
	 * 
	 * @return <b>short</b> indicating which direction to sort the objects by */
	public abstract short getSearchSortOrder();

}
