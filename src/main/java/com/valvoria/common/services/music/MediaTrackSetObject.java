package com.valvoria.common.services.music;

/**
 * Base object that contains a set of other {@link MediaObject} or specifically,
 * {@link MediaTrackObject}<br>
 * Very useful to unify and have a common place to deal with media classes like
 * {@link AlbumObject} and {@link ChannelObject}
 */
public abstract class MediaTrackSetObject extends MediaObject {

	/**
	 * Serializable identification constant
	 */
	private static final long serialVersionUID = 1L;

	protected String mDescription = null;
	/**
	 * mTotalTracks, mTotalSize, mTotalDisks and mFirstTrackId have no setter, so only subclasses
	 * or this package can assign them.
	 */
	protected int mTotalTracks = 0;
	protected int mTotalLength = 0;
	protected int mTotalSize = 0;
	protected int mTotalDisks = 0;

	// First track id of this set
	protected long mFirstTrackId = 0;

	// Number of tracks actually received, -1 when not set
	protected int mRealNumberOfTracks = -1;

	/**
	 * The album is ready to play from alternative sources
	 */
	protected boolean mReadyForOffline = false;

	public MediaTrackSetObject(final String id, final String name, final int permissions) {
		super(id, name, permissions);
	}

	public MediaTrackSetObject(final String id, final String name, final String description, final int permissions) {
		super(id, name, permissions);
		mDescription = description;
	}

	public final String getDescription() {
		return (mDescription);
	}

	public final int getTotalTracks() {
		return (mTotalTracks);
	}

	/**
	 * Returns the value just assigned.
	 */
	public final int setTotalLength(int totalLength) {
		return (mTotalLength = totalLength);
	}

	public final int getTotalLength() {
		return (mTotalLength);
	}

	public final int getTotalSize() {
		return (mTotalSize);
	}

	@Override
	public String toString() {
		return (String.format("%s\n\n%s-%s\n\n", this.getClass().getCanonicalName(), mId, mName));
	}

	/**
	 * Set the number of contained tracks that were received
	 * 
	 * @param numberOfTracks
	 */
	public final void setRealNumberOfTracks(final int numberOfTracks) {
		mRealNumberOfTracks = numberOfTracks;
	}

	/**
	 * @return The number of contained tracks that were received - If not set we
	 *         return the total tracks in the set instead
	 */
	public final int getRealNumberOfTracks() {
		// Any value from 0 up counts as set, so a set with zero received tracks reports 0 rather
		// than the total.
		return (mRealNumberOfTracks > -1 ? mRealNumberOfTracks : mTotalTracks);
	}

	/**
	 * @return The first track id of this set
	 */
	public final long getFirstTrackId() {
		return (mFirstTrackId);
	}

	/** Set if the media is ready to play from alternative sources
	 * 
	 * @param State
	 */
	public final void setReadyForOffline(final boolean State) {
		// Separate from MediaObject's offline-play flag; setting one does not change the other.
		mReadyForOffline = State;
	}

	/** Checks if the media is available to play from alternative sources
	 * 
	 * @return <b>boolean</b> true if it is, false otherwise */
	public final boolean isReadyForOffline() {
		return (mReadyForOffline);
	}
	
}
