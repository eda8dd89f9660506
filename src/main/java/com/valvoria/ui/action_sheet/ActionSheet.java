/*
 * Shows a bottom sheet of options over a parent layout that shrinks behind it. ActionSheet wraps a
 * private Dialog and adapts its callbacks, so listeners get the public Option type and the sheet
 * itself. The dialog inflates one pane per supplied layout id the first time that pane is needed,
 * and keeps the shown ids on a stack for back navigation. On the first draw, the pane slides up
 * while the parent layout zooms out to 0.9. Back, the close button or a closeOnClick option start
 * the reverse slide and zoom, and the dialog is dismissed only when that slide ends.
 */
package com.valvoria.ui.action_sheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.ScalableRelativeLayout;

import java.util.Stack;

import pt.sapo.mobile.android.musicbox.R;

public class ActionSheet {

    /**
     * Public alias of the dialog's option type. Options passed to the constructors must be
     * instances of this class, because the adapter in show casts each clicked option back to it.
     */
    public static class Option extends ActionSheetDialog.Option {

        public Option(int id, int text, boolean closeOnClick, boolean requiresNetwork, boolean offlineOnly) {
            super(id, text, closeOnClick, requiresNetwork, offlineOnly);
        }

        public Option(int id, int text, int selectedId, int selectedText, boolean closeOnClick, boolean requiresNetwork, boolean offlineOnly) {
            super(id, text, selectedId, selectedText, closeOnClick, requiresNetwork, offlineOnly);
        }
    }

    /**
     * The boolean returned from onClick goes back to the pane, except for closeOnClick options,
     * where it is forced to false. The result of onBrowseToInfoProvider is ignored by the info
     * pane's forwarding code.
     */
    public static interface OnOptionClickListener extends ActionSheetDialog.OnClickListener {

        public boolean onClick(MusicObject parent, MusicObject item, Option option, ActionSheet sheet);

        public boolean onBrowseToInfoProvider(MusicObject item, ActionSheet sheet);
    }

    private final ActionSheetDialog mDialog;

    /**
     * Single-pane sheet using the default layout. The options are set on that pane during
     * onCreate.
     */
    public ActionSheet(Activity ownerActivity, Context context, ScalableRelativeLayout parentLayout, MusicObject parent, MusicObject item, String title, Option[] options) {
        mDialog = new ActionSheetDialog(ownerActivity, context, parentLayout, parent, item, options, R.layout.action_sheet_pane_default);
        // The window feature must be requested before content is set, which happens in onCreate
        // when the dialog is first shown.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.mTitle = title;
    }

    /**
     * Info variant: options are null, so onCreate skips setOptions, and the only pane uses the
     * info layout.
     */
    public ActionSheet(Activity ownerActivity, Context context, ScalableRelativeLayout parentLayout, MusicObject parent, MusicObject item, String title) {
        mDialog = new ActionSheetDialog(ownerActivity, context, parentLayout, parent, item, null, R.layout.action_sheet_pane_info);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.mTitle = title;
    }

    /**
     * Multi-pane variant: index 0 of the ids is shown on create and receives the title and
     * options, so at least one id is needed. The other ids are reached through switchContentById.
     */
    public ActionSheet(Activity ownerActivity, Context context, ScalableRelativeLayout parentLayout, MusicObject parent, MusicObject item, String title, Option[] options, int... contentViewLayoutId) {
        mDialog = new ActionSheetDialog(ownerActivity, context, parentLayout, parent, item, options, contentViewLayoutId);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.mTitle = title;
    }

    /**
     * Adapts the public listener to the dialog's listener type, appending this sheet as the last
     * argument, and then shows the dialog. Showing is what runs onCreate the first time.
     */
    public final void show(final OnOptionClickListener listener) {
        mDialog.show(new ActionSheetDialog.OnOptionClickListener() {

            @Override
            public boolean onClick(MusicObject parent, MusicObject item, ActionSheetDialog.Option option) {
                return listener.onClick(parent, item, (Option) option, ActionSheet.this);
            }

            @Override
            public boolean onBrowseToInfoProvider(MusicObject item) {
                return listener.onBrowseToInfoProvider(item, ActionSheet.this);
            }

        });
    }

    /**
     * Switch content of the {@linkplain ActionSheet} to the specified layout.
     * @param layoutId - one of the supplied layouts in the constructor.
     * @return true if there's a layout with such id and the switch was successful; false otherwise.
     */
    public final boolean switchContentById(int layoutId) {
        // A successful switch also pushes the id on the back stack. A pane gets a back button only
        // if its index is above 0.
        return mDialog.switchContentById(layoutId);
    }

    /**
     * Returns the context used to create this {@linkplain ActionSheet}.
     * @return the context used to create this {@linkplain ActionSheet}.
     */
    public final Context getContext() {
        return mDialog.getContext();
    }

    /**
     * Returns the owner {@linkplain Activity} of the dialog, or the one supplied when this {@linkplain ActionSheet} was instantiated.
     * @return the owner {@linkplain Activity} of this {@linkplain ActionSheet}.
     */
    public final Activity getOwnerActivity() {
        // Uses the dialog's owner when it has one. Otherwise it falls back to the constructor's
        // activity, which is cleared once the slide-down ends.
        return mDialog.getActivity();
    }

    /**
     * Dialog that displays the options of an {@linkplain ActionSheet},
     * sending the result to {@linkplain OnOptionClickListener}.
     */
    private static class ActionSheetDialog extends Dialog {

        public static class Option extends ActionSheetPane.Option {

            public Option(int id, int text, boolean closeOnClick, boolean requiresNetwork, boolean offlineOnly) {
                super(id, text, closeOnClick, requiresNetwork, offlineOnly);
            }

            public Option(int id, int text, int selectedId, int selectedText, boolean closeOnClick, boolean requiresNetwork, boolean offlineOnly) {
                super(id, text, selectedId, selectedText, closeOnClick, requiresNetwork, offlineOnly);
            }
        }

        public interface OnOptionClickListener extends ActionSheetDialog.OnClickListener {

            public boolean onClick(MusicObject parent, MusicObject item, Option option);

            public boolean onBrowseToInfoProvider(MusicObject item);
        }

        /**
         * Used only for its per-frame callback: it rescales the parent layout directly and leaves
         * the Transformation to the base implementation.
         */
        private static class ZoomAnimation extends Animation {

            private enum Kind {

                IN, OUT
            }
            /**
             * Scale of the parent layout when zoomed out; the constructor gets 0.9.
             */
            private final float mScale;
            private final ScalableRelativeLayout mParentLayout;
            /**
             * Null until the first zoomOut or zoomIn call. It selects the formula in
             * applyTransformation.
             */
            private Kind mKind = null;

            public ZoomAnimation(float scale, ScalableRelativeLayout layout) {
                mScale = scale;
                mParentLayout = layout;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float scale;

                // With mScale 0.9, OUT goes from 1.0 to 0.9 (t=0.5 gives 0.95) and IN goes from
                // 0.9 to 1.0. Before either zoom has started, the scale stays 1.
                if (mKind == Kind.OUT) {
                    scale = 1 - (1 - mScale) * interpolatedTime;
                } else if (mKind == Kind.IN) {
                    scale = mScale + (1 - mScale) * interpolatedTime;
                } else {
                    scale = 1;
                }

                // Passes half the measured width, computed with a right shift (1080 >> 1 = 540),
                // and 0 together with the scale.
                mParentLayout.scale(scale,
                        mParentLayout.getMeasuredWidth() >> 1, 0);

                super.applyTransformation(interpolatedTime, t);
            }

            /**
             * The black background shows around the parent layout as it shrinks, and zoomIn leaves
             * it black. The same instance is restarted for each zoom, so mKind must be set before
             * startAnimation.
             */
            public final void zoomOut(int duration) {
                mKind = Kind.OUT;
                this.setDuration(duration);
                mParentLayout.setBackgroundColor(Color.BLACK);
                mParentLayout.startAnimation(this);
            }

            public final void zoomIn(int duration) {
                mKind = Kind.IN;
                this.setDuration(duration);
                mParentLayout.startAnimation(this);
            }
        }

        private final ZoomAnimation mZoomAnimation;

        /**
         * Slide-up and zoom-out share 750 ms; slide-down and zoom-in share 350 ms.
         */
        private static final int SLIDE_UP_ANIMATION_DURATION = 750;
        private static final int SLIDE_DOWN_ANIMATION_DURATION = 350;
        /**
         * Null for the info-only sheet.
         */
        private final Option[] mOptions;
        private final MusicObject mParent, mItem;
        /**
         * Each animation runs at most once: its field is set to null when it starts, which absorbs
         * repeated pre-draws and repeated back presses.
         */
        private Animation mSlideUpAnimation, mSlideDownAnimation;
        /**
         * Index i here matches index i of mContentPanes. The panes start as null and are inflated
         * on first switch.
         */
        private final int[] mContentViewLayoutId;
        private final ActionSheetPane[] mContentPanes;
        private RelativeLayout mMainLayout;
        private ActionSheetPane mActionSheetPane;
        private String mTitle = null;
        /**
         * Read at click time by the pane callbacks, so a listener set through show(listener) is
         * seen even though panes were wired earlier.
         */
        private OnClickListener mOnClickListener = null;
        private Activity mActivity = null;
        Stack<Integer> mContentPanesIdsStack; // layout ids of the contents shown in the ActionSheet, in display order
                                                // Pushed only when switchContentByIndex succeeds

        public ActionSheetDialog(Activity ownerActivity, Context context, ScalableRelativeLayout parentLayout, MusicObject parent, MusicObject item, Option[] options, int... contentViewLayoutId) {
            super(context);
            mZoomAnimation = new ZoomAnimation(0.9f, parentLayout);
            mOptions = options;
            mParent = parent;
            mItem = item;
            mContentViewLayoutId = contentViewLayoutId;
            mContentPanes = new ActionSheetPane[contentViewLayoutId.length];
            mContentPanesIdsStack = new Stack<Integer>();
            mActivity = ownerActivity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Reads the theme's tint colour. The default of 0 is a fully transparent ARGB colour.
            final TypedArray a = getContext().obtainStyledAttributes(new int[]{
                        R.attr.tint_color});

            mMainLayout = new RelativeLayout(getContext());
            mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mMainLayout.setBackgroundColor(a.getColor(0, 0));

            // A TypedArray must be recycled after its values are read.
            a.recycle();

            // set content
            setContentView(mMainLayout);
            // Shows index 0 and sets mActionSheetPane, which every step below relies on. It also
            // puts the first id at the bottom of the back stack.
            switchContentByIndex(0);

            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            // Clears dimming so the zoomed parent stays visible behind the sheet.
            wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getWindow().setAttributes(wlp);

            mActionSheetPane.setTitle(mTitle);
            if (mOptions != null) {
                mActionSheetPane.setOptions(mOptions);
            }

            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Zero disables the system window animation, so only the slide and zoom are seen.
            getWindow().getAttributes().windowAnimations = 0;

            // animate in
            boolean slideupanimation = true;
            // After a restore, the slide-up runs only if the bundle holds true under this key;
            // with no entry it is skipped.
            if (savedInstanceState != null) {
                slideupanimation = savedInstanceState.getBoolean(".mSlideUpAnimation", false);
            }

            if (slideupanimation) {
                // Moves the pane from one full own height below its resting place (Y delta 1.0) up
                // to 0.
                mSlideUpAnimation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                // Clears the dim flag again at the start and the end of the slide.
                mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        WindowManager.LayoutParams wlp = getWindow().getAttributes();
                        wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        getWindow().setAttributes(wlp);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        WindowManager.LayoutParams wlp = getWindow().getAttributes();
                        wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        getWindow().setAttributes(wlp);
                    }
                });
                mSlideUpAnimation.setDuration(SLIDE_UP_ANIMATION_DURATION);
                mSlideUpAnimation.setInterpolator(new SmoothInterpolator());
            } else {
                mSlideUpAnimation = null;
            }

            // Reverse of the slide-up: from 0 down to one own height.
            mSlideDownAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissal waits for the slide to finish, so the pane stays visible while it
                    // moves out. The activity fallback is dropped afterwards.
                    dismiss();
                    mActivity = null;
                }
            });
            mSlideDownAnimation.setDuration(SLIDE_DOWN_ANIMATION_DURATION);
            mSlideDownAnimation.setInterpolator(new SmoothInterpolator());

            // Starts the entrance on the first pre-draw, once the pane is laid out, so
            // RELATIVE_TO_SELF uses its real height. Later pre-draws find the field null and do
            // nothing, and returning true lets each draw proceed.
            mActionSheetPane.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (mSlideUpAnimation != null) {
                        mActionSheetPane.startAnimation(mSlideUpAnimation);
                        mZoomAnimation.zoomOut(SLIDE_UP_ANIMATION_DURATION);
                        mSlideUpAnimation = null;
                    }

                    return true;
                }
            });

            // Only an info pane at index 0 is wired here. The listener is checked at click time,
            // since show sets it.
            if (mActionSheetPane instanceof ActionSheetPaneInfo) {
                ((ActionSheetPaneInfo) mActionSheetPane).setOnClickListener(new ActionSheetPaneInfo.OnClickListener() {

                    @Override
                    public void onBrowseToInfoProvider(MusicObject item) {
                        if (mOnClickListener instanceof OnOptionClickListener)
                            ((OnOptionClickListener) mOnClickListener).onBrowseToInfoProvider(item);
                    }

                });
            }

            mZoomAnimation.setInterpolator(new SmoothInterpolator());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        @Override
        public void onBackPressed() {
            // The first call starts the exit and later calls do nothing, because the field is
            // null. Before onCreate the field is also null, so nothing happens. Dismissal comes
            // from the slide-down's end listener, not from the base class.
            if (mSlideDownAnimation != null) {
                mActionSheetPane.startAnimation(mSlideDownAnimation);
                mZoomAnimation.zoomIn(SLIDE_DOWN_ANIMATION_DURATION);
                mSlideDownAnimation = null;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Consumes the back key so the animated exit runs instead of an immediate dismissal.
            // closeOnClick options also call this directly with a null event, which this branch
            // never reads.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        /**
         * Marker type so show can accept either listener; callers check for OnOptionClickListener
         * before using it.
         */
        public static interface OnClickListener {
        }

        public final Activity getActivity() {
            return super.getOwnerActivity() != null ? getOwnerActivity() : mActivity;
        }

        public final void show(OnClickListener listener) {
            mOnClickListener = listener;
            show();
        }

        /**
         * Switch content of the {@linkplain ActionSheetDialog} to the specified layout.
         * @param layoutId - one of the supplied layouts in the constructor
         * @return true if there's a layout with such id and the switch was successful, false otherwise
         */
        protected final boolean switchContentById(int layoutId) {
            // Linear search in which the first matching index wins. An unknown id returns false
            // and leaves the pane and the stack unchanged.
            for (int index = 0; index < mContentViewLayoutId.length; index++) {
                if (mContentViewLayoutId[index] == layoutId) {
                    return switchContentByIndex(index);
                }
            }
            return false;
        }

        /**
         * Gets index used and determines the correct layout with that index to display and alters content of mMainLayout
         * @param index - index of the layout you want to load
         * @return true if there's a layout in that index ,false otherwise
         */
        private final boolean switchContentByIndex(int index) {
            // An out-of-range index returns false without touching the shown pane or the stack.
            if (index > -1 && index < mContentViewLayoutId.length) {
                if (mContentPanes[index] == null) {// pane for that index hasn't
                                                  // been made yet
                    mContentPanes[index] = (ActionSheetPane) LayoutInflater.from(getContext())
                            .inflate(mContentViewLayoutId[index], null);

                    // Fills the main layout and is aligned to its bottom edge.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    mContentPanes[index].setLayoutParams(layoutParams);
                    // add back button to pane i
                    if (index > 0) {
                        mContentPanes[index].addLeftButton(
                                R.attr.mg_selector_asic_mobile_action_sheet_back_btn,
                                new ActionSheetPane.OnClickListener() {

                                    @Override
                                    public void onButtonClicked() {
                                        // pops twice: the first pop removes the
                                        // current pane's id, the second gets the
                                        // previous one, which is pushed again
                                        // when switching back to it
                                        try {
                                            mContentPanesIdsStack.pop();
                                            // With fewer than two ids on the stack, pop throws
                                            // EmptyStackException, which the catch swallows, so
                                            // the click ends there.
                                            switchContentById(mContentPanesIdsStack.pop());
                                        } catch (Exception e) {
                                        }

                                    }
                                });
                        mContentPanes[index].setDelegate(new ActionSheetPane.Delegate() {

                            @Override
                            public void switchPane(int idLayout) {
                                // Same lookup as switchContentById; an unknown id leaves the
                                // current pane in place.
                                for (int i = 0; i < mContentPanes.length; ++i) {
                                    if (mContentViewLayoutId[i] == idLayout) {
                                        switchContentByIndex(i);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onDismiss() {
                                onBackPressed();
                            }
                        });
                    }

                    // add close button to pane i
                    mContentPanes[index].addRightButton(
                            R.attr.mg_selector_asic_mobile_action_sheet_close_btn,
                            new ActionSheetPane.OnClickListener() {

                                @Override
                                public void onButtonClicked() {
                                    onBackPressed();
                                }
                            });

                    // proceed to set parent and data and listener of pane i
                    mContentPanes[index].setParentData(mParent, mItem);

                    mContentPanes[index].setOnOptionClickListener(new ActionSheetPane.OnOptionClickListener() {

                        @Override
                        public boolean onClick(ActionSheetPane.Option option) {
                            boolean toreturn = false;
                            // With no option listener, clicks do nothing and return false.
                            if (mOnClickListener instanceof OnOptionClickListener) {
                                toreturn = ((OnOptionClickListener) mOnClickListener)
                                        .onClick(mParent, mItem, (Option) option);

                                if (option.mCloseOnClick) {
                                    // closeOnClick options dismiss the sheet
                                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                                    // Forced to false for closing options, whatever the listener
                                    // returned.
                                    toreturn = false;
                                }

                            }

                            return toreturn;
                        }
                    });
                }
                // The animated pane is the view with id action_sheet_pane inside the content pane.
                // findViewById also matches the content pane itself, as with the info pane, which
                // sets that id.
                mActionSheetPane = (ActionSheetPane) mContentPanes[index]
                        .findViewById(R.id.action_sheet_pane);
                // Only one pane is attached at a time. Detached panes stay in mContentPanes and
                // are reused as they are.
                mMainLayout.removeAllViews();
                mMainLayout.addView(mContentPanes[index]);

                // Example with ids A, B, C at indexes 0 to 2: showing A, then B, then C leaves [A,
                // B, C]. Back on C pops C and B, and switching to B pushes it again, giving [A,
                // B].
                mContentPanesIdsStack.push(mContentViewLayoutId[index]); // pushes the new content layout id that is going to be displayed
                return true; // means SUCCESS switching
            } else {
                return false;// means there's not a content pane with that
                              // index
            }
        }
    }

    /**
     * Quintic ease-out, 1 + (x - 1)^5, which starts fast and ends slowly. For x = 0.5 it gives 1 -
     * 0.03125 = 0.96875.
     */
    private static class SmoothInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            float f = input - 1.0f;
            return f * f * f * f * f + 1.0f;
        }
    }
}
