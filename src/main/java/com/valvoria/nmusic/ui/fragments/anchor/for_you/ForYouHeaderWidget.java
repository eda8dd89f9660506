/*
 * Drives a list header that shows one track from a recommendation list: its title and subtitle, a
 * main cover, a floating cover for the following track and a helper cover used during transitions.
 * While started it is registered with PlayQueueAPI. Track-change callbacks either jump straight to
 * the reported track or, when recommendations are playing, run next() or previous(). These are
 * slide-and-fade animations whose end calls updateToPreviousOrNextTrack and sincronizeAllCovers.
 * mTracks, the current index and the ids are shared by every method. mTranslateAnimation and
 * mAnimatingToNext mark a running transition and hold back cover reloads and thumbs updates until
 * it ends.
 */
package com.valvoria.nmusic.ui.fragments.anchor.for_you;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.PlayQueueAPI;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.views.animations.AnimatorProxy;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.FragmentViewLifeCycleEmulator;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.ImageView;
import com.valvoria.ui.widgets.TextView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Receives taps from its own views and both play-queue callback kinds; the root view is exposed
 * through mView.
 */
public class ForYouHeaderWidget extends FragmentViewLifeCycleEmulator implements View.OnClickListener, PlayQueueAPI.ContentListener, PlayQueueAPI.StatusListener {
	/**
	 * Length in milliseconds of every slide and fade started by next() and previous().
	 */
	private static final int ANIMATION_DURATION_MILI = 500;

	/**
	 * Called by sincronizeAllCovers for each disliked track near the current position, with the
	 * track and its index, just before it is removed from mTracks.
	 */
	public interface Listener {
		public void OnDislikedPressed(Track a_track, int a_index);
	}

	/**
	 * Position in mTracks of the shown track; -1 means none, and notifyDataSetChanged then clears
	 * the text, thumbs and covers.
	 */
	private int mCurrentTrackIndex = -1;
	/**
	 * Index of the track last reported by onTrackChanged, compared with mCurrentTrackIndex to pick
	 * the animation direction.
	 */
	private int mPreviousOrNextPlayingIndex = -1;

	/**
	 * Ids last applied to the view and read by requiresUpdate; addTracks and removeAllTracks reset
	 * them to 0 so the next report counts as a change.
	 */
	private long mCurrentTrackId = 0L;
	private long mPreviousOrNextTrackId = 0L;

	/**
	 * Last play4u flag from onPlayStatusChanged; it gates the thumbs buttons and the play button's
	 * visibility.
	 */
	private boolean mPlay4uOn = false;
	/**
	 * Set when next() or previous() starts and cleared when its fade ends or sincronizeAllCovers
	 * runs; while set, thumbs-up selection is left alone and notifyDataSetChanged does not cancel
	 * animations.
	 */
	private boolean mAnimatingToNext = false;
	private boolean mIsRtl = false;
	/**
	 * Set when onTrackChanged starts an animation, so the animation end applies the pending ids.
	 */
	private boolean mShouldUpdateToPreviousOrNextTrack = false;

	/**
	 * Pending ids from the latest onTrackChanged, applied by updateToPreviousOrNextTrack.
	 */
	private long mShouldUpdateId = 0L;
	private long mShouldUpdatePreviousOrNextId = -1L;

	/**
	 * Slide of the floating cover; non-null and started means a transition is running, and
	 * sincronizeAllCovers sets it back to null.
	 */
	Animation mTranslateAnimation = null;

	private Listener mListener = null;
	/**
	 * Touch strip over the trailing-edge cover, filled once after the first layout.
	 */
	private final Rect mHitRect = new Rect();

	public final View mView;

	private final int mWidth;
	private final int mImageViewSize;
	private final ImageView mImageViewPlayerStatus;
	private final CachedImageView mCachedImageView;
	private final CachedImageView mCachedImageViewFloater;
	private final CachedImageView mCachedImageViewHelper;
	private final CachedImageView mCachedImageViewBackground;
	private final TextView mTextViewTitle;
	private final TextView mTextViewSubtitle;
	private final ImageView mImageViewThumbsUp;
	private final ImageView mImageViewThumbsDown;
	private final ArrayList<Track> mTracks;

	/**
	 * Inflates the layout, sizes every view from a_width and wires the click handlers; mIsRtl is
	 * read first because the touch strip, parked offsets and margins all mirror on it.
	 */
	public ForYouHeaderWidget(final Context a_context, int a_width) {
		mIsRtl = AndroidLayoutLoader.getInstance().isRTL();

		// Height is width / 2.5, bumped to an even value: width 1003 gives 401.2, truncated to
		// 401, which is odd, so size is 402; width 1000 gives 400 unchanged.
		final int heigth = (int) (a_width / 2.5);
		final int size = heigth % 2 != 0 ? heigth + 1 : heigth;

		this.mView = LayoutInflater.from(a_context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.FOR_YOU_FLOW_ITEM), null);
		this.mView.setLayoutParams(new AbsListView.LayoutParams(a_width, size));
		this.mView.setTag(this);
		// Runs after layout, when mCachedImageView (assigned further down) has bounds. It keeps
		// the cover's vertical bounds and replaces the horizontal ones with a half-cover strip at
		// the trailing edge, e.g. width 1000 and cover 300 give 850 to 1000 left-to-right. It then
		// removes itself so it runs once.
		this.mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ForYouHeaderWidget.this.mCachedImageView.getHitRect(ForYouHeaderWidget.this.mHitRect);
				if(mIsRtl){
					ForYouHeaderWidget.this.mHitRect.left = 0;
					ForYouHeaderWidget.this.mHitRect.right = ForYouHeaderWidget.this.mImageViewSize / 2;
				} else {
					ForYouHeaderWidget.this.mHitRect.left = ForYouHeaderWidget.this.mWidth - ForYouHeaderWidget.this.mImageViewSize / 2;
					ForYouHeaderWidget.this.mHitRect.right = ForYouHeaderWidget.this.mWidth;
				}
				ForYouHeaderWidget.this.mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// A touch inside the strip is forwarded as a click on the main cover; returning false
		// leaves the event to the view's normal handling.
		this.mView.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				if (ForYouHeaderWidget.this.mHitRect.contains((int) ev.getX(), (int) ev.getY())) {
					ForYouHeaderWidget.this.mCachedImageView.performClick();
				}
				return false;
			}
		});
		// Horizontal margin in pixels, 0 if the theme lacks it; the cover size is derived from the
		// header height less four margins, and the array is recycled once read.
		final TypedArray typedArray = a_context.obtainStyledAttributes(new int[] {R.attr.content_horizontal_margin});
		final int horizontal_margin = typedArray.getDimensionPixelSize(0, 0);
		this.mWidth = a_width;
		this.mImageViewSize = CachedImageView.findBestCoverSize(size - (horizontal_margin * 4));
		typedArray.recycle();

		this.mImageViewPlayerStatus = (ImageView) this.mView.findViewById(R.id.image_view_player_status);
		this.mImageViewPlayerStatus.getLayoutParams().width = this.mImageViewSize;
		this.mImageViewPlayerStatus.getLayoutParams().height = this.mImageViewSize;
		// Play button: hides itself and starts the list from its first track, showing itself again
		// when MusicService.play reports failure; an empty list does nothing and exceptions are
		// swallowed.
		this.mImageViewPlayerStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (ForYouHeaderWidget.this.mTracks.size() > 0) {
						ForYouHeaderWidget.this.mImageViewPlayerStatus.setVisibility(View.INVISIBLE);
						if (!MusicService.play(null, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, null, ForYouHeaderWidget.this.mTracks.get(0))) {
							ForYouHeaderWidget.this.mImageViewPlayerStatus.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {}
			}
		});
		this.mImageViewPlayerStatus.setVisibility(View.INVISIBLE);
		
		this.mCachedImageView = (CachedImageView) this.mView.findViewById(R.id.cached_image_view_cover);		
		
		this.mCachedImageView.getLayoutParams().width = this.mImageViewSize;
		this.mCachedImageView.getLayoutParams().height = this.mImageViewSize;
		this.mCachedImageView.setVisibility(View.VISIBLE);
		this.mCachedImageView.setListener(new CachedImageView.Listener() {
			@Override
			public void onImageUnloaded() {}

			@Override
			public void onImageLoaded(boolean a_loaded_successfully, boolean a_is_now_default_state) {
				ForYouHeaderWidget.this.mCachedImageView.postInvalidate();
				ForYouHeaderWidget.this.mView.postInvalidate();
			}
		});
		// A tap on the cover, or in the touch strip, advances only while the play button is
		// hidden.
		this.mCachedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ForYouHeaderWidget.this.mImageViewPlayerStatus.getVisibility() != View.VISIBLE) {
					ForYouHeaderWidget.this.playNext(false);
				}
			}
		});

		this.mCachedImageViewFloater = (CachedImageView) this.mView.findViewById(R.id.cached_image_view_floating_cover);

		this.mCachedImageViewFloater.getLayoutParams().width = this.mImageViewSize;
		this.mCachedImageViewFloater.getLayoutParams().height = this.mImageViewSize;
		
		// Parks the floating cover toward the trailing side by width minus half the cover size,
		// negated for right-to-left.
		if (mIsRtl) {
			AnimatorProxy.wrap(this.mCachedImageViewFloater).setTranslationX(-(this.mWidth - this.mImageViewSize / 2));
		} else {
			AnimatorProxy.wrap(this.mCachedImageViewFloater).setTranslationX(this.mWidth - this.mImageViewSize / 2);
		}
		this.mCachedImageViewFloater.setVisibility(View.INVISIBLE);
		this.mCachedImageViewFloater.setListener(new CachedImageView.Listener() {
			@Override
			public void onImageUnloaded() {}

			@Override
			public void onImageLoaded(boolean a_loaded_successfully, boolean a_is_now_default_state) {
				ForYouHeaderWidget.this.mCachedImageViewFloater.postInvalidate();
				ForYouHeaderWidget.this.mView.postInvalidate();
			}
		});
		// Plays the track at the current index; with index -1 the get throws and the exception is
		// swallowed, so nothing plays.
		this.mCachedImageViewFloater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MusicService.play(null, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, null, ForYouHeaderWidget.this.mTracks.get(ForYouHeaderWidget.this.mCurrentTrackIndex));
				} catch (Exception e) {}
			}
		});
		
		this.mCachedImageViewHelper = (CachedImageView) this.mView.findViewById(R.id.cached_image_view_helper);

		this.mCachedImageViewHelper.getLayoutParams().width = this.mImageViewSize;
		this.mCachedImageViewHelper.getLayoutParams().height = this.mImageViewSize;

		// The helper starts at the same parked offset, fully transparent; next() fades it in and
		// previous() fades it out.
		if (mIsRtl) {
			AnimatorProxy.wrap(this.mCachedImageViewHelper).setTranslationX(-(this.mWidth - this.mImageViewSize / 2));
		} else {
			AnimatorProxy.wrap(this.mCachedImageViewHelper).setTranslationX(this.mWidth - this.mImageViewSize / 2);
		}
		this.mCachedImageViewHelper.setListener(new CachedImageView.Listener() {
			@Override
			public void onImageUnloaded() {}

			@Override
			public void onImageLoaded(boolean a_loaded_successfully, boolean a_is_now_default_state) {
				ForYouHeaderWidget.this.mCachedImageViewHelper.postInvalidate();
				ForYouHeaderWidget.this.mView.postInvalidate();
			}
		});
		AnimatorProxy.wrap(this.mCachedImageViewHelper).setAlpha(0.0F);

		this.mCachedImageViewBackground = (CachedImageView) this.mView.findViewById(R.id.cached_image_view_background);
		this.mCachedImageViewBackground.setVisibility(View.VISIBLE);
		this.mCachedImageViewBackground.setScaleApplyGaussianBlur(true);

		// Reserves half the cover size plus the margin on the trailing side, the same width as the
		// touch strip, for the text block.
		final ViewGroup vg = (ViewGroup) this.mView.findViewById(R.id.content_views_layout);
		RelativeLayout.LayoutParams vgLp  = (RelativeLayout.LayoutParams) vg.getLayoutParams();
		if(mIsRtl){
			vgLp.setMargins(this.mImageViewSize / 2 + horizontal_margin, vgLp.topMargin, vgLp.rightMargin, vgLp.bottomMargin);
		} else {
			vgLp.setMargins(vgLp.leftMargin, vgLp.topMargin, this.mImageViewSize / 2 + horizontal_margin, vgLp.bottomMargin);
		}
		vg.setLayoutParams(vgLp);

		this.mTextViewTitle = (TextView) this.mView.findViewById(R.id.text_view_title);
		this.mTextViewTitle.setText((CharSequence) null);

		this.mTextViewSubtitle = (TextView) this.mView.findViewById(R.id.text_view_subtitle);
		this.mTextViewSubtitle.setText((CharSequence) null);

		this.mImageViewThumbsUp = (ImageView) this.mView.findViewById(R.id.image_view_thumbs_up);
		this.mImageViewThumbsUp.setOnClickListener(this);
		// Toggles the like state of the shown track by the button's selection; the track flag and
		// selection change only when MusicService reports success, and errors such as index -1 are
		// swallowed.
		this.mImageViewThumbsUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Track track = ForYouHeaderWidget.this.mTracks.get(ForYouHeaderWidget.this.mCurrentTrackIndex);
					if (!ForYouHeaderWidget.this.mImageViewThumbsUp.isSelected()) {
						if (MusicService.like(track)) {
							track.setLiked(true);
							ForYouHeaderWidget.this.mImageViewThumbsUp.setSelected(true);
						}
					} else {
						if (MusicService.unlike(track)) {
							track.setLiked(false);
							ForYouHeaderWidget.this.mImageViewThumbsUp.setSelected(false);
						}
					}
				} catch (Exception e) {}
			}
		});
		// Both thumbs buttons start disabled and unselected until a track is shown.
		this.mImageViewThumbsUp.setEnabled(false);
		this.mImageViewThumbsUp.setSelected(false);

		this.mImageViewThumbsDown = (ImageView) this.mView.findViewById(R.id.image_view_thumbs_down);
		this.mImageViewThumbsDown.setOnClickListener(this);
		// Dislikes the shown track with its index and, on success, animates to the next cover
		// without asking the service to skip; sincronizeAllCovers later removes the disliked track
		// from the list.
		this.mImageViewThumbsDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (MusicService.dislike(ForYouHeaderWidget.this.mTracks.get(ForYouHeaderWidget.this.mCurrentTrackIndex), ForYouHeaderWidget.this.mCurrentTrackIndex)) {
						ForYouHeaderWidget.this.playNext(true);
					}
				} catch (Exception e) {}
			}
		});
		this.mImageViewThumbsDown.setEnabled(false);
		this.mImageViewThumbsDown.setSelected(false);

		// Recommendation list: addTracks appends to it, and removeAllTracks and onDestroy empty
		// it.
		this.mTracks = new ArrayList<Track>();
	}

	/**
	 * Registers for queue callbacks, then redraws from the current state.
	 */
	@Override
	public void onStarted(Bundle savedInstanceState) {
		PlayQueueAPI.register(this);
		refresh();
	}

	/**
	 * Resetting the index before redrawing clears the text and covers while the list is kept for
	 * the next start.
	 */
	@Override
	public void onStop(Bundle savedInstanceState) {
		this.mCurrentTrackIndex = -1;
		notifyDataSetChanged(true);
		PlayQueueAPI.unregister(this);
	}

	/**
	 * Unlike onStop, also drops the track list.
	 */
	@Override
	public void onDestroy() {
		PlayQueueAPI.unregister(this);
		this.mCurrentTrackIndex = -1;
		this.mTracks.clear();
		notifyDataSetChanged(true);
	}

	/**
	 * Applies the pending ids without animation. The pending track is looked up in the list,
	 * falling back to index 0 when absent, so a pending id of 0 with tracks loaded shows the first
	 * track unless one has id 0. Thumbs-up selection is refreshed only outside a transition.
	 */
	private void updateToPreviousOrNextTrack() {
		final int index = getIndexForTrackId(this.mShouldUpdateId);

		this.mCurrentTrackId = this.mShouldUpdateId;
		this.mCurrentTrackIndex = index > -1 ? index : 0;
		notifyDataSetChanged(true);
		if (!this.mAnimatingToNext) {
			this.mImageViewThumbsUp.setSelected(isLiked(this.mCurrentTrackIndex, this.mCurrentTrackId));
		}
		this.mPreviousOrNextTrackId = this.mShouldUpdatePreviousOrNextId;
		this.mShouldUpdateToPreviousOrNextTrack = false;
		// Covers are reloaded only when no slide is running, so a transition keeps its images; the
		// floater gets the following track, or null at the end of the list.
		if ((this.mTracks.size() > 0) && (this.mCurrentTrackIndex > -1) &&
				((this.mTranslateAnimation == null) || (!this.mTranslateAnimation.hasStarted()))) {
			this.mCachedImageView.load(MusicService.getCoverBaseURL(this.mTracks.get(this.mCurrentTrackIndex)), CachedImageView.AVAILABLE_COVERS_SIZES);
			this.mCachedImageView.invalidate();
			Track nextTrack = null;
			if(this.mCurrentTrackIndex+1 < this.mTracks.size()){
				nextTrack = this.mTracks.get(this.mCurrentTrackIndex+1);
			}
			this.mCachedImageViewFloater.load(MusicService.getCoverBaseURL(nextTrack), CachedImageView.AVAILABLE_COVERS_SIZES);
			this.mCachedImageViewFloater.invalidate();
		}
	}

	/**
	 * Linear search returning the first index whose id matches, or -1 when none does or the list
	 * is empty.
	 */
	private int getIndexForTrackId(long a_track_id) {
		int index = -1;

		final int len = this.mTracks.size();
		for (int i = 0; i < len; i++) {
			long trackId = Long.valueOf(this.mTracks.get(i).getId());
			if (a_track_id == trackId) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Advances only from a valid index that is not the last, so next() has a following track to
	 * read.
	 */
	@Override
	public void onClick(View v) {
		if ((this.mCurrentTrackIndex > -1) && (this.mCurrentTrackIndex < this.mTracks.size() - 1)) {
			next();
		}
	}

	/**
	 * Two zero ids reset the view to the first track. Otherwise the ids are stored and the
	 * reported track's index looked up. The change is applied at once when a transition is
	 * running, ids are zero, equal or point back to the shown track, either index is unknown, the
	 * list is empty or recommendations are not playing. Else the direction is chosen: shown index
	 * 2 and reported index 3 run next(), whose end applies index 3.
	 */
	@Override
	public void onTrackChanged(long a_track_id, String a_track_name, long a_album_id, String a_album_name, long a_artist_id, String a_artist_name, long a_next_track_id) {
		if ((a_track_id == 0L) && (a_next_track_id == 0L)) {
			this.mCurrentTrackIndex = 0;
			notifyDataSetChanged(true);
		} else {
			this.mShouldUpdateId = a_track_id;
			this.mShouldUpdatePreviousOrNextId = a_next_track_id;
			this.mPreviousOrNextPlayingIndex = getIndexForTrackId(a_track_id);

			if (((this.mTranslateAnimation != null) && (this.mTranslateAnimation.hasStarted())) || ((this.mAnimatingToNext)) ||
					(a_track_id == 0L) || (a_next_track_id == this.mCurrentTrackId) || (a_next_track_id == a_track_id) ||
					(this.mCurrentTrackIndex <= -1) || (this.mPreviousOrNextPlayingIndex <= -1) || (this.mTracks.size() <= 0) || (!MusicService.isPlayingRecommendations())) {
				updateToPreviousOrNextTrack();
				sincronizeAllCovers();
			} else if (this.mPreviousOrNextPlayingIndex > this.mCurrentTrackIndex) {
				this.mShouldUpdateToPreviousOrNextTrack = true;
				next();
			} else if (this.mPreviousOrNextPlayingIndex < this.mCurrentTrackIndex) {
				this.mShouldUpdateToPreviousOrNextTrack = true;
				previous();
			}
		}
	}

	/**
	 * Reports whether either id differs from the pair last applied by updateToPreviousOrNextTrack.
	 */
	@Override
	public boolean requiresUpdate(long a_current_track_id, long a_next_track_id) {
		return (this.mCurrentTrackId != a_current_track_id) || (this.mPreviousOrNextTrackId != a_next_track_id);
	}

	/**
	 * Stores play4u and shows the play button when it is off. Both thumbs buttons are enabled only
	 * when play4u is on and the play button is hidden; the two expressions are equivalent.
	 * Thumbs-up selection is refreshed unless a transition is running.
	 */
	@Override
	public void onPlayStatusChanged(boolean a_is_playing, boolean a_on_shuffle, PlayQueueAPI.StatusListener.RepeatMode a_on_repeat, boolean a_play4u_on) {
		this.mPlay4uOn = a_play4u_on;
		if (!this.mAnimatingToNext) {
			this.mImageViewThumbsUp.setSelected(isLiked(this.mCurrentTrackIndex, this.mCurrentTrackId));
		}
		if (!this.mPlay4uOn) {
			this.mImageViewPlayerStatus.setVisibility(View.VISIBLE);
		}
		this.mImageViewThumbsUp.setEnabled((this.mPlay4uOn) && (this.mImageViewPlayerStatus.getVisibility() != View.VISIBLE));
		this.mImageViewThumbsUp.postInvalidate();

		this.mImageViewThumbsDown.setEnabled((!this.mPlay4uOn) || (this.mImageViewPlayerStatus.getVisibility() == View.VISIBLE) ? false : true);
		this.mImageViewThumbsDown.postInvalidate();
	}

	/**
	 * Appends the tracks (null adds nothing), forgets the shown position and ids, re-registers
	 * with the queue and sets the play button from a_block_play. With a_reload the view is first
	 * redrawn at index -1, which clears it. The closing call re-applies the last pending id
	 * against the grown list, falling back to index 0, and redraws again.
	 */
	public final void addTracks(ArrayList<Track> a_tracks, boolean a_block_play, boolean a_reload) {
		if (a_tracks != null) {
			this.mTracks.addAll(a_tracks);
		}
		this.mCurrentTrackIndex = -1;
		this.mCurrentTrackId = 0L;
		this.mPreviousOrNextTrackId = 0L;

		PlayQueueAPI.unregister(this);
		PlayQueueAPI.register(this);
		if (a_reload) {
			notifyDataSetChanged(true);
		}
		this.mImageViewPlayerStatus.setVisibility(a_block_play ? View.VISIBLE : View.INVISIBLE);

		this.mImageViewThumbsUp.setEnabled((this.mPlay4uOn) && (this.mImageViewPlayerStatus.getVisibility() != View.VISIBLE));
		this.mImageViewThumbsUp.postInvalidate();

		this.mImageViewThumbsDown.setEnabled((!this.mPlay4uOn) || (this.mImageViewPlayerStatus.getVisibility() == View.VISIBLE) ? false : true);
		this.mImageViewThumbsDown.postInvalidate();

		updateToPreviousOrNextTrack();
	}

	/**
	 * Empties the list and redraws at index -1, which clears the text and unloads the covers.
	 */
	public final void removeAllTracks() {
		this.mCurrentTrackIndex = -1;
		this.mCurrentTrackId = 0L;
		this.mPreviousOrNextTrackId = 0L;
		this.mTracks.clear();
		notifyDataSetChanged(true);
	}

	/**
	 * Redraws from the current index; running animations are cancelled only when no transition is
	 * in progress.
	 */
	public final void refresh() {
		notifyDataSetChanged(true);
	}

	/**
	 * Receives disliked-track removals from sincronizeAllCovers; null turns the notifications off.
	 */
	public void setListener(Listener a_listener) {
		this.mListener = a_listener;
	}

	/**
	 * Steps back one track. The floater, loaded with the shown track, slides from the main cover's
	 * spot out to the trailing side. The helper, holding the track after the shown one, fades out.
	 * The main cover fades in with the track before it, null at index 0. A valid current index is
	 * required, since the floater load reads it directly.
	 */
	private void previous() { 
		this.mCachedImageViewHelper.load(MusicService.getCoverBaseURL((this.mCurrentTrackIndex+1 > 0 && this.mCurrentTrackIndex+1 < this.mTracks.size() ? this.mTracks.get(this.mCurrentTrackIndex+1) : null)), CachedImageView.AVAILABLE_COVERS_SIZES);
		this.mCachedImageViewHelper.invalidate();
		this.mCachedImageView.load(MusicService.getCoverBaseURL((this.mCurrentTrackIndex-1 >= 0 ? (this.mCurrentTrackIndex-1 < this.mTracks.size() - 1 ? this.mTracks.get(this.mCurrentTrackIndex-1) : null) : null)), CachedImageView.AVAILABLE_COVERS_SIZES);
		this.mCachedImageView.invalidate();
		this.mCachedImageViewFloater.load(MusicService.getCoverBaseURL(this.mTracks.get(this.mCurrentTrackIndex)), CachedImageView.AVAILABLE_COVERS_SIZES);
		this.mCachedImageViewFloater.invalidate();	

		if (((this.mTranslateAnimation != null) && (this.mTranslateAnimation.hasStarted())) && (!this.mTranslateAnimation.hasStarted())) {
			this.mTranslateAnimation.cancel();
		}
		
		if(mIsRtl){
			this.mTranslateAnimation = new TranslateAnimation(0, -this.mCachedImageViewFloater.getLeft() - this.mImageViewSize / 2, 0, 0);
		} else {
			this.mTranslateAnimation = new TranslateAnimation(-(this.mCachedImageViewFloater.getRight() - this.mCachedImageViewFloater.getWidth() - this.mCachedImageView.getLeft()), this.mWidth - this.mImageViewSize / 2, 0, 0);
		}
		this.mTranslateAnimation.setDuration(ANIMATION_DURATION_MILI);
		// On end, applies the pending ids when onTrackChanged asked for it, then puts every cover
		// back at rest.
		this.mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (ForYouHeaderWidget.this.mShouldUpdateToPreviousOrNextTrack) {
					ForYouHeaderWidget.this.updateToPreviousOrNextTrack();
				}
				ForYouHeaderWidget.this.sincronizeAllCovers();
			}
		});

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setDuration(ANIMATION_DURATION_MILI);
		// When the helper's fade ends, the main cover is made opaque again and the transition flag
		// cleared.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				AnimatorProxy.wrap(ForYouHeaderWidget.this.mCachedImageView).setAlpha(1.0F);
				ForYouHeaderWidget.this.mImageViewThumbsUp.setSelected(isLiked(ForYouHeaderWidget.this.mCurrentTrackIndex, ForYouHeaderWidget.this.mCurrentTrackId));
				ForYouHeaderWidget.this.mAnimatingToNext = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		// The flag is set before the animations start, so callbacks arriving mid-transition leave
		// the thumbs state alone.
		this.mAnimatingToNext = true;
		this.mCachedImageViewFloater.startAnimation(this.mTranslateAnimation);
		AnimatorProxy.wrap(ForYouHeaderWidget.this.mCachedImageView).setAlpha(1.0F);
		this.mCachedImageViewHelper.startAnimation(alphaAnimation);

		// The main cover is made transparent through the proxy, then faded in; fill-after keeps
		// the final opaque frame.
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
		fadeInAnimation.setDuration(ANIMATION_DURATION_MILI);
		fadeInAnimation.setFillAfter(true);
		AnimatorProxy.wrap(ForYouHeaderWidget.this.mCachedImageView).setAlpha(0.0F);
		this.mCachedImageView.startAnimation(fadeInAnimation);
		this.mImageViewThumbsUp.setSelected(isLiked(this.mCurrentTrackIndex, this.mCurrentTrackId));
	}

	/**
	 * Steps forward one track. The main cover, holding the shown track, fades out. The floater,
	 * holding the following track, slides in from the parked offset to the main cover's spot. The
	 * helper, holding the track two ahead, fades in at the parked spot the floater has left. A
	 * valid current index is required.
	 */
	private final void next() {
		this.mCachedImageView.load(MusicService.getCoverBaseURL(this.mTracks.get(this.mCurrentTrackIndex)), CachedImageView.AVAILABLE_COVERS_SIZES);
		this.mCachedImageView.invalidate();
		this.mCachedImageViewFloater.load(MusicService.getCoverBaseURL(this.mCurrentTrackIndex + 1 < this.mTracks.size() ? this.mTracks.get(this.mCurrentTrackIndex + 1) : null), CachedImageView.AVAILABLE_COVERS_SIZES);
		this.mCachedImageViewFloater.invalidate();
		this.mCachedImageViewHelper.load(MusicService.getCoverBaseURL(this.mCurrentTrackIndex + 2 < this.mTracks.size() ? this.mTracks.get(this.mCurrentTrackIndex + 2) : null), CachedImageView.AVAILABLE_COVERS_SIZES);
		this.mCachedImageViewHelper.invalidate();

		if (((this.mTranslateAnimation != null) && (this.mTranslateAnimation.hasStarted())) && (!this.mTranslateAnimation.hasStarted())) {
			this.mTranslateAnimation.cancel();
		}

		if(mIsRtl){
			this.mTranslateAnimation =new TranslateAnimation(-this.mCachedImageViewFloater.getLeft() - this.mImageViewSize / 2, 0, 0, 0);
		} else {
			this.mTranslateAnimation = new TranslateAnimation(this.mWidth - this.mImageViewSize / 2, -(this.mCachedImageViewFloater.getRight() - this.mCachedImageViewFloater.getWidth() - this.mCachedImageView.getLeft()), 0, 0);
		}
		this.mTranslateAnimation.setDuration(ANIMATION_DURATION_MILI);
		// On end, applies the pending ids when onTrackChanged asked for it, then puts every cover
		// back at rest.
		this.mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (ForYouHeaderWidget.this.mShouldUpdateToPreviousOrNextTrack) {
					ForYouHeaderWidget.this.updateToPreviousOrNextTrack();
				}
				ForYouHeaderWidget.this.sincronizeAllCovers();
			}
		});
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setDuration(ANIMATION_DURATION_MILI);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation){}

			@Override
			public void onAnimationEnd(Animation animation) {
				ForYouHeaderWidget.this.mImageViewThumbsUp.setSelected(isLiked(ForYouHeaderWidget.this.mCurrentTrackIndex, ForYouHeaderWidget.this.mCurrentTrackId));
				ForYouHeaderWidget.this.mAnimatingToNext = false;
			}
		});

		// The flag is set before starting; the main cover's fade end clears it.
		this.mAnimatingToNext = true;
		this.mCachedImageView.startAnimation(alphaAnimation);
		this.mCachedImageViewFloater.startAnimation(this.mTranslateAnimation);

		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
		fadeInAnimation.setDuration(ANIMATION_DURATION_MILI);
		this.mCachedImageViewHelper.startAnimation(fadeInAnimation);
		this.mImageViewThumbsUp.setSelected(isLiked(this.mCurrentTrackIndex, this.mCurrentTrackId));
	}

	/**
	 * Puts the covers at rest after a transition or a jump: main cover opaque with the shown
	 * track, floater with the following track and back at the parked offset, slide cleared. An
	 * empty list or index -1 does nothing.
	 */
	private void sincronizeAllCovers() {
		if ((this.mTracks.size() != 0) && (this.mCurrentTrackIndex != -1)) {
			this.mCachedImageView.load(MusicService.getCoverBaseURL(this.mTracks.get(this.mCurrentTrackIndex)), CachedImageView.AVAILABLE_COVERS_SIZES);
			this.mCachedImageView.invalidate();
			AnimatorProxy.wrap(this.mCachedImageView).setAlpha(1.0F);
			this.mCachedImageViewFloater.load(MusicService.getCoverBaseURL(this.mCurrentTrackIndex + 1 < this.mTracks.size() ? this.mTracks.get(this.mCurrentTrackIndex + 1) : null), CachedImageView.AVAILABLE_COVERS_SIZES);
			this.mCachedImageViewFloater.invalidate();

			this.mTranslateAnimation = null;

			this.mCachedImageViewFloater.setVisibility(View.INVISIBLE);
			if (mIsRtl) {
				AnimatorProxy.wrap(this.mCachedImageViewFloater).setTranslationX(-(this.mWidth - this.mImageViewSize / 2));
			} else {
				AnimatorProxy.wrap(this.mCachedImageViewFloater).setTranslationX(this.mWidth - this.mImageViewSize / 2);
			}
			this.mCachedImageViewFloater.setVisibility(View.VISIBLE);

			this.mAnimatingToNext = false;

			notifyDataSetChanged(false);
			this.mImageViewThumbsUp.setSelected(isLiked(this.mCurrentTrackIndex, this.mCurrentTrackId));

			boolean update = false;

			// drop disliked tracks around the current position
			int start = Math.max(this.mCurrentTrackIndex  - 1, 0);
			// Checks the previous and current index only: index 3 gives start 2 and end 4, so i
			// runs 3 then 2, while index 0 checks only 0. Walking downward keeps the unvisited
			// index valid after a removal.
			int end   = Math.min(this.mCurrentTrackIndex  + 1, this.mTracks.size());
			for(int i = end - 1 ; i >= start ; --i ) {
				final Track track  = this.mTracks.get(i);
				if (MusicService.isDisliked(track, i)) {
					// The listener hears of the track while it is still in the list.
					if (this.mListener != null)
						this.mListener.OnDislikedPressed(track, i);

					this.mTracks.remove(i);
					update = true;
				}
			}
			// After any removal the view is redrawn and the index moves back one unless it is
			// already 0.
			if(true == update){
				notifyDataSetChanged(false);
				if(this.mCurrentTrackIndex > 0) --this.mCurrentTrackIndex;
			}
		}
	}

	/**
	 * Advances on a tap or a dislike, only when no slide is running or the last one has ended.
	 * With a following track, its id becomes mCurrentTrackId before animating. A dislike just
	 * animates; otherwise the service is asked to skip and, failing that, to play the following
	 * track, animating on either success. At the end of the list only the skip is requested.
	 * Exceptions are swallowed.
	 */
	private final void playNext(boolean a_from_dislike) {
		try {
			if ((this.mTranslateAnimation == null) || (!this.mTranslateAnimation.hasStarted()) || (this.mTranslateAnimation.hasEnded())) {
				if (this.mCurrentTrackIndex + 1 < this.mTracks.size()) {
					this.mCurrentTrackId = Long.valueOf(this.mTracks.get(this.mCurrentTrackIndex + 1).getId());

					if(a_from_dislike){
						next();
					} else {
						if (MusicService.playNext()) {
							next();
						} else if (MusicService.play(null, MusicObject.DataSource.FOR_YOU, MusicObject.DataType.ALL, null, this.mTracks.get(this.mCurrentTrackIndex + 1))) {
							next(); 
						}
					}
				} else {
					MusicService.playNext();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Redraws text and buttons from the current index. The subtitle joins album and artist as "A -
	 * B", or shows whichever exists, or nothing. With no valid index, text, thumbs and covers are
	 * cleared. The helper is moved back to the parked offset in every case; with the flag set and
	 * no transition running, cover animations are cancelled and the main cover and floater reset.
	 */
	private final void notifyDataSetChanged(boolean mask_difusion_type) {
		
		Artist artist = null;
		Album album = null;

		String albumName;
		if ((this.mCurrentTrackIndex > -1) && (this.mCurrentTrackIndex < this.mTracks.size())) {
			Track track = this.mTracks.get(this.mCurrentTrackIndex);

			artist = track.getMainArtist();
			album = track.getAlbum();

			albumName = album != null ? album.getName() : null;
			String artistName = artist != null ? artist.getName() : null;

			this.mTextViewTitle.setText(track.getName());
			if ((albumName != null) && (artistName != null)) {
				this.mTextViewSubtitle.setText(String.format("%s - %s", new Object[] { albumName, artistName }));
			} else if (albumName != null) {
				this.mTextViewSubtitle.setText(albumName);
			} else if (artistName != null) {
				this.mTextViewSubtitle.setText(artistName);
			} else {
				this.mTextViewSubtitle.setText((CharSequence) null);
			}

			this.mImageViewThumbsUp.setEnabled(this.mPlay4uOn);
			this.mImageViewThumbsUp.postInvalidate();

			this.mImageViewThumbsDown.setEnabled(this.mPlay4uOn);
			this.mImageViewThumbsDown.postInvalidate();

			// With play4u off the play button is shown, which in turn makes cover taps do nothing.
			this.mImageViewPlayerStatus.setVisibility(this.mPlay4uOn ? View.INVISIBLE : View.VISIBLE);

		} else {
			this.mCachedImageViewFloater.setVisibility(View.INVISIBLE);

			this.mTextViewTitle.setText((CharSequence) null);
			this.mTextViewSubtitle.setText((CharSequence) null);

			this.mImageViewThumbsUp.setEnabled(false);
			this.mImageViewThumbsUp.setSelected(false);
			this.mImageViewThumbsUp.postInvalidate();

			this.mImageViewThumbsDown.setEnabled(false);
			this.mImageViewThumbsDown.setSelected(false);
			this.mImageViewThumbsDown.postInvalidate();

			this.mCachedImageView.unload();
			this.mCachedImageViewBackground.unload();
			this.mCachedImageViewFloater.unload();
		}
		float translationValue;
		if (mIsRtl) {
			translationValue = -(this.mWidth - this.mImageViewSize / 2);
		} else {
			translationValue = this.mWidth - this.mImageViewSize / 2;
		}
		// View.setTranslationX exists only from Honeycomb (API 11), so older releases go through
		// AnimatorProxy.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AnimatorProxy.wrap(this.mCachedImageViewHelper).setTranslationX(translationValue);
		} else {
			this.mCachedImageViewHelper.setTranslationX(translationValue);
		}

		if ((mask_difusion_type) && (!this.mAnimatingToNext)) {
			try {
				// getAnimation returns null when no animation is attached; the resulting exception
				// is caught and ignored, as for the next two covers.
				this.mCachedImageView.getAnimation().cancel();
			} catch (Exception | Error e) {}
			try {
				this.mCachedImageViewFloater.getAnimation().cancel();
			} catch (Exception | Error e) {}
			try {
				this.mCachedImageViewHelper.getAnimation().cancel();
			} catch (Exception | Error e) {}
			AnimatorProxy.wrap(this.mCachedImageView).setAlpha(1.0F);
			AnimatorProxy.wrap(this.mCachedImageViewFloater).setTranslationX(translationValue);
		}
	}

	/**
	 * True only when the track at a_index has id a_track_id and is marked liked; an out-of-range
	 * index such as -1 or a mismatched id gives false.
	 */
	private final boolean isLiked(int a_index, long a_track_id) {
		boolean is_liked = false;

		int len = this.mTracks.size();
		for (int i = 0; i < len; i++) {
			Track track = this.mTracks.get(i);
			if ((i == a_index) && (Long.valueOf(track.getId()).longValue() == a_track_id)) {
				is_liked = track.isLiked();
				break;
			}
		}
		return is_liked;
	}
}
