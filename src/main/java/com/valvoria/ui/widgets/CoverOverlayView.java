/*
 * Draws playback and offline-download state on top of a cover image. setStatus(MusicObject) and
 * setOfflineStatus derive a Status from the object and the static MusicService and
 * OfflineController state, and setStatus(Status) applies it. Applying a status first hides the
 * child view of the previous status, then shows or lazily creates the one for the new status: a
 * queue spinner, a round download progress view, or an image-and-text overlay. The play icons and
 * the full-size overlay drawable are painted directly in onDraw from mCurrentStatus and
 * mCoverType. Progress values reach the download view only after a PROGRESS status has created it.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MediaTrackSetObject;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.OfflineEntry;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.RoundProgressView;

import pt.sapo.mobile.android.musicbox.R;

public class CoverOverlayView extends FrameLayout {

	/**
	 * Full-size background drawn behind the offline statuses; null when the theme attribute
	 * resolves to no resource.
	 */
	private Drawable mOverlayDrawable = null;
	/**
	 * Centred play-state icons indexed by Status ordinal, so only the first eight Status constants
	 * have slots; DISABLED's slot stays null.
	 */
	private Drawable[] mPlayStatusDrawables = null;	
	
	/**
	 * Child views are created on first use by setStatus and then only shown or hidden, never
	 * removed.
	 */
	private ProgressBar mQueueProgressBar = null;
	private RoundProgressView mDownloadingProgressBar = null;
	private OverlayStatusView mOverlayStatusView = null;
	
	private E_COVER_TYPE mCoverType = E_COVER_TYPE.COVER_TYPE_GRID;
	/**
	 * Starts as DISABLED, so the first setStatus(DISABLED) returns early and leaves visibility
	 * untouched.
	 */
	private Status mCurrentStatus = Status.DISABLED;
	
	public CoverOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, E_COVER_TYPE.COVER_TYPE_LIST);
	}
	
	/**
	 * The field initializer for mCoverType is always replaced here; the two-argument constructor
	 * passes COVER_TYPE_LIST.
	 */
	public CoverOverlayView(Context context, AttributeSet attrs, E_COVER_TYPE type) {
		super(context, attrs);
		
		mCoverType = type;
		
		// Index n in this attribute array is what getResourceId(n, 0) reads below, so the array
		// order and the slot assignments must change together.
		TypedArray a = context.obtainStyledAttributes(new int[] { R.attr.mobile_details_current_track_overlay_bkg,
							 R.attr.li_mobile_details_current_track_icon,
							 R.attr.li_mobile_details_current_track_play_icon,
							 R.attr.li_mobile_no_streaming_icon,
							 R.attr.li_mobile_missing_track_icon,
							 R.attr.li_mobile_now_playing_current_track_icon,
							 R.attr.li_mobile_now_playing_current_track_play_icon,
							 R.attr.li_mobile_now_playing_missing_track_icon});
		
		// Read before recycle; a zero id means the theme gives no overlay background.
		int imageOverlayResourceId = a.getResourceId(0, 0);
		
		// one slot per Status from DISABLED to MISSING_NOW_PLAYING
		mPlayStatusDrawables = new Drawable[8];
		
		// Each icon attribute must resolve in the theme, because its id goes straight to
		// getDrawable with no zero check.
		mPlayStatusDrawables[Status.DISABLED.ordinal()] = null;
		mPlayStatusDrawables[Status.PLAYING.ordinal()] = context.getResources().getDrawable(a.getResourceId(1, 0));
		mPlayStatusDrawables[Status.PAUSED.ordinal()] = context.getResources().getDrawable(a.getResourceId(2, 0));
		mPlayStatusDrawables[Status.NO_STREAMING_ALLOWED.ordinal()] = context.getResources().getDrawable(a.getResourceId(3, 0));
		mPlayStatusDrawables[Status.MISSING.ordinal()] = context.getResources().getDrawable(a.getResourceId(4, 0));
		mPlayStatusDrawables[Status.PLAYING_NOW_PLAYING.ordinal()] = context.getResources().getDrawable(a.getResourceId(5, 0));
		mPlayStatusDrawables[Status.PAUSED_NOW_PLAYING.ordinal()] = context.getResources().getDrawable(a.getResourceId(6, 0));
		mPlayStatusDrawables[Status.MISSING_NOW_PLAYING.ordinal()] = context.getResources().getDrawable(a.getResourceId(7, 0));
		
		a.recycle();
		
		if (imageOverlayResourceId != 0) mOverlayDrawable = context.getResources().getDrawable(imageOverlayResourceId);
		else mOverlayDrawable = null;
		
		// ViewGroups skip onDraw by default; without this the icons and overlay drawable would
		// never be painted.
		setWillNotDraw(false);
	}

	/**
	 * Bounds are set here, not in onDraw, because they depend on the final size; the overlay
	 * stretches to the whole view while icons keep their intrinsic size.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (mOverlayDrawable != null) mOverlayDrawable.setBounds(0, 0, right - left, bottom - top);
		
		int h = getMeasuredHeight();
		int w = getMeasuredWidth();
		
		for (Drawable d : mPlayStatusDrawables) {
			if (d != null) {
				int ih = d.getIntrinsicHeight();
				int iw = d.getIntrinsicWidth();
				
				// Icons are centred by their intrinsic size. For example, w=h=100 and a 24x24 icon
				// gives bounds (38, 38, 62, 62).
				int left1 = (w - iw) / 2;
				int top1 = (h - ih) / 2;
				int right1 = iw + (w - iw) / 2;
				int bottom1 = ih + (h - ih) / 2;
				
				d.setBounds(left1, top1, right1, bottom1);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getBackground();
		if (d != null) d.draw(canvas);
		
		// The overlay background only appears for download-related statuses; play-state statuses
		// leave the cover uncovered.
		if (mOverlayDrawable != null && (mCurrentStatus == Status.NO_DOWNLOAD_ALLOWED || mCurrentStatus == Status.NOT_AVAILABLE || mCurrentStatus == Status.INCOMPLETE || mCurrentStatus == Status.PROGRESS || mCurrentStatus == Status.NO_SPACE))
			mOverlayDrawable.draw(canvas);
		
		// Play icons are painted only on list covers; grid and shelf covers show nothing for these
		// statuses.
		switch (mCurrentStatus) {
		case MISSING:
		case MISSING_NOW_PLAYING:
		case PLAYING:
		case PLAYING_NOW_PLAYING:
		case PAUSED:
		case PAUSED_NOW_PLAYING:
		case NO_STREAMING_ALLOWED:
			if (mCoverType == E_COVER_TYPE.COVER_TYPE_LIST) mPlayStatusDrawables[mCurrentStatus.ordinal()].draw(canvas);
			break;
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * Only affects drawing and the branches chosen on the next status change; child views already
	 * created keep the sizes picked for the old type. postInvalidate allows calling from a non-UI
	 * thread.
	 */
	public final void setCoverType(E_COVER_TYPE coverType) {
		mCoverType = coverType;
		postInvalidate();
	}
	
	/**
	 * Returns the derived status so callers can act on it; the PROGRESS branch seeds the minimum
	 * progress from the verified-track ratio.
	 */
	public final Status setStatus(MusicObject musicObject) {
		
		Status newCoverOverlayStatus = getStatusForMusicObject(musicObject);
		
		setStatus(newCoverOverlayStatus);
		
		if (newCoverOverlayStatus == Status.PROGRESS) estimateAndSetProgress(musicObject);
		
		return newCoverOverlayStatus;
	}
	
	public final void setStatus(Status status) {
		
		// Rebinding the same status does nothing, so repeated calls do not reload images or reset
		// text.
		if (mCurrentStatus == status) return;
		
		// Must run before mCurrentStatus changes, since it switches on the old status to hide that
		// status's child.
		resetCurrentStatus();
		
		mCurrentStatus = status;

		
		// DISABLED removes the whole overlay from layout; every other status makes it visible,
		// even those that draw nothing.
		if (mCurrentStatus == Status.DISABLED) setVisibility(GONE);
		else setVisibility(VISIBLE);
		
		switch (mCurrentStatus) {
		case QUEUED:
			setDrawingCacheEnabled(false);
			// The spinner is built once, sized square from one theme dimension and centred.
			if (mQueueProgressBar == null) {
				mQueueProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmallTitle);
				mQueueProgressBar.setIndeterminate(true);
				addView(mQueueProgressBar);
				
				TypedArray a = getContext().obtainStyledAttributes(new int[] { R.attr.offline_global_status_bar_icon_size});
				
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(a.getDimensionPixelSize(0, 0), a.getDimensionPixelSize(0, 0), Gravity.CENTER);
				mQueueProgressBar.setLayoutParams(flp);
				
				a.recycle();
			}
			mQueueProgressBar.setVisibility(VISIBLE);
			
			break;
		
		// NO_SPACE and INCOMPLETE share the incomplete image; only NOT_AVAILABLE picks the
		// unavailable one. For example, NO_SPACE on a grid cover gets the grid incomplete image
		// and the no-space text.
		case NO_SPACE:
		case INCOMPLETE:
		case NOT_AVAILABLE:
			
			initOverlayStatusViewIfNeeded();
			
			mOverlayStatusView.setVisibility(VISIBLE);
			
			int overlayStatusImageResourceId = 0;
			
			switch (mCoverType) {
			case COVER_TYPE_GRID:
				if (status == Status.NOT_AVAILABLE) overlayStatusImageResourceId = R.attr.oog_mobile_offline_cover_overlay_grid_unavailable;
				else overlayStatusImageResourceId = R.attr.oog_mobile_offline_cover_overlay_grid_incomplete;
				break;
			case COVER_TYPE_SHELF:
				if (status == Status.NOT_AVAILABLE) overlayStatusImageResourceId = R.attr.oos_mobile_offline_cover_overlay_shelf_unavailable;
				else overlayStatusImageResourceId = R.attr.oos_mobile_offline_cover_overlay_shelf_incomplete;
				break;
			case COVER_TYPE_LIST:
				if (status == Status.NOT_AVAILABLE) overlayStatusImageResourceId = R.attr.ool_mobile_offline_cover_overlay_list_unavailable;
				else overlayStatusImageResourceId = R.attr.ool_mobile_offline_cover_overlay_list_incomplete;
				break;
			}
			
			
			// The chosen value is a theme attribute, resolved here to the drawable it points to.
			if (overlayStatusImageResourceId != 0) {
				TypedArray a = getContext().obtainStyledAttributes(new int[] { overlayStatusImageResourceId });
				int id = a.getResourceId(0, 0);
				a.recycle();				
				mOverlayStatusView.mImageView.setImageResource(id);
			}
			
			// List covers get an empty text; grid and shelf covers get a two-part title and
			// subtitle.
			if (mCoverType != E_COVER_TYPE.COVER_TYPE_LIST) {
				E_OVERLAY_TEXT overlayText = E_OVERLAY_TEXT.OVERLAY_TEXT_NOT_AVAILABLE;
				
				if (status == Status.INCOMPLETE) {
					overlayText = E_OVERLAY_TEXT.OVERLAY_TEXT_INCOMPLETE;
				} else if (status == Status.NO_SPACE) {
					overlayText = E_OVERLAY_TEXT.OVERLAY_TEXT_NO_SPACE_AVAILABLE;
				}

				setOverlayText(overlayText);
			} else {
				setOverlayText(E_OVERLAY_TEXT.OVERLAY_TEXT_NONE);
			}
			break;
			
		// The image view is resized per cover type from six theme dimensions read in pairs: width
		// and height for grid, shelf, then list.
		case PLAY_VIDEO:
		case NON_STREAMABLE_VIDEO:
			
			initOverlayStatusViewIfNeeded();
			
			mOverlayStatusView.setVisibility(VISIBLE);
			
			int overlayVideoStatusImageResourceId = 0;
			FrameLayout.LayoutParams params = null;

			TypedArray a = getContext().obtainStyledAttributes(new int[] { R.attr.video_overlay_grid_width,
					 															R.attr.video_overlay_grid_height,
					 															R.attr.video_overlay_shelf_width,
					 															R.attr.video_overlay_shelf_height,
					 															R.attr.video_overlay_list_width,
					 															R.attr.video_overlay_list_height});
			
			switch (mCoverType) {
			case COVER_TYPE_GRID:
				if (status == Status.PLAY_VIDEO) overlayVideoStatusImageResourceId = R.attr.vog_mobile_video_cover_overlay_grid;
				else overlayVideoStatusImageResourceId = R.attr.vog_mobile_video_cover_overlay_grid_unavailable;
				
				params = new FrameLayout.LayoutParams(a.getDimensionPixelSize(0, 0), a.getDimensionPixelSize(1, 0));
				
				break;
				
			case COVER_TYPE_SHELF:
				if (status == Status.PLAY_VIDEO) overlayVideoStatusImageResourceId = R.attr.vos_mobile_video_cover_overlay_shelf;
				else overlayVideoStatusImageResourceId = R.attr.vos_mobile_video_cover_overlay_shelf_unavailable;
				
				params = new FrameLayout.LayoutParams(a.getDimensionPixelSize(2, 0), a.getDimensionPixelSize(3, 0));
				
				break;
				
			case COVER_TYPE_LIST:
				if (status == Status.PLAY_VIDEO) overlayVideoStatusImageResourceId = R.attr.vol_mobile_video_cover_overlay_list;
				else overlayVideoStatusImageResourceId = R.attr.vol_mobile_video_cover_overlay_list_unavailable;
				
				params = new FrameLayout.LayoutParams(a.getDimensionPixelSize(4, 0), a.getDimensionPixelSize(5, 0));
				
				break;
				
			default:
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			
			// Centring the sized image inside the full-size status view; gravity is set after the
			// switch so every branch gets it.
			params.gravity = Gravity.CENTER;
			
			mOverlayStatusView.mImageView.setLayoutParams(params);
						
			if (overlayVideoStatusImageResourceId != 0) {
				TypedArray a2 = getContext().obtainStyledAttributes(new int[] { overlayVideoStatusImageResourceId });
				int id = a2.getResourceId(0, 0);
				a2.recycle();
				
				mOverlayStatusView.mImageView.setImageResource(id);
			}
			
			setOverlayText(E_OVERLAY_TEXT.OVERLAY_TEXT_NONE);
			
			a.recycle();
			
			break;
			
		// The variable a here is the TypedArray declared in the video case, since the whole switch
		// body is one scope; it is reassigned before use.
		case PROGRESS:
			if (mDownloadingProgressBar == null) {
				mDownloadingProgressBar = new RoundProgressView(getContext(), null);
				
				// The attribute order here is grid, list, shelf, so the indices below are 0, 2 and
				// 1 rather than following the switch order.
				a = getContext().obtainStyledAttributes(new int[] { R.attr.grid_cell_image_size,
																	R.attr.list_view_cover_size,
																	R.attr.shelf_cover_size });
				
				// Size is a fraction of the cover size, floored: a 200px grid cell gives 120px, a
				// 64px list cover gives floor(44.8) = 44px.
				int size = 0;
				switch (mCoverType) {
				case COVER_TYPE_GRID:
					size = (int) Math.floor(a.getDimensionPixelSize(0, 0) * 0.6);
					mDownloadingProgressBar.mShouldShowText = true;
					
					break;
				
				case COVER_TYPE_SHELF:
					size = (int) Math.floor(a.getDimensionPixelSize(2, 0) * 0.6);
					mDownloadingProgressBar.mShouldShowText = true;
					
					break;
					
				case COVER_TYPE_LIST:
					size = (int) Math.floor(a.getDimensionPixelSize(1, 0) * 0.7);
					mDownloadingProgressBar.mShouldShowText = false;
					
					break;					
				}

				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
				mDownloadingProgressBar.setLayoutParams(flp);
				addView(mDownloadingProgressBar);
								
				mDownloadingProgressBar.mShouldShowText = (mCoverType != E_COVER_TYPE.COVER_TYPE_LIST) ? true : false;
				
				// A newly built view starts at zero; an existing one keeps its last progress when
				// shown again.
				setProgress(0);
				
				a.recycle();
			}
			mDownloadingProgressBar.setVisibility(VISIBLE);
		}
	}
	
	private void initOverlayStatusViewIfNeeded() {
		if (mOverlayStatusView == null) {
			mOverlayStatusView = new OverlayStatusView(getContext(), mCoverType);
			addView(mOverlayStatusView);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			
			mOverlayStatusView.setLayoutParams(params);
		}
	}
	
	/**
	 * Hides only the child tied to the outgoing status; statuses drawn in onDraw need no reset
	 * since onDraw reads mCurrentStatus.
	 */
	private void resetCurrentStatus() {
		switch (mCurrentStatus) {
		case QUEUED:
			if (mQueueProgressBar != null) mQueueProgressBar.setVisibility(GONE);
			
			break;
			
		case NOT_AVAILABLE:
		case NO_SPACE:
		case INCOMPLETE:
		case PLAY_VIDEO:
		case NON_STREAMABLE_VIDEO:
			if (mOverlayStatusView != null) mOverlayStatusView.setVisibility(GONE);
			
			break;
			
		case PROGRESS:
			if (mDownloadingProgressBar != null) mDownloadingProgressBar.setVisibility(GONE);
			
			break;
		}
	}
	
	/**
	 * Sets minimum progress
	 * 
	 * @param p should be a <code>int</code> between 0 and 100
	 */
	public void setMinProgress(int p) {
		// Does nothing until a PROGRESS status has created the progress view.
		if (mDownloadingProgressBar != null) mDownloadingProgressBar.setMinProgress(p);
	}
	
	/**
	 * Sets progress
	 * 
	 * @param p should be a <code>int</code> between 0 and 100
	 */
	public void setProgress(int p) {
		if (mDownloadingProgressBar != null) mDownloadingProgressBar.setProgress(p);
	}
	
	/**
	 * Requires musicObject to have an offline entry, which is dereferenced without a null check.
	 * When that entry's download is already complete, DISABLED is returned and the view is left
	 * unchanged.
	 */
	public Status setOfflineStatus(MusicObject musicObject, long trackId, byte progress) {
		Status coverOverlayStatus = Status.DISABLED;
		boolean isReadyForOffline = true;
		
		if (!MusicService.getOnTheGoIsCompleted(musicObject.getOfflineEntry().getItemType(), musicObject.getOfflineEntry().getItemId())) {
			estimateAndSetProgress(musicObject);
			
			// While verifying, PROGRESS is forced regardless of what getStatusForMusicObject would
			// give, and the passed progress overrides the estimate only when the entry's id equals
			// trackId.
			if (MusicService.getOnTheGoIsVerifying(musicObject.getOfflineEntry().getItemType(), musicObject.getOfflineEntry().getItemId())) {
				coverOverlayStatus = Status.PROGRESS;
				setStatus(coverOverlayStatus);
				estimateAndSetProgress(musicObject);
				if (musicObject.getOfflineEntry().getItemId() == trackId) setProgress(progress);
			} else {
				coverOverlayStatus = setStatus(musicObject);
			}
		}
		
		
		// Albums and playlists are marked not ready for offline only when the result is NO_SPACE.
		if (musicObject.getMusicObjectType() == MusicObjectType.ALBUM || musicObject.getMusicObjectType() == MusicObjectType.PLAYLIST)
			((MediaTrackSetObject) musicObject).setReadyForOffline(coverOverlayStatus == Status.NO_SPACE ? false : isReadyForOffline);
		
		return coverOverlayStatus;
	}
	
	/**
	 * Estimates and sets the current progress
	 * 
	 * @param musicObject
	 */
	public void estimateAndSetProgress(MusicObject musicObject) {
		// Progress is the truncated percentage of verified tracks: 3 of 8 gives 37.5, stored as
		// 37. A null object or entry, or zero total tracks, gives 0.
		int progress = 0;
		
		if (musicObject != null && musicObject.getOfflineEntry() != null) {
			if (musicObject.getOfflineEntry().getTotalTracks() > 0) {
				progress = (int)((float) musicObject.getOfflineEntry().getTotalVerifiedTracks() / (float) musicObject.getOfflineEntry().getTotalTracks() * 100.0f);
			}
		}
		
		setMinProgress(progress);
	}
	
	/**
	 * Depends on mOverlayStatusView already existing, which setStatus ensures for the overlay
	 * statuses. NONE leaves the text empty, clearing earlier text.
	 */
	public void setOverlayText(E_OVERLAY_TEXT overlayText) {
		String text = "";
		
		switch (overlayText) {
		case OVERLAY_TEXT_NOT_AVAILABLE:
			text = getResources().getText(R.string.lbl_offline_cover_overlay_status_not_available_title) + "\n" + getResources().getText(R.string.lbl_offline_cover_overlay_status_not_available_subtitle);
			break;
			
		case OVERLAY_TEXT_INCOMPLETE:
			text = getResources().getText(R.string.lbl_offline_cover_overlay_status_incomplete_title) + "\n" + getResources().getText(R.string.lbl_offline_cover_overlay_status_incomplete_subtitle);
			break;
			
		case OVERLAY_TEXT_NO_SPACE_AVAILABLE:
			text = getResources().getText(R.string.lbl_offline_cover_overlay_status_no_space_title) + "\n" + getResources().getText(R.string.lbl_offline_cover_overlay_status_no_space_subtitle);
			break;
			
		default:
			break;
		}
		
		mOverlayStatusView.mTextView.setText(text);
	}
	
	/**
	 * Checks run in a fixed order: null, video tracks, then queued or playing tracks, then offline
	 * entry state. A video track returns before playback checks, so it never shows as playing or
	 * queued.
	 */
	public static Status getStatusForMusicObject(MusicObject musicObject) {
		
		if(musicObject == null) return Status.DISABLED;
		
		long musicObjectId = Long.valueOf(musicObject.getId());
		
		boolean isPlaying =false, isQueued = false, isStreamingAllowed = false, isMissing = false, isTrack = false;
		
		isPlaying = musicObject.getMusicObjectType() == MusicObjectType.TRACK && MusicService.isPlayingTrack(musicObjectId);
		isQueued = musicObject.getMusicObjectType() == MusicObjectType.TRACK && MusicService.isQueuedToPlayNext(musicObjectId);
		
		if (musicObject.getMusicObjectType() == MusicObjectType.TRACK) {
			isTrack = true;
			
			Track t = (Track) musicObject;
			
			// Missing is only possible in offline mode; online, every track counts as present. The
			// flag is read here before the refresh below updates it.
			isMissing = OfflineController.isOffline() ? !t.isReadyForOfflinePlay() : false;
			isStreamingAllowed = t.isStreamingAllowed();
			
			if (t.isVideo()) return (isStreamingAllowed ? Status.PLAY_VIDEO : Status.NON_STREAMABLE_VIDEO);
		}
		
		OfflineEntry e = null;
		boolean autocached = false, isOffineReady = false;
		
		switch (musicObject.getMusicObjectType()) {
		case ALBUM:
			e = ((Album) musicObject).getOfflineEntry();
			break;
		case PLAYLIST:
			e = ((Playlist) musicObject).getOfflineEntry();
			
			break;
		case TRACK:
			isTrack = true;
			Track t = (Track) musicObject;
			
			e = t.getOfflineEntry();
			autocached = t.isAutocached();
			// Side effect on the track: its ready-for-offline flag is refreshed from MusicService
			// before being read.
			t.setReadyForOfflinePlay( MusicService.getOnTheGoIsReadyForOfflinePlay(t) );
			isOffineReady = t.isReadyForOfflinePlay();
			break;
		default:
			return Status.DISABLED;
		}
			
		if (!isQueued && !isPlaying) {
			// Tracks without an offline entry report lack of streaming rights before being
			// missing.
			if (e == null && !isStreamingAllowed && isTrack)
				return Status.NO_STREAMING_ALLOWED;
			else if (e == null && isMissing && isTrack)
				return Status.MISSING;
			
			if (e == null) {
				// An album or playlist without an entry, or an autocached track, gets no overlay.
				if (autocached || !isTrack) return Status.DISABLED;
				
				if (OfflineController.isOffline() && !isOffineReady) return Status.MISSING;
			}
			
			// Entries that are ready and verified fall through to DISABLED. Unfinished ones whose
			// download has completed also give DISABLED; while verifying they give DISABLED here
			// too, PROGRESS being set by setOfflineStatus.
			if (e != null && (!e.isReady() || !e.isVerified())) {
				
				if (MusicService.getOnTheGoIsCompleted(e.getItemType(), e.getItemId())) return Status.DISABLED;
				
				if (!MusicService.getOnTheGoIsVerifying(e.getItemType(), e.getItemId())) {
					// A priority at or below the last downloadable priority fits in storage, so it
					// shows unavailable or incomplete; a higher one did not fit, giving NO_SPACE.
					if (e.getPriority() <= MusicService.getLastDownloadableItemPriority())
						return (e.isUnavailable() ? Status.NOT_AVAILABLE : (e.isIncomplete() ? Status.INCOMPLETE : Status.DISABLED));
					else
						return Status.NO_SPACE;
				}
			}
			
			return Status.DISABLED;
		}
		
		// Queued wins over playing; otherwise the global playback state picks PLAYING or PAUSED
		// for the current track.
		return isQueued ? Status.QUEUED : (MusicService.isPlaying() ? Status.PLAYING : Status.PAUSED);
	}
	
	/**
	 * Selects which set of theme attributes sizes and styles the child views and whether play
	 * icons and overlay text appear.
	 */
	public static enum E_COVER_TYPE {
		COVER_TYPE_GRID,
		COVER_TYPE_LIST,
		COVER_TYPE_SHELF
	}

	/**
	 * The first eight constants' ordinals index mPlayStatusDrawables, so their order must match
	 * the constructor's slot assignments.
	 */
	public static enum Status {
		DISABLED,
		PLAYING,
		PAUSED,
		NO_STREAMING_ALLOWED,
		MISSING,
		PLAYING_NOW_PLAYING,
		PAUSED_NOW_PLAYING,
		MISSING_NOW_PLAYING,
		QUEUED,
		NO_DOWNLOAD_ALLOWED,
		NOT_AVAILABLE,
		INCOMPLETE,
		PROGRESS,
		NO_SPACE,
		PLAY_VIDEO,
		NON_STREAMABLE_VIDEO;
	}
	
	private static enum E_OVERLAY_TEXT {
		OVERLAY_TEXT_NOT_AVAILABLE,
		OVERLAY_TEXT_INCOMPLETE,
		OVERLAY_TEXT_NO_SPACE_AVAILABLE,
		OVERLAY_TEXT_NONE;
	}
	
	/**
	 * A full-size image with a two-line white caption anchored bottom-centre, with margin and
	 * pixel text size from the theme. For list covers no attributes are obtained, so the text view
	 * is created but never added and its text is not shown.
	 */
	private class OverlayStatusView extends FrameLayout {

		public final ImageView mImageView;
		public final TextView mTextView;
		
		public OverlayStatusView(Context context, E_COVER_TYPE coverType) {
			super(context);
			
			mImageView = new ImageView(context, null);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mImageView.setLayoutParams(params);
			
			addView(mImageView);
			
			mTextView = new TextView(context);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			
			layoutParams.gravity = Gravity.CENTER;
			
			TypedArray a = null;
			
			switch (coverType) {
			case COVER_TYPE_GRID:
				a = context.obtainStyledAttributes(new int[] { R.attr.offline_overlay_grid_text_bottom_margin, R.attr.offline_overlay_grid_text_size});
				break;
			case COVER_TYPE_SHELF:
				a = context.obtainStyledAttributes(new int[] { R.attr.offline_overlay_shelf_text_bottom_margin, R.attr.offline_overlay_shelf_text_size});
				break;
			}
			
			
			if (a != null) {
				layoutParams.setMargins(0, 0, 0, a.getDimensionPixelSize(0, 0));
				mTextView.setLayoutParams(layoutParams);
				// Falls back to 10px when the theme gives no text size.
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(1, 10));
				mTextView.setTextColor(0xFFFFFFFF);
				mTextView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
				mTextView.setLines(2);
				
				addView(mTextView);
				
				a.recycle();
			}
		}
		
		public void setText(String text) {
			mTextView.setText(text);
		}
		
		public void setText(int textId) {
			mTextView.setText(textId);
		}
		
	}
}
