package com.valvoria.common.external.ui.widgets.list.editable;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Simple implementation of the 
 * {@link DragSortListView.FloatViewManager
 * FloatViewManager} interface. By default, this creates a floating ImageView
 * showing a snapshot of the dragged item.
 * 
 * The only method of interest to public is {#onCreateFloatView(int)}.
 */
public class SimpleFloatViewManager implements DragSortListView.FloatViewManager {

    private final ListView mListView;
    private Bitmap mFloatBitmap;
    private ImageView mImageView;
    private int mFloatBGColor = Color.BLACK;
    protected int[] mFloatBarriers = null;
    private final int mDragHandleId;
    protected int mInitialFloatPosition = 0;
    protected final FloatListener mFloatListener;
    
    public SimpleFloatViewManager(ListView a_lv, int a_handle_id, FloatListener a_listener) {
        mListView = a_lv;
        mDragHandleId = a_handle_id;
        mFloatListener = a_listener;
    }

    /**
     * This simple FloatViewManager will use the dragged ListView item
     * as the float View, but you can override this and use whatever 
     * you want (as long as you can get it from the ListView items). 
     * You can return null to prevent any floating View from being use at all.
     */ 
    public View onCreateFloatView(int position) {
        // Maps an adapter position to a visible child index. With 1 header, position 5 and first
        // visible 3, this gives child 3. Off-screen items give null and no float view.
        View v = mListView.getChildAt(mListView.getHeaderViewsCount() + position - mListView.getFirstVisiblePosition());
        if (v != null) {
            ImageView image;
            
            mInitialFloatPosition = position;
            
            View dragHandle = null;
            if (mDragHandleId != 0) {
                dragHandle = v.findViewById(mDragHandleId);
            }
            // The snapshot shows the row unpressed but its handle pressed; the handle is reset
            // once the bitmap is taken.
            v.setPressed(false);
            
            if (dragHandle != null) {
                dragHandle.setPressed(true);
            }
            
            if (mFloatListener != null) {
                // With a listener, list children must be DragSortItemView. Its first child is the
                // row content handed to the listener.
                DragSortItemView itemView = (DragSortItemView) v;
                mFloatBarriers = mFloatListener.onFloatStarted(itemView.getChildAt(0));
            }
            
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            v.setDrawingCacheEnabled(true);

            // Create a copy of the drawing cache so that it does not get recycled
            // by the framework when the list tries to clean up memory
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());

            // The cache is only needed long enough to copy it.
            v.setDrawingCacheEnabled(false);

            mFloatBitmap = bitmap;
            
            // One ImageView is reused across drags.
            if (mImageView == null) {
                mImageView = new ImageView(mListView.getContext());
            }
            
            image = mImageView;
            image.setBackgroundColor(mFloatBGColor);
            image.setPadding(0, 0, 0, 0);
            image.setImageBitmap(bitmap);
            // The float view takes the exact size of the source row.
            image.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
            
            if (dragHandle != null) {
                dragHandle.setPressed(false);
            }
            
            // The source row is kept so onDestroyFloatView can pass the same content to
            // onFloatEnded.
            image.setTag(v);

            return image;
        }
        return null;
    }
    
    /**
     * An empty implementation
     */ 
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        // do nothing
    }

    /**
     * Releases the float image and notifies the listener that floating ended.
     */
    public void onDestroyFloatView(View floatView) {
        ImageView image = (ImageView) floatView;
        image.setImageDrawable(null);
        
        if (mFloatListener != null) {
            View floatedView = (View) image.getTag();
            mFloatListener.onFloatEnded(((DragSortItemView) floatedView).getChildAt(0));
            mFloatBarriers = null;
        }
        // Needs a bitmap from an earlier onCreateFloatView; a second destroy without a new create
        // finds it null.
        mFloatBitmap.recycle();
        mFloatBitmap = null;
    }
    
    public void setBackgroundColor(int a_color) {
        mFloatBGColor = a_color;
    }
    
    public interface FloatListener {
        public int[] onFloatStarted(View a_view);
        public void onFloatEnded(View a_view);
    }
    
}
