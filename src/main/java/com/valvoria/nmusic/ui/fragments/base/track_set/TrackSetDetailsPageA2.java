/*
 * Builds a details page whose track list is a LazyListView fed by the inherited adapter, with
 * input filtering turned off. When a subclass supplies a floating header, a scroll listener slides
 * that header in once the list scrolls past its header rows, and slides it out when the first row
 * after the headers is back at the top. On both paths, scrolling asks the shelf rows above the
 * visible area to detach their children. onStop saves the first visible position and its pixel
 * offset under keys prefixed with the instance name, and onStarted reads them back into
 * mLazyListIndex and mLazyListTop so subclasses can restore the scroll position.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.anchor.channels.ChannelDetailsPage;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.containers.scroll.LazyListView;

import pt.sapo.mobile.android.musicbox.R;

public abstract class TrackSetDetailsPageA2<D extends MusicObject, H extends TrackSetDetailsHeaderViewHolder<D>, F extends TrackSetDetailsHeaderViewHolder<D>>
		extends TrackSetDetailsPageA<D, H> {

	/**
	 * Both values are in milliseconds; SLIDE_UP times the show animation and SLIDE_DOWN times the
	 * hide animation.
	 */
	private static final int FLOATING_HEADER_VIEW_SLIDE_DOWN_ANIMATION_DURATION = 500;
	private static final int FLOATING_HEADER_VIEW_SLIDE_UP_ANIMATION_DURATION = 500;

	/**
	 * True while the hide animation runs, so further hide requests during it are ignored; cleared
	 * when that animation ends, when a show starts, or when the hide falls back after an
	 * OutOfMemoryError.
	 */
	private boolean mFloatingHeaderViewHidding = false;
	
	/**
	 * Integer.MIN_VALUE means no saved position; a restore happens only when both fields are above
	 * it.
	 */
	protected int mLazyListTop = Integer.MIN_VALUE;
	protected int mLazyListIndex = Integer.MIN_VALUE;
	
	protected final LazyListView<?> mLazyListView;
	private final FrameLayout mFloatingHeaderView;

	/**
	 * Null when getNewTrackSetDetailsFloatingHeader returns null; mFloatingHeaderView is then null
	 * as well, and no floating-header code runs.
	 */
	protected final TrackSetDetailsHeader<D, F> mFloatingHeader;

	/**
	 * Two sides detailed page
	 *
	 * @param <D>
	 */
	public interface Delegate<D> extends TrackSetDetailsPageA.Delegate<D> {
		/* nothing to want here */
	}

	/**
	 * Creates a two sides track set details page
	 */
	public TrackSetDetailsPageA2(Context context, String instanceName, D data,
			Delegate<D> delegate, View headerView, boolean offline) {
		// mView and mAdapter are inherited and used right after this call, so the superclass
		// constructor must set them.
		super(context, instanceName, data, delegate, headerView, offline);

		mLazyListView = (LazyListView<?>) mView.findViewById(R.id.tracks_list);

		mLazyListView.setDividerHeight(0);
		mLazyListView.setDivider(null);
		mLazyListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mLazyListView.setDrawSelectorOnTop(true);
		
		mLazyListView.setAdapter(mAdapter);
		mLazyListView.disableInputFilter();

		// Called during construction with a null Bundle, before any subclass constructor body has
		// run, so an override cannot read saved state or the subclass's own fields.
		mFloatingHeader = getNewTrackSetDetailsFloatingHeader(context, null);
		if (mFloatingHeader != null) {
			mFloatingHeaderView = (FrameLayout) mView.findViewById(R.id.frame_layout_floating_header);
			mFloatingHeaderView.addView(mFloatingHeader.getView((short) 0));
			// Starts INVISIBLE rather than GONE, because the scroll listener tests for INVISIBLE
			// to decide whether a hide is still needed.
			mFloatingHeaderView.setVisibility(View.INVISIBLE);

			mLazyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(
						AbsListView view, 
						int firstVisibleItemIndex,
						int visibleItemCount, 
						int totalItemsCount) 
				{
					// A callback with no visible rows carries no useful first index, so it is
					// skipped.
					if (visibleItemCount > 0) {
						int headerViewsCount = mLazyListView.getHeaderViewsCount();
						// With 2 header views: first index 3 or more shows the header, exactly 2
						// hides it, and 0 or 1 leaves it unchanged.
						if (firstVisibleItemIndex > headerViewsCount
								&& mFloatingHeaderView.getVisibility() != View.VISIBLE) {
							setFloatingHeaderVisibility(true);
						} else if (firstVisibleItemIndex == headerViewsCount
								&& mFloatingHeaderView.getVisibility() != View.INVISIBLE) {
							setFloatingHeaderVisibility(false);
							// A delegate of this type gets onChannelReloaded on every hide, and
							// mData is cast to Channel, so such a delegate needs Channel data.
							if (mDelegate instanceof ChannelDetailsPage.Delegate) {
								((ChannelDetailsPage.Delegate) mDelegate).onChannelReloaded((Channel)mData);
							}
						}
						// Runs on every scroll callback that has visible rows, whether or not the
						// header changed.
						forceShelfDetach(view, firstVisibleItemIndex);
					}
				}
			});
		} else {
			mFloatingHeaderView = null;
			mLazyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// With no floating header, detaching also runs when the scroll comes to rest,
					// using the list's current first visible position.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						forceShelfDetach(view, view.getFirstVisiblePosition());
					}
				}

				@Override
				public void onScroll(
						AbsListView view, 
						int firstVisibleItemIndex,
						int visibleItemCount, 
						int totalItemsCount) 
				{
					if (visibleItemCount > 0) {
						forceShelfDetach(view, firstVisibleItemIndex);
					}
				}
			});
		}
	}

	/**
	 * Walks every row above firstVisibleItemIndex. Rows of view type SHELF_PLAYLISTS_VIEW_TYPE to SHELF_CHANNEL_VIDEOCLIPS_VIEW_TYPE or SHELF_ALBUMS_OTHER_RELEASES_VIEW_TYPE are
	 * fetched with a null convertView and cast to AbstractShelf, so the adapter must build
	 * AbstractShelf views for those types.
	 */
	protected void forceShelfDetach(AbsListView view, int firstVisibleItemIndex) {
		final ListAdapter adapter = view.getAdapter();
		if (adapter != null) {
			int itemType;
			// Only rows from 0 to firstVisibleItemIndex - 1 are visited; a first index of 0 visits
			// none.
			for (int i = 0; i < firstVisibleItemIndex; i++) {
				itemType = adapter.getItemViewType(i);
				if ((itemType >= AbstractShelf.SHELF_PLAYLISTS_VIEW_TYPE && itemType <= AbstractShelf.SHELF_CHANNEL_VIDEOCLIPS_VIEW_TYPE) || itemType == AbstractShelf.SHELF_ALBUMS_OTHER_RELEASES_VIEW_TYPE) {
					View v = adapter.getView(i, null, view);
					if (v != null) {
						((AbstractShelf)v).forceChildrenDetach();
					}
				}
			}
		}
	}

	/**
	 * notifies that this two sides details page was started
	 */
	@Override
	public void onStarted(final Bundle savedInstanceState) 
	{
		// The floating header is started before the page and, in onStop and onDestroy, is also
		// handled before the page.
		if (mFloatingHeader != null) {
			mFloatingHeader.onStarted(savedInstanceState);
		}

		super.onStarted(savedInstanceState);
		
		// A missing key falls back to Integer.MIN_VALUE, which leaves the position unrestored.
		if (savedInstanceState != null) {
			mLazyListTop = savedInstanceState.getInt(mInstanceName + ".mLazyListStoredTop", Integer.MIN_VALUE);
			mLazyListIndex = savedInstanceState.getInt(mInstanceName + ".mLazyListStoredIndex", Integer.MIN_VALUE);
		}
	}
	
	/**
	 * notifies this two sides track set details page was stopped
	 */
	@Override
	public void onStop(final Bundle outState) 
	{
		if (mFloatingHeader != null) {
			mFloatingHeader.onStop(outState);
		}

		int firstPosition = mLazyListView.getFirstVisiblePosition();
		int storeTop = 0;
		// Stores the first visible child's top minus the list's top padding; for example, a top of
		// 20 with padding 8 stores 12, and an empty list stores 0.
		View firstChild = mLazyListView.getChildAt(0);
		if (firstChild != null) {
			storeTop = firstChild.getTop() - mLazyListView.getPaddingTop();
		}
		
		outState.putInt(mInstanceName + ".mLazyListStoredTop", storeTop);
		outState.putInt(mInstanceName + ".mLazyListStoredIndex", firstPosition);
		
		super.onStop(outState);
	}
	
	/**
	 * notifies this two sides track set details page was destroyed
	 */
	@Override
	public void onDestroy() 
	{
		if (mFloatingHeader != null) {
			mFloatingHeader.onDestroy();
		}

		super.onDestroy();
	}	

	@Override
	public View inflate(Context context) 
	{
		return LayoutInflater.from(context).inflate(R.layout.track_set_details_side_a2, null);
	}
	
	/**
	 * Only rebinds the floating header to its current data; the list adapter is not notified here.
	 */
	public final void notifyDataSetChanged(Context context) 
	{
		if (mFloatingHeader != null) {
			mFloatingHeader.recycle(context, mFloatingHeader.mData);
		}
	}	
	
	protected final Context getContext() {
		return mLazyListView.getContext();
	}
	
	private final void setFloatingHeaderVisibility(boolean visible) 
	{
		if (visible) {
			try {
				// The flag is cleared first so that a hide requested after this show is not
				// skipped; the view is made visible at once and slides down from one own height
				// above to its place.
				mFloatingHeaderViewHidding = false;
				mFloatingHeaderView.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f, 
						Animation.RELATIVE_TO_SELF, -1.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(FLOATING_HEADER_VIEW_SLIDE_UP_ANIMATION_DURATION);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) 
					{ /* nothing to want here */ }
					@Override
					public void onAnimationRepeat(Animation animation) 
					{ /* nothing to want here */ }
					@Override
					public void onAnimationEnd(Animation animation) {
						mFloatingHeaderView.setVisibility(View.VISIBLE);
					}
				});
				mFloatingHeaderView.startAnimation(animation);
			} catch (OutOfMemoryError e) {
				mFloatingHeaderView.setVisibility(View.VISIBLE);
			}
		} else {
			if (!mFloatingHeaderViewHidding) {
				try {
					mFloatingHeaderViewHidding = true;
					// The header stays visible while it slides up; fill-after holds it at the end
					// position until onAnimationEnd sets it to INVISIBLE.
					mFloatingHeaderView.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f, 
							Animation.RELATIVE_TO_SELF, 0.0f, 
							Animation.RELATIVE_TO_SELF, 0.0f, 
							Animation.RELATIVE_TO_SELF, -1.0f);
					animation.setFillAfter(true);
					animation.setFillEnabled(true);
					animation.setDuration(FLOATING_HEADER_VIEW_SLIDE_DOWN_ANIMATION_DURATION);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override public void onAnimationStart(Animation animation) { /* nothing to want here */ }
						@Override public void onAnimationRepeat(Animation animation) { /* nothing to want here */ }
						@Override
						public void onAnimationEnd(Animation animation) {
							mFloatingHeaderView.setVisibility(View.INVISIBLE);
							mFloatingHeaderViewHidding = false;
						}
					});
					mFloatingHeaderView.startAnimation(animation);
				} catch (OutOfMemoryError e) {
					mFloatingHeaderViewHidding = false;
					mFloatingHeaderView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Return null for no floating header; this is called only once, from the constructor.
	 */
	protected abstract TrackSetDetailsHeader<D, F> getNewTrackSetDetailsFloatingHeader(
			Context context, Bundle savedInstanceState);
}
