package com.valvoria.nmusic.ui.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.ui.containers.scroll.horizontal.list.ViewFlow;
import com.valvoria.ui.views.CachedImageView;

import java.util.ArrayList;

/**
 * Square horizontal pager that shows one cover per track. It reports cover changes and album
 * clicks through its two listeners.
 */
public class MultipleCoversPager extends ViewFlow {

    /** Instance attributes */
    private final CoversAdapter mAdapter;
    /**
     * -1 means no cover has been switched to yet, so the first switch to any position, including
     * 0, notifies the listener.
     */
    private int mCurrentCoverIndex = -1;
    /**
     * Set while a touch drag is in progress. changeTrack does not move the pager while it is set,
     * so a track change from code cannot fight the user's swipe.
     */
    private boolean mScrolling = false;

    /** Listeners for cover changed and item click events */
    private OnCoverChangedListener mOnCoverChangedListener = null;
    private OnItemClickedListener mOnItemClickedListener = null;

    /**
     * Custom constructor, must call super
     *
     * @param context - the context to use
     * @param attrs   - the XML attributes
     */
    public MultipleCoversPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        /* First create the covers adapter */
        mAdapter = new CoversAdapter(context);

        /* Define the adapter */
        setAdapter(mAdapter);

        /* Define the view switch listener */
        setOnViewSwitchListener(new ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {

                /* Set the selected index for the current track */
                if (position != mCurrentCoverIndex) {
                    mCurrentCoverIndex = position;

                    /* Now after changing the track, trigger any listener */
                    if (null != mOnCoverChangedListener) mOnCoverChangedListener.onCoverChanged((Track) mAdapter.getItem(position));
                }
            }
        });

        setTouchStateListener(new TouchStateListener() {

            @Override
            public void onTouchStateChanged(int touchState) {
                // Touch state 1 starts a scroll and state 0 ends it. Any other value leaves both
                // the intercept request and mScrolling as they are.
                if (1 == touchState) {
                    /* Now prevent any slider panels from dragging while scrolling */
                    requestDisallowInterceptTouchEvent(true);
                    mScrolling = true;
                } else if (0 == touchState) {
                    requestDisallowInterceptTouchEvent(false);
                    mScrolling = false;
                }


            }
        });
    }

    /**
     * Overriden method to make the Viewflow square, using the available width
     *
     * @param widthMeasureSpec  - the width measure spect
     * @param heightMeasureSpec - the height measure spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /* Get the accepted width Specs and Sizes */
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        /* Measure dimension square */
        setMeasuredDimension(measureWidth, measureWidth);
    }

    /**
     * Sets the OnCoverChangedListener for any implementing class implementing this interface
     *
     * @param listener {@link OnCoverChangedListener} - the listener for Cover Changed events
     */
    public final void setOnCoverChangedListener(OnCoverChangedListener listener) {
        // Only one listener is kept; passing null stops the notifications.
        this.mOnCoverChangedListener = listener;
    }

    /**
     * Sets the OnItemClickedListener for any implementing class implementing this interface
     *
     * @param listener {@link OnItemClickedListener} - the listener for Cover click events
     */
    public final void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mOnItemClickedListener = listener;
    }

    /**
     * Adds the tracks obtained to the Multiple covers Pager.
     * <p>
     * Multiple Covers Pager class allows for multiple covers to be displayed,
     * each being a different track. This method adds the covers dynamically.
     *
     * @param tracks - a list of tracks to add the Adapter
     * @param trackId - the current track id
     */
    public final void setTracks(ArrayList<Track> tracks, long trackId) {

        /* Clear any old items on the adapter */
        mAdapter.clear();

        /* Now add all new tracks to the adapter */
        mAdapter.add(tracks);
        // The data change is announced before selecting, so the selection below runs against the
        // new item list. tracks must not be null, or addAll throws. mCurrentCoverIndex is kept
        // across the reload, so if the track lands on the index already current, nothing scrolls
        // and nothing is reported.
        mAdapter.notifyDataSetChanged();

        /* Now point to the correct track */
        changeTrack(trackId, false);
    }

    /**
     * Method used to change the current track
     *
     * @param trackId - the track identifier to scroll to
     * @param animated - should we animate the scroll operation
     * @return true if the track was found
     */
    public final boolean changeTrack(long trackId, boolean animated) {

        /* Find the index for the track id */
        int selectIndex = -1;
        // Linear search: if several tracks share the id, the first one wins.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Track track = (Track) mAdapter.getItem(i);
            // Comparing with the primitive trackId unboxes the Long, so this is a numeric
            // comparison, not a reference comparison.
            if (Long.valueOf(track.getId()) == trackId) {
                selectIndex = i;
                break;
            }
        }

        /* If we found the track, then we scroll to it */
        if (selectIndex != -1 && mCurrentCoverIndex != selectIndex && !mScrolling) {
            // mCurrentCoverIndex is updated only in onSwitched, never here. Only a move of exactly
            // one position with animated set uses previous() or next(); every other move jumps
            // with setSelection.
            int distance = mCurrentCoverIndex - selectIndex;
            /* Have in mind that the current index holds higher values as it scrolls
             * to the left, for instance, if index 1 is at the center, and we need to
             * move to the 0 item, meaing the distance here (1 - 0) equals 1
             * the opposite also stands true, in order to go from 0 to 1, we need to
             * calculate 0 - 1 = -1
             */
            if (animated && Math.abs(distance) == 1) {
                /* We can animate the scroll operation, and then update BUT for this, we can only
                 * animate to the right or to the left */
                if (distance > 0) {
                    /* We are at an index higher than the one we want to go to */
                    previous();
                } else if (distance < 0) {
                    /* We are at an index lower than the one we want to */
                    next();
                } else {
                    /* Just update */
                    setSelection(selectIndex);
                }
            } else {
                /* Jump this time, no animation, we either updated to the first or something further
                 * away from the currently selected index */
                setSelection(selectIndex);
            }
        }

        // True whenever the track exists, even when nothing moved because it was already current
        // or a drag was in progress.
        return (-1 != selectIndex);
    }

    /**
     * Destroy the Multiple Covers pager vie
     */
    public final void destroy() {

        /* Destroy the adapter */
        mAdapter.destroy();

        /* Notify we have changed data */
        mAdapter.notifyDataSetChanged();

        /* Destroy the cover changed listener */
        mOnCoverChangedListener = null;
    }

    /** Internal Pager Adapter (view recycling) */
    private class CoversAdapter extends BaseAdapter {

        /** Data items */
        private final ArrayList<Track> mItems = new ArrayList<>();

        /**
         * Custom constructor
         *
         * @param context - the class context
         */
        public CoversAdapter(Context context) {
            super();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions, including -1, return null instead of throwing.
            return (position > -1 && position < mItems.size()) ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell covers apart.
            return 0;
        }

        @Override
        public View getView(final int position, View recycle, ViewGroup parent) {
            CachedImageView coverView;

            /* Check if we are recycling any old view or not */
            if (null == recycle) {
                coverView = new CachedImageView(parent.getContext(), null);
                coverView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != mOnItemClickedListener) {
                            Track track = (Track) getItem((Integer) v.getTag());
                            // A click reports the track's album, not the track. A position no
                            // longer in the list is ignored. The tag holds the position the view
                            // shows now, as a recycled view is bound to another one.
                            if (null != track) mOnItemClickedListener.onAlbumClicked(track.getAlbum());
                        }
                    }
                });

            } else {
                coverView = (CachedImageView) recycle;
            }
            coverView.setTag(position);

            /* Set measured size */
            coverView.setMinimumWidth(parent.getMeasuredWidth());
            // Both sides use the parent's width so each cover is square and fills the pager. This
            // depends on the parent having been measured already.
            coverView.forceOnMeasure(parent.getMeasuredWidth(), parent.getMeasuredWidth());

            /* Load the covers URL */
            coverView.load(MusicService.getCoverBaseURL((Track) getItem(position)), CachedImageView.AVAILABLE_COVERS_SIZES);

            return coverView;
        }

        /**
         * Adds a set of tracks to the cover adapter
         * @param tracks - the tracks we want to use for the covers
         */
        public final void add(ArrayList<Track> tracks) {
            mItems.addAll(tracks);
        }

        /**
         * Clears all data from the Cover's adapter
         */
        public final void clear() {
            mItems.clear();
        }

        /**
         * Destroys the current adapter
         */
        public final void destroy() {
            mItems.clear();
        }
    }

    /**
     * Interface to handle Cover changes
     */
    public interface OnCoverChangedListener {

        /**
         * Called when the cover displayed on the Multiple Covers Pager changes
         *
         * @param track - the track of the cover now displayed
         */
        void onCoverChanged(Track track);
    }

    /**
     * Interface to handle Cover Item clicks
     */
    public interface OnItemClickedListener {

        /**
         * Called when an item is clicked
         *
         * @param album - the album clicked
         */
        void onAlbumClicked(Album album);
    }
}
