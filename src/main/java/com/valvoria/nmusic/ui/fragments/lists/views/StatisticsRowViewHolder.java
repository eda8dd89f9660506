/*
 * Fills a summary row for an album or playlist with one line: a year when one is known, the track
 * count and the total length. The count comes from the adapter when one was given, otherwise from
 * the object itself.
 */
package com.valvoria.nmusic.ui.fragments.lists.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MediaTrackSetObject;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA1Adapter;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.ViewHolder;

import java.util.Date;

import pt.sapo.mobile.android.musicbox.R;

public class StatisticsRowViewHolder<D extends MediaTrackSetObject> extends ViewHolder<D> {

    private final TrackSetDetailsPageA1Adapter mAdapter;

    public StatisticsRowViewHolder(Context c, D data, TrackSetDetailsPageA1Adapter adapter) {
        super(c, null);
        mAdapter = adapter;
    }

    @Override
    public View inflate(Context c, Object params) {
        return LayoutInflater.from(c).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_VIEW_ALBUM_PLAYLIST_STATISTICS_ROW), null);
    }

    @Override
    public View recycle(Context c, int index, D data) {
        TextView titleTextView = (TextView) mView.findViewById(R.id.text_view_title);
        Date date = null;
        int numberOfTracks;
        // An OutOfMemoryError while reading the date is swallowed, leaving date null so the row
        // still shows count and length.
        try {
            // The reported type decides the cast, so data must be non-null and its type must match
            // its class. An album with no release date gets no year.
            if ((data.getMusicObjectType() == MusicObject.MusicObjectType.ALBUM) && (((Album) data).getReleaseDate() != null)) {
                date = ((Album) data).getReleaseDate();
            } else if (data.getMusicObjectType() == MusicObject.MusicObjectType.PLAYLIST) {
                long updateTimestamp = ((Playlist) data).getUpdateTimestamp();
                // The update time is read as milliseconds since the epoch; 0 or less means no time
                // is known.
                if (updateTimestamp > 0L) {
                    date = new Date(updateTimestamp);
                }
            }
        } catch (OutOfMemoryError e) {
            // Ignore.
        }
        if (mAdapter != null) {
            numberOfTracks = mAdapter.getTracksCount();
        } else {
            numberOfTracks = data.getRealNumberOfTracks();
        }
        if (date != null) {
            // More than one track uses the plural string, while 1 or 0 uses the singular one.
            // Date.getYear counts from 1900, so 1900 is added to get the calendar year.
            if (numberOfTracks > 1) {
                titleTextView.setText(c.getString(R.string.lbl_released_date_number_of_tracks_and_duration, date.getYear() + 1900, numberOfTracks, Formatter.toHoursMinutesAndSeconds(c, data.getTotalLength())));
            } else {
                titleTextView.setText(c.getString(R.string.lbl_released_date_number_of_track_and_duration, date.getYear() + 1900, numberOfTracks, Formatter.toHoursMinutesAndSeconds(c, data.getTotalLength())));
            }
        } else {
            titleTextView.setText(Formatter.getNumberOfTracksAndLengthQuantityString(c, numberOfTracks, Formatter.toHoursMinutesAndSeconds(c, data.getTotalLength())));
        }
        return mView;
    }
}
