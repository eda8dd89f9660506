/*
 * Handles the lifetime of the adapter's second track list. stop saves it in the outgoing Bundle
 * under a key prefixed by the instance name when it is not empty, and start restores it from that
 * key. clear and removeAllTracks empty it before the superclass state. The page fills it one track
 * at a time with addSecondaryTrack. Row counts, track counts and offsets for the autocached row
 * type are derived from its size.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Track;

import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import java.util.ArrayList;

/**
 * Keeps a second list of tracks beside the inherited ones and serves it under row type AUTOCACHED_TRACK_ROW_VIEW_TYPE.
 */
public class TrackSetDetailsPageA4Adapter
extends TrackSetDetailsPageA3Adapter
implements TrackSetDetailsPageAAdapter.TrackProxyListener
{

	/**
	 * The list is filled by the page; position i answers getTrackForIndex for the autocached row
	 * type with index i.
	 */
	protected ArrayList<Track> mSecondaryTrackList = new ArrayList<>();

	public TrackSetDetailsPageA4Adapter(final Context context,
	                                    final String instanceName,
	                                    final OnTrackClickedListener listener,
			                            final boolean shouldChangeSeeAllTextWhenOffline,
			                            final boolean shouldHaveMoreOptions,
										final MusicObject.DataSource offlineDataSource)
	{
		super(context, instanceName, listener, shouldChangeSeeAllTextWhenOffline, shouldHaveMoreOptions, offlineDataSource);
	}

    @Override
    public void start(final Bundle savedInstance)
	{
        super.start(savedInstance);

        final ArrayList<Track> secondaryTracks;

        // With no saved state, nothing is restored and the list keeps its current contents.
        if (savedInstance != null)
		{
            secondaryTracks
				= (ArrayList<Track>) savedInstance.getSerializable(mInstanceName + ".mSecondaryTracks");
        }
		else
		{
            secondaryTracks = null;
        }

        // The identity check matters: if the Bundle hands back this same list, clearing it and
        // then adding it to itself would leave it empty.
        if (secondaryTracks != null && secondaryTracks != mSecondaryTrackList)
		{
            mSecondaryTrackList.clear();
			addSecondaryTracks(secondaryTracks);
        }
    }

	@Override
	public void stop(final Bundle outState)
	{
		super.stop(outState);

		// An empty list is not saved, so a later start finds no entry and leaves the list as it
		// is.
		if (mSecondaryTrackList.size() > 0)
		{
			outState.putSerializable(mInstanceName + ".mSecondaryTracks", mSecondaryTrackList);
		}
	}

	@Override
	public void clear()
	{
		// The secondary list is emptied before the superclass clears its own state.
		removeAllSecondaryTracks();

		super.clear();
	}

    @Override
    public void removeAllTracks()
	{
        removeAllSecondaryTracks();

        super.removeAllTracks();
    }

    public void addSecondaryTrack(final Track track)
	{
        mSecondaryTrackList.add(track);
    }

	public void removeAllSecondaryTracks()
	{
		mSecondaryTrackList.clear();
	}

	public void addSecondaryTracks(final ArrayList<Track> tracks)
	{
		mSecondaryTrackList.addAll(tracks);
	}

	public final int getSecondaryTracksCount()
	{
		return mSecondaryTrackList.size();
	}

	@Override
    public Track getTrackForIndex(int rowType, int indexInRowType)
	{
        final Track track;

        // A negative or out-of-range index falls through to the superclass rather than throwing
        // here.
        if (rowType == AbstractShelf.AUTOCACHED_TRACK_ROW_VIEW_TYPE && indexInRowType > -1 && indexInRowType < mSecondaryTrackList.size())
		{
            track = mSecondaryTrackList.get(indexInRowType);
        }
		else
		{
            track = super.getTrackForIndex(rowType, indexInRowType);
        }

        return track;

    }

    @Override
    public int getNumberOfRows(int rowType)
	{
        final int numberOfRows;

        if (rowType == AbstractShelf.AUTOCACHED_TRACK_ROW_VIEW_TYPE)
		{
            // The secondary list's size is added on top of whatever the superclass already counts
            // for this row type.
            numberOfRows = super.getNumberOfRows(rowType) + mSecondaryTrackList.size();
        }
		else
		{
            numberOfRows = super.getNumberOfRows(rowType);
        }

        return numberOfRows;
    }

    @Override
    public int getNumberOfTracks(int rowType)
	{
        final int numberOfTracks;

        if (rowType == AbstractShelf.AUTOCACHED_TRACK_ROW_VIEW_TYPE)
		{
            // Only the secondary list is counted for this type; any tracks the superclass holds
            // under it are ignored.
            numberOfTracks = mSecondaryTrackList.size();
        }
		else
		{
            numberOfTracks = super.getNumberOfTracks(rowType);
        }
        return numberOfTracks;
    }

    @Override
    public int getTrackOffset(int rowType)
	{
        final int trackOffset;

        if (rowType == AbstractShelf.AUTOCACHED_TRACK_ROW_VIEW_TYPE)
		{
            // Example: with 8 rows reported by the superclass and 5 secondary tracks, the offset
            // is 8 - 5 - 1 = 2.
            trackOffset
				= super.getNumberOfRows(rowType) - mSecondaryTrackList.size() - 1;
        }
		else
		{
            trackOffset = super.getTrackOffset(rowType);
        }
        return trackOffset;
    }

}
