package com.valvoria.nmusic.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Stacks a close button, a square cover, a divider, a title and a subtitle, centred vertically.
 * Children are measured and placed by hand; LinearLayout's own measuring and layout are never
 * called.
 */
public class FullCoverWidget extends LinearLayout {

    /** Instance Attributes */
    private ImageView mCloseView;
    private CachedImageView mCachedImageView;
    private View mDividerView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;

    private int mContentMargin;
    private int mImageViewTopMargin;
    private int mDividerTopMargin;
    private int mTitleTopMargin;
    private int mSubtitleTopMargin;

    private boolean mRTL;
    private int mTotalHeight;
    private Rect mTmpRect;
    private Paint mTmpPaint;

    /**
     * Suggested constructor (must call super)
     *
     * @param context - a {@link Context} we should work with
     * @param attrs   - the attributes
     */
    public FullCoverWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes;

        /* Read the style from the attributes */
        attributes = context.obtainStyledAttributes(attrs, R.styleable.FullCoverWidget);
        // Indices 0 to 4 follow the declaration order of R.styleable.FullCoverWidget, so
        // reordering that styleable changes which margin is read. Missing attributes give 0
        // pixels.
        mContentMargin = attributes.getDimensionPixelSize(0, 0);
        mImageViewTopMargin = attributes.getDimensionPixelSize(1, 0);
        mDividerTopMargin = attributes.getDimensionPixelSize(2, 0);
        mTitleTopMargin = attributes.getDimensionPixelSize(3, 0);
        mSubtitleTopMargin = attributes.getDimensionPixelSize(4, 0);
        // The TypedArray must not be used after it is recycled.
        attributes.recycle();
        // A ViewGroup skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    /**
     * Enables extra xml sanity checks when the FullCoverWidget inflates
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        /* Retrieve and validate the Close Image View */
        mCloseView = (ImageView) findViewById(R.id.full_cover_close_image_view);
        // All five children are required; inflating without any of them throws.
        if (null == mCloseView)
            throw new IllegalArgumentException(
                    String.format("Missing Close Image View!")
            );


        /* Retrieve and validate the Cached Image View */
        mCachedImageView = (CachedImageView) findViewById(R.id.full_cover_widget_cached_image_view);
        if (null == mCachedImageView)
            throw new IllegalArgumentException(
                    String.format("Missing Cached Image View!")
            );

        /* Retrieve and validate the Divider View */
        mDividerView = findViewById(R.id.full_cover_divider_view);
        if (null == mDividerView)
            throw new IllegalArgumentException(
                    String.format("Missing Divider View!")
            );

        /* Retrieve and validate the Title Text View */
        mTitleTextView = (TextView) findViewById(R.id.full_cover_title_text_view);
        if (null == mTitleTextView)
            throw new IllegalArgumentException(
                    String.format("Missing Title Text View!")
            );

        /* Retrieve and validate the Subtitle Text View */
        mSubtitleTextView = (TextView) findViewById(R.id.full_cover_subtitle_text_view);
        if (null == mSubtitleTextView)
            throw new IllegalArgumentException(
                    String.format("Missing Subtitle Text View!")
            );

        /* Get the language direction */mRTL = AndroidLayoutLoader.getInstance().isRTL();

        /* We need to know if this is a RTL layout, and to ellipsize contents */
        if (true == mRTL) {
            // RTL aligns the texts right and cuts them at the start, so the visible end of the
            // text is the one nearest the reading start.
            mTitleTextView.setGravity(Gravity.RIGHT | Gravity.TOP);
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.START);
            mSubtitleTextView.setGravity(Gravity.RIGHT | Gravity.TOP);
            mSubtitleTextView.setEllipsize(TextUtils.TruncateAt.START);
        } else {
            mTitleTextView.setGravity(Gravity.LEFT | Gravity.TOP);
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            mSubtitleTextView.setGravity(Gravity.LEFT | Gravity.TOP);
            mSubtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // mTmpRect is reused on every layout for the close view's enlarged touch area.
        mTmpRect = new Rect();
        mTmpPaint = new Paint();

        mTmpPaint.setColor(Color.parseColor("#80FF0000"));
        mTmpPaint.setAntiAlias(true);
        mTmpPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Measures the children so the cover stays square and the texts fit below it.
     *
     * @param widthMeasureSpec  - the width for the parent
     * @param heightMeasureSpec - the height for the parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth;
        int specHeight;

        int contentWidth;
        int contentHeight;

        /* Before processing, lets get the content the parent is available to accept */
        specWidth = MeasureSpec.getSize(widthMeasureSpec);
        specHeight = MeasureSpec.getSize(heightMeasureSpec);

        /* Remove the content margin from both sides */
        contentWidth = specWidth - mContentMargin * 2;
        // The margin is removed from both sides. For example, 1080 minus 2 × 48 gives 984.
        contentHeight = specHeight - mContentMargin * 2;

        /* Measure the close image view */
        mCloseView.measure(
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 0),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 0)
        );

        /* Measure the divider view */
        mDividerView.measure(
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, 0), 0, contentWidth),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, 0), 0, mDividerView.getLayoutParams().height)
        );

        /* We will get all views as much space as possible for the height */
        mTitleTextView.measure(
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED)
        );
        mSubtitleTextView.measure(
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED)
        );

        /* Calculate the total height, we will also take into account any margins */
        this.mTotalHeight = mCloseView.getMeasuredHeight() + mDividerView.getMeasuredHeight() + mTitleTextView.getMeasuredHeight() + mSubtitleTextView.getMeasuredHeight();
        // Stack height without the cover: the four measured heights plus the four top margins. The
        // cover side is added after it is known.
        this.mTotalHeight = this.mTotalHeight + mImageViewTopMargin + mDividerTopMargin + mSubtitleTopMargin + mTitleTopMargin;

        /* The cover is square, in landscape it must leave room for the other views */
        contentWidth = Math.min(contentWidth, contentHeight);
        // Landscape shrinks the cover by the stack height so everything fits vertically. For
        // example, 1920x1080 with no margin and a 300 stack: min(1920, 1080) = 1080, minus 300
        // gives a 780 square.
        if (specWidth > specHeight)
            contentWidth -= mTotalHeight;

        /* Add the cover size to the total height */
        mTotalHeight += contentWidth;

        /* Done, now we can change the width to match the new available space in respec. */
        contentHeight = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        // Texts are limited to the cover's width, since onLayout aligns them to the cover's edges.
        mTitleTextView.measure(contentHeight, MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
        mSubtitleTextView.measure(contentHeight, MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
        // A non-negative child size makes getChildMeasureSpec return EXACTLY that size, so the
        // cover is measured contentWidth by contentWidth.
        mCachedImageView.measure(
                getChildMeasureSpec(widthMeasureSpec, 0, contentWidth),
                getChildMeasureSpec(heightMeasureSpec, 0, contentWidth)
        );

        /* Now we finally tell the affective width and height */
        setMeasuredDimension(specWidth, specHeight);
    }

    /**
     * Lays out the children vertically centered, stacked below the close view,
     * and enlarges the touch area of the close view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int availableLayoutWidth = r - l;
        int availableLayoutHeight = b - t;

        // Centres the whole stack vertically. For example, height 1000 and stack 800 give a top of
        // 100.
        final int paddingTop = availableLayoutHeight / 2 - this.mTotalHeight / 2;
        // Left and right edges of the centred cover. For example, width 1080 and a 780 cover give
        // 150 to 930; the divider and texts use the same edges.
        final int paddingLeft = (availableLayoutWidth / 2) - (mCachedImageView.getMeasuredWidth() / 2);
        final int paddingRight = (availableLayoutWidth / 2) + (mCachedImageView.getMeasuredWidth() / 2);

        int offset = paddingTop;
        int imageViewLeft = paddingLeft;
        int imageViewTop = offset;
        int imageViewRight = paddingRight;
        int imageViewBottom = imageViewTop + mCloseView.getMeasuredHeight();

        // In LTR the close view sits flush with the cover's right edge.
        imageViewLeft = imageViewRight - mCloseView.getMeasuredWidth();
        imageViewRight = paddingRight;

        // In RTL it moves to the cover's left edge.
        if (true == mRTL) {
            imageViewLeft = paddingLeft;
            imageViewRight = paddingLeft + mCloseView.getMeasuredWidth();
        }

        // Kept for the touch area below, because imageViewLeft is reused for the other children.
        final int closeViewLeft = imageViewLeft;
        mCloseView.layout(imageViewLeft, imageViewTop, imageViewRight, imageViewBottom);
        offset = imageViewBottom + mImageViewTopMargin;

        /* Layout the cached image view */
        imageViewLeft = paddingLeft;
        imageViewRight = paddingRight;
        imageViewTop = offset;
        imageViewBottom = offset + mCachedImageView.getMeasuredHeight();;

        mCachedImageView.layout(imageViewLeft, imageViewTop, imageViewRight, imageViewBottom);
        offset = imageViewBottom + mDividerTopMargin;

        /* Layout the divider view */
        imageViewLeft = paddingLeft;
        imageViewRight = paddingRight;
        imageViewTop = offset;
        imageViewBottom = offset + mDividerView.getMeasuredHeight();;
        mDividerView.layout(imageViewLeft, imageViewTop, imageViewRight, imageViewBottom);
        offset = imageViewBottom + mTitleTopMargin;

        /* Layout the title view */
        imageViewLeft = paddingLeft;
        imageViewRight = paddingRight;
        imageViewTop = offset;
        imageViewBottom = offset + mTitleTextView.getMeasuredHeight();;
        mTitleTextView.layout(imageViewLeft, imageViewTop, imageViewRight, imageViewBottom);
        offset = imageViewBottom + mSubtitleTopMargin;

        /* Layout the subtitle view */
        imageViewLeft = paddingLeft;
        imageViewRight = paddingRight;
        imageViewTop = offset;
        imageViewBottom = offset + mSubtitleTextView.getMeasuredHeight();;
        mSubtitleTextView.layout(imageViewLeft, imageViewTop, imageViewRight, imageViewBottom);

        int imageWidth = mCloseView.getMeasuredWidth();
        int imageHeight = mCloseView.getMeasuredHeight();

        /* Enlarge the touch area around the close view */
        mTmpRect.left = closeViewLeft;
        // Touch area: starts two close widths left of the close view and spans five widths; it
        // starts one close height above the stack top and spans four close widths down. For
        // example, a 40x40 close view at left 890 with the stack top at 100 gives 810 to 1010 by
        // 60 to 220.
        mTmpRect.left = mTmpRect.left - imageWidth * 2;
        mTmpRect.right = mTmpRect.left + imageWidth * 5;
        mTmpRect.top = paddingTop - imageHeight;
        mTmpRect.bottom = mTmpRect.top + imageWidth * 4;

        // A view holds a single touch delegate, so each layout replaces the previous one. Touches
        // inside mTmpRect are forwarded to the close view.
        setTouchDelegate(new TouchDelegate(mTmpRect, mCloseView));


    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

}
