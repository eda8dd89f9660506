/*
 * Shows a full-screen now-playing screen for the play queue. The layout is chosen by screen
 * aspect, the queue's tracks are requested under this instance's hashCode, and the tracks that
 * arrive are fed to the list adapter and the cover widget. Play queue callbacks then update the
 * overlay title, subtitle and cover and the shuffle and repeat buttons, through shared fields for
 * the current and next track, names and playback flags. The lifecycle order matters: onAttach
 * stores the activity collaborators, onCreateView builds the widgets, onStart and onResume
 * register, and onPause and onStop unregister and clear covers. Finally, onDestroy releases the
 * widgets and adapter and reports the screen closed.
 */
package com.valvoria.nmusic.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.MusicServiceDefinitions;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.AppFragmentsManager;
import com.valvoria.nmusic.ui.activities.MusicActivity;
import com.valvoria.nmusic.ui.fragments.anchor.now_playing.NowPlayingAdapter;
import com.valvoria.nmusic.ui.widgets.player.MediaPlayerControlsWidget;
import com.valvoria.nmusic.ui.widgets.player.MediaPlayerScrubBar;
import com.valvoria.ui.containers.scroll.LazyListView;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.views.NowPlayingCoverWidget;
import com.valvoria.ui.widgets.NinePatchButton;
import com.valvoria.ui.widgets.f.container.BackScrollManager;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

/**
 * One instance serves as play queue content, progress and recommendations listener and as the
 * music object delegate; the same object is passed to PlayQueueAPI.register and wrapped into
 * mMusicObjectsListener.
 */
public class NowPlayingDialog extends MusicDialog implements PlayQueueAPI.ContentListener, PlayQueueAPI.ProgressListener,
        MusicService.AnyMusicObjectContentDelegate, PlayQueueAPI.RecommendationsStatusListener {

    /**
     * Receives true from onAttach and false from onDestroy, so a caller can track whether this
     * screen is showing.
     */
    public static interface NowPlayingDialogVisibilityListener {
        void onNowPlayingVisibilityChanged(boolean nowPlayingOpen);
    }

    /**
     * Milliseconds, as TranslateAnimation.setDuration expects; used when the overlay enters and
     * when the scrub bar is shown.
     */
    private static final int OVERLAY_SLIDE_UP_ANIMATION_DURATION = 250;

    /**
     * Milliseconds; used for both the overlay hide and the scrub bar hide animations.
     */
    private static final int OVERLAY_SLIDE_DOWN_ANIMATION_DURATION = 250;

    /**
     * Resolves to "NowPlayingDialog", the same string getMetatype returns.
     */
    public static final String FRAGMENT_TAG = NowPlayingDialog.class.getSimpleName();

    /**
     * Child of the overlay whose clickability and click listener are switched on and off together
     * with the overlay's visibility.
     */
    private View mOverlayNowPlayingView;

    private TextView mOverlayTextViewTitle;

    private TextView mOverlayTextViewSubtitle;

    private CachedImageView mOverlayCoverView;

    private ViewGroup mButtonsLayout;

    /**
     * Compact overlay with title, subtitle and cover; starts INVISIBLE and is slid in or out by
     * onScroll in portrait only.
     */
    private ViewGroup mOverlayNowPlaying;

    private ViewGroup mMainViewGroup;

    /**
     * Attached only while the overlay is shown; its empty body just consumes taps on the overlay.
     */
    private View.OnClickListener mOverlayNowPlayingOnClickListener;

    private ViewGroup mContentViewGroup;

    private LazyListView mLazyListView;

    private NinePatchButton mShuffleButton;

    private NinePatchButton mRepeatButton;

    /**
     * Album id for the current track; 0 until the first onTrackChanged.
     */
    private long mCurrentAlbumId = 0;

    private String mCurrentAlbumName = null;

    /**
     * Id of the playing track; compared against tapped rows and passed to the cover widget. Seeded
     * from MusicService at the end of onCreateView.
     */
    private long mCurrentTrackId = 0;

    private String mCurrentTrackName = null;

    /**
     * Next track id from the play queue; 0 makes the cover widget receive the current id instead.
     */
    private long mNextTrackId = 0;

    private long mCurrentArtistId = 0;

    private String mCurrentArtistName = null;

    /**
     * Drawable id read from the theme in onCreateView and set on the repeat button for every mode
     * except ONE.
     */
    private int mRepeatDrawableId;

    /**
     * Drawable id shown on the repeat button only when the repeat mode is ONE.
     */
    private int mRepeatOneDrawableId;

    private MediaPlayerControlsWidget mMediaPlayerControlsWidget;

    private MediaPlayerScrubBar mMediaPlayerScrubBar;

    private NowPlayingAdapter mAdapter = null;

    /**
     * True while the hide animation runs, so repeated scroll events do not start a second hide. It
     * is reset when the animation ends, when a show starts, or on the OutOfMemoryError path.
     */
    private boolean mOverlayNowPlayingHidding = false;

    /**
     * Cached copy of the last play status; the shuffle and repeat click handlers pass these four
     * fields back into onPlayStatusChanged so the buttons update at once.
     */
    private boolean mPlaying = false;

    private boolean mShuffleOn = false;

    private PlayQueueAPI.StatusListener.RepeatMode mRepeatMode = PlayQueueAPI.StatusListener.RepeatMode.OFF;

    private boolean mPlay4UOn = false;

    private AppFragmentsManager mAppFragmentsManager = null;

    private MediaPlayerControlsWidget.OnClickListener mMediaPlayerControlsWidgetClickListener = null;

    private NowPlayingCoverWidget mHackedCoversWidget = null;

    private NowPlayingDialogVisibilityListener mNowPlayingDialogVisibilityListener = null;

    /**
     * Accumulates only TRACK objects from data callbacks; emptied when a music service task starts
     * or is cancelled.
     */
    private final ArrayList<Track> mTracks = new ArrayList<Track>();

    /**
     * Built from this instance in both constructors, so every play queue request's results arrive
     * at the delegate methods below.
     */
    private final MusicServiceDefinitions.MultipleEntriesListener<MusicObject> mMusicObjectsListener;

    /**
     * Android recreates fragments through the no-argument constructor, so after recreation
     * mNowPlayingDialogVisibilityListener stays null and no visibility change is reported.
     */
    @SuppressLint("ValidFragment")
    public NowPlayingDialog(final NowPlayingDialogVisibilityListener nowPlayingDialogVisibilityListener) {
        mNowPlayingDialogVisibilityListener = nowPlayingDialogVisibilityListener;

        mMusicObjectsListener = MusicServiceDefinitions.getNewMusicObjectsListener(this);
    }

    /**
     * Leaves the visibility listener null, so onAttach and onDestroy skip their notifications.
     */
    public NowPlayingDialog() {
        super();

        mMusicObjectsListener = MusicServiceDefinitions.getNewMusicObjectsListener(this);
    }

    /**
     * The activity is cast to both MusicActivity and MainActivity, so attaching to any other
     * activity type throws ClassCastException.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        mAppFragmentsManager = ((MusicActivity) activity).getAppFragmentsManager();

        // Must be set here, before onCreateView, because that method passes it to the controls
        // widget.
        mMediaPlayerControlsWidgetClickListener = ((MainActivity) activity);

        // Hidding global status bar
        if (((MainActivity) activity).getOfflineGlobalStatusBar() != null) {
            ((MainActivity) activity).getOfflineGlobalStatusBar().hideNow();
        }

        // Notifying that now playing is visible
        if (mNowPlayingDialogVisibilityListener != null) {
            mNowPlayingDialogVisibilityListener.onNowPlayingVisibilityChanged(true);
        }
    }

    /**
     * Sets the hosting activity window's background, not only this screen's.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Black window background
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    /**
     * Builds the whole view tree, starts the play queue request and binds scrolling to the cover
     * widget and overlay. Screen width and height are captured once and reused by the scroll
     * callbacks.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Get display metrics
        final DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        View view;

        // Strictly wider than tall selects landscape; for example 1920x1080 gives landscape, while
        // a square display falls to the portrait layout.
        if (width > height) {

            view = inflater.inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.NOW_PLAYING_LANDSCAPE), null);
        } else {

            view = inflater.inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.NOW_PLAYING_PORTRAIT),
                    null);
        }

        mContentViewGroup = (ViewGroup) view.findViewById(R.id.frame_layout_fragment_container);

        // Load music objects from play queue
        MusicService.getPlayQueue(hashCode(), mMusicObjectsListener);

        // Main view group for the NowPlaying.
        mMainViewGroup = (ViewGroup) view.findViewById(R.id.now_playing_main_view_group);
        // Empty listener so taps on empty space are consumed and do not reach views behind this
        // group.
        mMainViewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Consumes the click, so it doesn't pass to whatever is behind this view group.
            }
        });

        // The overlay starts hidden; onScroll shows it once the list has scrolled past its first
        // row.
        mOverlayNowPlaying = (ViewGroup) mMainViewGroup.findViewById(R.id.now_playing_overlay_layout);
        mOverlayNowPlaying.setVisibility(View.INVISIBLE);

        mOverlayNowPlayingView = mOverlayNowPlaying.findViewById(R.id.now_playing_overlay_view);

        mOverlayNowPlayingOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
            }
        };

        // Removing touch events from overlay.
        mOverlayNowPlayingView.setOnClickListener(null);
        // The overlay view stays non-clickable until setOverlayNowPlayingVisibility(true) restores
        // its listener.
        mOverlayNowPlayingView.setClickable(false);

        mOverlayTextViewTitle = (TextView) mOverlayNowPlaying.findViewById(R.id.text_view_title);

        mOverlayTextViewSubtitle = (TextView) mOverlayNowPlaying.findViewById(R.id.text_view_subtitle);

        mOverlayCoverView = (CachedImageView) mOverlayNowPlaying.findViewById(R.id.cached_image_view_cover);

        // --------------------------------------------------------
        // Media player controls. Scrub bar widget.

        // Media player controls.
        mMediaPlayerControlsWidget = new MediaPlayerControlsWidget(getActivity(),
                mMainViewGroup.findViewById(R.id.media_player_controls_container),
                new ViewStub[] { (ViewStub) mMainViewGroup .findViewById(R.id.view_stub_media_player_controls) },
                mMediaPlayerControlsWidgetClickListener, PlayQueueAPI.isNowPlayingOpen(), false);

        // Scrub bar widget.
        mMediaPlayerScrubBar = new MediaPlayerScrubBar(getActivity(),
                mMainViewGroup.findViewById(R.id.media_player_controls_container),
                new ViewStub[] { (ViewStub) mMainViewGroup .findViewById(R.id.view_stub_media_scrub_bar_widget) }, null);

        // Resolves a theme attribute to a drawable id; getResourceId falls back to 0 when the
        // attribute is missing.
        final TypedArray nowPlayingTypedArray = getActivity().obtainStyledAttributes(
                new int[] { R.attr.mobile_now_playing_scrub_bar_bkg });
        mMediaPlayerScrubBar.getView().setBackgroundResource(nowPlayingTypedArray.getResourceId(0, 0));
        // TypedArray must be recycled after use; it is read only once before this call.
        nowPlayingTypedArray.recycle();

        // Let's make sure we have some space for the scrub bar and controls.
        mMainViewGroup.findViewById(R.id.now_playing_overlay_scrub_bar_layout).setPadding(0, 0, 0,
                mMediaPlayerControlsWidget.getExpectedHeight());

        // Drawables for the playback option buttons and the player controls.
        final TypedArray typedArray = getActivity().obtainStyledAttributes(new int[] { R.attr.mg_selector_npbi_mobile_now_playing_shuffle_btn,
                R.attr.mg_selector_npbi_mobile_now_playing_repeat_btn,
                R.attr.mg_selector_npbi_mobile_now_playing_repeat_one_btn,
                R.attr.mg_selector_npbi_mobile_now_playing_more_btn, R.attr.mg_selector_mobile_now_playing_player_btn_bkg });

        // Inflated with no parent and handed to the adapter, which owns where it appears in the
        // list.
        mButtonsLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.NOW_PLAYING_PORTRAIT_BUTTONS), null);

        // Removing click on buttons, to avoid propagation.
        mButtonsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Doing nothing
            }
        });

        // Shuffle
        mShuffleButton = (NinePatchButton) mButtonsLayout.findViewById(R.id.nine_patch_button_shuffle);
        // Index 0 of the attribute array above is the shuffle selector.
        mShuffleButton.setImageResource(typedArray.getResourceId(0, 0));
        // Keeps the button's pressed and selected states independent of its parent row.
        mShuffleButton.setDuplicateParentStateEnabled(false);
        mShuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // toggleShuffle returns the new shuffle state, which is stored before the local
                // refresh.
                mShuffleOn = MusicService.toggleShuffle();
                onPlayStatusChanged(mPlaying, mShuffleOn, mRepeatMode, mPlay4UOn);
            }
        });

        // Repeat icon.
        mRepeatDrawableId = typedArray.getResourceId(1, 0);
        // Indices 1 and 2 hold the two repeat icons; which one shows is decided in
        // onPlayStatusChanged.
        mRepeatOneDrawableId = typedArray.getResourceId(2, 0);

        // Repeat button.
        mRepeatButton = (NinePatchButton) mButtonsLayout.findViewById(R.id.nine_patch_button_repeat);
        // Keeps the repeat button's states independent of its parent row, as with shuffle.
        mRepeatButton.setDuplicateParentStateEnabled(false);
        mRepeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The returned int is used as an ordinal: for example, 1 selects values()[1]. A
                // value outside the enum's range would throw ArrayIndexOutOfBoundsException.
                mRepeatMode = PlayQueueAPI.StatusListener.RepeatMode.values()[MusicService.toggleRepeat()];
                onPlayStatusChanged(mPlaying, mShuffleOn, mRepeatMode, mPlay4UOn);
            }
        });

        // Setting buttons.
        mMediaPlayerControlsWidget.setButtonsSelector(typedArray.getResourceId(4, 0));

        // Recycled only after index 4, the player button background, has been read on the line
        // above.
        typedArray.recycle();

        // Lazy list view.
        mLazyListView = (LazyListView) mMainViewGroup.findViewById(R.id.lazy_list_view_tracks);
        // The callbacks compare the tapped track with mCurrentTrackId; screen width and height are
        // passed through to the adapter.
        mAdapter = new NowPlayingAdapter(getClass().getSimpleName(), getActivity(), mButtonsLayout, new NowPlayingAdapter.OnClickListener() {

            @Override
            public void onTrackClicked(final Track track) {
                // Plays another track, or toggles playback of the current one.
                if (mCurrentTrackId != Long.valueOf(track.getId())) {
                    // A different track jumps playback to it; tapping the current track instead
                    // toggles play and pause.
                    MusicService.playTrackOnPlayQueue(Long.valueOf(track.getId()));
                } else {
                    MusicService.togglePlay();
                }

                // Ensuring that the adapter refreshes.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onShowMoreOptions(final Track track) {

                // Delegates the options menu to the fragments manager obtained in onAttach, with
                // null as its first argument.
                mAppFragmentsManager.onShowMoreOptions(null, track);
            }
        }, width, height);

        // Finalizing list appearance.
        mLazyListView.setAdapter(mAdapter);
        // Turns off input filtering on the lazy list view.
        mLazyListView.disableInputFilter();

        // Root background depends on the parity of the play queue size.
        final int tracksCount = MusicService.getPlayQueueSize();
        // Odd queue sizes take the even-row drawable and even sizes the odd-row drawable; for
        // example, 5 tracks gives the even-row drawable and 4 tracks gives the odd-row one.
        if (tracksCount % 2 != 0) {
            APIDependency.setBackgroundDrawable(view, mAdapter.getEvenRowBackgroundDrawable(getActivity()));
        } else {
            APIDependency.setBackgroundDrawable(view, mAdapter.getOddRowBackgroundDrawable(getActivity()));
        }

        // A transparent list lets the root background chosen above show through.
        APIDependency.setBackgroundDrawable(mLazyListView, new ColorDrawable(Color.TRANSPARENT));

        // Setting tracks.
        mAdapter.setTracks(getActivity(), tracksCount);

        // Footer spacing.
        mAdapter.addFooterSpacingView(R.attr.media_player_scrub_bar_widget_height);

        // Notify adapter.
        mAdapter.notifyDataSetChanged();

        // Setting now playing is open and updating content.
        PlayQueueAPI.setNowPlayingOpen(true);
        // Registration also happens in onStart and onResume; unregistration happens in onPause,
        // onStop and onDestroy.
        PlayQueueAPI.register(this);

        // --------------------------------------------------------
        // Covers hack.

        mHackedCoversWidget = (NowPlayingCoverWidget) mMainViewGroup.findViewById(R.id.cover_overlay_widget);
        // The cover widget uses the child fragment manager and follows the lazy list view it is
        // bound to.
        mHackedCoversWidget.setupAdapter(getChildFragmentManager(), mLazyListView);
        mHackedCoversWidget.setVisibility(View.VISIBLE);

        // -- Hacked covers padding. --
        if (Application.getInstance().isLandscape() && APIDependency.hasHardwareBackKey()) {
            // Only in landscape with a hardware back key does the cover widget get bottom padding
            // equal to the scrub bar height, read in pixels with a fallback of 0.
            final TypedArray scrubBarAttrs = getActivity().obtainStyledAttributes(new int[] { R.attr.media_player_scrub_bar_widget_height });
            mHackedCoversWidget.setPadding(0, 0, 0, scrubBarAttrs.getDimensionPixelSize(0, 0));
            scrubBarAttrs.recycle();
        }

        // --------------------------------------------------------

        // Backscroll manager
        BackScrollManager.bind(new BackScrollManager.ScrollableHeader() {

            // The offset h moves the cover widget up by h pixels in portrait only; in landscape it
            // stays put.
            @Override
            public void setOffset(final int h) {
                if (width < height) {
                    mHackedCoversWidget.setTranslateYValue(-h);
                }
            }

            @Override
            public int getMaximumScrollableHeaderOffset(final int firstVisiblePosition, final int firstVisibleChildTop) {

                // Past the first row the maximum offset is the screen width. On the first row it
                // is the negated child top: a top of -120 returns 120.
                if (firstVisiblePosition > 0) {
                    return width;
                } else {
                    return -1 * firstVisibleChildTop;
                }
            }

            @Override
            public void onScroll(final int firstVisiblePosition, final int visibleItemCount) {

                // Portrait only: any scroll past position 0 shows the overlay and returning to
                // position 0 hides it. The visibility checks avoid restarting animations on every
                // scroll event.
                if (width < height) {
                    if (visibleItemCount > 0) {
                        if (firstVisiblePosition > 0) {
                            if (mOverlayNowPlaying.getVisibility() != View.VISIBLE) {
                                setOverlayNowPlayingVisibility(true);
                            }
                        } else {
                            if (firstVisiblePosition == 0) {
                                if (mOverlayNowPlaying.getVisibility() != View.INVISIBLE) {
                                    setOverlayNowPlayingVisibility(false);
                                }
                            }
                        }
                    }
                }
            }
        }, mLazyListView);

        // restoring last saved track on the play queue for the now playing track setup.
        mCurrentTrackId = MusicService.getCurrentTrackId();

        // Showing scrub bar
        setScrubBarVisibility(true);

        // At this point mCurrentTrackId holds MusicService's current track, so later callbacks can
        // detect a change.
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Covers are cleared before finish so the cover widget drops its content before the dialog is
     * dismissed.
     */
    @Override
    protected boolean onBackPressed() {
        // Clearing the visible covers and finish.
        if (mHackedCoversWidget.getVisibility() == View.VISIBLE) {
            mHackedCoversWidget.clear();
        }

        finish();
        return true;
    }

    @Override
    public String getMetatype() {
        return NowPlayingDialog.class.getSimpleName();
    }

    /**
     * Registers the play queue listener and the widgets' input listeners before the base class
     * start.
     */
    @Override
    public void onStart() {
        PlayQueueAPI.register(this);

        // Register touch and buttons event listeners from controls.
        mMediaPlayerControlsWidget.register();

        // Register scrub bar widget touch and button event listeners.
        mMediaPlayerScrubBar.register();

        super.onStart();
    }

    @Override
    public void onResume() {
        // If the queue data has not arrived yet, mTracks is empty and the cover widget receives an
        // empty list.
        PlayQueueAPI.register(this);

        // Covers hack.
        if (mHackedCoversWidget.getVisibility() == View.VISIBLE) {

            // Do here what needs to be done AFTER registering the event listeners.
            mHackedCoversWidget.setTracks(mTracks, mCurrentTrackId);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregisters first so no play queue callback reaches the covers after they are cleared
        // below.
        PlayQueueAPI.unregister(this);

        // Removing covers.
        if (mHackedCoversWidget.getVisibility() == View.VISIBLE) {
            mHackedCoversWidget.clear();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The base class saves state first; the covers are cleared afterwards.
        super.onSaveInstanceState(outState);

        // Clearing the visible covers.
        if (mHackedCoversWidget.getVisibility() == View.VISIBLE) {
            mHackedCoversWidget.clear();
        }
    }

    @Override
    public void onStop() {
        // Removing covers.
        if (mHackedCoversWidget.getVisibility() == View.VISIBLE) {
            mHackedCoversWidget.clear();
        }

        PlayQueueAPI.unregister(this);

        super.onStop();
    }

    /**
     * Destroys the cover widget, where other lifecycle steps only clear it. It also undoes the
     * setNowPlayingOpen(true) from onCreateView and releases the controls, scrub bar and adapter.
     */
    @Override
    public void onDestroy() {
        // Removing covers.
        if (mHackedCoversWidget.getVisibility() == View.VISIBLE) {
            mHackedCoversWidget.destroy();
        }

        // Reverts the open flag set in onCreateView; controls created later will see the screen
        // closed.
        PlayQueueAPI.setNowPlayingOpen(false);
        PlayQueueAPI.unregister(this);

        // Remove listeners from layout components.
        mMediaPlayerControlsWidget.unregister();

        // Scrub bar widget. Removing touch and button event listeners.
        mMediaPlayerScrubBar.unregister();

        // Release adapter.
        mAdapter.destroy();

        // Reported only when a listener was given to the constructor.
        if (mNowPlayingDialogVisibilityListener != null) {
            mNowPlayingDialogVisibilityListener.onNowPlayingVisibilityChanged(false);
        }

        super.onDestroy();
    }

    /**
     * Only SCREEN_NAME maps to "NowPlaying"; every other tag yields null.
     */
    @Override
    protected String getAnalyticsTag(final Analytics.Tag analyticsTag) {
        String tagValue = null;

        switch (analyticsTag) {
            case SCREEN_NAME:
                tagValue = "NowPlaying";
                break;

            default:
                break;
        }

        return tagValue;
    }

    // -------------------------------------------------------------------------
    // Play queue events.

    @Override
    public void onTrackChanged(final long id, final String name, final long albumId, final String albumName, final long mainArtistId, final String mainArtistName,
            final long nextId) {

        // Computed before mCurrentTrackId is overwritten, so the cover list is reset only on a
        // real track change.
        final boolean trackChanged = id != mCurrentTrackId;

        // Setting main information
        mCurrentTrackId = id;
        // Stored for requiresUpdate; when it is 0, the cover widget receives the current id
        // instead.
        mNextTrackId = nextId;

        mCurrentTrackName = name;

        // Prefer album and artist from the queued track.
        final Track selectedTrack = mAdapter.getTrackById(mCurrentTrackId);
        // Album and artist come from the queued track when the adapter has it, each falling back
        // to the callback arguments separately. For example, a track with an album but no main
        // artist uses its own album and the artist passed in.
        if (selectedTrack != null) {

            final Album album = selectedTrack.getAlbum();
            if (album != null) {
                mCurrentAlbumId = Long.valueOf(album.getId());
                mCurrentAlbumName = album.getName();
            } else {
                mCurrentAlbumId = albumId;
                mCurrentAlbumName = albumName;
            }

            // Setting main artist
            final Artist artist = selectedTrack.getMainArtist();
            if (artist != null) {
                mCurrentArtistId = Long.valueOf(artist.getId());
                mCurrentArtistName = artist.getName();
            } else {
                mCurrentArtistId = mainArtistId;
                mCurrentArtistName = mainArtistName;
            }
        } else {
            mCurrentAlbumId = albumId;
            mCurrentAlbumName = albumName;
            mCurrentArtistId = mainArtistId;
            mCurrentArtistName = mainArtistName;
        }

        // Set text
        mOverlayTextViewTitle.setText(mCurrentTrackName);

        // Setting album name and artist name on subtitle.
        if (mCurrentAlbumName != null && mCurrentArtistName != null) {
            // Both names present gives "Album - Artist"; with only one present, that name alone is
            // shown.
            mOverlayTextViewSubtitle.setText(String.format("%s - %s", mCurrentAlbumName, mCurrentArtistName));
        } else if (mCurrentAlbumName != null) {
            mOverlayTextViewSubtitle.setText(mCurrentAlbumName);
        } else if (mCurrentArtistName != null) {
            mOverlayTextViewSubtitle.setText(mCurrentArtistName);
        } else {
            // With neither name present, the subtitle is cleared.
            mOverlayTextViewSubtitle.setText(null);
        }

        // Covers hack.
        mHackedCoversWidget.setCurrentTrackId(mNextTrackId != 0 ? mNextTrackId : mCurrentTrackId,
                mCurrentTrackName,
                mCurrentAlbumName,
                mCurrentArtistName);

        // Reset the covers only if the track changed and the covers are visible.
        if (trackChanged && mHackedCoversWidget.getVisibility() == View.VISIBLE) {
            // Resets the adapter to the track changed.

            mHackedCoversWidget.setTracks(mAdapter.getTracks(), mCurrentTrackId);
        }

        // Covers.
        if (selectedTrack != null) {
            // The overlay cover is loaded only when the track is found in the adapter; otherwise
            // the previous image stays.
            mOverlayCoverView.load(MusicService.getCoverBaseURL(selectedTrack),
                    CachedImageView.AVAILABLE_COVERS_SIZES);
        }
    }

    @Override
    public boolean requiresUpdate(final long id, final long nextId) {
        // Either id differing triggers an update: for example, the same current id with a new next
        // id still returns true.
        return id != mCurrentTrackId || nextId != mNextTrackId;
    }

    @Override
    public void onPlayStatusChanged(final boolean playing, final boolean shuffleOn, final PlayQueueAPI.StatusListener.RepeatMode repeatMode, final boolean play4UOn) {
        // Runs for play queue status events and for the local shuffle and repeat taps, so all
        // button state is set in one place.
        mShuffleButton.setSelected(shuffleOn);
        mShuffleButton.invalidate();

        // Only ONE uses the repeat-one icon; the button is selected for every mode except OFF.
        if (repeatMode != PlayQueueAPI.StatusListener.RepeatMode.ONE) {
            mRepeatButton.setImageResource(mRepeatDrawableId);
        } else {
            mRepeatButton.setImageResource(mRepeatOneDrawableId);
        }

        mRepeatButton.setSelected(repeatMode != PlayQueueAPI.StatusListener.RepeatMode.OFF);
        mRepeatButton.invalidate();

        mPlaying = playing;
        mShuffleOn = shuffleOn;
        mRepeatMode = repeatMode;
        mPlay4UOn = play4UOn;
        // The fields are stored before the adapter refresh, so rows redraw with the new playing
        // state.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(final int downloaded, final int buffer, final int played, final int progress) {
    }

    // -------------------------------------------------------------------------

    @Override
    public void onMusicServiceTaskStarted(final int requestId) {
        // Clear track elements.
        mTracks.clear();

        // Hack covers
        mHackedCoversWidget.clear();
    }

    /**
     * Like a task start, a cancel empties mTracks and the covers, so the next data delivery builds
     * the list from scratch.
     */
    @Override
    public void onMusicServiceTaskCancelled(final int requestId) {
        // Clear track elements.
        mTracks.clear();

        // Hack covers
        mHackedCoversWidget.clear();
    }

    @Override
    public void onMusicServiceTaskCompleted(final int requestId) {

    }

    /**
     * Requests are keyed by hashCode(), so only results from this instance's getPlayQueue calls
     * are handled. Non-track objects are skipped and tracks are appended to mTracks.
     */
    @Override
    public void onMusicServiceDataReceived(final ArrayList<MusicObject> musicObjects, final int requestId) {
        if (requestId == hashCode()) {

            for (final MusicObject obj : musicObjects) {

                if (obj.getMusicObjectType() == MusicObject.MusicObjectType.TRACK) {
                    // The cast is guarded by the type check above.
                    mTracks.add((Track) obj);
                }
            }

            // Hacked covers
            mHackedCoversWidget.setTracks(mTracks, mCurrentTrackId);

            // Setting tracks on the adapter.
            mAdapter.setTracks(mTracks);

            // Covers hack.
            if (mHackedCoversWidget.getVisibility() == View.VISIBLE) {
                // When the cover widget is visible, it is given the adapter's list after the
                // unconditional call above.
                mHackedCoversWidget.setTracks(mAdapter.getTracks(), mCurrentTrackId);
            }

            // Covers.
            mOverlayCoverView.load(MusicService.getCoverBaseURL(mAdapter.getSelectedTrack()),
                    CachedImageView.AVAILABLE_COVERS_SIZES);
        }
    }

    @Override
    public void onMusicServiceNoMoreData(final int requestId) {
    }

    // -------------------------------------------------------------------------
    // Play queue service events

    @Override
    public void onRecommendationsReloaded() {
        // Reloading everything again.
        try {
            // Reuses the same request id, so the reloaded results pass the filter in
            // onMusicServiceDataReceived. Any Error or Exception thrown by the request is
            // discarded.
            MusicService.getPlayQueue(hashCode(), mMusicObjectsListener);
        } catch (final Error|Exception e) {
        }
    }

    // -------------------------------------------------------------------------
    // Private members

    private final void setOverlayNowPlayingVisibility(final boolean visibility) {
        // Shows or hides the compact overlay with a vertical slide and keeps its clickability in
        // step. If creating the animation runs out of memory, the visibility is switched without
        // animating.
        if (visibility) {
            try {
                // A show cancels any pending hide state, so a later hide is not blocked.
                mOverlayNowPlayingHidding = false;

                mOverlayNowPlaying.setVisibility(View.VISIBLE);

                // Restore touch events.
                mOverlayNowPlayingView.setClickable(true);
                mOverlayNowPlayingView.setOnClickListener(mOverlayNowPlayingOnClickListener);

                // Y moves from minus one overlay height to 0, so the overlay enters from above its
                // final place.
                final TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                        Animation.RELATIVE_TO_SELF, 0);
                ta.setDuration(OVERLAY_SLIDE_UP_ANIMATION_DURATION);
                ta.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Visibility is set again at the end, matching the state already set
                        // before the animation.
                        mOverlayNowPlaying.setVisibility(View.VISIBLE);
                    }
                });
                mOverlayNowPlaying.startAnimation(ta);
            } catch (final OutOfMemoryError e) {
                // Showing without animation.
                mOverlayNowPlaying.setVisibility(View.VISIBLE);
            }
        } else {
            // Ignored while a hide is already running.
            if (!mOverlayNowPlayingHidding) {
                try {
                    mOverlayNowPlayingHidding = true;

                    // Stays VISIBLE during the hide so the slide can be drawn; it becomes
                    // INVISIBLE only at animation end.
                    mOverlayNowPlaying.setVisibility(View.VISIBLE);

                    // Disabling touch events.
                    mOverlayNowPlayingView.setClickable(false);
                    mOverlayNowPlayingView.setOnClickListener(null);

                    // Y moves from 0 to minus one overlay height, and fillAfter keeps it there
                    // until visibility switches.
                    final TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, -1);
                    ta.setFillAfter(true);

                    ta.setFillEnabled(true);
                    ta.setDuration(OVERLAY_SLIDE_DOWN_ANIMATION_DURATION);
                    ta.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(final Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            mOverlayNowPlaying.setVisibility(View.INVISIBLE);
                            // Clears the flag so the next hide request is accepted.
                            mOverlayNowPlayingHidding = false;

                            mOverlayCoverView.clearAnimation();
                        }
                    });
                    mOverlayNowPlaying.startAnimation(ta);
                } catch (final OutOfMemoryError e) {
                    // Hiding without animation.
                    mOverlayNowPlayingHidding = false;

                    // The OutOfMemoryError fallback hides at once and repeats the touch disabling.
                    mOverlayNowPlaying.setVisibility(View.INVISIBLE);

                    mOverlayNowPlayingView.setClickable(false);
                    mOverlayNowPlayingView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Slides the scrub bar and controls area vertically; the shown code calls it only with true,
     * from onCreateView.
     */
    private final void setScrubBarVisibility(final boolean visibility) {
        final View v = mMainViewGroup.findViewById(R.id.now_playing_overlay_scrub_bar_layout);
        if (visibility) {

            // Y moves from one own height below to 0, so the bar rises into place from the bottom.
            final TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            ta.setFillAfter(true);

            ta.setFillEnabled(true);
            ta.setDuration(OVERLAY_SLIDE_UP_ANIMATION_DURATION);
            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }
            });
            v.startAnimation(ta);
        } else {
            try {

                // Y moves from 0 to one own height below, sliding the bar down out of view before
                // it becomes INVISIBLE.
                final TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1);
                ta.setFillAfter(true);

                ta.setFillEnabled(true);
                ta.setDuration(OVERLAY_SLIDE_DOWN_ANIMATION_DURATION);
                ta.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        v.setVisibility(View.INVISIBLE);
                    }
                });
                v.startAnimation(ta);
            } catch (final OutOfMemoryError e) {
                // Hiding without animation.
                v.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Dismisses through the delegate inherited from MusicDialog, with null for both extra
     * arguments; onBackPressed ends here.
     */
    public final void finish() {

        mMusicDialogDelegate.onDismissDialog(this, null, null);
    }
}
