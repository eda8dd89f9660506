/*
 * A page of offline tracks that shows either regular offline tracks or autocached tracks,
 * depending on the object type it was given. The type is written as an enum ordinal into the stop
 * bundle and read back on start when the fragment has no type, for example after being created
 * through the no-argument constructor. Autocached tracks get no editing delegate. Tapping a track
 * plays it from the offline source unless edit mode is on, and the more-options button opens the
 * delegate's options menu.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.Analytics;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineSeeAllTracksFragment extends OfflineSeeAllFragment<com.valvoria.common.services.music.Track>
{
    /**
     * Chooses between the autocached and regular views; stays null after the no-argument
     * constructor until onStarted restores it.
     */
    private MusicObject.MusicObjectType mType = null;

    /**
     * Leaves mType null; onStarted must restore it from a saved bundle before
     * getNewGridAndListView relies on it.
     */
    public OfflineSeeAllTracksFragment()
    {
    }

    public OfflineSeeAllTracksFragment(MusicObject.MusicObjectType type)
    {
        super();

        // Prepare
        mType = type;
    }

    @Override public void onStarted(Bundle extra)
    {
        super.onStarted(extra);

        // Restore
        if (null != extra
                && null == mType)
        {
            // Key is the simple class name plus ".mCurrentMusicObjectType". If the key is missing,
            // getInt returns 0, which selects the first enum constant. A saved ordinal of 3 maps
            // back to values()[3], so enum order must stay stable between save and restore.
            mType = MusicObject.MusicObjectType.values()[extra.getInt(String.format("%s.%s", getClass().getSimpleName(), "mCurrentMusicObjectType"))];
        }

        // Clearing the edition delegate disables editing for autocached tracks; other types keep
        // whatever the parent set.
        if (mType == MusicObject.MusicObjectType.AUTOCACHE_TRACK)
        {
            // editing is disabled for autocached tracks
            mEditionAwareDelegate = null;
        }
    }

    /**
     * Saves mType's ordinal before the parent's stop; both extra and mType must be non-null here,
     * or this throws a NullPointerException.
     */
    @Override public void onStopped(Bundle extra)
    {
        // Save
        extra.putInt(String.format("%s.%s", getClass().getSimpleName(), "mCurrentMusicObjectType"), mType.ordinal());

        super.onStopped(extra);
    }


    @Override
    protected com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView<com.valvoria.common.services.music.Track> getNewGridAndListView(Context context)
    {
        // Listener shared by whichever track view is built below.
        final com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.OnCellItemClickListener<com.valvoria.common.services.music.Track> clickListener = new com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.OnCellItemClickListener<com.valvoria.common.services.music.Track>()
        {
            @Override
            public void onClick(com.valvoria.common.services.music.Track item)
            {
                // In edit mode a tap does nothing here. Otherwise, playback starts from this item
                // within the OFFLINE source, ALL type and the current input filter.
                if (!isEditModeEnabled())
                {
                    // play
                    MusicService.play(null, MusicObject.DataSource.OFFLINE, MusicObject.DataType.ALL, getInputFilter(), item);
                }
            }

            @Override
            public boolean onAuxButtonClicked(com.valvoria.common.services.music.Track item, com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.EAuxButtonType type)
            {
                // Only MORE_OPTIONS is handled and its result comes from the delegate; any other
                // button type returns false.
                return type == com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS
                        ? mDelegate.onShowMoreOptions(item, null)
                        : false;
            }
        };

        // Autocached tracks get their own view type; every other type, null included, uses the
        // regular offline track view.
        boolean forAutoCachedObjects = (mType == MusicObject.MusicObjectType.AUTOCACHE_TRACK);

        // Both views are built with the status overlay enabled and the fragment's current maximum
        // width.
        return forAutoCachedObjects
                ? new OfflineSeeAllAutocachedTracksGridAndListView(context, clickListener, getMaximumWidth(), mAuxButtonType, true)
                : new OfflineSeeAllTracksGridAndListView(context, clickListener, getMaximumWidth(), mAuxButtonType, true);
    }

    /*
     * Fragment
     */
    @Override
    public String getPageTitle(Resources resources)
    {
        // Tab title shared by both track variants.
        return resources.getString(R.string.lbl_tab_tracks);
    }

    /*
     * Analytics
     */
    @Override
    protected String getAnalyticsTag(Analytics.Tag tag)
    {
        // Only SCREEN_NAME has a value; any other tag returns null.
        String tagValue = null;
        switch (tag)
        {
            case SCREEN_NAME:
                tagValue = "OfflineSeeAllTracks";
                break;

            default:
                break;
        }
        return tagValue;
    }
}
