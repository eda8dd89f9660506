package com.valvoria.ui.widgets.f.container;

import android.widget.AbsListView;

/**
 * Makes a header scroll back with a list: on every list scroll the header is given the offset it
 * reports for the first visible row and its top, then the scroll itself.
 */
public class BackScrollManager {

	public interface ScrollableHeader {
		/**
		 * @param offset how far the header is scrolled up, in pixels
		 */
		public void setOffset(int offset);

		/**
		 * @return the offset for the list's first visible position and that row's top
		 */
		public int getMaximumScrollableHeaderOffset(int firstVisiblePosition, int firstVisibleChildTop);

		public void onScroll(int firstVisiblePosition, int visibleItemCount);
	}

	/**
	 * Replaces the list's scroll listener.
	 */
	public static void bind(final ScrollableHeader header, final AbsListView list) {
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				final int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
				header.setOffset(header.getMaximumScrollableHeaderOffset(firstVisibleItem, top));
				header.onScroll(firstVisibleItem, visibleItemCount);
			}
		});
	}
}
