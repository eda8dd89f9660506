/*
 * Shows offline-download status as a bar of text, an animated progress bar and optional storage or
 * spinner views, driven by offline-service callbacks. The bar has three modes. Default shows the
 * downloading or verifying message. Edit shows used versus total offline space. Sync shows a
 * spinner. changeBarTypeTo switches the child views for each mode. Whether the bar shows depends
 * on the active fragment being an offline screen, on work or edit mode being active, and on no
 * dialog holding the hide lock. Sliding in and out is animated on the parent layout, and
 * onAnimationEnd completes each transition. Mode, texts, sizes and the hidden flag survive
 * recreation through a saved Bundle, and the hidden flag is applied on the next attach.
 */
package com.valvoria.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.AppFragmentsManager;
import com.valvoria.nmusic.dialogs.MusicDialog;
import com.valvoria.nmusic.ui.fragments.anchor.OfflineFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineEditionFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSeeAllAlbumsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSeeAllPlaylistsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSeeAllTracksFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSyncPageFragment;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

/**
 * Receives offline-service callbacks through OfflineListener, and receives end notifications for
 * its own slide animations through AnimationListener.
 */
public class OfflineGlobalStatusBar extends RelativeLayout implements  OfflineService.OfflineListener, Animation.AnimationListener {

	/**
	 * The ordinal of the current mode is saved in the instance state, so reordering these
	 * constants changes how saved state is read back.
	 */
	public enum OfflineGlobalStatusBarType { OfflineGlobalStatusBarTypeDefault, OfflineGlobalStatusBarTypeEdit, OfflineGlobalStatusBarTypeSync };
	
	/**
	 * Bundle keys for onSaveInstanceState and onRestoreInstanceState; each must stay distinct or
	 * values overwrite each other.
	 */
	private final static String KEY_EDIT_MODE_ENABLED = "keyeditmodeenabled";
	private final static String KEY_IS_VERIFYING = "keyisverifying";
	private final static String KEY_IS_WORKING = "keyisworking";
	private final static String KEY_CURRENTLY_USED_SPACE = "currentlyUsedSpace";
	private final static String KEY_TOTAL_SPACE = "currentTotalSpace";
	private final static String KEY_CURRENT_BAR_TYPE = "currentBarType";
	
	/**
	 * Stores mIsHidden on save, but is read back into mIsHiddenAfterRotation on restore.
	 */
	private final static String KEY_IS_HIDDEN_AFTER_ROTATION = "isHiddenAfterRotation";
	private final static String KEY_CURRENT_CONTAINER_NAME = "currentContainerName";
	private final static String KEY_CURRENT_TRACK_NAME = "currentTrackName";
	private final static String KEY_SUPER_STATE = "super_state";
	/**
	 * Duration in milliseconds of both the slide-out and slide-in animations.
	 */
	private final static int ANIMATION_DURATION = 500;
	
	private final TextView mTextViewMain;
	private final TextView mTextViewStorage;
	private final ImageView mImageViewArrow;
	private final ProgressBar mProgressBarMain;
	private final ProgressBar mProgressBarSpinner;
	private final String mDownloadingString;
	private final String mVerifyingString;
	
	/**
	 * Target of the slide animations and of the click listener; it is this view until attach, then
	 * the parent, which must be a LinearLayout or the cast in onAttachedToWindow fails.
	 */
	private ViewGroup mParentLayout;
	private ProgressBarAnimation mProgressBarAnimation;
	private Animation mAnimationTopOut;
	private Animation mAnimationTopIn;

	/**
	 * True while the bar is GONE; set by hideNow and at the end of slide-out, cleared by showNow
	 * and at the end of slide-in.
	 */
	private boolean mIsHidden;
	private boolean mIsWorking;
	private boolean mIsVerifying;
	private long mCurrentlyUsedSpace;
	private long mTotalSpace;

	
	private boolean mEditModeEnabled;
	private OfflineGlobalStatusBarType mCurrentOfflineGlobalStatusBarType;
	/**
	 * The last container and track names are kept so that switching back to default or sync mode
	 * can redraw the message through onTrackChanged.
	 */
	private String mCurrentContainerName;
	private String mCurrentTrackName;
	/**
	 * Set while a dialog is showing; it forces isWorking to false, so the bar hides and cannot be
	 * shown until the dialog is dismissed.
	 */
	private boolean mHideLock;
	
	
	private AppFragmentsManager mAppFragmentsManager;
	
	
	// restored hidden state, applied once the view is attached again
	private boolean mIsHiddenAfterRotation;
	
	
	public OfflineGlobalStatusBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OfflineGlobalStatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflated with attachToRoot set to true, so the findViewById calls below resolve children
		// of this view.
		LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.OFFLINE_GLOBAL_PROGRESS_BAR), this, true);

		
		mParentLayout = this;
		
		mProgressBarAnimation = null;
		mAnimationTopOut = null;
		mAnimationTopIn = null;
		
		mIsHidden = false;
		mIsWorking = false;
		mIsVerifying = false;
		mCurrentlyUsedSpace = 0;
		mTotalSpace = 0;
		
		mEditModeEnabled = false;
		mCurrentOfflineGlobalStatusBarType = null;
		mCurrentContainerName = null;
		mCurrentTrackName = null;
		mHideLock = false;
		
		mAppFragmentsManager = null;
		
		// Starting at true means a first attach with no saved state keeps the bar hidden until a
		// callback decides it should show.
		mIsHiddenAfterRotation = true;
		
		
		mTextViewMain = (TextView)findViewById(R.id.offline_progress_text_view_main);
		mTextViewStorage = (TextView)findViewById(R.id.offline_progress_text_view_storage);
		mImageViewArrow = (ImageView)findViewById(R.id.offline_progress_image_view_arrow);
		mProgressBarMain = (ProgressBar)findViewById(R.id.offline_progress_progress_bar);
		mProgressBarAnimation = new ProgressBarAnimation();
		mProgressBarSpinner = (ProgressBar)findViewById(R.id.offline_progress_spinner);
		mDownloadingString = getResources().getString(R.string.lbl_offline_downloading_msg);
		mVerifyingString = getResources().getString(R.string.lbl_offline_verifying_msg);
		
		// If the theme lacks this attribute the height is 0, and both translations below would
		// then not move the bar.
		TypedArray a = context.obtainStyledAttributes(new int[] { R.attr.offline_global_status_bar_height });
		int offlineBarHeight = a.getDimensionPixelSize(0, 0);
		a.recycle();

		
		// Slides up by one bar height to hide; fill-before applies the start position before the
		// animation begins.
		mAnimationTopOut = new TranslateAnimation(0, 0, 0, -offlineBarHeight);
		mAnimationTopOut.setDuration(ANIMATION_DURATION);
		mAnimationTopOut.setAnimationListener(this);
		mAnimationTopOut.setFillEnabled(true);
		mAnimationTopOut.setFillBefore(true);
		

		mAnimationTopIn = new TranslateAnimation(0, 0, -offlineBarHeight, 0);
		mAnimationTopIn.setDuration(ANIMATION_DURATION);
		mAnimationTopIn.setAnimationListener(this);
		mAnimationTopIn.setFillEnabled(true);
		mAnimationTopIn.setFillBefore(true);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		mParentLayout = (LinearLayout)getParent();
		// Tapping the bar opens the sync page only in default mode while a download is running.
		mParentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mAppFragmentsManager != null &&
					mCurrentOfflineGlobalStatusBarType == OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeDefault &&
					mIsWorking) {

					mAppFragmentsManager.addOfflineSyncPageFragment();
				}
			}
		});
		
		// Reapplies the restored mode, or default on first attach, which also redraws the matching
		// text.
		if (mCurrentOfflineGlobalStatusBarType == null) {
			
			changeBarTypeTo(OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeDefault);
		}
		else {
			
			changeBarTypeTo(mCurrentOfflineGlobalStatusBarType);
		}
		
		// showNow still checks shouldBeVisible, so a bar that was visible before rotation stays
		// hidden if the new screen should not show it.
		if (mIsHiddenAfterRotation) {
		
			hideNow();
		}
		else {
			
			showNow();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {

		Parcelable superState = super.onSaveInstanceState();
		Bundle stateBundle = new Bundle();

		stateBundle.putParcelable(KEY_SUPER_STATE, superState);


		stateBundle.putBoolean(KEY_IS_HIDDEN_AFTER_ROTATION, mIsHidden);
		// -1 encodes a null mode; onRestoreInstanceState maps it back to null.
		stateBundle.putInt(KEY_CURRENT_BAR_TYPE, mCurrentOfflineGlobalStatusBarType != null ? mCurrentOfflineGlobalStatusBarType.ordinal() : -1);
		stateBundle.putString(KEY_CURRENT_CONTAINER_NAME, mCurrentContainerName);
		stateBundle.putString(KEY_CURRENT_TRACK_NAME, mCurrentTrackName);
		stateBundle.putLong(KEY_CURRENTLY_USED_SPACE, mCurrentlyUsedSpace);
		stateBundle.putLong(KEY_TOTAL_SPACE, mTotalSpace);
		stateBundle.putBoolean(KEY_IS_WORKING, mIsWorking);
		stateBundle.putBoolean(KEY_IS_VERIFYING, mIsVerifying);
		stateBundle.putBoolean(KEY_EDIT_MODE_ENABLED, mEditModeEnabled);

		
		return stateBundle;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		// Assumes the state is the Bundle built by onSaveInstanceState.
		Bundle stateBundle = (Bundle)state;
		Parcelable superState = stateBundle.getParcelable(KEY_SUPER_STATE);

		super.onRestoreInstanceState(superState);


		mIsHiddenAfterRotation = stateBundle.getBoolean(KEY_IS_HIDDEN_AFTER_ROTATION);
		mCurrentOfflineGlobalStatusBarType = stateBundle.getInt(KEY_CURRENT_BAR_TYPE) == -1 ? null : OfflineGlobalStatusBarType.values()[stateBundle.getInt(KEY_CURRENT_BAR_TYPE)];
		mCurrentContainerName = stateBundle.getString(KEY_CURRENT_CONTAINER_NAME);
		mCurrentTrackName = stateBundle.getString(KEY_CURRENT_TRACK_NAME);
		
		mCurrentlyUsedSpace = stateBundle.getLong(KEY_CURRENTLY_USED_SPACE);
		mTotalSpace = stateBundle.getLong(KEY_TOTAL_SPACE);
		mIsWorking = stateBundle.getBoolean(KEY_IS_WORKING);
		mIsVerifying = stateBundle.getBoolean(KEY_IS_VERIFYING);
		mEditModeEnabled = stateBundle.getBoolean(KEY_EDIT_MODE_ENABLED);
	}
	
	public void setAppFragmentsManager(final AppFragmentsManager appFragmentsManager) {

		mAppFragmentsManager = appFragmentsManager;
	}
	
	
	/**
	 * Animates the main progress bar linearly from its current value to a target, taking 25 ms per
	 * unit of change; for example 10 to 50 runs 40 × 25 = 1000 ms.
	 */
	private class ProgressBarAnimation extends Animation {

		private final long mStepDuration = 25;
		
		private int mFrom;
		private int mTo;

		
		public ProgressBarAnimation() {
		}
		
		public void setProgress(int newProgress) {

			if (newProgress < 0) {
				
				newProgress = 0;
			}
			
			// Clamps the target to the range 0 to the bar's max.
			mTo = newProgress > mProgressBarMain.getMax() ? mProgressBarMain.getMax() : newProgress;
			mFrom = mProgressBarMain.getProgress();
			
			long animationLength = Math.abs(mTo - mFrom) * mStepDuration;
			setDuration(animationLength);

			if (hasEnded()) {
				
				clearAnimation();
			}
			
			// Restarting begins from the progress already reached, so a new target during a run
			// continues smoothly instead of jumping.
			mProgressBarMain.startAnimation(this);
		}
		
	    @Override
	    protected void  applyTransformation(float interpolatedTime, Transformation t) {

	        super.applyTransformation(interpolatedTime, t);
	        // Linear interpolation: from 20 to 60 at time 0.5 gives 20 + 40 × 0.5 = 40.
	        float value = mFrom + (mTo - mFrom) * interpolatedTime;
	        mProgressBarMain.setProgress((int) value);
	    }
	}
	
	/**
	 * Hides immediately, without the slide animation, and does not reset text or progress.
	 */
	public void hideNow() {
		
		setVisibility(View.GONE);
		mIsHidden = true;
	}

	/**
	 * Does nothing when shouldBeVisible is false, so callers can invoke it unconditionally.
	 */
	public void showNow() {

		if (shouldBeVisible()) {
			
			setVisibility(View.VISIBLE);
			mIsHidden = false;
		}
	}
	
	/**
	 * The sync page always gets sync mode, even when nothing would otherwise show. Other screens
	 * get edit or default mode if visible, or are hidden. Opening the offline screen asks the
	 * service for a refresh, which arrives back through the listener callbacks.
	 */
	public void notifyFragmentResumed(final MusicFragment newFragment) {
		
		if (newFragment instanceof OfflineSyncPageFragment) {
			
			changeBarTypeTo(OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeSync);
		}
		else if (shouldBeVisible()) {

			changeBarTypeTo(mEditModeEnabled ? OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeEdit :
												OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeDefault);
		}
		else {
			
			hideAsNeeded();
		}
		
		if (newFragment instanceof OfflineFragment) {
			
			OfflineService.getInstance().forceOfflineServiceUpdate();
		}
	}
	
	public void notifyDialogResumed(final MusicDialog dialog) {
		
		// The lock is set before hiding, so isWorking is false and hideAsNeeded takes the
		// immediate hideNow path.
		mHideLock = true;
		hideAsNeeded();
	}

	public void notifyDialogDismissed() {

		mHideLock = false;
		showNow();
	}
	
	/**
	 * Slides out only when work is active but the current screen should not show the bar; in every
	 * other case the bar hides instantly.
	 */
	private void hideAsNeeded() {
		
		if (isWorking() && !currentFragmentShouldHaveOfflineBar()) {
		
			hide();
		}
		else {
			
			hideNow();
		}
	}
	
	/**
	 * Only starts the slide-out; visibility, text and progress are reset in onAnimationEnd once it
	 * finishes.
	 */
	private void hide() {

		if (mParentLayout != null && !mIsHidden) {

			mParentLayout.startAnimation(mAnimationTopOut);
		}
	}
	
	private void changeBarTypeTo(OfflineGlobalStatusBarType newStatusBarType) {

		// Checked against the previous mode, before it is replaced: leaving edit mode restores the
		// default progress drawable, because setStorageText may have set the critical one.
		if (mCurrentOfflineGlobalStatusBarType == OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeEdit) {
			
			mProgressBarMain.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.layer_list_horizontal_progress_bar_default_hdpi));

		}

		mCurrentOfflineGlobalStatusBarType = newStatusBarType;
		
		switch (newStatusBarType) {
		
			case OfflineGlobalStatusBarTypeDefault:
				
				mImageViewArrow.setVisibility(View.VISIBLE);
				mTextViewStorage.setVisibility(View.GONE);
				mProgressBarSpinner.setVisibility(View.GONE);

				// Redraws the message from the stored names; with a null track name the text stays
				// as it was.
				onTrackChanged(mCurrentContainerName, mCurrentTrackName);
				break;
				
			case OfflineGlobalStatusBarTypeEdit:

				mImageViewArrow.setVisibility(View.GONE);
				mTextViewStorage.setVisibility(View.VISIBLE);
				mProgressBarSpinner.setVisibility(View.GONE);
				
				// Fills the storage text and progress from mCurrentlyUsedSpace and mTotalSpace.
				setStorageText();
				break;
				
			case OfflineGlobalStatusBarTypeSync:
				
				mImageViewArrow.setVisibility(View.GONE);
				mTextViewStorage.setVisibility(View.GONE);
				mProgressBarSpinner.setVisibility(View.VISIBLE);

				onTrackChanged(mCurrentContainerName, mCurrentTrackName);
				break;
				
			default:
				throw new UnsupportedOperationException("The provided OfflineGlobalStatusBarType isn't supported.");
		}
	}
	
	private boolean currentFragmentShouldHaveOfflineBar() {

		// Assumes the view's context is MainActivity.
		MusicFragment currentFragment = ((MainActivity)getContext()).getAppFragmentsManager().getActiveFragment();

		boolean ret = false;
		
		if (currentFragment instanceof OfflineFragment ||
			currentFragment instanceof OfflineSyncPageFragment ||
			currentFragment instanceof OfflineEditionFragment ||
			currentFragment instanceof OfflineSeeAllAlbumsFragment ||
			currentFragment instanceof OfflineSeeAllPlaylistsFragment ||
			currentFragment instanceof OfflineSeeAllTracksFragment) {
					
			ret = true;
		}
			
		return ret;
	}
	
	private boolean isWorking() {
		
		// For example, working and verifying with edit mode off gives false, edit mode on gives
		// true regardless of work, and the dialog lock always gives false.
		return ((mIsWorking && !mIsVerifying) || mEditModeEnabled) && !mHideLock;
	}
	
	private boolean shouldBeVisible() {
		
		if (!currentFragmentShouldHaveOfflineBar()) {
		
			return false;
		}
		
		return isWorking();
	}
	
	@Override
	public void onWorkingStateChanged(boolean isWorking, boolean isVerifying) {

		mIsWorking = isWorking;
		mIsVerifying = isVerifying;

		// While edit mode is on, working-state changes leave the bar untouched.
		if (shouldBeVisible() && !mEditModeEnabled) {
			
			changeBarTypeTo(OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeDefault);
		}
		else if (!shouldBeVisible() && !mEditModeEnabled) {
			
			hide();
		}
	}

	@Override
	public void onEditModeStateChanged(boolean isEditModeEnabled, long currentlyUsedSpace) {

		// The total is re-read on every edit-mode change rather than kept from a previous call.
		mTotalSpace = MusicService.getMaxUsableSpaceForOfflineContent();
		mCurrentlyUsedSpace = currentlyUsedSpace;
		mEditModeEnabled = isEditModeEnabled;
		
		if (isEditModeEnabled) {
			
			changeBarTypeTo(OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeEdit);
		}
		else if(!shouldBeVisible()) {
			mProgressBarMain.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.layer_list_horizontal_progress_bar_default_hdpi));
			hide();
		}
	}
	
	@Override
	public void onTrackChanged(String containerName, String trackName) {

		// A track change while in edit mode ends edit mode and forces the working state. The
		// nested changeBarTypeTo calls this method again with the old names, but the mode is
		// already default by then, so this block does not repeat.
		if (mCurrentOfflineGlobalStatusBarType == OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeEdit) {
			
			mIsWorking = true;
			mEditModeEnabled = false;
			mIsVerifying = MusicService.getOnTheGoIsVerifying();
			
			changeBarTypeTo(OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeDefault);
			mCurrentOfflineGlobalStatusBarType = OfflineGlobalStatusBarType.OfflineGlobalStatusBarTypeDefault;
			
			if (!shouldBeVisible() && !mEditModeEnabled) {
				
				hideAsNeeded();
			}
		}
		
		// Chooses the verifying or the downloading message, and the joined name is passed as the
		// format's single argument.
		String formString = mIsVerifying ? mVerifyingString : mDownloadingString;
		mCurrentContainerName = containerName;
		mCurrentTrackName = trackName;
		
		if (mCurrentTrackName != null && formString != null) {
			
			String trackFullName = "";
			
			// Container "A" with track "B" gives "A - B"; a null or empty container gives just
			// "B".
			if (containerName != null && containerName.length() != 0) {
	
				trackFullName = trackFullName + containerName + " - ";
			}
			
			trackFullName = trackFullName + trackName;

			mTextViewMain.setText(String.format(formString, trackFullName));
			startTopInAnimationIfNeeded();
		}
	}
	
	@Override
	public void onItemProgressChanged(MusicObject.MusicObjectType musicObjectType, long musicObjectTrackId, byte musicObjectProgress) {
	}

	@Override
	public void onGlobalProgressChanged(short globalProgress) {

		// setProgress clamps the value to the progress bar's range before animating.
		mProgressBarAnimation.setProgress(globalProgress);
	}

	@Override
	public void onUpdatedSelectedObject(MusicObject musicObject, boolean selected) {
		
		long musicObjectSize = 0;
		Application app = Application.getInstance();
		
		// Playlists, albums and tracks report their offline total size at the current quality
		// setting; any other type counts as 0.
		switch (musicObject.getMusicObjectType()) {
		
			case PLAYLIST:
				musicObjectSize = ((Playlist)musicObject).getOfflineEntry().getTotalSize(app.isHighQualityStreamingEnabled());
				break;
	
			case ALBUM:
				musicObjectSize = ((Album)musicObject).getOfflineEntry().getTotalSize(app.isHighQualityStreamingEnabled());
				break;
	
			case TRACK:

				musicObjectSize = ((Track)musicObject).getOfflineEntry().getTotalSize(app.isHighQualityStreamingEnabled());
				break;
		
			default:
				break;
		}

		
		// update the currently used space
		if (selected) {
			
			mCurrentlyUsedSpace -= musicObjectSize;
		}
		else {
		
			mCurrentlyUsedSpace += musicObjectSize;
		}
		
		setStorageText();
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		
		// Only the end of the slide-out makes the bar GONE, clears its progress and texts and
		// disables it; the end of the slide-in clears the hidden flag and re-enables it.
		if (animation.equals(mAnimationTopOut)) {

			setVisibility(View.GONE);
			mIsHidden = true;
			mProgressBarMain.setProgress(0);
			mTextViewMain.setText("");
			mTextViewStorage.setText("");
			setEnabled(false);
		}
		else if (animation.equals(mAnimationTopIn)) {
			
			mIsHidden = false;
			setEnabled(true);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * Storage is shown as critical when the used and total sizes format to the same text, which
	 * also recolours the used figure to match.
	 */
	private void setStorageText() {
		
		mTextViewMain.setText(R.string.lbl_offline_used_space_title);

		String fullSize = Formatter.toFileSizeInMB(getContext(), mTotalSpace);
		String usedSpace = Formatter.toFileSizeInMB(getContext(), mCurrentlyUsedSpace);
		
		// A freshly loaded drawable has empty bounds until the next layout, so the old bounds are
		// copied onto it to keep it drawn at the same size.
		Rect r = mProgressBarMain.getProgressDrawable().getBounds();
		
		int progressBarProgressColor = -1;

		if (fullSize.equalsIgnoreCase(usedSpace)) {

			progressBarProgressColor = getContext().getResources().getColor(R.color.horizontal_progress_critical_color_default);
			mProgressBarMain.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.layer_list_horizontal_progress_bar_critical_hdpi));
		}
		else {

			progressBarProgressColor = getContext().getResources().getColor(R.color.horizontal_progress_fill_color_default);
			mProgressBarMain.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.layer_list_horizontal_progress_bar_default_hdpi));
		}
		
		mProgressBarMain.getProgressDrawable().setBounds(r);
		
		
		SpannableString spnUsedSpace = new SpannableString(usedSpace);
		spnUsedSpace.setSpan(new ForegroundColorSpan(progressBarProgressColor), 0, usedSpace.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTextViewStorage.setText(spnUsedSpace, TextView.BufferType.SPANNABLE);
		
		
		mTextViewStorage.append(" / " + fullSize);
		
		// Percentage of used space, multiplied before dividing to keep integer precision: used 750
		// of 1000 gives 75; a total of 0 gives 0.
		long newProgress = 100 * mCurrentlyUsedSpace;
		newProgress = mTotalSpace > 0 ? newProgress / mTotalSpace : 0;
		
		mProgressBarAnimation.setProgress((int)newProgress);
		startTopInAnimationIfNeeded();
	}
	
	/**
	 * mIsHidden stays true until the slide-in ends. A slide-in that is already running is not
	 * restarted, but a finished or never-started one is.
	 */
	private void startTopInAnimationIfNeeded() {
		
		if (mIsHidden && shouldBeVisible()) { 
		
			setVisibility(View.VISIBLE);

			if (!mAnimationTopIn.hasStarted() || mAnimationTopIn.hasEnded()) {
				
				mParentLayout.startAnimation(mAnimationTopIn);
			}
		}
	}
}
