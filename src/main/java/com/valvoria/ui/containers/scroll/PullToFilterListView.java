/*
 * A ListView that hides a text-filter header above its rows and reveals it when the user drags
 * down from the top. It also holds a list adapter and a grid adapter and switches between them.
 * The header's top margin keeps it out of view: negative values pull it up and 0 shows it fully. A
 * touch state machine moves through PULL_TO_FILTER, RELEASE_TO_FILTER and FILTERING, and setState
 * notifies the OnRefreshListener whenever FILTERING is entered. Click, long-click and item lookups
 * are shifted by the header count so callers see adapter positions. The grid/list chooser is
 * inflated into the header once both adapters are set, and each switch saves the chosen mode in
 * the Mib display settings.
 */
package com.valvoria.ui.containers.scroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.ui.widgets.EditText;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * A ListView that features "Pull to Filter" and "Release to Filter".
 *
 * @param <D> the type of music object shown by the adapters
 */
public class PullToFilterListView <D extends MusicObject> extends ListView {
    /**
     * Length of the header bounce animation in milliseconds, passed to
     * TranslateAnimation.setDuration.
     */
    private static final int BOUNCE_ANIMATION_DURATION = 700;

    /**
     * Milliseconds to wait before retrying a bounce that was requested while another animation was
     * still running.
     */
    private static final int BOUNCE_ANIMATION_DELAY = 100;

    /**
     * Tension for the OvershootInterpolator; the higher the value, the further the bounce
     * overshoots its end point before settling.
     */
    private static final float BOUNCE_OVERSHOOT_TENSION = 1.4f;


    /**
     * Read only by the one-shot global layout listener from the constructor, so it must be set
     * before the first layout. When true, the header gets margin 0 instead of being hidden.
     */
    protected boolean mFilterShouldStartVisible;
    /**
     * Top margin last applied by setHeaderPadding. During a drag it is clamped between minus the
     * header height (hidden) and 0 (fully shown).
     */
    private int mHeaderPadding;
    /**
     * Set when resetHeader asks for a bounce while an animation is running; onAnimationEnd clears
     * it and schedules the bounce again after BOUNCE_ANIMATION_DELAY.
     */
    private boolean mBounceBackHeader;

    /**
     * The listener to notify when a refresh takes place.
     */
    private OnRefreshListener mOnRefreshListener;

    /**
     * The current state.
     */
    private State mState;

    /**
     * Whether to prevent the active list from being scrolled while filtering.
     */
    private boolean mLockScrollWhileRefreshing;

    /**
     * Whether to prevent the list from being refreshed.
     */
    private final boolean mLockRefreshing = true;

    /**
     * Whether to prevent the list to pull to filter.
     */
    private boolean mLockPullToRefresh;

    /**
     * The object to dispatch clicks to.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * The object to dispatch long clicks to.
     */
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Default divisor for PULL_RESISTANCE.
     */
    private static final float PULL_RESISTANCE = 1.7f;

    /**
     * The threshold pull distance to prevent accidental drags.
     */
    private final int IDLE_DISTANCE = 5;

    /**
     * The container element that is used to hold the filter.
     */
    private final ViewGroup mHeaderContainer;

    /**
     * The filter view.
     */
    private final ViewGroup mHeader;

    /**
     * Whether the vertical scroll bar was enabled, so it can be restored after the bounce animation.
     */
    private final boolean mScrollbarEnabled;

    /**
     * Filter input inside the header. It stays disabled until enableInputFilter gets a non-null
     * watcher, and onTouchEvent runs its pull tracking only while this view is enabled.
     */
    private final EditText mEditText;

    /**
     * Clicking this view clears the filter text; if the text is already empty, it releases input
     * focus instead.
     */
    private final View mDeleteOrCloseView;

    /**
     * Inflated from a ViewStub only the first time both adapters are set, and null before that;
     * setHeaderPadding moves its top margin together with the header's.
     */
    private LinearLayout mGridAndListChangerTopView = null;

    private Button mChangeToListButton = null;

    private Button mChangeToGridButton = null;

    /**
     * Picks which adapter getActiveAdapter returns; only changeAdapterTo changes it, and only when
     * the target adapter is non-null.
     */
    private ViewMode mActiveViewMode = ViewMode.LIST;

    private AbstractGridAndListViewAdapter<D> mListAdapter = null;

    private AbstractGridAndListViewAdapter<D> mGridAdapter = null;

    /**
     * Rebuilt by every setListAdapter or setGridAdapter call: the list adapter first, then the
     * grid adapter, skipping nulls.
     */
    private ArrayList<AbstractGridAndListViewAdapter<D>> mAdapters = null;

    /**
     * Chooses which Mib display setting writeListDisplayStyleToMib updates. The ERROR default
     * matches no case there, so nothing is written until a real type is set.
     */
    private MusicObject.MusicObjectType mMusicObjectType = MusicObject.MusicObjectType.ERROR;

    /**
     * Cleared by every click and long click; the next onScrollChanged hides the header once and
     * sets it again.
     */
    private boolean mHasResetHeader;

    /**
     * The Y position on the last ACTION_DOWN or ACTION_MOVE event (-1 if there was never such event for this pointer).
     */
    private float mPreviousY;
    /**
     * Y of the last ACTION_DOWN. ACTION_MOVE compares it with the current Y so that a drag of
     * IDLE_DISTANCE pixels or less does not move the header.
     */
    private float mScrollStartY;
    /**
     * Static, so every instance shares it: the last positive header height seen at first layout.
     * It stays 0 until a layout measures one, and every use first checks that it is above 0.
     */
    private static int mMeasuredHeaderHeight;

    /**
     * Takes effect only if called before the view's first layout, because only the one-shot layout
     * listener reads the flag.
     */
    public void setFilterStartVisibility(boolean filterStartVisibility) {
        this.mFilterShouldStartVisible = filterStartVisibility;
    }

    public final void setMusicObjectType(MusicObject.MusicObjectType mMusicObjectType) {
        this.mMusicObjectType = mMusicObjectType;
    }

    /**
     * Takes the header out of the list and drops the text input's focus; a NullPointerException
     * from either step is caught and ignored.
     */
    public final void disableInputFilter() {
        try {        	
        	if(mHeaderContainer != null) {
        		this.removeHeaderView(mHeaderContainer);
        	}
        	if(mEditText != null) {
        		this.mEditText.releaseInputFocus(true);
        	}
        }
        catch (NullPointerException e) {
			// ignored
		}

    }	

    /**
     * Enables the filter input to the provided TextWatcher and returns the filter text input view to use.
     */
    public final EditText enableInputFilter(TextWatcher changedHandlerListener) {
        // Each call adds another watcher to the input, and the input is enabled only for a
        // non-null watcher. Enabling it also switches on the pull handling in onTouchEvent.
        if (this.mEditText != null) {
            this.mEditText.addTextChangedListener(changedHandlerListener);
            this.mEditText.setEnabled(changedHandlerListener != null);
        }
        return this.mEditText;
    }

    public final void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    /**
     * Same test as isFilteringEnabled: true only in the FILTERING state.
     */
    public final boolean isRefreshing() {
        return this.mState == State.FILTERING;
    }

    public void setLockScrollWhileRefreshing(boolean mLockScrollWhileRefreshing) {
        this.mLockScrollWhileRefreshing = mLockScrollWhileRefreshing;
    }

    /**
     * Enabling sets the state field directly rather than through setState, so OnRefreshListener is
     * not called; margin 0 shows the header. Disabling forces a reset: the header is hidden by its
     * current height and the state becomes PULL_TO_FILTER, wherever the list is scrolled.
     */
    public final void setFiltering(boolean enable) {
        if (enable) {
            this.mState = State.FILTERING;
            this.setHeaderPadding(0);
            this.scrollTo(0, 0);
        }
        else {
            this.resetHeader(false, true);
        }
    }

    public final boolean isFilteringEnabled() {
        return this.mState == State.FILTERING;
    }

    public final void setLockPullToFilter(boolean mLockPullToRefresh) {
        this.mLockPullToRefresh = mLockPullToRefresh;
    }

    /**
     * The state becomes PULL_TO_FILTER before the reset, so a bounce computes the hiding
     * translation. At the top the header bounces up, or the bounce is queued behind a running
     * animation; further down it is hidden at once.
     */
    public final void onRefreshComplete() {
        this.mState = State.PULL_TO_FILTER;
        this.resetHeader(true, false);
    }

    public PullToFilterListView(Context context) {
        this(context, null);
    }

    public PullToFilterListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    @SuppressWarnings("unchecked")
    public PullToFilterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Created here because addGridAndListChooserIfNeeded clears and refills it on every
        // adapter setter call.
        this.mAdapters = new ArrayList<AbstractGridAndListViewAdapter<D>>();

        // The real ListView listener, installed once; setOnItemClickListener only stores the
        // caller's target. Positions are shifted by the header count, so with one header a tap on
        // position 3 arrives as 2. Clicks in RELEASE_TO_FILTER are not passed on.
        super.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Lets the next scroll change hide the header again.
                PullToFilterListView.this.mHasResetHeader = false;

                if (PullToFilterListView.this.mOnItemClickListener != null
                        && (PullToFilterListView.this.mState == State.PULL_TO_FILTER || PullToFilterListView.this.mState == State.FILTERING)) {
                    PullToFilterListView.this.mOnItemClickListener.onItemClick(parent, view, position - PullToFilterListView.this.getHeaderViewsCount(), id);
                }
            }
        });

        // Same wrapping and shift for long clicks; returns false when nothing was dispatched, so
        // the long click is not consumed.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                PullToFilterListView.this.mHasResetHeader = false;

                if (PullToFilterListView.this.mOnItemLongClickListener != null
                        && (PullToFilterListView.this.mState == State.PULL_TO_FILTER || PullToFilterListView.this.mState == State.FILTERING)) {
                    return PullToFilterListView.this.mOnItemLongClickListener.onItemLongClick(parent, view, position - PullToFilterListView.this.getHeaderViewsCount(), id);
                }

                return false;
            }
        });

        this.setVerticalFadingEdgeEnabled(false);

        // The cast assumes the inflated root is a LinearLayout, and the next line assumes the
        // header inside it is a RelativeLayout.
        this.mHeaderContainer = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_VIEW_PULL_TO_SEARCH_FILTER_HEADER_VIEW), null);
        this.mHeader = (RelativeLayout) this.mHeaderContainer.findViewById(R.id.ptr_id_header);
        // Runs on the first layout and then removes itself, even when the header height was still
        // 0 and nothing was applied. It hides the header by its measured height unless the state
        // is FILTERING, or shows it with margin 0 when it should start visible.
        this.mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!PullToFilterListView.this.mFilterShouldStartVisible) {
                    int mInitialHeaderHeight = PullToFilterListView.this.mHeader.getHeight();

                    if (mInitialHeaderHeight > 0) {
                        PullToFilterListView.mMeasuredHeaderHeight = mInitialHeaderHeight;

                        if (mMeasuredHeaderHeight > 0 && PullToFilterListView.this.mState != State.FILTERING) {
                            PullToFilterListView.this.setHeaderPadding(-PullToFilterListView.mMeasuredHeaderHeight);
                            PullToFilterListView.this.requestLayout();
                        }
                    }
                }
                else {
                    PullToFilterListView.this.setHeaderPadding(0);
                    PullToFilterListView.this.requestLayout();
                }

                PullToFilterListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Added in the constructor, before any adapter can be set, so ListView wraps later
        // adapters in a HeaderViewListAdapter.
        this.addHeaderView(this.mHeaderContainer);

        // No OnRefreshListener exists yet, so nothing is notified. While the state stays
        // FILTERING, the first layout does not hide the header.
        this.setState(State.FILTERING);

        // Captured once so the bounce animation can restore the scroll bar it hides.
        this.mScrollbarEnabled = this.isVerticalScrollBarEnabled();

        this.mEditText = (EditText) this.mHeader.findViewById(R.id.edit_text_filter);
        this.mEditText.setEnabled(false);

        this.mDeleteOrCloseView = this.mHeader.findViewById(R.id.frame_layout_delete);
        this.mDeleteOrCloseView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View viewClicked) {
                // An empty field makes the button drop focus; a non-empty one is only cleared.
                String mText = PullToFilterListView.this.mEditText.getText().toString();

                if (mText == null || mText.length() == 0) {
                    PullToFilterListView.this.mEditText.releaseInputFocus(true);
                }
                else {
                    PullToFilterListView.this.mEditText.setText("");
                }
            }
        });

        TypedArray vTypedArray = this.getContext().obtainStyledAttributes(new int[] { R.attr.mg_selector_ibbic_mobile_login_input_delete_icon });
        vTypedArray.recycle();
    }

    /**
     * Defines the types of view layouts the list should display (fixed to List or Grid only).
     */
    public static enum ViewMode {
        /**
         * If set is on a list view.
         */
        LIST,

        /**
         * If set is on a grid view.
         */
        GRID;
    }

    /**
     * Defines the state of the filter, i.e. it is waiting to be dragged, or the filter has been dragged and released.
     */
    public static enum State {
        /**
         * When the UI is in the default filter that lets the content visible, allowing the user to pull to filter the
         * playlists using text.
         */
        PULL_TO_FILTER,

        /**
         * When the UI has been pulled past the regular filterEl point, but has not been released yet.
         */
        RELEASE_TO_FILTER,

        /**
         * When the user has been pulled past the point we want to show the text filter so we can use the user input to
         * filter the displayed data.
         */
        FILTERING,
    }

    /**
     * Callback that will be called when the list enters the filtering state.
     */
    public static interface OnRefreshListener {
        /**
         * Called when the list has entered the filtering state.
         */
        public void onRefresh();
    }

    /**
     * Stores the target for the wrapper installed in the constructor instead of replacing
     * ListView's own listener.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * In PULL_TO_FILTER and FILTERING the header count is subtracted. With one header, position 4
     * reads item 3 of the unwrapped adapter that getAdapter returns. In RELEASE_TO_FILTER the raw
     * position is used.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getItemAtPosition(int position) {
        if (this.mState != State.PULL_TO_FILTER && this.mState != State.FILTERING) {
            return super.getItemAtPosition(position);
        }
        else {
            return super.getItemAtPosition(position - this.getHeaderViewsCount());
        }
    }

    @Override
    public long getItemIdAtPosition(int position) {
        if (this.mState != State.PULL_TO_FILTER && this.mState != State.FILTERING) {
            return super.getItemIdAtPosition(position);
        }
        else {
            return super.getItemIdAtPosition(position - this.getHeaderViewsCount());
        }
    }

    /**
     * ACTION_DOWN passes through here before any child can take the gesture, so pull tracking
     * starts even when a row handles the touch. A value of -1 marks a gesture that began away from
     * the top, and that blocks pulling for the whole gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.getFirstVisiblePosition() == 0) {
                    this.mPreviousY = event.getY();
                }
                else {
                    this.mPreviousY = -1;
                }
                this.mScrollStartY = event.getY();
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        // The custom pull handling runs only while the filter input is enabled. Otherwise the
        // event goes straight to ListView.
        if (this.mHeaderContainer != null && this.mEditText != null && this.mEditText.isEnabled()) {
            // With scroll locking on, events are consumed without reaching ListView while
            // filtering or while the bounce animation runs, so the rows cannot scroll then.
            if ((this.mLockRefreshing && this.mLockScrollWhileRefreshing) && (this.mState == State.FILTERING || (this.getAnimation() != null && !this.getAnimation().hasEnded()))) {
                handled = true;
            }
            else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (this.getFirstVisiblePosition() == 0) {
                            this.mPreviousY = event.getY();
                        }
                        else {
                            this.mPreviousY = -1;
                        }
                        this.mScrollStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release counts only if pulling is not locked, the gesture began at the
                        // top, and the state is RELEASE_TO_FILTER or the list is still at the top.
                        // Both PULL_TO_FILTER and RELEASE_TO_FILTER end in FILTERING, which
                        // notifies OnRefreshListener.
                        if (!this.mLockPullToRefresh && this.mPreviousY != -1 && (this.mState == State.RELEASE_TO_FILTER || this.getFirstVisiblePosition() == 0)) {
                            switch (this.mState) {
                                case PULL_TO_FILTER:
                                    this.resetHeader(false, false);
                                    this.setState(State.FILTERING);
                                    break;
                                case FILTERING:
                                    break;
                                case RELEASE_TO_FILTER:
                                    this.setState(State.FILTERING);
                                    break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Requires an unlocked pull, a gesture that began at the top, a list still
                        // at the top, and more than IDLE_DISTANCE pixels of travel since
                        // ACTION_DOWN.
                        if (!this.mLockPullToRefresh && this.mPreviousY != -1 && this.getFirstVisiblePosition() == 0 && Math.abs(this.mScrollStartY - event.getY()) > this.IDLE_DISTANCE) {
                            float y = event.getY();
                            float diff = y - this.mPreviousY;

                            // Only downward motion is damped. From previous Y 100 to Y 117 the
                            // diff is 17 / 1.7 = 10, so a margin of -60 becomes -50; an upward
                            // diff of -10 counts in full.
                            if (diff > 0) {
                                diff /= PULL_RESISTANCE;
                            }

                            // Each move is measured from the previous event rather than from the
                            // gesture start, so the damping applies step by step.
                            this.mPreviousY = y;

                            // The lower bound is minus the header height (fully hidden), and the
                            // check below caps the margin at 0.
                            int newHeaderPadding = Math.max(Math.round(this.mHeaderPadding + diff), -this.mHeader.getHeight());

                            if (newHeaderPadding > 0) {
                                newHeaderPadding = 0;
                            }

                            // While FILTERING, the margin is not changed, so the shown filter does
                            // not follow the finger. The state checks then compare the new margin
                            // with zero.
                            if (newHeaderPadding != this.mHeaderPadding && this.mState != State.FILTERING) {
                                this.setHeaderPadding(newHeaderPadding);

                                if (this.mState == State.PULL_TO_FILTER && this.mHeaderPadding > 0) {
                                    this.setState(State.RELEASE_TO_FILTER);
                                }
                                else if (this.mState == State.RELEASE_TO_FILTER && this.mHeaderPadding < 0) {
                                    this.setState(State.PULL_TO_FILTER);
                                }
                            }
                        }
                        break;
                }

                // After the header tracking, ListView still gets the event, so normal scrolling
                // and clicks go on.
                handled = super.onTouchEvent(event);
            }
        }
        else {
            // Any exception from ListView here is caught and the event is reported as not handled.
            try {
                handled = super.onTouchEvent(event);
            }
            catch (Exception e) {
                // ignored
            }
        }

        return handled;
    }

    /**
     * After a click or long click cleared the flag, the first scroll change hides the header using
     * the shared measured height, unless the state is FILTERING. Later scrolls leave the header
     * alone until the next click.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (!this.mHasResetHeader) {
            if (mMeasuredHeaderHeight > 0 && this.mState != State.FILTERING) {
                this.setHeaderPadding(-mMeasuredHeaderHeight);
            }

            this.mHasResetHeader = true;
        }
    }

    /**
     * Unwraps the HeaderViewListAdapter that ListView creates when headers exist, so callers get
     * the adapter that was passed to setAdapter.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ListAdapter getAdapter() {
        ListAdapter mAdapter = super.getAdapter();

        if (mAdapter != null && mAdapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)mAdapter).getWrappedAdapter();
        }

        return mAdapter;
    }

    /**
     * Sends the text to the header's input instead of ListView's built-in text filter;
     * getTextFilter returns that input's live text.
     */
    @Override
    public void setFilterText(String filter) {
        if (this.mEditText != null) {
            this.mEditText.setText(filter);
        }
    }

    @Override
    public CharSequence getTextFilter() {
        return this.mEditText != null ? this.mEditText.getText() : null;
    }

    /**
     * Does not call setAdapter; the adapter is shown only after setActiveViewMode switches to its
     * mode.
     */
    public void setListAdapter(AbstractGridAndListViewAdapter<D> listAdapter) {
        this.mListAdapter = listAdapter;
        this.addGridAndListChooserIfNeeded();
    }

    public void setGridAdapter(AbstractGridAndListViewAdapter<D> gridAdapter) {
        this.mGridAdapter = gridAdapter;
        this.addGridAndListChooserIfNeeded();
    }

    public AbstractGridAndListViewAdapter<D> getListAdapter() {
        return this.mListAdapter;
    }

    public AbstractGridAndListViewAdapter<D> getGridAdapter() {
        return this.mGridAdapter;
    }

    /**
     * Returns the live list, which the next adapter setter call clears and refills.
     */
    public ArrayList<AbstractGridAndListViewAdapter<D>> getAllAdapters() {
        return this.mAdapters;
    }

    /**
     * When both chooser buttons exist, performClick runs the button's listener, which switches
     * only if that button is not already selected. Without buttons, changeAdapterTo is called
     * directly.
     */
    public void setActiveViewMode(ViewMode activeViewMode) {
        boolean element = this.mChangeToGridButton != null && this.mChangeToListButton != null;

        switch (activeViewMode) {
            case LIST:
                if (element) {
                    this.mChangeToListButton.performClick();
                }
                else {
                    this.changeAdapterTo(activeViewMode);
                }
                break;
            case GRID:
                if (element) {
                    this.mChangeToGridButton.performClick();
                }
                else {
                    this.changeAdapterTo(activeViewMode);
                }
                break;
        }
    }

    public ViewMode getActiveViewMode() {
        return this.mActiveViewMode;
    }

    /**
     * Null when no adapter has been set for the current mode.
     */
    public AbstractGridAndListViewAdapter<D> getActiveAdapter() {
        AbstractGridAndListViewAdapter<D> activeAdapter = null;

        switch (this.mActiveViewMode) {
            case LIST:
                activeAdapter = this.mListAdapter;
                break;
            case GRID:
                activeAdapter = this.mGridAdapter;
                break;
        }

        return activeAdapter;
    }

    /**
     * A ViewStub can be inflated only once, so the chooser is inflated the first time both
     * adapters are set; later calls just show it, or hide it when either adapter is missing.
     */
    private void addGridAndListChooserIfNeeded() {
        // clear adapters
        this.mAdapters.clear();

        if (this.mListAdapter != null) {
            this.mAdapters.add(this.mListAdapter);
        }

        if (this.mGridAdapter != null) {
            this.mAdapters.add(this.mGridAdapter);
        }

        if (this.mListAdapter != null && this.mGridAdapter != null) {
            if (this.mGridAndListChangerTopView == null) {
                // inflate the view
                android.view.ViewStub stub = (ViewStub) this.mHeaderContainer.findViewById(R.id.stub_grid_list_changer);
                this.mGridAndListChangerTopView = (LinearLayout) stub.inflate();

                this.mChangeToGridButton = (Button) this.mGridAndListChangerTopView.findViewById(R.id.select_button_grid);
                this.mChangeToListButton = (Button) this.mGridAndListChangerTopView.findViewById(R.id.select_button_list);

                // set button click listeners
                this.mChangeToGridButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View viewClicked) {
                        // A selected button ignores clicks. At first neither button is selected,
                        // so the first click on either one switches, and the selection flags are
                        // updated after the adapter changes.
                        if (!PullToFilterListView.this.mChangeToGridButton.isSelected()) {
                            PullToFilterListView.this.changeAdapterTo(ViewMode.GRID);

                            PullToFilterListView.this.mChangeToListButton.setSelected(false);
                            PullToFilterListView.this.mChangeToGridButton.setSelected(true);
                        }
                    }
                });

                this.mChangeToListButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View viewClicked) {
                        if (!PullToFilterListView.this.mChangeToListButton.isSelected()) {
                            PullToFilterListView.this.changeAdapterTo(ViewMode.LIST);

                            PullToFilterListView.this.mChangeToGridButton.setSelected(false);
                            PullToFilterListView.this.mChangeToListButton.setSelected(true);
                        }
                    }
                });
            }
            else {
                this.mGridAndListChangerTopView.setVisibility(View.VISIBLE);
            }
        }
        else if (this.mGridAndListChangerTopView != null) {
            this.mGridAndListChangerTopView.setVisibility(View.GONE);
        }
    }

    /**
     * The old adapter is read before the mode changes. If the target adapter is null, nothing
     * changes at all. Otherwise the old adapter's checked items are passed to the new one:
     * switching from list to grid with three rows checked hands those checked items to the grid
     * adapter before it is set and refreshed.
     */
    private void changeAdapterTo(ViewMode turnOnViewMode) {
        AbstractGridAndListViewAdapter<D> oldAdapter = this.getActiveAdapter();
        AbstractGridAndListViewAdapter<D> adapterToActivate = null;

        switch (turnOnViewMode) {
            case LIST:
                adapterToActivate = this.mListAdapter;
                break;
            case GRID:
                adapterToActivate = this.mGridAdapter;
                break;
        }

        if (adapterToActivate != null) {
            this.mActiveViewMode = turnOnViewMode;
            // The choice is saved before setAdapter runs.
            this.writeListDisplayStyleToMib(turnOnViewMode);

            // carry the checked items over to the new adapter
            if (oldAdapter != null && oldAdapter.getCheckedItems() != null) {
                adapterToActivate.setCheckedItems(oldAdapter.getCheckedItems());
            }
            this.setAdapter(adapterToActivate);
            adapterToActivate.notifyDataSetChanged();
            this.requestLayout();
        }
    }

    /**
     * String.valueOf on the enum writes its name, "LIST" or "GRID". Types without a case here,
     * such as ERROR, write nothing.
     */
    private void writeListDisplayStyleToMib(ViewMode listDisplayStyle) {
        switch (this.mMusicObjectType) {
            case ALBUM:
                Mib.settings.general.display.setAlbums(String.valueOf(listDisplayStyle));
                break;
            case PLAYLIST:
                Mib.settings.general.display.setPlaylists(String.valueOf(listDisplayStyle));
                break;
            case ARTIST:
                Mib.settings.general.display.setArtists(String.valueOf(listDisplayStyle));
                break;
            case GENRE:
                Mib.settings.general.display.setGenres(String.valueOf(listDisplayStyle));
                break;
            case CHANNEL:
                Mib.settings.general.display.setChannels(String.valueOf(listDisplayStyle));
                break;
            case VIDEO:
                Mib.settings.general.display.setVideos(String.valueOf(listDisplayStyle));
                break;

        }
    }

    /**
     * Changes the top margin, not the padding. With a 120-pixel header, -120 hides it fully and
     * -60 shows half. The chooser gets the same margin so it moves with the header.
     */
    private void setHeaderPadding(int paddingY) {
        this.mHeaderPadding = paddingY;

        MarginLayoutParams mlp = (MarginLayoutParams) this.mHeader.getLayoutParams();
        mlp.setMargins(mlp.leftMargin, paddingY, mlp.rightMargin, mlp.bottomMargin);
        this.mHeader.setLayoutParams(mlp);

        if (this.mGridAndListChangerTopView != null) {
            MarginLayoutParams mlp_ = (MarginLayoutParams) this.mGridAndListChangerTopView.getLayoutParams();
            mlp_.setMargins(mlp_.leftMargin, paddingY, mlp_.rightMargin, mlp_.bottomMargin);
            this.mGridAndListChangerTopView.setLayoutParams(mlp_);
        }
    }

    private final void bounceBackHeader() {
        // When FILTERING, the list moves by header height minus container height, the part of the
        // container below the header. Otherwise it moves by minus the container's height and top:
        // a container 150 tall at top 0 gives -150. The list's own top is added to the end value.
        int yTranslate = this.mState == State.FILTERING ? this.mHeader.getHeight() - this.mHeaderContainer.getHeight() : -this.mHeaderContainer.getHeight() - this.mHeaderContainer.getTop();

        TranslateAnimation bounceAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, (yTranslate + this.getTop()));

        bounceAnimation.setDuration(BOUNCE_ANIMATION_DURATION);
        // Fill before but not after: the list snaps back when the animation ends, and
        // onAnimationEnd applies the final margin in its place.
        bounceAnimation.setFillEnabled(true);
        bounceAnimation.setFillAfter(false);
        bounceAnimation.setFillBefore(true);
        bounceAnimation.setInterpolator(new OvershootInterpolator(BOUNCE_OVERSHOOT_TENSION));
        bounceAnimation.setAnimationListener(new HeaderAnimationListener((yTranslate + this.getTop())));

        this.startAnimation(bounceAnimation);
    }

    /**
     * Without forcing and at the top, only an animated call does anything: it bounces at once if
     * no animation is running, or else queues the bounce. Otherwise the header is hidden by its
     * current height and the state becomes PULL_TO_FILTER.
     */
    private final void resetHeader(boolean isUsingAnimation, boolean isForcingReset) {
        if (this.getFirstVisiblePosition() <= 0 && !isForcingReset) {
            if (isUsingAnimation) {
                if (this.getAnimation() == null || this.getAnimation().hasEnded()) {
                    this.bounceBackHeader();
                }
                else {
                    this.mBounceBackHeader = true;
                }
            }
        }
        else {
            this.setHeaderPadding(-this.mHeader.getHeight());
            this.setState(State.PULL_TO_FILTER);
        }
    }

    /**
     * Only FILTERING triggers the listener, and it fires every time that state is set, even if the
     * state already was FILTERING.
     */
    public void setState(State state) {
        this.mState = state;

        switch (state) {
            case FILTERING:
                if (this.mOnRefreshListener != null) {
                    this.mOnRefreshListener.onRefresh();
                }
                break;
        }
    }

    /**
     * Simple Listener to listen for any animation events.
     */
    private class HeaderAnimationListener implements Animation.AnimationListener {
        /**
         * The list's layout height before the animation, restored when it ends.
         */
        private int height;
        /**
         * Captured at start, so the final margin and state follow the state the bounce began in,
         * even if it changes during the animation.
         */
        private State stateAtAnimationStart;
        private final int translation;

        public HeaderAnimationListener(int translation) {
            this.translation = translation;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            this.stateAtAnimationStart = PullToFilterListView.this.mState;

            // The list's layout height becomes its current height minus the translation. An upward
            // move of -150 on an 800-pixel list makes it 950 for the duration.
            ViewGroup.LayoutParams lp = PullToFilterListView.this.getLayoutParams();
            this.height = lp.height;
            lp.height = PullToFilterListView.this.getHeight() - this.translation;
            PullToFilterListView.this.setLayoutParams(lp);

            // The scroll bar is hidden only if it was enabled at construction, so it is restored
            // only then.
            if (PullToFilterListView.this.mScrollbarEnabled) {
                PullToFilterListView.this.setVerticalScrollBarEnabled(false);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A bounce that started in FILTERING leaves the header at margin 0. Otherwise the
            // margin is minus the shared measured height minus the container's top, which hides
            // the header.
            PullToFilterListView.this.setHeaderPadding(this.stateAtAnimationStart == State.FILTERING ? 0 : -mMeasuredHeaderHeight - PullToFilterListView.this.mHeaderContainer.getTop());

            // Returns the list to its first position, the header row.
            PullToFilterListView.this.setSelection(0);

            ViewGroup.LayoutParams lp = PullToFilterListView.this.getLayoutParams();
            lp.height = this.height;
            PullToFilterListView.this.setLayoutParams(lp);

            if (PullToFilterListView.this.mScrollbarEnabled) {
                PullToFilterListView.this.setVerticalScrollBarEnabled(true);
            }

            // A bounce queued during this animation runs after the delay through resetHeader,
            // which checks the scroll position again before animating.
            if (PullToFilterListView.this.mBounceBackHeader) {
                PullToFilterListView.this.mBounceBackHeader = false;

                PullToFilterListView.this.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        PullToFilterListView.this.resetHeader(true, false);
                    }
                }, BOUNCE_ANIMATION_DELAY);
            }
            else {
                // When no bounce is queued, a bounce that did not start in FILTERING ends in
                // PULL_TO_FILTER.
                if (this.stateAtAnimationStart != State.FILTERING) {
                    PullToFilterListView.this.setState(State.PULL_TO_FILTER);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // No-op
        }
    }
}
