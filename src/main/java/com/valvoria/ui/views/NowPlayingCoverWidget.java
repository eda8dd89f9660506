/*
 * Shows the play queue's covers in a square pager with swiping turned off, with a title and
 * subtitle overlay stacked above it, and keeps the pager and the music service in step.
 * setupAdapter must run before measuring or any track call, because onMeasure, setTracks,
 * setCurrentTrackId, clear and destroy all dereference the adapter. setTracks and
 * setCurrentTrackId move the pager to the playing track. Flings detected on the list view or the
 * overlay become single-page moves, and landing on a different track makes the page listener ask
 * MusicService to play it.
 */
package com.valvoria.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.view.gestures.GesturesDetectorFactory;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.anchor.now_playing.NowPlayingCoverFragment;
import com.valvoria.ui.containers.scroll.pager.FragmentStatePagerAdapter;
import com.valvoria.ui.containers.scroll.pager.ViewPager;
import com.valvoria.ui.containers.scroll.pager.ViewPagerV4;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

public class NowPlayingCoverWidget extends FrameLayout {
	private final HackedViewPager mViewPager;
	private final RelativeLayout mContainer;
	private final TextView mCoverOverlayTextViewTitle, mCoverOverlayTextViewSubtitle;
	private final View mCoverOverlayViewGroup, mCoverOverlay;
	private final Rect mHitRect;
	private ImagePagerAdapter mAdapter = null;
	/**
	 * Id of the track taken as playing; the page listener compares against it so that only a move
	 * to another track starts playback.
	 */
	private long mCurrentTrackId = 0;
	/**
	 * Vertical pixel offset applied to the children's drawing only; layout and hit testing are
	 * unchanged.
	 */
	private int mTranslateYValue = 0;

	public NowPlayingCoverWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);

		mContainer = new RelativeLayout(context);
		mContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT)
		);

		RelativeLayout.LayoutParams layoutParams;

		/** VIEWPAGER **/

		mViewPager = new HackedViewPager(context);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mViewPager.setLayoutParams(layoutParams);
		mViewPager.setId(R.id.now_playing_cover_widget_view_pager);

		mCurrentTrackId = MusicService.getCurrentTrackId();
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// getItemAt returns null for an out-of-range position, and selecting the page that
				// is already playing does nothing.
				Track track = mAdapter.getItemAt(position);
				if (track != null && mCurrentTrackId != Long.valueOf(track.getId()))
					MusicService.playTrackOnPlayQueue(Long.valueOf(track.getId()));
			}
		});

		mContainer.addView(mViewPager);

		/** COVER OVERLAY **/

		mCoverOverlayViewGroup = LayoutInflater.from(context).
				inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.NOW_PLAYING_PORTRAIT_COVERS_WIDGET_OVERLAY),
						null);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mCoverOverlayViewGroup.setLayoutParams(layoutParams);

		mCoverOverlay = mCoverOverlayViewGroup.findViewById(R.id.now_playing_over_overlay);
		// The empty handler makes the overlay consume clicks so they do not reach the pager
		// beneath it.
		mCoverOverlay.setOnClickListener(new OnClickListener() {
			/**
			 * Consumes the click without doing anything.
			 */
			@Override
			public void onClick(View view) {}
		});

		mCoverOverlayTextViewTitle = (TextView) mCoverOverlay.findViewById(R.id.text_view_title);
		mCoverOverlayTextViewSubtitle = (TextView) mCoverOverlay.findViewById(R.id.text_view_subtitle);

		mContainer.addView(mCoverOverlayViewGroup);
		addView(mContainer);

		// In landscape the subtitle gets bottom padding from the theme's content_vertical_margin,
		// or 0 if it is unset.
		if (Application.getInstance().isLandscape()) {
			TypedArray attributeArray = context.obtainStyledAttributes(new int[] {R.attr.content_vertical_margin});
			mCoverOverlayTextViewSubtitle.setPadding(0, 0, 0, attributeArray.getDimensionPixelSize(0, 0));
			attributeArray.recycle();
		}

		mHitRect = new Rect();
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	public NowPlayingCoverWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public final void setTranslateYValue(int px) {
		mTranslateYValue = px;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to the measured width, so the widget is square whatever height it is
		// offered.
		final int size = MeasureSpec.getSize(widthMeasureSpec), w = size, h = size;
		measureChild(mContainer, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
		);
		setMeasuredDimension(w, h);

		float scale = 1.0f;
		final int originalSize = Application.getInstance().getNowPlayingCoverWidgetSize();
		// Guards against division by zero. For example, width 600, bottom padding 40 and an
		// original size of 280 give 560 / 280 = 2.0; otherwise the scale stays 1.0.
		if (w != 0 && originalSize != 0) {
			final int padding = getPaddingBottom();
			scale = ((float)(w - padding)) / originalSize;
		}

		// Only fragments the adapter creates after this point receive the new scale.
		mAdapter.mScale = scale;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// restore undoes the translation, so anything drawn on the canvas after the children is
		// not shifted.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(0.0f, mTranslateYValue);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	public final void setupAdapter(FragmentManager fragmentManager, final ListView listView) {
		CachedImageView.Listener listener = new CachedImageView.Listener() {
			@Override
			public void onImageUnloaded() {}

			@Override
			public void onImageLoaded(boolean wasCached, boolean success) {}
		};

		mAdapter = new ImagePagerAdapter(fragmentManager, listener);
		mViewPager.setAdapter(mAdapter);
		// Swiping is off; paging happens only through the fling listener below and
		// setCurrentTrackId.
		mViewPager.setSwipeEnabled(false);

		final GesturesDetectorFactory.SimpleGestureDetector.OnFlingListener fling = new GesturesDetectorFactory.SimpleGestureDetector.OnFlingListener() {
			@Override
			public boolean onFlingDetected(int x, int y, GesturesDetectorFactory.SimpleGestureDetector.OnFlingListener.Direction direction) {
				int itemCount = mViewPager.getAdapter().getCount(), currentItem = mViewPager.getCurrentItem();
				// The fling point is tested against this widget's bounds as placed in its parent,
				// so flings elsewhere on the detected view do not page.
				getHitRect(mHitRect);
				if (mHitRect.contains(x, y)) {
					// A RIGHT fling steps back one page and a LEFT fling steps forward, each
					// clamped. On page 0 of 5 RIGHT does nothing, and on page 4 LEFT does nothing.
					if (direction == GesturesDetectorFactory.SimpleGestureDetector.OnFlingListener.Direction.RIGHT) {
						if (currentItem > 0)
							mViewPager.setCurrentItem(currentItem - 1);
					} else if (direction == GesturesDetectorFactory.SimpleGestureDetector.OnFlingListener.Direction.LEFT)
						if (currentItem + 1 < itemCount)
							mViewPager.setCurrentItem(currentItem + 1);
				}
				// Returns true even when the fling is outside the widget or no page moved.
				return true;
			}
		};

		View view = listView;
		// In landscape, flings are caught on the clickable overlay. In portrait, the overlay lets
		// touches through and the pager hands its touch events to the list view, which carries the
		// fling detector.
		if (Application.getInstance().isLandscape()) {
			view = mCoverOverlayViewGroup;
			mCoverOverlayViewGroup.setClickable(true);
		}
		else {
			mCoverOverlayViewGroup.setClickable(false);
			mViewPager.setTouchListener(new ViewPager.TouchListener() {
				@Override
				public boolean onTouchEvent(MotionEvent ev) {					
					return listView.onTouchEvent(ev);
				}

				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return listView.onInterceptTouchEvent(ev);
				}
			});
		}

		GesturesDetectorFactory.setOnFlingDetector(view, fling);
	}

	public final void setTracks(ArrayList<Track> tracks, long currentTrackId) {
		// The list is refilled in place rather than reassigned, because the adapter owns this
		// instance; null or empty input leaves it empty.
		mAdapter.mTracks.clear();
		if (tracks != null && tracks.size() > 0)
			mAdapter.mTracks.addAll(tracks);
		mAdapter.notifyDataSetChanged();
		// Runs after notifyDataSetChanged so the pager already knows the new page count when it
		// jumps to the current track.
		setCurrentTrackId(currentTrackId);

		mCoverOverlayViewGroup.setVisibility((mAdapter.mTracks.size() == 0) ? View.INVISIBLE : View.VISIBLE);
	}

	public final void setCurrentTrackId(long trackId) {
		// Stored before moving the pager so that any onPageSelected fired by setCurrentItem sees
		// the same id and does not restart playback.
		mCurrentTrackId = trackId;

		for (int i = 0; i < mAdapter.mTracks.size(); i++) {
			Track track = mAdapter.mTracks.get(i);
			if (Long.valueOf(track.getId()) == trackId) {
				// Jumps without animation and stops at the first match; an id not in the list
				// leaves the pager where it is.
				if (mViewPager.getCurrentItem() != i)
					mViewPager.setCurrentItem(i, false);
				break;
			}
		}
	}

	public final void setCurrentTrackId(long trackId, String title, String albumName, String artistName) {
		setCurrentTrackId(trackId);

		mCoverOverlayTextViewTitle.setText(title);
		// The subtitle is "album - artist" when both are given, otherwise whichever one exists,
		// otherwise it is cleared.
		if (albumName != null && artistName != null)
			mCoverOverlayTextViewSubtitle.setText(String.format("%s - %s", albumName, artistName));
		else if (albumName != null)
			mCoverOverlayTextViewSubtitle.setText(albumName);
		else if (artistName != null)
			mCoverOverlayTextViewSubtitle.setText(artistName);
		else mCoverOverlayTextViewSubtitle.setText(null);
	}

	public final void clear() {
		// Any Exception or Error from unloading is swallowed, so the track list is still emptied
		// afterwards.
		try {
			mAdapter.forceUnloadCachedImages();
		} catch (Error ignore) {
		} catch (Exception ignore) {}
		mAdapter.mTracks.clear();
		mAdapter.notifyDataSetChanged();
	}

	public final void destroy() {
		try {
			mAdapter.forceUnloadCachedImages();
		} catch (Error ignore) {
		} catch (Exception ignore) {}

		mAdapter.mTracks.clear();
		mAdapter.notifyDataSetChanged();
	}

	/********************************************************************************************************************************************************
	 * ImagePagerAdapter
	 ********************************************************************************************************************************************************/

	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public final ArrayList<Track> mTracks = new ArrayList<Track>();
		public final CachedImageView.Listener mListener;
		/**
		 * Stays -1 until the first onMeasure sets a real scale; fragments created before then
		 * receive -1.
		 */
		private float mScale = -1.0f;
		private final FragmentManager mFragmentManager;

		public ImagePagerAdapter(FragmentManager fm, CachedImageView.Listener listener) {
			super(fm);
			mListener = listener;
			mFragmentManager = fm;
		}

		@Override
		public int getCount() {
			return mTracks.size();
		}

		public Track getItemAt(int position) {
			// Returns null for positions such as -1 or size(), which getItem and the page listener
			// rely on.
			return (position > -1 && position < mTracks.size()) ? mTracks.get(position) : null;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				Fragment fragment = (Fragment) object;
				if (fragment != null && fragment instanceof NowPlayingCoverFragment) {
					NowPlayingCoverFragment nowPlayingCoverFragment = (NowPlayingCoverFragment) fragment;
					// The cover is unloaded before the base class destroys the fragment; any
					// exception from either step is dropped.
					nowPlayingCoverFragment.forceUnload();
				}
				super.destroyItem(container, position, object);
			} catch (Exception ignore) {}
		}

		@Override
		public Fragment getItem(int position) {			
			String url = null;
			try {
				// If the lookup throws, the fragment is created with a null URL.
				url = MusicService.getCoverBaseURL(getItemAt(position));
			} catch (Exception ignore) {				
			}

			return NowPlayingCoverFragment.newInstance(url, mListener, mScale);
		}

		@Override
		public void onChildPositionChanged(View container, int position, Object object, boolean isActive) {}

		public final void forceUnloadCachedImages() {		
			// Iterates the base adapter's fragment list, unloading each cover and removing it in
			// its own transaction; commitAllowingStateLoss lets this run even after state has been
			// saved.
			for (Fragment fragment : this.mFragments) {
				if (fragment != null && fragment instanceof NowPlayingCoverFragment) {
					NowPlayingCoverFragment nowPlayingCoverFragment = (NowPlayingCoverFragment) fragment;
					nowPlayingCoverFragment.forceUnload();
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
				}
			}

			this.mFragments.clear();
		}
	}

	/**
	 * Adds nothing to ViewPagerV4 and uses its one-argument constructor.
	 */
	private static class HackedViewPager extends ViewPagerV4 {
		public HackedViewPager(Context context) {
			super(context);
		}
	}
}
