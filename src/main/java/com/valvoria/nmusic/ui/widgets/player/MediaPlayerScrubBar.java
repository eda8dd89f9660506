/*
 * Shows playback progress on a scrub bar with a 0 to 100 range, with elapsed and remaining time
 * labels, and seeks when the user drags the bar. inflate fills stubs[0] with the scrub bar layout
 * and tags the inflated view with this holder. The constructor looks up the three views, attaches
 * the seek listener, sets the range with both progress values at 0, and pads the bar for its
 * thumb. After register, onProgressChanged updates the labels and both progress values; play
 * status callbacks are ignored.
 */
package com.valvoria.nmusic.ui.widgets.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.StubViewHolder;
import com.valvoria.ui.widgets.ScrubBar;

import pt.sapo.mobile.android.musicbox.R;

public class MediaPlayerScrubBar extends StubViewHolder<MusicObject> implements PlayQueueAPI.ProgressListener
{
    private final TextView mTextViewElapsedTime, mTextViewRemainingTime;
    private final ScrubBar mScrubBar;

    public MediaPlayerScrubBar(Context context, View v, ViewStub[] stubs, Object[] params)
    {
        super(context, v, stubs, params);
        mTextViewElapsedTime= (TextView)mView.findViewById(R.id.text_view_elapsed_time);
        mTextViewRemainingTime= (TextView)mView.findViewById(R.id.text_view_remaining_time);
        mScrubBar= (ScrubBar)mView.findViewById(R.id.scrub_bar);

        mScrubBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags seek. The progress is divided by 100 to get a fraction, so 25
                // becomes 0.25; the setProgress calls in onProgressChanged report fromUser as
                // false and do not trigger a seek.
                if(fromUser) OrcasApi.scrubToPercent(progress/100F);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        mScrubBar.setMax(100);
        mScrubBar.setSecondaryProgress(0);
        mScrubBar.setProgress(0);
        mScrubBar.setIndeterminate(false);

        // Pad the bar by half the thumb icon size so the thumb fits at both ends.
        final TypedArray a;
        a= context.obtainStyledAttributes(new int[] {R.attr.now_playing_scrub_bar_thumb_icon_height});
        // For example, a 24 px thumb gives 12 px of padding on each side and a thumb offset of 12.
        final int p= a.getDimensionPixelSize(0, 0)/2;
        a.recycle();
        mScrubBar.setPadding(p, mScrubBar.getPaddingTop(), p, mScrubBar.getPaddingBottom());
        mScrubBar.setThumbOffset(p);
    }

    @Override
    protected View inflate(Context context, View v, ViewStub[] stubs, Object... params)
    {
        // The inflated id and layout have to be set before the stub is inflated; the tag lets code
        // holding the view reach this holder.
        stubs[0].setInflatedId(R.id.media_player_controls_scrub_bar_widget);
        stubs[0].setLayoutResource(R.layout.scrub_bar_widget);
        final View inflatedView= stubs[0].inflate();
        inflatedView.setTag(this);
        return inflatedView;
    }

    public final void register()
    {
        PlayQueueAPI.register(this);
    }

    public final void unregister()
    {
        PlayQueueAPI.unregister(this);
    }

    @Override
    public void onPlayStatusChanged(boolean playing, boolean shuffle, PlayQueueAPI.StatusListener.RepeatMode repeatMode, boolean play4UOn) {}

    @Override
    public void onProgressChanged(int downloadProgress, int playbackProgress, int elapsed, int remaining)
    {
        // Elapsed and remaining values go to Formatter.toMinutesAndSeconds as given; download
        // progress becomes the secondary bar value and playback progress the primary one.
        mTextViewElapsedTime.setText(Formatter.toMinutesAndSeconds(mTextViewElapsedTime.getContext(), elapsed));
        mTextViewRemainingTime.setText(Formatter.toMinutesAndSeconds(mTextViewRemainingTime.getContext(), remaining));
        mScrubBar.setSecondaryProgress(downloadProgress);
        mScrubBar.setProgress(playbackProgress);
    }
}
