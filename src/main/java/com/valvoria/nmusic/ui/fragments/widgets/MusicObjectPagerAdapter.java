package com.valvoria.nmusic.ui.fragments.widgets;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.containers.scroll.pager.PagerAdapter;
import com.valvoria.ui.containers.scroll.pager.ViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Base pager adapter for MusicObject items. It keeps the raw items and their Item wrappers in two
 * lists kept in step, and reuses views removed by destroyItem. instantiateItem does not
 * range-check the position, so an out-of-range one throws from mData.get. destroyItem still
 * removes and recycles the view for an out-of-range position, but skips onViewWillBeDestroyed.
 */
public abstract class MusicObjectPagerAdapter<D extends MusicObject> extends PagerAdapter implements View.OnClickListener {

    /** Instance attributes */
    private OnClickListener<D> mOnClickListener = null;
    private final ArrayList<D> mItems = new ArrayList<>();
    private final ArrayList<Item<D>> mData = new ArrayList<>();
    /**
     * FIFO of views released by destroyItem. poll() returns null when it is empty, so
     * getNewOrRecycleView must then create a new view.
     */
    private final Queue<View> mRecycleBin = new LinkedList<>();

    /**
     * From {@link PagerAdapter}
     * <p>
     * Returns the total number of pages needed to display all the items.
     *
     * @return int - the total number of items
     */
    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * From {@link PagerAdapter}
     * <p>
     * Creates the View at a given index position, reusing a view from the recycle bin
     * when one is available, and adds it to the parent {@link ViewPager}.
     *
     * @param parent   - the parent {@link ViewPager}
     * @param position - the position within the dataset
     * @return The newly created view is returned
     */
    @Override
    public Object instantiateItem(View parent, int position) {

        /* Retrieve the data item for this position */
        Item<D> item = mData.get(position);

        /* Now that we have the data, we have to create the UI view */
        View convertView = getNewOrRecycleView((ViewGroup) parent, mRecycleBin.poll(), item, position);

        /* Set the item tag */
        convertView.setTag(item);
        // onClick reads the Item back from the view tag, so the tag has to be set before the view
        // can be clicked.
        convertView.setOnClickListener(this);

        /* Add the view to the parent pager */
        ((ViewPager) parent).addView(convertView);

        return convertView;
    }

    /**
     * From {@link PagerAdapter}
     * <p>
     * Must return true if the view object returned on
     * {@link PagerAdapter#instantiateItem(View, int)} is the same as the one received as an argument.
     *
     * @param view   - the view we will be modifying
     * @param object - the view and the object to compare
     * @return TRUE if the object is the view itself
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so an identity check is
        // enough.
        return view == object;
    }

    /**
     * From {@link PagerAdapter}
     * <p>
     * Removes the view at a given index position from the parent and offers it to the
     * recycle bin. The provided view object is the same one that was returned by
     * {@link #instantiateItem(View, int)}
     *
     * @param parent   - the view object, the current ViewPager
     * @param position - the position in the dataset
     * @param object   - the object we are interested in
     */
    @Override
    public void destroyItem(View parent, int position, Object object) {

        /* Cast the view */
        View view = (View) object;

        /* Remove the view from the parent pager and add to recycle bin */
        ((ViewPager) parent).removeView(view);

        /* Validate the position inside the allowed range of values */
        if (position > -1 && position < mData.size()) {

            /* Retrieve the data item for this position */
            Item<D> item = mData.get(position);

            /* Call the on view will be removed call */
            onViewWillBeDestroyed(view, item, position);
        }

        /* Set the view tab to NULL */
        view.setTag(null);

        /* Offer the view to the recycle bin */
        mRecycleBin.offer(view);
    }

    /**
     * From {@link PagerAdapter}
     * <p>
     * Allows to notify the any implementers that a view changed position within the datapage.
     *
     * @param root     - the {@link ViewPager} parent root view
     * @param position - the datapage's item position
     * @param obj      - the usual object returned by {@link #instantiateItem(View, int)}
     * @param offScreen -  true if the view is currently offscreen (no longer needed)
     */
    @Override
    public void onChildPositionChanged(View root, int position, Object obj, boolean offScreen) {

        /* Retrieve the data item for this position */
        Item<D> item = mData.get(position);

        /* Get the view */
        View view = (View) obj;

        /* Update any incorrect references to invalid data items */
        if (null == view.getTag() || (Item<D>) view.getTag() != item) view.setTag(item);

        /* Call the on view position changed method */
        onViewPositionChanged((View) obj, item, position, offScreen);
    }

    @Override
    public void startUpdate(View container) {

        //NO-OP
    }

    @Override
    public void finishUpdate(View container) {

        //NO-OP
    }

    /**
     * No page state is saved, and restoreState ignores whatever it receives.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Adds a new item to the {@link PagerAdapter}
     *
     * @param newItems - an array list of items of the appropriate type
     * @return true if items were added, false otherwise
     */
    public final boolean add(ArrayList<D> newItems) {
        int before = getCount();
        try {

            // A null newItems throws NullPointerException, which the OutOfMemoryError catch does
            // not handle. If memory runs out partway, mData may hold more entries than mItems.
            for (D item : newItems) {
                mData.add(new Item<>(item));
            }

            mItems.addAll(newItems);

        } catch (OutOfMemoryError e) {
            //No more space on the pager
        }

        // True only if everything was added on top of the items already present. For
        // example, with 3 items already present, adding 2 gives a count of 5, so the result
        // is true.
        return (getCount() == before + newItems.size() && mItems.size() == getCount());
    }

    /**
     * Adds a new item to the {@link PagerAdapter}
     *
     * @param newItem - a singleton of the appropriate type
     * @return true if the item was added, false otherwise
     */
    public final boolean add(D newItem) {
        boolean result = false;

        try {

            // ArrayList.add always returns true, so the result is false only after an
            // OutOfMemoryError. If that error hits the second add, mData is left one entry longer
            // than mItems.
            if (mData.add(new Item<>(newItem)) && mItems.add(newItem)) {
                result = true;
            }

        } catch (OutOfMemoryError e) {
            //No more space on the pager
        }

        return result;
    }

    /**
     * Gets the item type from the dataset
     *
     * @param position - the position on the dataset
     * @return the item at the position, or null if out of range
     */
    public final D get(int position) {
        // Reads from the wrapped list, so it reflects mData even if mItems differs.
        return (position > -1 && position < mData.size()) ? mData.get(position).mItem : null;
    }

    /**
     * Gets all of the items from the PagerAdapter
     *
     * @return ArrayList<D> - the items added
     */
    public final ArrayList<D> getItems() {
        // Returns the live list, not a copy; changing it puts it out of step with mData.
        return mItems;
    }

    /**
     * Clears all the data from the {@link PagerAdapter}
     */
    public final void clear() {
        // Neither clear nor add notifies the pager; the caller has to do that.
        mData.clear();
        mItems.clear();
    }

    /**
     * Destroys the {@link MusicObjectPagerAdapter}
     * <p>
     * Clears the data and empties the recycle bin.
     */
    public final void destroy() {
        clear();
        // Views waiting for reuse are dropped as well, so later pages create new views.
        mRecycleBin.clear();
    }


    /**
     * Data item wrapper holding the music object and whether its image was loaded
     */
    protected class Item<I extends MusicObject> {

        /** Instance Attributes */
        public boolean mImageLoaded = false;
        /**
         * mImageLoaded starts false and is never changed in this class.
         */
        public I mItem;

        public Item(I item) {
            mItem = item;
        }
    }

    /**
     * Inheritants of {@link MusicObjectPagerAdapter} must implement this abstract method.
     * View recycling, including the creation of an entirely new view is done here.
     *
     * @param parent      - the parent container
     * @param recycleView - a view we recycled and which we can modify, or null
     * @param item        - the Item inside which the UI will lie
     * @param position    - the position of the data item inside the parent container set
     * @return View - the real view for the data item
     */
    protected abstract View getNewOrRecycleView(ViewGroup parent, View recycleView, Item<D> item, int position);

    /**
     * Inheritants of {@link MusicObjectPagerAdapter} must implement this abstract method.
     * This method must handle any cleanups required before a view is removed and offered
     * to the recycle bin, from where it may be reused on
     * {@link #getNewOrRecycleView(ViewGroup, View, Item, int)}
     *
     * @param view     - the view we are about to destroy
     * @param item     - the data object of the view we are interested in destroying
     * @param position - the current position for the view held by the child adapter class
     */
    protected abstract void onViewWillBeDestroyed(View view, Item<D> item, int position);


    /**
     * Inheritants of {@link MusicObjectPagerAdapter} must implement this abstract method.
     * Called when a view changes position. Try not to do much as this method may be
     * called several times.
     *
     * @param view     - the view getting the change in position
     * @param item     - the Item inside which the UI will lie
     * @param position - the position of the data item inside the parent container set
     * @param offScreen - true if the view is currently not visible on the viewport
     */
    protected abstract void onViewPositionChanged(View view, Item<D> item, int position, boolean offScreen);

    @Override
    public void onClick(View view) {
        // Views recycled by destroyItem have a null tag, so clicks on them are ignored until
        // instantiateItem tags them again.
        if (null != mOnClickListener && null != view) {
            Item<D> item = (Item<D>) view.getTag();
            if (null != item) mOnClickListener.onClick(item.mItem);
        }
    }

    public interface OnClickListener<D extends MusicObject> {
        void onClick(D data);
    }

    public final void setOnItemClickListener(OnClickListener<D> listener) {
        this.mOnClickListener = listener;
    }
}
