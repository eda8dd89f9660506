/*
 * A carousel of wide banners that gets its banners from MusicService, shows them through an inner
 * adapter and moves on to the next one by itself. onStarted either restores the banners, the
 * current index and the loaded flag from a Bundle, or requests new banners. The service callbacks
 * filter, reorder and append the banners, and on completion a handler loop starts that checks
 * every 500 ms. The loop advances once 5000 ms have passed since the last display and the next
 * banner's image has been loaded for more than 5000 ms. Touch pauses the loop and release restarts
 * it. Banner views report load results back to the adapter, and banners that report isDamaged are
 * pruned before each advance and on touch.
 */
package com.valvoria.nmusic.ui.fragments.banners.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.containers.scroll.horizontal.list.ViewFlow;
import com.valvoria.ui.views.CachedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class WideBannerMultipleViews extends ViewFlow implements MusicService.BannersContentDelegate {

    /**
     * Receives the banner under a tapped view, and only when the bound position is still inside
     * the item list.
     */
    public interface OnBannerClickListener {
        void onClick(Banner banner);
    }

    private OnBannerClickListener mOnBannerClickListener = null;
    /**
     * Index of the banner treated as shown. It is -1 while banners are being requested, is
     * restored from the Bundle otherwise, and is updated on auto-advance and by the view switch
     * listener.
     */
    private int mCurrentBannerIndex = 0;

    public final void setOnBannerClickListener(OnBannerClickListener listener) {
        mOnBannerClickListener = listener;
    }

    /**
     * Holds banners in display order plus two maps keyed by position: when each banner's image
     * finished loading, and the view last bound to each position. Map keys must stay aligned with
     * mItems, which is why remove re-keys them.
     */
    public class BannersAdapter extends BaseAdapter implements WideBannerView.OnLoadListener {

        private final ArrayList<Banner> mItems = new ArrayList<>();
        private final SparseArray<Long> mLoadedTimes = new SparseArray<>();
        private final SparseArray<WideBannerView> mImagesMap = new SparseArray<>();

        public final ArrayList<Banner> getItems() {
            return mItems;
        }

        @SuppressWarnings("unused")
        public final void add(Banner banner) {
            mItems.add(banner);
        }

        /**
         * Removes the banner and re-keys both maps: entries above the position move down by one
         * and the entry at the position is dropped.
         */
        @SuppressWarnings("ConstantConditions")
        public final void remove(int position) {
            mItems.remove(position);
            removeAndShift(mLoadedTimes, position);
            removeAndShift(mImagesMap, position);
        }

        /**
         * With keys {0,2,3} and position 2 the result is {0,2}, where the new 2 holds the old 3's
         * value. The new map is built separately because re-keying in place would overwrite
         * entries not yet read.
         */
        private <T> void removeAndShift(SparseArray<T> array, int position) {
            SparseArray<T> shifted = new SparseArray<>();
            for (int i = 0; i < array.size(); i++) {
                int key = array.keyAt(i);
                if (key < position) {
                    shifted.put(key, array.valueAt(i));
                } else if (key > position) {
                    shifted.put(key - 1, array.valueAt(i));
                }
            }
            array.clear();
            for (int i = 0; i < shifted.size(); i++) {
                array.put(shifted.keyAt(i), shifted.valueAt(i));
            }
        }

        /**
         * When given its own list, as in onMusicServiceTaskCompleted, this doubles the contents.
         */
        public final void add(ArrayList<Banner> banners) {
            mItems.addAll(banners);
        }

        @SuppressWarnings("unused")
        public final void clear() {
            mItems.clear();
            mLoadedTimes.clear();
            mImagesMap.clear();
        }

        public final void destroy() {
            mItems.clear();
            mLoadedTimes.clear();
            mImagesMap.clear();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions outside the list instead of throwing.
            return (position > -1 && position < mItems.size() ? mItems.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WideBannerView wideBannerView;

            if(convertView == null) {
                wideBannerView = (WideBannerView) LayoutInflater.from(parent.getContext()).inflate(R.layout.wide_banner_view, null);
            } else {
                wideBannerView = (WideBannerView) convertView;
            }

            // The raw width is passed as a measure spec. With the mode bits zero,
            // MeasureSpec.getSize returns the width unchanged, so the view takes its 2.5:1 height
            // before loading.
            wideBannerView.setMinimumWidth(getSuggestedMinimumWidth());
            wideBannerView.onMeasure(getSuggestedMinimumWidth(), 0);
            wideBannerView.load(MusicService.getWideBannerBaseURL((Banner)getItem(position)), CachedImageView.AVAILABLE_BANNERS_SIZES);
            wideBannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and re-checked on click, because
                    // removals may have shortened the list since then.
                    if(mOnBannerClickListener != null && position > -1 && position < mItems.size()) {
                        mOnBannerClickListener.onClick(mItems.get(position));
                    }
                }
            });

            // Binds this position so load results come back to onBannerLoaded with the index this
            // view now shows.
            wideBannerView.setOnLoadListener(this, position);
            wideBannerView.setTag(position);

            // Keeps the view last bound to each position so onBannerLoaded can redraw it. A
            // recycled view may also remain under its earlier positions.
            mImagesMap.put(position, wideBannerView);

            return wideBannerView;
        }

        /**
         * True only when the load time is known, more than 5000 ms have passed and the banner
         * reports ready. For example, a banner loaded at t=10000 and checked at t=14000 has an
         * elapsed time of 4000, so the result is false. An index with no load time is also false.
         */
        public final boolean isReadyToDisplay(int index) {
            Long time = mLoadedTimes.get(index);
            long elapsedTime = 0;
            if(time != null) {
                elapsedTime = System.currentTimeMillis() - time;
            }

            return (time != null && elapsedTime > 5000 ? mAdapter.mItems.get(index).isReadyToDisplay() : false);
        }

        @Override
        public void onBannerLoaded(int position, boolean status) {
            if(status) {
                if (position > -1 && position < mItems.size()) {
                    mItems.get(position).setReadyToDisplay(status);
                    mLoadedTimes.put(position, System.currentTimeMillis());

                    if(position == mCurrentBannerIndex) {
                        mPreviousDisplayTime = System.currentTimeMillis();
                    }
                }

                WideBannerView banner = mImagesMap.get(position);

                if(banner != null) {
                    banner.invalidate();
                }
            } else {
                if(position > -1 && position < mItems.size()) {
                    mItems.get(position).increaseDamagedCount();
                }
            }
        }

        @Override
        public void onBannerUnloaded(int position) {

        }
    }

    /**
     * The loop checks every CHECK_NEXT_BANNER_TIMEOUT ms and advances at most once per
     * SHOW_NEXT_BANNER_TIMEOUT ms.
     */
    private static final int LOAD_NEXT_BANNER_MSG_ID = 1;
    private static final int SHOW_NEXT_BANNER_TIMEOUT = 5000;
    private static final int CHECK_NEXT_BANNER_TIMEOUT = 500;
    private MusicObject.DataSource mDataSource;
    /**
     * Saved to the Bundle. In onStarted it decides between restoring the saved banners and
     * requesting new ones.
     */
    private boolean mLoaded = false;
    /**
     * When the current banner started showing. It is reset on advance, on touch release and when
     * the current banner's image loads.
     */
    private long mPreviousDisplayTime = 0;
    private final BannersAdapter mAdapter;
    private final WideBannerHandler mHandler = new WideBannerHandler(this);

    /**
     * Runs the auto-advance loop. It holds the carousel only weakly, so queued delayed messages
     * don't keep it reachable, and it does nothing once the carousel is collected.
     */
    private static class WideBannerHandler extends Handler {

        private final WeakReference<WideBannerMultipleViews> mWideBannerMultipleViewsWeakReference;

        public WideBannerHandler(WideBannerMultipleViews wideBannerMultipleViews) {
            mWideBannerMultipleViewsWeakReference = new WeakReference<>(wideBannerMultipleViews);
        }

        @Override
        public void handleMessage(Message message) {
            WideBannerMultipleViews wbmv = mWideBannerMultipleViewsWeakReference.get();
            if(wbmv != null) {
                if (message.what == LOAD_NEXT_BANNER_MSG_ID) {
                    if (System.currentTimeMillis() - wbmv.mPreviousDisplayTime >= SHOW_NEXT_BANNER_TIMEOUT) {
                        wbmv.removeDamagedBanners();

                        int numberOfBanners = wbmv.mAdapter.getCount();

                        if (numberOfBanners > 0) {
                            int nextBannerIndex;

                            // In right-to-left layouts the banners advance backwards
                            if (AndroidLayoutLoader.getInstance().isRTL()) {
                                // Wraps at both ends. With 4 banners, left-to-right goes from
                                // index 3 to 0, and right-to-left goes from index 0 to 3.
                                if (wbmv.mCurrentBannerIndex > 0) {
                                    nextBannerIndex = wbmv.mCurrentBannerIndex - 1;
                                } else {
                                    nextBannerIndex = numberOfBanners - 1;
                                }
                            } else {
                                if (wbmv.mCurrentBannerIndex < (numberOfBanners - 1)) {
                                    nextBannerIndex = wbmv.mCurrentBannerIndex + 1;
                                } else {
                                    nextBannerIndex = 0;
                                }
                            }

                            // If the next banner isn't ready, the index stays and the check
                            // repeats on the next tick, 500 ms later.
                            if (wbmv.mAdapter.isReadyToDisplay(nextBannerIndex)) {
                                wbmv.mCurrentBannerIndex = nextBannerIndex;

                                if (AndroidLayoutLoader.getInstance().isRTL()) {
                                    wbmv.previous();
                                } else {
                                    wbmv.next();
                                }

                                wbmv.mPreviousDisplayTime = System.currentTimeMillis();
                            }
                        }
                    }

                    // Reschedules whether or not it advanced, so the loop runs until
                    // removeMessages is called on touch, stop or destroy. Removing first keeps at
                    // most one message pending.
                    wbmv.mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
                    wbmv.mHandler.sendEmptyMessageDelayed(LOAD_NEXT_BANNER_MSG_ID, CHECK_NEXT_BANNER_TIMEOUT);
                }
                super.handleMessage(message);
            }
        }
    }

    public WideBannerMultipleViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCircularFlowEnabled(true);
        setOnViewSwitchListener(new ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                // Adopts the position the flow switched to only while the current index is valid,
                // so the -1 used during loading is left alone.
                if (position != mCurrentBannerIndex && mCurrentBannerIndex > -1 && mCurrentBannerIndex < mAdapter.getCount()) {
                    mCurrentBannerIndex = position;
                }
            }
        });

        setTouchStateListener(new TouchStateListener() {
            @Override
            public void onTouchStateChanged(int touchState) {
                // On state 1 the loop is stopped, damaged banners are pruned and parents are told
                // not to intercept. On state 0 the display time resets and the loop restarts, so
                // the next advance comes no sooner than 5000 ms later.
                if (touchState == 1) {
                    mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
                    removeDamagedBanners();
                    requestDisallowInterceptTouchEvent(true);
                } else if (touchState == 0) {
                    mPreviousDisplayTime = System.currentTimeMillis();
                    mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
                    mHandler.sendEmptyMessageDelayed(LOAD_NEXT_BANNER_MSG_ID, CHECK_NEXT_BANNER_TIMEOUT);
                    requestDisallowInterceptTouchEvent(false);
                }
            }
        });

        // Created after the listeners are set up; they read mAdapter only when they fire.
        mAdapter = new BannersAdapter();
    }

    public final void onStarted(Bundle bundle, MusicObject.DataSource dataSource, MusicObject trackRadioOrContributorsObject, int minimumWidth) {
        mDataSource = dataSource;

        // The bundle and data source must be non-null. Keys join the runtime class's simple name,
        // the data source's string form and a field name, and they match those written in
        // onStopped.
        mLoaded = bundle.getBoolean(String.format("%s.%s.%s", WideBannerMultipleViews.this.getClass().getSimpleName(), mDataSource.toString(), "mLoaded"), false);

        if(mLoaded) {
            @SuppressWarnings("unchecked") ArrayList<Banner> banners = (ArrayList<Banner>) bundle.getSerializable(String.format("%s.%s.%s", WideBannerMultipleViews.this.getClass().getSimpleName(), mDataSource.toString(), "mAdapter.mItems"));

            // Skips the restore when the bundle hands back the adapter's own list, because clear
            // would empty that list before it could be added back.
            if (banners != null && banners != mAdapter.getItems()) {
                mAdapter.clear();

                if(banners.size() > 0) {
                    mAdapter.add(banners);
                }
            }
        } else {
            mAdapter.clear();
        }

        int numberOfItems = mAdapter.getCount();

        if(mLoaded && numberOfItems > 0) {
            mCurrentBannerIndex = bundle.getInt(String.format("%s.%s.%s", WideBannerMultipleViews.this.getClass().getSimpleName(), mDataSource.toString(), "mCurrentBannerIndex"));

            // Falls back to the first banner if the saved index no longer fits the restored list.
            if(mCurrentBannerIndex < 0 || mCurrentBannerIndex >= numberOfItems) {
                mCurrentBannerIndex = 0;
            }

            mHandler.removeMessages(WideBannerMultipleViews.LOAD_NEXT_BANNER_MSG_ID);
            mHandler.sendEmptyMessageDelayed(WideBannerMultipleViews.LOAD_NEXT_BANNER_MSG_ID, WideBannerMultipleViews.CHECK_NEXT_BANNER_TIMEOUT);
        } else {
            // -1 means there is no current banner yet. The request uses this view as delegate and
            // task reference -1, and every callback checks for that value.
            mCurrentBannerIndex = -1;
            MusicService.getBanners(this, dataSource, trackRadioOrContributorsObject, -1);
        }

        setMinimumWidth(minimumWidth);

        if (mCurrentBannerIndex > -1) {
            setAdapter(mAdapter, mCurrentBannerIndex);
        } else {
            setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stops pending requests and the loop before saving. Nothing is saved if onStarted never set a
     * data source.
     */
    public final void onStopped(Bundle bundle) {
        MusicService.cancelAllRequestFor(this);
        mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);

        if(mDataSource != null) {
            bundle.putBoolean(String.format("%s.%s.%s", WideBannerMultipleViews.this.getClass().getSimpleName(), mDataSource.toString(), "mLoaded"), mLoaded);
            bundle.putInt(String.format("%s.%s.%s", WideBannerMultipleViews.this.getClass().getSimpleName(), mDataSource.toString(), "mCurrentBannerIndex"), mCurrentBannerIndex);
            bundle.putSerializable(String.format("%s.%s.%s", WideBannerMultipleViews.this.getClass().getSimpleName(), mDataSource.toString(), "mAdapter.mItems"), mAdapter.getItems());
        }
    }

    public final void onDestroyed() {
        MusicService.cancelAllRequestFor(this);
        mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
        mAdapter.destroy();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMusicServiceTaskStarted(int taskReference) {
        // Clears any earlier banners so the data callbacks for this request start from an empty
        // list.
        if (taskReference == -1) {
            mLoaded = false;
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMusicServiceTaskCancelled(int taskReference) {
        if (taskReference == -1) {
            mLoaded = false;
        }
    }

    @Override
    public void onMusicServiceTaskCompleted(int taskReference) {
        if (taskReference == -1) {
            // Move the last banner to the front so the circular flow can scroll both ways
            if(isCircularFlowEnabled()) {
                if(mAdapter.mItems.size() > 1) {
                    // For example, [A,B,C] becomes [C,A,B], and selecting position 1 keeps A as
                    // the banner shown.
                    mAdapter.mItems.add(0, mAdapter.mItems.remove(mAdapter.mItems.size() - 1));
                    setSelection(1);
                }

            }

            // Two banners are doubled to four. After the rotation above, [A,B] becomes [B,A] and
            // then [B,A,B,A].
            if(mAdapter.getCount() == 2) {
                mAdapter.add(mAdapter.getItems());
            }

            mAdapter.notifyDataSetChanged();
            // The loop starts only when there is more than one banner to rotate.
            if (mAdapter.getCount() > 1) {
                mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
                mHandler.sendEmptyMessageDelayed(LOAD_NEXT_BANNER_MSG_ID, CHECK_NEXT_BANNER_TIMEOUT);
            }
            mLoaded = (mAdapter.getCount() > 0);
        }
    }

    @Override
    public void onMusicServiceNoMoreData(int taskReference) {

    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Banner> banners, int taskReference) {
        if (taskReference == -1) {

            // Drops banners with no content type before any reordering.
            ArrayList<Banner> invalidBanners = new ArrayList<>();
            for (Banner banner : banners) {
                if (banner.getContentType() == null) {
                    invalidBanners.add(banner);
                }
            }
            banners.removeAll(invalidBanners);

            // Keep the first banner and reverse the rest for right-to-left layouts
            if (AndroidLayoutLoader.getInstance().isRTL() && !banners.isEmpty()) {
                // For example, [A,B,C,D] becomes [A,D,C,B].
                ArrayList<Banner> tmp_data = new ArrayList<>();
                tmp_data.add(banners.get(0));
                for (int i = banners.size()-1; i > 0; i--) {
                    tmp_data.add(banners.get(i));
                }
                banners.clear();
                banners.addAll(tmp_data);
            }

            // Appends rather than replaces, so several data callbacks for one request accumulate.
            mAdapter.add(banners);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. Height is width/2.5, truncated and then bumped to even:
        // width 1000 gives 400, and width 1083 gives 433.2, which becomes 433 and then 434.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / 2.5);

        if(height % 2 != 0) {
            height += 1;
        }

        setMeasuredDimension(width, height);
    }

    public final void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private final void removeDamagedBanners() {
        int initialCount = mAdapter.mItems.size();

        for(int i=0;i<mAdapter.mItems.size();) {
            Banner banner = (Banner)mAdapter.mItems.get(i);

            if(banner.isDamaged()) {
                mAdapter.remove(i);
            } else {
                ++i;
            }
        }

        if(initialCount != mAdapter.mItems.size()) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
