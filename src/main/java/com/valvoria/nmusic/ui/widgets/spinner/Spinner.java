/*
 * A ViewGroup that arranges a title, an optional subtitle and a drop-down indicator, all found by
 * id among its inflated children, and sizes the title and subtitle text from the height it has.
 * The constructor reads the styled attributes and the layout height. onFinishInflate must run
 * before measuring, layout or setPressed, since all three use the child views it looks up.
 * onMeasure measures the indicator first, then derives text sizes and measures the texts. onLayout
 * then centres the texts in the width left beside the indicator, and places the indicator by the
 * outer edge of the wider text, mirrored when the layout loader reports RTL.
 */
package com.valvoria.nmusic.ui.widgets.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvoria.nmusic.AndroidLayoutLoader;

import pt.sapo.mobile.android.musicbox.R;

public class Spinner extends ViewGroup {

    private View mDropDownIndicator = null;
    private TextView mTextViewTitle = null;
    private TextView mTextViewSubtitle = null;
    private int mTitleViewTextSize = 0;
    /**
     * Share of the available text height used as the basis for the title text size, and as the
     * title's height share when the subtitle is shown; defaults to 1.
     */
    private final float mTitleViewHeightPercentage;
    private final int mTextToTextmargin;
    private final int mTextToIndicatorMargin;
    /**
     * Raw layout_height from the attributes; 0 when absent. Any nonzero value replaces the
     * measured height in onMeasure.
     */
    private final int mHeight;

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Spinner);
        // The indices are positions within the R.styleable.Spinner array, so they depend on that
        // array's order.
        mTitleViewHeightPercentage = a.getFloat(2, 1f);
        mTextToTextmargin = a.getDimensionPixelSize(1, 0);
        mTextToIndicatorMargin = a.getDimensionPixelSize(0, 0);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_height });
        mHeight = a.getLayoutDimension(0, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All three children are required; a missing one fails inflation with
        // IllegalArgumentException.
        mDropDownIndicator = findViewById(R.id.spinner_drop_down_indicator);
        if (mDropDownIndicator == null) {
            throw new IllegalArgumentException(String.format("Missing drop down indicator!"));
        }

        mTextViewTitle = (TextView) findViewById(R.id.spinner_text_view_title);
        if (mTextViewTitle == null) {
            throw new IllegalArgumentException(String.format("Missing title text view!"));
        }
        // Without font padding the text height follows the pixel size set in onMeasure more
        // closely.
        mTextViewTitle.setIncludeFontPadding(false);

        mTextViewSubtitle = (TextView) findViewById(R.id.spinner_text_view_subtitle);
        if (mTextViewSubtitle == null) {
            throw new IllegalArgumentException(String.format("Missing subtitle text view!"));
        }
        mTextViewSubtitle.setIncludeFontPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        int measuredWidth = 0;
        int measuredHeight = 0;
        // The spec sizes are taken directly only when both dimensions are exact.
        if (widthMode == MeasureSpec.EXACTLY &&
            heightMode == MeasureSpec.EXACTLY) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measuredWidth = MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.EXACTLY);
            measuredHeight = MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.EXACTLY);
        }
        
        if (mHeight != 0) {
            measuredHeight = mHeight;
        }

        int width = measuredWidth;
        // A positive fixed width or height on the indicator's own LayoutParams caps its AT_MOST
        // spec; otherwise the spinner's size is the bound.
        if (mDropDownIndicator.getLayoutParams().width > 0) {
            width = mDropDownIndicator.getLayoutParams().width;
        }
        int height = measuredHeight;
        if (mDropDownIndicator.getLayoutParams().height > 0) {
            height = mDropDownIndicator.getLayoutParams().height;
        }
        mDropDownIndicator.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        // Example: width 300, indicator 24, margin 8 gives 268 for the texts; a GONE indicator
        // leaves all 300.
        int availableTextWidth = measuredWidth;
        if (mDropDownIndicator.getVisibility() != View.GONE) {
            availableTextWidth -= mTextToIndicatorMargin;
            availableTextWidth -= mDropDownIndicator.getMeasuredWidth();
        }

        // Example: height 100, margin 5 gives 85 with a subtitle (three margins) or 90 without
        // (two).
        int availableTextHeight = measuredHeight;
        if (mTextViewSubtitle.getVisibility() != View.GONE) {
            availableTextHeight -= mTextToTextmargin * 3;
        } else {
            availableTextHeight -= mTextToTextmargin * 2;
        }

        // Example with percentage 0.6: 85 * 0.6 = 51, so the title text is (int) 38.25 = 38 px;
        // without a subtitle it is 90 * 0.6 * 0.85 = 45.9, so 45 px.
        mTitleViewTextSize = (int) (availableTextHeight * mTitleViewHeightPercentage);
        if (mTextViewSubtitle.getVisibility() != View.GONE) {
            mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mTitleViewTextSize * .75));
        } else {
            mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mTitleViewTextSize * .85));
        }

        // With a subtitle the title gets 51 of 85 and the subtitle the remaining 34, whose text is
        // (int) 25.5 = 25 px; without one the title takes all 90 and the remainder is 0.
        int titleAvailableTextHeight = availableTextHeight;
        if (mTextViewSubtitle.getVisibility() != View.GONE) {
            titleAvailableTextHeight = (int) (availableTextHeight * mTitleViewHeightPercentage);
        }
        // Height is EXACTLY so each box fills its share; width is AT_MOST, so short text gives a
        // narrower box, which onLayout centres.
        mTextViewTitle.measure(
                MeasureSpec.makeMeasureSpec(availableTextWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(titleAvailableTextHeight, MeasureSpec.EXACTLY));

        int subtitleAvailableTextHeight = availableTextHeight - titleAvailableTextHeight;
        if (mTextViewSubtitle.getVisibility() != View.GONE) {
            mTextViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (subtitleAvailableTextHeight * .75));
            mTextViewSubtitle.measure(
                    MeasureSpec.makeMeasureSpec(availableTextWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(subtitleAvailableTextHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Chooses on which side of the texts the indicator goes.
        final boolean isRTL = AndroidLayoutLoader.getInstance().isRTL();

        int availableTextsWidth = r - l;
        if (mDropDownIndicator.getVisibility() != View.GONE) {
            availableTextsWidth -= mTextToIndicatorMargin;
            availableTextsWidth -= mDropDownIndicator.getMeasuredWidth();
        }

        // Example: 268 free, l = 0, title 100 wide gives l1 = 134 - 50 = 84 and r1 = 184.
        int l1 = (availableTextsWidth / 2) + l - (mTextViewTitle.getMeasuredWidth() / 2);
        int r1 = l1 + mTextViewTitle.getMeasuredWidth();
        int t1 = t;
        if (mTextViewSubtitle.getVisibility() != View.GONE) {
            t1 = t;
        } else {
            // A lone title is pushed down by one margin; with a subtitle it starts at the top.
            t1 = t + mTextToTextmargin;
        }
        int b1 = t1 + mTextViewTitle.getMeasuredHeight();
        mTextViewTitle.layout(l1, t1, r1, b1);

        int l2 = (availableTextsWidth / 2) + l - (mTextViewSubtitle.getMeasuredWidth() / 2);
        int r2 = l2 + mTextViewSubtitle.getMeasuredWidth();
        // The subtitle starts one margin below the title and reaches b. Its coordinates feed the
        // indicator placement even when it is GONE.
        int t2 = b1 + mTextToTextmargin;
        int b2 = b;
        if (mTextViewSubtitle.getVisibility() != View.GONE) {
            mTextViewSubtitle.layout(l2, t2, r2, b2);
        }

        // The indicator sits next to the outer edge of the wider text view
        int l3 = l;
        // In RTL the anchor is the leftmost left edge of the two texts; otherwise it is the
        // rightmost right edge.
        if (isRTL) {
            if (l1 > l2) {
                l3 = mTextViewSubtitle.getLeft();
            } else {
                l3 = mTextViewTitle.getLeft();
            }
        } else {
            if (r1 > r2) {
                l3 = mTextViewTitle.getRight();
            } else {
                l3 = mTextViewSubtitle.getRight();
            }
        }
        int r3 = l3 + mDropDownIndicator.getMeasuredWidth();
        // Centres the indicator vertically: height 100 and indicator 24 give t3 = 38.
        int t3 = (b - t) / 2 - mDropDownIndicator.getMeasuredHeight() / 2;
        int b3 = t3 + mDropDownIndicator.getMeasuredHeight();
        // RTL puts the indicator one margin plus its width left of the anchor; LTR puts it one
        // margin right, e.g. anchor 184, margin 8, width 24 gives 192 to 216.
        if (isRTL) {
            mDropDownIndicator.layout(
                    l3 - mTextToIndicatorMargin - mDropDownIndicator.getMeasuredWidth(),
                    t3,
                    r3 - mTextToIndicatorMargin - mDropDownIndicator.getMeasuredWidth(),
                    b3);
        } else {
            mDropDownIndicator.layout(
                    mTextToIndicatorMargin + l3,
                    t3,
                    mTextToIndicatorMargin + r3,
                    b3);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Passes the pressed state to all three children so their state-dependent drawables follow
        // the spinner.
        mDropDownIndicator.setPressed(pressed);
        mTextViewTitle.setPressed(pressed);
        mTextViewSubtitle.setPressed(pressed);
    }
}
