package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvoria.nmusic.APIDependency;

/**
 * <p>ContextMenu is a class that represents a float list menu.</p>
 * 
 */
public class ContextMenu {
	
	protected final ContextListView mListView;
	protected final Listener mListener;
	
	private final PopupWindow mPopup;
	private View mAnchorView;
	

	private int mDropDownWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHorizontalOffset = 0;
	private int mVerticalOffset = 0;
	
	private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	
	private final Rect mTmpRect = new Rect();
	
    /**
     * <p>Creates a new empty ContextMenu.</p>
     */
    public ContextMenu(Context context, Listener listener) {
    	// ContextMenu keeps a single list view for its whole life. Each show installs a new
    	// adapter and item listener on it.
    	this.mListView = new ContextListView(context);
    	
    	// Only the MENU key release closes the menu. Other keys are left for the list to handle.
    	this.mListView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				int eventAction = event.getAction();
				if (keyCode == KeyEvent.KEYCODE_MENU && eventAction == KeyEvent.ACTION_UP) {
					ContextMenu.this.dismiss();
					handled = true;
				}
				return handled;
			}
		});
        
    	this.mPopup = new PopupWindow(context);
    	this.mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    	// An empty background keeps the popup background non-null. Its padding is then what
    	// setContentWidth and getMaxAvailableHeight add or subtract.
    	this.mPopup.setBackgroundDrawable(new BitmapDrawable());
    	this.mPopup.setOutsideTouchable(false);
    	this.mPopup.setTouchable(true);
    	this.mPopup.setFocusable(true);
    	// setAnchorView must be called before any touch, because the anchor is read here. Touches
    	// inside the anchor's hit rect are consumed. An ACTION_OUTSIDE touch that also misses the
    	// content closes the menu. Any other touch goes to the popup.
    	this.mPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
                boolean cancel = true;
                mAnchorView.getHitRect(ContextMenu.this.mTmpRect);
                
                if (!ContextMenu.this.mTmpRect.contains((int)event.getRawX(), (int)Math.abs(event.getRawY()))) {
                	if (eventAction == MotionEvent.ACTION_OUTSIDE) {
                		ContextMenu.this.mPopup.getContentView().getHitRect(ContextMenu.this.mTmpRect);
                		if (!ContextMenu.this.mTmpRect.contains(
                				(int) event.getRawX(), (int) Math.abs(event.getRawY()))) {
                			ContextMenu.this.dismiss();
                			return cancel;
                		}
                	}
                	cancel = false;
                }
                
                return cancel;
            }
        });
    	
    	// This also runs when the popup closes itself, so the listener hears of every close, not
    	// only calls to dismiss().
    	this.mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onOpenStateChanged(false);
				}
			}
		});
    	
    	// The listener may be null. Both callbacks check for that when they run.
    	this.mListener = listener;
    }
    
	public void setAnchorView(View anchorView) {
		this.mAnchorView = anchorView;
	}
	
	public final void setHorizontalOffset(int offset) {
		this.mHorizontalOffset = offset;
	}
	
	public final void setVerticalOffset(int offset) {
		this.mVerticalOffset = offset;
	}
	
	public final void setGravity(int gravity) {
		this.mGravity = gravity;
	}
    
	/**
	 * <p>Set the width of the content item. The popup background padding, if any, is added to it.</p>
	 * 
	 * @param width Scalar argument specifying the width of the content item.
	 */
	public void setContentWidth(int width) {
		// Padding is added to the requested width. For example, width 200 with 8 px left and 8 px
		// right padding gives 216.
		Drawable popupBackground = this.mPopup.getBackground();
        if (popupBackground != null) {
            Rect mTempRect = new Rect();
            popupBackground.getPadding(mTempRect);
            this.mDropDownWidth = mTempRect.left + mTempRect.right + width;
        } else {
            this.mDropDownWidth = width;
        }
	}
	
	/**
	 * <p>Show the float list menu.</p>
	 * 
	 * @param adapter Adapter responsible to draw the listview (items).
	 * @param listener Interface definition for a callback to be invoked when an item in this
	 *			contextmenu object has been clicked. 
	 */
	public final void show(final ListAdapter adapter, final AdapterView.OnItemClickListener listener) {
		
		// Calling show while the menu is open does nothing. The new adapter and item listener are
		// ignored until the menu has been dismissed.
		if (!this.mPopup.isShowing()) {
			
			this.mListView.setAdapter(adapter);
			this.mListView.setOnItemClickListener(listener);
			
			this.mPopup.setContentView(this.mListView);
			
			// The constructor sets INPUT_METHOD_NOT_NEEDED, so this passes true and the full
			// screen height is used as the bottom.
			int maxHeight = getMaxAvailableHeight(this.mPopup, this.mAnchorView, this.mVerticalOffset, 
					this.mPopup.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED);
			
			// Sums the height of every item, capped at maxHeight. The -1 turns off the rule
			// against a partly visible last item.
			int height = measureChildrenHeight(this.mListView, 0, 0, -1, maxHeight, -1);
			
			// widthSpec stays 0 except for MATCH_PARENT. WRAP_CONTENT does not measure the items;
			// it copies the anchor's width.
			int widthSpec = 0;
			if (this.mDropDownWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
				widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			} else if (this.mDropDownWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
				this.mPopup.setWidth(this.mAnchorView.getWidth());
			} else {
				this.mPopup.setWidth(this.mDropDownWidth);
			}
			
			int verticalOffset = this.mVerticalOffset;
			final int gravity = this.mGravity;
	        // With TOP gravity the offset is counted from the top of the screen, so the menu
	        // starts below the anchor. For example, anchor y 100, height 50 and offset 10 give
	        // 160.
	        if ((gravity & Gravity.TOP) == Gravity.TOP) {
				int[] location = new int[2];
				this.mAnchorView.getLocationOnScreen(location);
	        	verticalOffset += location[1] + this.mAnchorView.getMeasuredHeight();

	        }
			
			this.mPopup.setHeight(height);
			// A spec of 0 means the values passed to setWidth and setHeight are used.
			this.mPopup.setWindowLayoutMode(widthSpec, 0);
			this.mPopup.showAtLocation(this.mAnchorView, gravity, this.mHorizontalOffset, verticalOffset);
			
			if (this.mListener != null) {
				this.mListener.onOpenStateChanged(true);
			}
			
		}
	}
	
	/**
	 * <p>Hide the float list menu, if it is currently showing.</p>
	 */
	public final void dismiss() {
		// Clearing the item listener and the content view keeps stale items from receiving clicks.
		// The next show sets both again.
		if (this.mPopup.isShowing()) {
			this.mPopup.dismiss();
			this.mListView.setOnItemClickListener(null);
			
			ListView listView = (ListView) this.mPopup.getContentView();
	        if (listView != null) {
	        	this.mPopup.setContentView(null);
	        }
		}
	}
	
	/**
	 * <p>Return whether the float list menu is currently showing to the user.</p>
	 * @return True if the menu is showing, false otherwise.
	 */
	public final boolean isShowing() {
		return this.mPopup.isShowing();
	}
	
    /**
     * Returns the maximum height that is available for the float list menu: the larger of the space above and
     * below the anchor view, minus the popup background padding.
     * @return The maximum height that the float list menu can be.
     */
    private static int getMaxAvailableHeight(PopupWindow mPopup, View anchorView, int verticalOffset, boolean ignoreBottomDecorations) {
		Rect displayFrame = new Rect();
		anchorView.getWindowVisibleDisplayFrame(displayFrame);
		
		int[] anchorPos = new int[2];
		anchorView.getLocationOnScreen(anchorPos);
		
		int displayFrameBottom;
		// When true, the area under an on-screen keyboard or bottom bars still counts as free
		// space.
		if (ignoreBottomDecorations) {
			Resources android = anchorView.getContext().getResources();
			displayFrameBottom = android.getDisplayMetrics().heightPixels;
		} else {
			displayFrameBottom = displayFrame.bottom;
		}
		
		// Example with no padding: frame top 50, screen height 800, anchor y 300, height 40,
		// offset 0. Below is 800 - 340 = 460, above is 250, so the result is 460.
		final int distanceToBottom = displayFrameBottom - (anchorPos[1] + anchorView.getHeight()) - verticalOffset;
		final int distanceToTop = anchorPos[1] - displayFrame.top + verticalOffset;
		
		/*
		 * Subtract the vertical padding of the popup background.
		 */
		Rect mTempRect = new Rect();
		int maxDropDownHeight = Math.max(distanceToBottom, distanceToTop);
        if (mPopup.getBackground() != null) {
            mPopup.getBackground().getPadding(mTempRect);
            maxDropDownHeight -= mTempRect.top + mTempRect.bottom;
        }
        
        return maxDropDownHeight;
	}
    
	/**
	 * Adds the list padding, each item's height and the dividers between items (none before the
	 * first). A single view is reused as the convert view. With an empty adapter endPosition
	 * becomes -1, the loop does not run, and only the padding is returned.
	 */
	private static int measureChildrenHeight(ListView listView, int childWidthShape, int startPosition, int endPosition, int maxHeight, int disallowPartialChildPosition) {
		final ListAdapter adapter = listView.getAdapter();
		
		if (adapter == null) {
			return listView.getListPaddingTop() + listView.getListPaddingBottom();
		}
		
		// Include the padding of the list
		int returnedHeight = listView.getListPaddingTop() + listView.getListPaddingBottom();
		// A divider counts only when it has both a height and a drawable. ContextListView clears
		// both, so this is 0 for menus.
		final int dividerHeight = ((listView.getDividerHeight() > 0) && (listView.getDivider() != null)) ? listView.getDividerHeight() : 0;
		// The previous height value that was less than maxHeight and contained no partial children
		int prevHeightWithoutPartial = 0;
		// View reused while measuring children.
		View oldView = null;
		// -1 means measure up to the last adapter position
		if (endPosition == -1) {
			endPosition = adapter.getCount() - 1;
		}
		
		for (int i = startPosition; i <= endPosition; i++) {
			oldView = adapter.getView(i, oldView, listView);
			//set the default bg color
			if (listView.getCacheColorHint() != 0) {
				oldView.setDrawingCacheBackgroundColor(listView.getCacheColorHint());
			}
			
			//measure the child height
			returnedHeight += measureChild(listView, oldView, childWidthShape);
			//add the divider between items
			if (i > 0) {
				returnedHeight += dividerHeight;
			}
			//calculate the maximum height
			if (returnedHeight >= maxHeight) {
				// Example: no padding, items 48 px each, maxHeight 120. The third item brings the
				// total to 144, so 120 is returned. The partial-child rule would return the last
				// full height only when enabled and the overflow is not exact.
				return (disallowPartialChildPosition >= 0) && (i > disallowPartialChildPosition) &&
						(prevHeightWithoutPartial > 0) && (returnedHeight != maxHeight) ? prevHeightWithoutPartial : maxHeight;
			}
			//remember the height reached from the disallowed partial child position on
			if ((disallowPartialChildPosition >= 0) && (i >= disallowPartialChildPosition)) {
				prevHeightWithoutPartial = returnedHeight;
			}
		}
		return returnedHeight;
	}
    
	/**
	 * A child with no layout params gets MATCH_PARENT by WRAP_CONTENT. Existing params must be
	 * AbsListView.LayoutParams, or the cast fails. A fixed positive height is measured exactly;
	 * any other height is measured unconstrained.
	 */
	private static final int measureChild(ListView listView, View oldView, int childWidthShape) {
		AbsListView.LayoutParams childLayoutParams;
		if (oldView.getLayoutParams() == null) {
			childLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			oldView.setLayoutParams(childLayoutParams);
		} else {
			childLayoutParams = (AbsListView.LayoutParams) oldView.getLayoutParams();
		}
		childWidthShape = ViewGroup.getChildMeasureSpec(childWidthShape, listView.getPaddingLeft() + listView.getPaddingRight(), childLayoutParams.width);
		int itemHeight = childLayoutParams.height;
		int itemHeightShape;
		if (itemHeight > 0) {
			itemHeightShape = View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY);
		} else {
			itemHeightShape = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		oldView.measure(childWidthShape, itemHeightShape);
		return oldView.getMeasuredHeight();
	}
	
	/**
	 * A bare list for popups: no divider, no visible selector, no scroll bars, no overscroll, and
	 * a transparent cache color.
	 */
	protected static class ContextListView extends ListView {
		
		public ContextListView(Context context) {
			super(context);
	        
	        this.setCacheColorHint(Color.TRANSPARENT);
	        this.setDivider(null);
	        this.setDividerHeight(0);
	        this.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        this.setHorizontalScrollBarEnabled(false);
	        this.setVerticalScrollBarEnabled(false);
	        APIDependency.setOverScrollMode(this, APIDependency.OverscrollMode.NEVER);
	        
		}
		
	}
	
	/**
	 * <p>The Listener interface is a collection of all possible call-back methods.</p>
	 */
	public interface Listener {
		public void onOpenStateChanged(boolean opened);
	}
	
}
