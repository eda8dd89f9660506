package com.valvoria.common.services.music;

import java.net.URL;

public abstract class MediaObject extends MusicObject {

	/** Packet permissions (Application specific) - Determine which actions are available to perform with a given content */
	public static final int DENY_ALL = 0;
	/**
	 * 70 formats as "000070", whose fifth digit 7 sets all three permission bits.
	 */
	public static final int ALLOW_ALL = 70;

	/** Serializable identification constant */
	private static final long serialVersionUID = 1L;

	/** Bitmask indexes used in the creation of the application specific received bitmask */
	private static short STREAM_BIT = 2;
	private static short CACHE_BIT = 1;
	private static short DOWNLOAD_BIT = 0;

	/** Index of the digit holding the mobile permissions in the zero-padded six digit bitmask */
	private static short MOBILE_BYTE_INDEX = 4;

	/** Object's permissions */
	private final boolean mDownloadAllowed;
	private final boolean mStreamAllowed;

	protected URL mPreviewURL = null;
	protected URL mPublicURL = null;

	private boolean mReadyForOfflinePlay = false;

	public MediaObject(final String id, final String name, final int permissions) {
		super(id, name);

		// Cache permission is not stored; it is read only through isCacheAllowed.
		mStreamAllowed = isStreamAllowed(permissions);
		mDownloadAllowed = isDownloadAllowed(permissions);
	}

	/** Determines if the media object is eligible for download
	 * 
	 * @return <b>boolean</b> true if the media object is eligible for download, false otherwise */
	public final boolean isDownloadAllowed() {
		return (mDownloadAllowed);
	}

	/** Determines if the media object is eligible for online content streaming
	 * 
	 * @return <b>boolean</b> true if the media object is eligible for online content, false otherwise */
	public final boolean isStreamingAllowed() {
		return (mStreamAllowed);
	}

	/**
	 * Checks if this music object is ready for offline play
	 * 
	 * @return <b>boolean</b> True if it's ready, false otherwise
	 */
	public final boolean isReadyForOfflinePlay() {
		return (mReadyForOfflinePlay);
	}

	/**
	 * Sets this music object to be ready for offline play
	 * 
	 * @param readyForOfflinePlay
	 *            True if it's ready to be played offline, false otherwise
	 */
	public final void setReadyForOfflinePlay(final boolean readyForOfflinePlay) {
		mReadyForOfflinePlay = readyForOfflinePlay;
	}

	/**
	 * @return Object's preview URL (Only useful for tracks specifically)
	 */
	public final URL getPreviewURL() {
		return (mPreviewURL);
	}

	/**
	 * @return Object's public URL
	 */
	public final URL getPublicURL() {
		return (mPublicURL);
	}

	/** Extract the object's mobile permissions from a full bit mask
	 * 
	 * @param bitmask
	 * @return <b>boolean[]</b> [0] is stream, [1] is cache, [2] is download */
	public static final boolean[] getMobilePermissions(final int bitmask) {
		final boolean[] result = new boolean[3];
		// The fifth character of the zero-padded number is tested by its character code. '0' is
		// 48, with the low three bits clear, so '0' to '7' carry their own value in those bits.
		// Example: 70 gives '7' (55, binary 110111), so stream, cache and download are all true,
		// while 0 gives '0' and all false. '8' and '9' read as 0 and 1. A number over six digits
		// is indexed from the left, so 1234567 reads '5'.
		final char mBitmask = String.format("%06d", bitmask).charAt(MOBILE_BYTE_INDEX);

		result[0] = (((1 << STREAM_BIT) & mBitmask) >> STREAM_BIT) == 1 ? true : false;
		result[1] = (((1 << CACHE_BIT) & mBitmask) >> CACHE_BIT) == 1 ? true : false;
		result[2] = (((1 << DOWNLOAD_BIT) & mBitmask) >> DOWNLOAD_BIT) == 1 ? true : false;

		return (result);
	}

	/** Determines if the object's streaming is allowed based on its received permissions
	 * 
	 * @param bitmask
	 * @return <b>boolean</b> true if generally speaking the object is allowed to be streamed, false otherwise */
	public static final boolean isStreamAllowed(final int bitmask) {
		// Same digit extraction as getMobilePermissions, testing only the stream bit.
		final char mBitmask = String.format("%06d", bitmask).charAt(MOBILE_BYTE_INDEX);
		return (((((1 << STREAM_BIT) & mBitmask) >> STREAM_BIT) == 1) ? true : false);
	}

	/** Determines if caching for the object is allowed based on its received permissions
	 * 
	 * @param bitmask
	 * @return <b>boolean</b> true if generally speaking the object is allowed to be cached, false otherwise */
	public static final boolean isCacheAllowed(final int bitmask) {
		final char mBitmask = String.format("%06d", bitmask).charAt(MOBILE_BYTE_INDEX);
		return (((((1 << CACHE_BIT) & mBitmask) >> CACHE_BIT) == 1) ? true : false);
	}

	/** Determines if downloading for the object is allowed based on its received permissions
	 * 
	 * @param bitmask
	 * @return <b>boolean</b> true if generally speaking the object is allowed to be downloaded, false otherwise */
	public static final boolean isDownloadAllowed(final int bitmask) {
		final char mBitmask = String.format("%06d", bitmask).charAt(MOBILE_BYTE_INDEX);
		return (((((1 << DOWNLOAD_BIT) & mBitmask) >> DOWNLOAD_BIT) == 1) ? true : false);
	}

}
