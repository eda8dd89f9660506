/*
 * Builds the rows of a settings list from an array of entry objects, each entry choosing one of
 * six row layouts through its view type. getView picks a view-holder class by that type, creates
 * it when the ListView offers no recycled view and otherwise takes the holder stored in the
 * recycled view's tag, then calls recycle to bind the entry. Toggle, seek and button rows report
 * user actions back through per-entry listener interfaces. Seek rows work in whole megabytes on
 * screen while the entry keeps byte values offset by a minimum. Row backgrounds alternate by
 * position using two theme resources.
 */
package com.valvoria.nmusic.ui.fragments.anchor.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.widgets.ImageView;
import com.valvoria.ui.widgets.TextView;
import com.valvoria.ui.widgets.switch_button.SwitchButton;

import pt.sapo.mobile.android.musicbox.R;

public class SettingsPageAdapter extends BaseAdapter {

    /**
     * Must equal the number of distinct view-type constants below, and each constant must stay in
     * the range 0 to VIEW_TYPE_COUNT - 1 for ListView recycling to work.
     */
    private static final int VIEW_TYPE_COUNT = 6;

    private static final int SECTION_VIEW_TYPE  = 0;
    private static final int DEFAULT_VIEW_TYPE  = 1;
    private static final int TOGGLE_VIEW_TYPE   = 2;
    private static final int SEEK_VIEW_TYPE   = 3;
    private static final int BUTTON_VIEW_TYPE   = 4;
    private static final int SPACING_VIEW_TYPE  = 5;

    /**
     * Held by reference and never copied, so changes made to this array or its entries appear in
     * rows bound afterwards.
     */
    private final AbstractSettingEntry[] mEntries;

    public SettingsPageAdapter(final AbstractSettingEntry[] entries) {
        mEntries = entries;
    }

    @Override
    public int getCount() {
        return mEntries.length;
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions give null instead of throwing.
        return (position > -1 && position < mEntries.length) ? mEntries[position] : null;
    }

    @Override
    public long getItemId(final int position) {
        return (position > -1 && position < mEntries.length) ? mEntries[position].mId : null;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The holder class chosen below must match the view type, because a recycled convertView
        // is only ever offered for the same type and its tag is cast straight to that holder
        // class.
        final AbstractSettingEntry entry = mEntries[position];
        final int viewType = getItemViewType(position);

        final AbstractSettingsRowViewHolder holder;

        if (viewType == SECTION_VIEW_TYPE) {
            holder = convertView == null ? new SettingsSectionRowViewHolder(parent.getContext()) : (SettingsSectionRowViewHolder) convertView.getTag();
        } else if (viewType == TOGGLE_VIEW_TYPE) {
            // The entry's current switch value is only used when a new holder is built; recycle
            // sets the state again on every bind.
            holder = convertView == null ? new SettingsToggleRowViewHolder(parent.getContext(), ((ToggleSettingEntry)entry).mValue) : (SettingsToggleRowViewHolder) convertView.getTag();
        } else if (viewType == SEEK_VIEW_TYPE) {
            holder = convertView == null ? new SettingsSeekRowViewHolder(parent.getContext(), ((SeekSettingEntry)entry).mRealValue, ((SeekSettingEntry)entry).mMinValue, ((SeekSettingEntry)entry).mMaxValue) : (SettingsSeekRowViewHolder) convertView.getTag();

            // A reused seek row refreshes its storage text, because the required and usable space
            // reported by MusicService can change while the constructor-set text would be stale.
            if (convertView != null) {
                ((SettingsSeekRowViewHolder)holder).setCurrentSpaceForTextView(parent.getContext());
            }
        }  else if (viewType == BUTTON_VIEW_TYPE) {
            holder = convertView == null ? new SettingsRowWithButtonViewHolder(parent.getContext()) : (SettingsRowWithButtonViewHolder) convertView.getTag();
        } else if (viewType == SPACING_VIEW_TYPE) {
            holder = convertView == null ? new SettingsFooterSpacingViewHolder(parent.getContext()) : (SettingsFooterSpacingViewHolder) convertView.getTag();
        } else {
            holder = convertView == null ? new SettingsRowViewHolder(parent.getContext()) : (SettingsRowViewHolder) convertView.getTag();
        }

        // Binding happens on both paths, so new and reused holders show the same result for the
        // same entry.
        return holder.recycle(parent.getContext(), position, entry);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions outside the array fall back to the plain row type rather than failing.
        return (position > -1 && position < mEntries.length) ? mEntries[position].getViewType() : DEFAULT_VIEW_TYPE;
    }

    /**
     * Returns the same array the adapter reads from.
     */
    public final AbstractSettingEntry[] getEntries() {
        return mEntries;
    }

    /**
     * Base for all row holders: owns the row view, its title text and the odd/even background
     * resources, and stores itself as the view's tag so getView can find it on reuse.
     */
    private static abstract class AbstractSettingsRowViewHolder {

        protected final int mOddBackgroundResourceId;
        protected final int mEvenBackgroundResourceId;

        protected View mView;
        protected TextView mTextViewTitle;

        public AbstractSettingsRowViewHolder(final Context context, final int layoutId) {

            // A layout id of 0 skips inflation, leaving mView and mTextViewTitle null; the
            // subclass must then build its own view and set the tag itself.
            if (layoutId != 0) {
                // View.
                mView = LayoutInflater.from(context).inflate(layoutId, null);
                mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);

                mView.setTag(this);
            }

            // Background resource ids.
            final TypedArray styleAttributes = context.obtainStyledAttributes(new int[] { R.attr.mobile_list_row_odd, R.attr.mobile_list_row_even, R.attr.mobile_switch_button_overlay_odd, R.attr.mobile_switch_button_overlay_even });
            // Only the first two of the four requested attributes are read here; a missing theme
            // attribute yields resource id 0.
            mOddBackgroundResourceId  = styleAttributes.getResourceId(0, 0);
            mEvenBackgroundResourceId = styleAttributes.getResourceId(1, 0);
            // TypedArray instances are pooled by the framework and must be recycled after reading.
            styleAttributes.recycle();
        }

        /**
         * Binds the entry at the given position to this holder's existing views and returns the
         * row view to show.
         */
        public abstract View recycle(Context context, int position, AbstractSettingEntry entry);
    }

    private static class SettingsSectionRowViewHolder extends AbstractSettingsRowViewHolder {

        public SettingsSectionRowViewHolder(final Context context) {
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SETTINGS_LIST_ROW_SECTION_VIEW));
        }

        @Override
        public View recycle(final Context context, final int position, final AbstractSettingEntry entry) {
            mTextViewTitle.setText(entry.mLabelResourceID);

            return mView;
        }
    }

    /**
     * Shows an icon, title and switch; passes itself with the entry as switch data, so one
     * listener instance serves whichever entry the holder is currently bound to.
     */
    private static class SettingsToggleRowViewHolder extends AbstractSettingsRowViewHolder implements SwitchButton.OnStateChangedListener {

        protected final ImageView mImageViewIcon;
        protected final SwitchButton mSwitchButton;

        private final int mOddSwitchButtonOverlayResourceId;
        private final int mEvenSwitchButtonOverlayResourceId;

        public SettingsToggleRowViewHolder(final Context context, final boolean enabled) {
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SETTINGS_LIST_ROW_TOGGLE_VIEW));

            mImageViewIcon = (ImageView) mView.findViewById(R.id.image_view_left_icon);

            mSwitchButton = (SwitchButton) mView.findViewById(R.id.switch_button);
            mSwitchButton.setState(enabled);

            // Switch overlays alternate with the row background so the switch blends into either
            // row color.
            final TypedArray attributes = context.obtainStyledAttributes(new int[] { R.attr.mobile_switch_button_overlay_odd, R.attr.mobile_switch_button_overlay_even });
            mOddSwitchButtonOverlayResourceId = attributes.getResourceId(0, 0);
            mEvenSwitchButtonOverlayResourceId = attributes.getResourceId(1, 0);
            attributes.recycle();
        }

        @Override
        public View recycle(final Context context, final int position, final AbstractSettingEntry entry) {
            mTextViewTitle.setText(entry.mLabelResourceID);

            // Casts to SettingEntry rather than ToggleSettingEntry because plain rows reuse this
            // holder through SettingsRowViewHolder.
            final SettingEntry realEntry = (SettingEntry) entry;
            mImageViewIcon.setImageResource(realEntry.mIconResourceId);

            // Position 0 is treated as an odd row and position 1 as an even row, so the first row
            // uses the odd resources.
            if (position % 2 != 0) {
                mSwitchButton.setOverlayHostResourceId(mEvenSwitchButtonOverlayResourceId);
                mView.setBackgroundResource(mEvenBackgroundResourceId);
            } else {
                mSwitchButton.setOverlayHostResourceId(mOddSwitchButtonOverlayResourceId);
                mView.setBackgroundResource(mOddBackgroundResourceId);
            }

            // Only toggle entries carry a value; for plain rows the hidden switch keeps whatever
            // state it had.
            if (entry instanceof ToggleSettingEntry) {
                mSwitchButton.setState(((ToggleSettingEntry)entry).mValue);
            }
            // Re-registering on every bind ties the callback to the entry now shown, not to the
            // one this recycled view displayed before.
            mSwitchButton.setOnStateChangedListener(this, entry);

            return mView;
        }

        @Override
        public void onStateChanged(final Object data, final boolean state) {
            // The data object is the entry passed to setOnStateChangedListener in recycle.
            final ToggleSettingEntry entry = (ToggleSettingEntry) data;

            if (entry != null) {
                // The old value is derived as the negation of the new state; the entry's own
                // mValue is not changed here, so the listener or setValue must do that.
                entry.mListener.onToggleValueChanged(!state, state);
            }
        }
    }

    /**
     * Shows a storage-size slider with its current value in megabytes, the required and usable
     * space, and the offline expiry days, and widens the slider's touch area through a custom
     * touch delegate.
     */
    private static class SettingsSeekRowViewHolder extends AbstractSettingsRowViewHolder implements SeekBar.OnSeekBarChangeListener {

        /**
         * The entry currently bound; read by the seek callbacks, which do nothing while it is
         * null.
         */
        private SeekSettingEntry mEntry = null;

        private Rect mSeekBarTouchArea = null;
        private Rect mHitRect = null;

        protected final TextView mTextViewCurrentValue;
        protected final ImageView mImageViewIcon;
        protected final com.valvoria.ui.widgets.SeekBar mSeekBar;
        protected final TextView mTextViewUsedSpace;
        protected final TextView mTextViewTimeLimit;

        public SettingsSeekRowViewHolder(final Context context, final long currentValue, final long minValue, final long maxValue) {
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SETTINGS_LIST_ROW_SEEK_VIEW));

            mTextViewCurrentValue = (TextView) mView.findViewById(R.id.text_view_current_value);
            mImageViewIcon = (ImageView) mView.findViewById(R.id.image_view_left_icon);
            mSeekBar = (com.valvoria.ui.widgets.SeekBar) mView.findViewById(R.id.seek_bar);
            mTextViewUsedSpace = (TextView) mView.findViewById(R.id.text_view_used_space);
            mTextViewTimeLimit = (TextView) mView.findViewById(R.id.text_view_time_limit);

            mSeekBar.setSecondaryProgress(0);
            mSeekBar.setOnSeekBarChangeListener(this);

            mHitRect = new Rect();
            mSeekBarTouchArea = new Rect();
            // Sizes are only known after layout, so the touch area is computed in the first global
            // layout pass.
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Rectangle of the slider's own width and height anchored at the row's
                    // top-left corner, in the row's coordinates.
                    mHitRect.set(0, 0, mSeekBar.getWidth(), mSeekBar.getHeight());

                    // A new delegate is installed only when the rectangle differs from the last
                    // one, starting from an empty one.
                    if(mSeekBarTouchArea.left != mHitRect.left || mSeekBarTouchArea.right != mHitRect.right ||
                            mSeekBarTouchArea.top != mHitRect.top || mSeekBarTouchArea.bottom != mHitRect.bottom) {

                        mSeekBarTouchArea.set(mHitRect);
                        mView.setTouchDelegate(new TouchDelegate(mSeekBarTouchArea, mSeekBar));
                    }

                    // Removes itself after one pass, so the touch area is fixed at the first
                    // layout size; the deprecated removal call is why the warning is suppressed.
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            mSeekBar.setThumbOffset(0);

            setCurrentSpaceForTextView(context);

            mTextViewTimeLimit.setText(
                    context.getResources().getString(
                            R.string.lbl_offline_days_remaining,
                            OfflineService.getInstance().getNumberOfDaysToExpireOfflineContent()
                    )
            );
        }

        /**
         * When no space is required only the maximum usable space is shown; otherwise the required
         * and maximum sizes fill a two-argument string.
         */
        private void setCurrentSpaceForTextView(final Context context) {
            final long requiredSpace = MusicService.getTotalRequiredSpaceForCurrentAudioQuality();

            if (requiredSpace == 0) {
                mTextViewUsedSpace.setText(
                        context.getResources().getString(
                                R.string.lbl_settings_collection_storage_space,
                                Formatter.toFileSize(
                                        context,
                                        MusicService.getMaxUsableSpaceForOfflineContent(),
                                        (short) 2
                                )
                        )
                );
            } else {
                mTextViewUsedSpace.setText(
                        context.getResources().getString(
                                R.string.lbl_settings_collection_required_space,
                                Formatter.toFileSize(
                                        context,
                                        requiredSpace,
                                        (short) 2
                                ),
                                Formatter.toFileSize(
                                        context,
                                        MusicService.getMaxUsableSpaceForOfflineContent(),
                                        (short) 2
                                )
                        )
                );
            }
        }

        /**
         * Values below the minimum are shown as the minimum, so the label never drops under the
         * slider's start.
         */
        private final void setCurrentValueForTextView(final Context context) {
            long currentValue = mEntry.mRealValue;

            if (currentValue < mEntry.mMinValue) {
                currentValue = mEntry.mMinValue;
            }

            final String label = Formatter.toFileSizeInMB(context, currentValue);

            mTextViewCurrentValue.setText(label);
        }

        @Override
        public View recycle(final Context context, final int position, final AbstractSettingEntry entry) {
            mEntry = (SeekSettingEntry) entry;

            // The slider works in megabytes from the minimum: with min 512 MB, max 4096 MB and
            // real 1024 MB (all in bytes), progress is 512 and maximum 3584; integer division
            // drops partial megabytes.
            mEntry.mFakeValue = (mEntry.mRealValue - mEntry.mMinValue);
            final int seekProgress = (int) (mEntry.mFakeValue / 1024 / 1024);
            final int seekMaximum = (int) ((mEntry.mMaxValue - mEntry.mMinValue) / 1024 / 1024);

            // The maximum is set before progress so the new progress is not clamped by a smaller
            // maximum left from a previous entry.
            mSeekBar.setMax(seekMaximum);
            mSeekBar.setProgress(seekProgress);
            setCurrentValueForTextView(context);

            mTextViewTitle.setText(entry.mLabelResourceID);

            mImageViewIcon.setImageResource(((SeekSettingEntry) entry).mIconResourceId);

            if (position % 2 != 0) {
                mView.setBackgroundResource(mEvenBackgroundResourceId);
            } else {
                mView.setBackgroundResource(mOddBackgroundResourceId);
            }

            // Progress is set again after the label and background updates, with the same value.
            mSeekBar.setProgress(seekProgress);

            return mView;
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
            if (mEntry != null) {
                if (fromTouch) {
                    // The long literals keep the product from overflowing int: progress 3000 times
                    // 1048576 is above Integer.MAX_VALUE.
                    mEntry.mRealValue = (progress * 1024L * 1024L) + mEntry.mMinValue;
                    mEntry.mFakeValue = progress * 1024L * 1024L;
                }

                setCurrentValueForTextView(mTextViewCurrentValue.getContext());
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        /**
         * The listener is told only when the drag ends, not on every progress step, and receives
         * the byte value including the minimum.
         */
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if (mEntry != null) {
                setCurrentValueForTextView(mTextViewCurrentValue.getContext());

                if (mEntry != null) {
                    mEntry.mListener.onSeekValueChanged(mEntry.mRealValue);
                }
            }
        }

        /**
         * Forwards touches that start inside the bounds to the slider, keeping x as-is and moving
         * y to the slider's vertical middle so any height of touch within the area drives it.
         */
        public class TouchDelegate extends android.view.TouchDelegate {
            private final Rect mBounds;
            private final Rect mSlopBounds;

            private final int mSlop;

            private final View mDelegateView;
            private boolean mTargetedDelegate = false;

            public TouchDelegate(final Rect bounds, final View delegateView) {
                super(bounds, delegateView);
                // The slop margin grows the tracking area so small drifts past the bounds during a
                // drag still count as inside.
                mSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
                mBounds = bounds;
                mSlopBounds = new Rect(bounds);
                mSlopBounds.inset(-mSlop, -mSlop);
                mDelegateView = delegateView;
            }

            @Override
            public boolean onTouchEvent(final MotionEvent event) {
                // hit starts true, so events are centered on the slider unless a tracked move or
                // up leaves the slop area.
                boolean hit = true, returnCode = false, sendToDelegate = false;

                final int x = (int) event.getX();
                final int y = (int) event.getY();

                switch (event.getAction()) {
                    // A gesture is captured only if its down event lands inside the bounds; later
                    // events follow that decision through mTargetedDelegate.
                    case MotionEvent.ACTION_DOWN:
                        if (mBounds.contains(x, y)) {
                            mTargetedDelegate = sendToDelegate = true;
                        }

                        break;
                    // Cancel is forwarded only to a gesture already captured, and ends the
                    // capture.
                    case MotionEvent.ACTION_CANCEL:
                        sendToDelegate = mTargetedDelegate;

                        mTargetedDelegate = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        sendToDelegate = mTargetedDelegate;

                        // Leaving the slop area during a captured move or up still forwards the
                        // event but marks it as off the slider.
                        if (sendToDelegate && !mSlopBounds.contains(x, y)) {
                            hit = false;
                        }

                        // Up ends the capture; move keeps it for the next event.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mTargetedDelegate = false;
                        }

                        break;
                }

                if (sendToDelegate) {
                    final View delegateView = mDelegateView;

                    if (hit) {
                        // Centering y keeps the event inside the slider's height whatever the row
                        // height is.
                        event.setLocation(event.getX(), delegateView.getHeight() / 2);
                    } else {
                        // Outside the slop area: move the event off the delegate.
                        event.setLocation(event.getX(), -(mSlop * 2));
                    }

                    // The result reports whether the slider consumed the event; uncaptured events
                    // return false and go to the row's normal handling.
                    returnCode = delegateView.dispatchTouchEvent(event);
                }

                return returnCode;
            }
        }
    }

    /**
     * Shows an icon with two titles; only the title text view is clickable, and it reports the
     * bound entry to that entry's listener.
     */
    private static class SettingsRowWithButtonViewHolder extends AbstractSettingsRowViewHolder implements View.OnClickListener {

        private SettingButtonEntry mEntry = null;

        protected final TextView mTextViewMainTitle;
        protected final ImageView mImageViewIcon;

        public SettingsRowWithButtonViewHolder(final Context context) {
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SETTINGS_LIST_ROW_WITH_BUTTON_VIEW));

            mImageViewIcon = (ImageView) mView.findViewById(R.id.image_view_left_icon);
            mTextViewMainTitle = (TextView) mView.findViewById(R.id.text_view_main_title);
            mTextViewTitle.setOnClickListener(this);
        }

        @Override
        public View recycle(final Context context, final int position, final AbstractSettingEntry entry) {
            mEntry = (SettingButtonEntry) entry;

            // The clickable title shows the entry's first label and the main title its second
            // label.
            mTextViewTitle.setText(entry.mLabelResourceID);
            mTextViewMainTitle.setText(entry.mSecondLabelResourceID);
            mImageViewIcon.setImageResource(mEntry.mIconResourceId);

            if (position % 2 != 0) {
                mView.setBackgroundResource(mEvenBackgroundResourceId);
            } else {
                mView.setBackgroundResource(mOddBackgroundResourceId);
            }

            return mView;
        }

        @Override
        public void onClick(final View view) {
            if (mEntry != null) {
                mEntry.mListener.OnClickListener(mEntry);
            }
        }
    }

    /**
     * Plain rows reuse the toggle layout, icon and background logic with the switch hidden, built
     * with a false initial state.
     */
    private static class SettingsRowViewHolder extends SettingsToggleRowViewHolder {

        public SettingsRowViewHolder(final Context context) {
            super(context, false);

            mSwitchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a bare spacer view instead of inflating a layout, with height taken from the theme
     * and 0 if the attribute is missing.
     */
    private static class SettingsFooterSpacingViewHolder extends AbstractSettingsRowViewHolder {

        private SettingsFooterSpacingViewHolder(final Context context) {
            super(context, 0);

            mView = new View(context);

            final TypedArray styleAttributes = context.obtainStyledAttributes(new int[] { R.attr.footer_spacer_height });
            // AbsListView.LayoutParams is the type a ListView expects for its children; the same
            // height is also set as the minimum.
            mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, styleAttributes.getDimensionPixelSize(0, 0)));
            mView.setMinimumHeight(styleAttributes.getDimensionPixelSize(0, 0));
            // Set here because the base constructor only tags inflated views.
            mView.setTag(this);

            styleAttributes.recycle();
        }

        @Override
        public View recycle(final Context context, final int position, final AbstractSettingEntry entry) {
            // The spacer shows no entry data, so binding just returns the view.
            return mView;
        }
    }

    /**
     * Base for list entries: an id, two label resource ids (0 where unused) and a view type that
     * selects the row holder in getView.
     */
    public static abstract class AbstractSettingEntry {
        /**
         * Logical kind of an entry, separate from the view type; button and footer entries report
         * DEFAULT while having their own view types.
         */
        public static enum Type{
            SECTION,
            TOGGLE,
            SEEK,
            DEFAULT
        }

        public final int mId;
        public final int mLabelResourceID;
        public final int mSecondLabelResourceID;

        public AbstractSettingEntry(final int id, final int labelResourceId, final int secondLabelResourceID) {
            mId = id;
            mLabelResourceID = labelResourceId;
            mSecondLabelResourceID = secondLabelResourceID;
        }

        public abstract Type getType();

        /**
         * Must return one of the adapter's view-type constants, from 0 up to VIEW_TYPE_COUNT - 1.
         */
        public abstract int getViewType();

        public final int getId() {
            return mId;
        }
    }

    public static class SettingSection extends AbstractSettingEntry {
        public SettingSection(int id, final int labelResourceId) {
            super(id, labelResourceId, 0);
        }

        @Override
        public int getViewType() {
            return SECTION_VIEW_TYPE;
        }

        @Override
        public Type getType() {
            return Type.SECTION;
        }
    }

    /**
     * Plain row with an icon; mParentId is stored for callers and not read by the adapter.
     */
    public static class SettingEntry extends AbstractSettingEntry {
        public final int mParentId;
        public final int mIconResourceId;

        public SettingEntry(final int parent_id, final int id, final int labelResourceId, final int secondLabelResourceID, final int iconResourceId) {
            super(id, labelResourceId, secondLabelResourceID);

            mParentId = parent_id;
            mIconResourceId = iconResourceId;
        }

        @Override
        public int getViewType() {
            return DEFAULT_VIEW_TYPE;
        }

        @Override
        public Type getType() {
            return Type.DEFAULT;
        }
    }

    public static class ToggleSettingEntry extends SettingEntry {
        public static interface Listener {
            public abstract void onToggleValueChanged(final boolean oldValue, final boolean newValue);
        }

        /**
         * Called by the toggle holder when the switch changes; not null-checked there.
         */
        private final Listener mListener;
        private boolean mValue;

        public ToggleSettingEntry(final int parent_id, final int id, final int labelResourceId, final int iconResourceId, final boolean value, final Listener listener) {
            super(parent_id, id, labelResourceId, 0, iconResourceId);

            mValue = value;
            mListener = listener;
        }

        @Override
        public int getViewType() {
            return TOGGLE_VIEW_TYPE;
        }

        @Override
        public Type getType() {
            return Type.TOGGLE;
        }

        /**
         * Only stores the value; the switch shows it the next time the row is bound.
         */
        public final void setValue(final boolean value) {
            mValue = value;
        }

        public final boolean getValue() {
            return mValue;
        }
    }

    public static class SeekSettingEntry extends SettingEntry {
        public static interface Listener {
            public abstract void onSeekValueChanged(final long value);
        }

        /**
         * mRealValue is the absolute value in bytes; mFakeValue is its offset from mMinValue,
         * recomputed on each bind.
         */
        private long mRealValue;
        private long mFakeValue;
        private final long mMaxValue;
        private final long mMinValue;
        private final Listener mListener;

        /**
         * The startValue argument becomes the minimum, which the slider treats as its zero.
         */
        public SeekSettingEntry(final int parent_id, final int id, final int labelResourceId, final int iconResourceId, final long value, final long startValue, final long maxValue, final Listener listener) {
            super(parent_id, id, labelResourceId, 0, iconResourceId);

            mRealValue = value;
            mMaxValue = maxValue;
            mMinValue = startValue;
            mListener = listener;

            mFakeValue = Math.min(mRealValue - startValue, 0L);
        }

        @Override
        public int getViewType() {
            return SEEK_VIEW_TYPE;
        }

        @Override
        public Type getType() {
            return Type.SEEK;
        }

        /**
         * Stores a new value in bytes; the row binding recomputes the offset from mRealValue, so
         * the slider follows on its next bind.
         */
        public final void setValue(final long value) {
            mRealValue = value;

            mFakeValue = Math.min(mRealValue - mMinValue, 0L);

            if (mFakeValue > mMaxValue - mMinValue) {
                mFakeValue = Math.max(mMaxValue - mMinValue, 0L);
            } else if (mFakeValue < mMinValue) {
                mFakeValue = Math.max(mMinValue - mMinValue, 0L);
            } else {
                mFakeValue = Math.max(mFakeValue - mMinValue, 0L);
            }

        }

        /**
         * Reflects drags as they happen, since the holder writes mRealValue on every touch-driven
         * progress change.
         */
        public final long getValue() {
            return mRealValue;
        }

        public final long getMaxValue() {
            return mMaxValue;
        }
    }

    /**
     * Row with a clickable title whose listener receives this entry.
     */
    public static class SettingButtonEntry extends SettingEntry {
        public static interface Listener {
            public abstract void OnClickListener(SettingEntry entry);
        }

        private final Listener mListener;

        public SettingButtonEntry(final int parent_id, final int id, final int labelResourceId, final int secondLabelResourceId, final int iconResourceId, final Listener listener) {
            super(parent_id, id, labelResourceId, secondLabelResourceId , iconResourceId);

            mListener  = listener;
        }

        @Override
        public int getViewType() {
            return BUTTON_VIEW_TYPE;
        }

        @Override
        public Type getType() {
            return Type.DEFAULT;
        }
    }

    /**
     * Entry for the spacer at the end of the list; it carries no labels and is not bound to any
     * data.
     */
    public static class FooterSpacing extends AbstractSettingEntry {
        public FooterSpacing(int id) {
            super(id, 0, 0);
        }

        @Override
        public int getViewType() {
            return SPACING_VIEW_TYPE;
        }

        @Override
        public Type getType() {
            return Type.DEFAULT;
        }
    }
}
