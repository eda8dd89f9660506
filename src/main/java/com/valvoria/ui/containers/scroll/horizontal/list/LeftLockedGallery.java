package com.valvoria.ui.containers.scroll.horizontal.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal list that comes to rest with an item's left edge at its left edge: after a drag or
 * fling it moves on to the first item in sight when at least half of that item is in sight, else
 * to the next one. setSelection brings an item to the left edge.
 */
public class LeftLockedGallery extends HorizontalListView {

	public LeftLockedGallery(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelection(final int position) {
		scrollToLeftOf(position);
	}

	@Override
	protected void onMotionFinished() {
		if (getChildCount() == 0)
			return;
		final View first = getChildAt(0);
		int dx = first.getLeft();
		if (dx == 0)
			return;
		if (-dx > first.getWidth() / 2 && getChildCount() > 1)
			dx = getChildAt(1).getLeft();
		smoothScrollBy(dx);
	}
}
