/*
 * Builds a player controls bar with previous, play/pause, next, recommendations and now-playing
 * buttons plus a cover image and a thin progress bar, and keeps their images and enabled states in
 * step with play-queue callbacks. The constructor reads drawable ids from theme attributes, looks
 * up each view by id, wires its click handler and disables the transport buttons until the first
 * status callback arrives. Calling register adds the widget to PlayQueueAPI's listeners, which
 * deliver play status, track and progress changes. mPlaying and mNowPlayingOpen are changed both
 * by the widget's own click handlers and by those callbacks. The now-playing toggle uses
 * mNowPlayingVisibilityChanging, guarded by mNowPlayingSyncObject, to ignore clicks while an open
 * or close request is pending.
 */
package com.valvoria.nmusic.ui.widgets.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.dialogs.NowPlayingDialog;
import com.valvoria.ui.StubViewHolder;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.NinePatchButton;
import com.valvoria.ui.widgets.ScrubBar;

import pt.sapo.mobile.android.musicbox.R;

public class MediaPlayerControlsWidget extends StubViewHolder<MusicObject> implements PlayQueueAPI.FullListener
{
    /**
     * Actions the host performs for the widget. For the now-playing methods, a true result means
     * the action took effect, and only then does the widget flip mNowPlayingOpen; the result of
     * onPlay4U is ignored.
     */
    public static interface OnClickListener
    {
        boolean onPlay4U();
        boolean onOpenNowPlaying(NowPlayingDialog.NowPlayingDialogVisibilityListener nowPlayingVisibilityListener);
        boolean onCloseNowPlaying();
    }

    /**
     * mPlaying starts false, so the play button first shows the play image; it changes only
     * through the play button's own clicks and onPlayStatusChanged.
     */
    private boolean mPlaying= false, mNowPlayingOpen= false, mPlay4UOn= false, mShuffleOn= false;
    /**
     * Holds the last repeat mode reported by onPlayStatusChanged.
     */
    private PlayQueueAPI.StatusListener.RepeatMode mRepeatMode= PlayQueueAPI.StatusListener.RepeatMode.OFF;
    private final OnClickListener mOnClickListener;
    private final View.OnClickListener mPlayButtonOnClickListener;
    private NowPlayingDialog.NowPlayingDialogVisibilityListener mNowPlayingDialogVisibilityListener= null;
    /**
     * Lock for mNowPlayingVisibilityChanging, which is written both by the toggle click handlers
     * and by the dialog visibility listener.
     */
    private final Object mNowPlayingSyncObject= new Object();
    /**
     * True while an open or close request for now playing is pending; toggle clicks are ignored
     * until it is cleared.
     */
    private boolean mNowPlayingVisibilityChanging= false;

    /**
     * Passed unchanged to MusicService.playPrevious on every previous click.
     */
    private final boolean mHBPlayPreviousButtonEnabled= true;
    /**
     * Drawable ids resolved from theme attributes in the constructor; each is 0 when the theme
     * does not define its attribute.
     */
    private final int mPlayPreviousDrawableId, mPlayDrawableId, mPauseDrawableId, mPlayNextDrawableId,
    mPlay4UDrawableId, mNowPlayingDrawableId, mNowPlayingOpenDrawableId,
    mCoverPlaceHolderDrawableId;
    private final ViewGroup mParentLayout;
    /**
     * Each of these may be null when the inflated layout lacks its id; the constructor and
     * setButtonsSelector check for null before using each one.
     */
    private final NinePatchButton mPlay4UButton, mPlayPreviousButton, mPlayButton, mPlayNextButton, mNowPlayingButton;
    private final CachedImageView mCachedImageViewCover;

    /**
     * Its visibility, set in inflate from hasProgressBar, decides whether getExpectedHeight adds
     * the progress-bar height.
     */
    private final ScrubBar mProgressBar;

    public MediaPlayerControlsWidget(Context context, View v, ViewStub[] stubs, final OnClickListener onClickListener, boolean nowPlayingOpen,
            boolean hasProgressBar)
    {
        // hasProgressBar goes to the superclass wrapped in a one-element Boolean array, which
        // inflate casts back and reads as params[0].
        super(context, v, stubs, new Boolean[] {hasProgressBar});
        mNowPlayingOpen= nowPlayingOpen;
        // The position of each attribute in this array is the index used by the matching
        // getResourceId call below; reordering one without the other swaps images.
        TypedArray a= context.obtainStyledAttributes(new int[] {
                R.attr.mg_selector_mpbic_mobile_player_previous_icon,
                R.attr.mg_selector_mpbic_mobile_player_play_icon,
                R.attr.mg_selector_mpbic_mobile_player_pause_icon,
                R.attr.mg_selector_mpbic_mobile_player_next_icon,
                R.attr.mg_selector_mpbic_mobile_player_play4u_icon,
                R.attr.mg_selector_mpbic_mobile_player_now_playing_icon,
                R.attr.mg_selector_mpbic_mobile_player_arrow_icon,
                R.attr.mpcp_mobile_cover_placeholder_player
        });
        mPlayPreviousDrawableId= a.getResourceId(0, 0);
        mPlayDrawableId= a.getResourceId(1, 0);
        mPauseDrawableId= a.getResourceId(2, 0);
        mPlayNextDrawableId= a.getResourceId(3, 0);
        mPlay4UDrawableId= a.getResourceId(4, 0);
        mNowPlayingDrawableId= a.getResourceId(5, 0);
        mNowPlayingOpenDrawableId= a.getResourceId(6, 0);
        mCoverPlaceHolderDrawableId= a.getResourceId(7, 0);
        // The ids are plain ints, so they remain usable after the TypedArray is recycled.
        a.recycle();
        mParentLayout= (ViewGroup)v;

        // Calls pause or play depending on mPlaying, and flips mPlaying and the button image only
        // when the service reports success, so a failed call leaves both the state and the image
        // as they were.
        mPlayButtonOnClickListener= new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean succeeded;
                if(mPlaying)
                {
                    succeeded= MusicService.pause();
                    if(succeeded) mPlaying= false;
                }
                else
                {
                    succeeded= MusicService.play();
                    if(succeeded) mPlaying= true;
                }
                if(!succeeded || mPlayButton==null) return;
                if(mPlaying)
                {
                    mPlayButton.setImageResource(mPauseDrawableId);
                    mPlayButton.invalidate();
                }
                else
                {
                    mPlayButton.setImageResource(mPlayDrawableId);
                    mPlayButton.invalidate();
                }
            }
        };

        mOnClickListener= onClickListener;

        mPlay4UButton= (NinePatchButton)mView.findViewById(R.id.image_button_play_4u);
        if(mPlay4UButton!=null)
        {
            mPlay4UButton.setImageResource(mPlay4UDrawableId);
            // Selected when playback already comes from recommendations at construction time.
            mPlay4UButton.setSelected(OrcasApi.isPlayingFromRecommendations());
            mPlay4UButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The host's boolean result is not used.
                    mOnClickListener.onPlay4U();
                }
            });
        }

        mPlayPreviousButton= (NinePatchButton)mView.findViewById(R.id.image_button_play_previous);
        if(mPlayPreviousButton!=null)
        {
            mPlayPreviousButton.setImageResource(mPlayPreviousDrawableId);
            mPlayPreviousButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MusicService.playPrevious(MediaPlayerControlsWidget.this.mHBPlayPreviousButtonEnabled);
                }
            });
            // Previous, play and next start disabled; onPlayStatusChanged enables them once
            // playback or a non-empty queue is reported.
            mPlayPreviousButton.setEnabled(false);
        }

        mPlayButton= (NinePatchButton)mView.findViewById(R.id.image_button_play);
        if(mPlayButton!=null)
        {
            // mPlaying is still false at this point, so this picks the play image.
            if(mPlaying) mPlayButton.setImageResource(mPauseDrawableId); else mPlayButton.setImageResource(mPlayDrawableId);
            mPlayButton.setOnClickListener(mPlayButtonOnClickListener);
            mPlayButton.setEnabled(false);
        }

        mPlayNextButton= (NinePatchButton)mView.findViewById(R.id.image_button_play_next);
        if(mPlayNextButton!=null)
        {
            mPlayNextButton.setImageResource(mPlayNextDrawableId);
            mPlayNextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MusicService.playNext();
                }
            });
            mPlayNextButton.setEnabled(false);
        }

        mNowPlayingButton= (NinePatchButton)mView.findViewById(R.id.image_button_now_playing);
        if(mNowPlayingButton!=null)
        {
            mNowPlayingButton.setImageResource(mNowPlayingDrawableId);
            mNowPlayingButton.setOnClickListener(getNewNowPlayingToggleClickListener());
            mNowPlayingButton.setSelected(mNowPlayingOpen);
            mNowPlayingButton.setVisibility(View.VISIBLE);
            // Enabled only when a play queue exists; onNowPlayingStatusChanged also keeps it
            // enabled while now playing is open.
            mNowPlayingButton.setEnabled(MusicService.hasPlayQueue());
        }

        mCachedImageViewCover= (CachedImageView)mView.findViewById(R.id.cached_image_view_cover);
        if(mCachedImageViewCover!=null)
        {
            // The cover's parent view, not the image itself, takes the click, so the whole cover
            // area toggles now playing; its listener is a separate instance, but all instances
            // share the same lock and pending flag.
            final View coverParentLayout= (View)mCachedImageViewCover.getParent();
            coverParentLayout.setOnClickListener(getNewNowPlayingToggleClickListener());
        }

        mProgressBar= (ScrubBar)mView.findViewById(R.id.scrub_bar_progress_bar);

        // Assigned after the click listeners are created; they read this field only when clicked,
        // so it is set by then. When the dialog reports a visibility change, the pending flag
        // clears and the toggle accepts clicks again.
        mNowPlayingDialogVisibilityListener= new NowPlayingDialog.NowPlayingDialogVisibilityListener()
        {
            @Override
            public void onNowPlayingVisibilityChanged(boolean visible)
            {
                synchronized(mNowPlayingSyncObject)
                {
                    mNowPlayingVisibilityChanging= false;
                }
            }
        };
    }

    /**
     * Picks the controls layout id from AndroidLayoutLoader; if it is 0, nothing is inflated.
     * Otherwise it inflates into stubs[0] when present, shows or hides the progress bar according
     * to params[0], and sizes the inflated view. It always returns v, not the inflated view.
     */
    @Override
    protected final View inflate(Context context, View v, ViewStub[] stubs, Object ... objects)
    {
        final Boolean[] params= (Boolean[])objects;

        // Inflate the layout.
        final AndroidLayoutLoader layoutLoader= AndroidLayoutLoader.getInstance();
        final int mediaPlayerControlsWidgetLayoutId= layoutLoader.getLayout(AndroidLayoutLoader.MEDIA_PLAYER_CONTROLS);
        if(mediaPlayerControlsWidgetLayoutId!=0)
        {
            View mediaPlayerControlsWidgetView= null;
            if(stubs[0]!=null)
            {
                stubs[0].setLayoutResource(mediaPlayerControlsWidgetLayoutId);
                mediaPlayerControlsWidgetView= stubs[0].inflate();
                mediaPlayerControlsWidgetView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }

            // Enable or disable the progressBar from this widget and adjust it's size.
            final ScrubBar progressBar= (ScrubBar)v.findViewById(R.id.scrub_bar_progress_bar);
            // Has to be set before the height is computed below, which reads this visibility.
            progressBar.setVisibility(((Boolean)params[0]) ? View.VISIBLE : View.GONE);

            final TypedArray a= context.obtainStyledAttributes(new int[] {
                    R.attr.media_player_controls_widget_height,
                    R.attr.media_player_controls_widget_progress_bar_height
            });
            if(mediaPlayerControlsWidgetView!=null)
            {
                final android.view.ViewGroup.LayoutParams svlp= mediaPlayerControlsWidgetView.getLayoutParams();
                // Controls height plus the progress-bar height only when the bar is visible; for
                // example 48 + 4 = 52 px when shown, 48 px when gone. A missing attribute
                // contributes 0.
                svlp.height= a.getDimensionPixelSize(0, 0) +
                        ((progressBar.getVisibility()==View.VISIBLE) ? a.getDimensionPixelSize(1, 0) : 0);
            }
            a.recycle();
        }

        return v;
    }

    /**
     * Adds this widget to PlayQueueAPI's listeners; unregister removes it again.
     */
    public final void register()
    {
        PlayQueueAPI.register(this);
    }

    public final void unregister()
    {
        PlayQueueAPI.unregister(this);
    }

    /**
     * Uses the same formula as inflate, but reads mProgressBar's current visibility, so the result
     * follows any later change to it.
     */
    public final int getExpectedHeight()
    {
        final TypedArray a= mParentLayout.getContext().obtainStyledAttributes(new int[] {
                R.attr.media_player_controls_widget_height,
                R.attr.media_player_controls_widget_progress_bar_height
        });
        final int h= a.getDimensionPixelSize(0, 0) +
                ((mProgressBar.getVisibility()==View.VISIBLE) ? a.getDimensionPixelSize(1, 0) : 0);
        a.recycle();
        return h;
    }

    public final void setVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so hidden controls take no layout space.
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives every present button and the cover's parent the same background resource, so all
     * clickable areas share one look.
     */
    public final void setButtonsSelector(int resId)
    {
        if(mPlay4UButton!=null) mPlay4UButton.setBackgroundResource(resId);
        if(mPlayPreviousButton!=null) mPlayPreviousButton.setBackgroundResource(resId);
        if(mPlayButton!=null) mPlayButton.setBackgroundResource(resId);
        if(mPlayNextButton!=null) mPlayNextButton.setBackgroundResource(resId);
        if(mNowPlayingButton!=null) mNowPlayingButton.setBackgroundResource(resId);
        if(mCachedImageViewCover!=null)
        {
            final View parent= (View)mCachedImageViewCover.getParent();
            parent.setBackgroundResource(resId);
        }
    }

    /**
     * The play image is refreshed only when the playing flag or the recommendations flag differs
     * from the stored value. Shuffle and repeat are always stored, the transport buttons are
     * re-enabled from the queue size, and the now-playing toggle is refreshed last.
     */
    @Override
    public void onPlayStatusChanged(boolean playing, boolean shuffle, PlayQueueAPI.StatusListener.RepeatMode repeat, boolean play4UOn)
    {
        if(mPlaying!=playing||mPlay4UOn!=play4UOn)
        {
            // Stored from MusicService rather than from the play4UOn argument, while the
            // comparison above uses the argument.
            mPlay4UOn= MusicService.isPlayingRecommendations();

            mPlaying= playing;
            if(mPlayButton!=null)
            {
                if(mPlaying)
                {
                    mPlayButton.setImageResource(mPauseDrawableId);
                    mPlayButton.invalidate();
                }
                else
                {
                    mPlayButton.setImageResource(mPlayDrawableId);
                    mPlayButton.invalidate();
                }
            }
        }

        mShuffleOn= shuffle;
        mRepeatMode= repeat;

        // Enabled while playing or while the queue holds at least one track: paused with 3 queued
        // tracks enables all three buttons, and not playing with an empty queue disables them.
        mPlayPreviousButton.setEnabled(mPlaying||MusicService.getPlayQueueSize()>0);
        mPlayButton.setEnabled(mPlaying||MusicService.getPlayQueueSize()>0);
        mPlayNextButton.setEnabled(mPlaying||MusicService.getPlayQueueSize()>0);

        // Re-applies the stored open state so that the toggle's enabled state follows the queue
        // state reported here.
        onNowPlayingStatusChanged(mNowPlayingOpen);
    }

    /**
     * Swaps the toggle image between the open and closed drawables, and keeps the toggle enabled
     * while open even without a play queue, so now playing can still be closed.
     */
    @Override
    public void onNowPlayingStatusChanged(boolean open)
    {
        mNowPlayingOpen= open;
        if(mNowPlayingOpen) mNowPlayingButton.setImageResource(mNowPlayingOpenDrawableId); else mNowPlayingButton.setImageResource(mNowPlayingDrawableId);
        mNowPlayingButton.setEnabled(MusicService.hasPlayQueue()||mNowPlayingOpen);
    }

    /**
     * Ids from the last onTrackChanged, which requiresUpdate compares against; both are 0 until
     * the first track change.
     */
    private long mCurrentTrackId, mNextTrackId;

    @Override
    public void onProgressChanged(int downloadProgress, int playbackProgress, int elapsed, int remaining)
    {
        // Download progress is drawn as the secondary progress and playback as the primary, with
        // both values used as given.
        mProgressBar.setSecondaryProgress(downloadProgress);
        mProgressBar.setProgress(playbackProgress);
    }

    @Override
    public void onTrackChanged(long currentTrackId, String track, long albumId, String album, long artistId, String artist, long nextTrackId)
    {
        mCurrentTrackId= currentTrackId;
        mNextTrackId= nextTrackId;

        final int currentTrackIndex= MusicService.getPlayQueueCurrentTrackIndex();
        final int currentQueueSize= MusicService.getPlayQueueSize();
        // Disables next when the current track is the last one: index 4 in a queue of 5 gives 5 >=
        // 5, so next is disabled, while index 3 gives 4 >= 5, false, so next is enabled. An empty
        // queue also disables it.
        if((currentTrackIndex+1)>=currentQueueSize)
        {
            mPlayNextButton.setEnabled(false);
        }
        else
        {
            mPlayNextButton.setEnabled(true);
        }
    }

    /**
     * True when either id differs from the pair stored by the last onTrackChanged, so a repeated
     * callback for the same pair can be skipped.
     */
    @Override
    public boolean requiresUpdate(long currentTrackId, long nextTrackId)
    {
        return mCurrentTrackId!=currentTrackId||mNextTrackId!=nextTrackId;
    }

    /**
     * Returns a fresh listener per caller. A click while a request is pending does nothing;
     * otherwise the click marks a request as pending, asks the host to close or open now playing,
     * and flips mNowPlayingOpen only when the host reports success.
     */
    private final View.OnClickListener getNewNowPlayingToggleClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean canUpdateNowPlayingVisibility= false;
                synchronized(mNowPlayingSyncObject)
                {
                    canUpdateNowPlayingVisibility= !mNowPlayingVisibilityChanging;
                }
                if(canUpdateNowPlayingVisibility)
                {
                    synchronized(mNowPlayingSyncObject)
                    {
                        mNowPlayingVisibilityChanging= true;
                    }

                    boolean succeeded= true;
                    if(mNowPlayingOpen)
                    {
                        // No visibility listener is passed here; after a successful close, the
                        // pending flag stays set until the listener handed over at open time runs.
                        succeeded= mOnClickListener.onCloseNowPlaying();
                        if(succeeded) mNowPlayingOpen= false;
                    }
                    else
                    {
                        succeeded= mOnClickListener.onOpenNowPlaying(mNowPlayingDialogVisibilityListener);
                        if(succeeded) mNowPlayingOpen= true;
                    }
                    // A failed request clears the pending flag at once; otherwise the toggle would
                    // ignore every later click.
                    if(!succeeded)
                    {
                        synchronized(mNowPlayingSyncObject)
                        {
                            mNowPlayingVisibilityChanging= false;
                        }
                    }
                }
            }
        };
    }
}
