/*
 * A custom Android View that draws images which CatalogAPIJpegCache decodes into one shared native
 * pixel buffer. For each load it picks the largest listed size that fits the view and appends that
 * size to the requested URI. A load waits until the view has been measured: load() parks the URI
 * as stalled, and onSizeChanged, onPreDraw or the shared handler later finish it through
 * loadStalledURI. A static map from buffer offset to the views showing that image, always guarded
 * by synchronizing on the map, lets the static cache callbacks (updated, removed, moved, flushed)
 * reach every affected view. Redraws and deferred loads go through one static Handler that
 * coalesces messages per view, with a fade-in and an optional blurred copy layered on that path.
 */
package com.valvoria.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.CatalogAPIJpegCache;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

/**
 * Implements OnPreDrawListener so that, before each frame is drawn, the view can finish a stalled
 * load and post one redraw per new frame count.
 */
public class CachedImageView extends View implements ViewTreeObserver.OnPreDrawListener
{
    /**
     * Constants
     */
    public final static int NO_PLACE_HOLDER_ID = 0;

    /**
     * Image Size Arrays
     */
    public final static int[][] AVAILABLE_COVERS_SIZES = {
        /* Width, Height, Area */
        { 15,   15, 225  },
        { 20,   20, 400  },
        { 25,   25, 625  },
        { 30,   30, 900  },
        { 35,   35, 1225 },
        { 40,   40, 1600 },
        { 45,   45, 2025 },
        { 50,   50, 2500 },
        { 55,   55, 3025 },
        { 60,   60, 3600 },
        { 70,   70, 4900 },
        { 75,   75, 5625 },
        { 80,   80, 6400 },
        { 85,   85, 7225 },
        { 90,   90, 8100 },
        { 100, 100,   10000 },
        { 105, 105,   11025 },
        { 110, 110,   12100 },
        { 120, 120,   14400 },
        { 135, 135,   18225 },
        { 140, 140,   19600 },
        { 145, 145,   21025 },
        { 150, 150,   22500 },
        { 158, 158,   24964 },
        { 160, 160,   25600 },
        { 165, 165,   27225 },
        { 180, 180,   32400 },
        { 195, 195,   38025 },
        { 200, 200,   40000 },
        { 210, 210,   44100 },
        { 220, 220,   48400 },
        { 225, 225,   50625 },
        { 240, 240,   57600  },
        { 260, 260,   67600  },
        { 270, 270,   72900  },
        { 280, 280,   78400  },
        { 300, 300,   90000  },
        { 315, 315,   99225  },
        { 320, 320,  102400  },
        { 325, 325,  105625  },
        { 330, 330,  108900  },
        { 336, 336,  112896  },
        { 360, 360,  129600  },
        { 390, 390,  152100  },
        { 400, 400,  160000  },
        { 420, 420,  176400  },
        { 432, 432,  186624  },
        { 440, 440,  193600  },
        { 450, 450,  202500  },
        { 472, 472,  222784  },
        { 480, 480,  230400  },
        { 520, 520,  270400  },
        { 540, 540,  291600  },
        { 560, 560,  313600  },
        { 600, 600,  360000  },
        { 640, 640,  409600  },
        { 648, 648,  419904  },
        { 660, 660,  435600  },
        { 692, 692,  478864  },
        { 720, 720,  518400  },
        { 750, 750,  562500  },
        { 752, 752,  565504  },
        { 768, 768,  589824  },
        { 780, 780,  608400  },
        { 800, 800,  640000 },
        { 840, 840,  705600 },
        { 900, 900,  810000 },
        { 960, 960,  921600 },
        { 972, 972,  944784 },
        { 1080, 1080,  1166400 },
        { 1200, 1200,  1440000 },
        { 1242, 1242,  1542564 }
    };

    /**
     * Uses the same row layout as the cover table: width, height, then width times height, for
     * example 240 x 96 = 23040. findBestFit compares the third column as an area, so it must stay
     * equal to the product of the first two.
     */
    public final static int[][] AVAILABLE_BANNERS_SIZES = {
        { 240,  96,  23040  },
        { 320, 128,  40960 },
        { 480, 192,  92160 },
        { 540, 216, 116640 },
        { 600, 240, 144000 },
        { 640, 256, 163840 },
        { 720, 288, 207360 },
        { 750, 300, 225000 },
        { 752, 302, 227104 },
        { 768, 308, 236544 },
        { 800, 320, 256000 },
        { 854, 342, 292068 },
        { 900, 360, 324000 },
        { 1080, 432, 466560 },
        { 1200, 480, 576000 },
        { 1242, 498, 618516 },
        { 1440, 576, 829440 },
        { 1536, 614, 943104 },
        { 1600, 640, 1024000  },
        { 2160, 864, 1866240 }
    };

    /**
     * Each row keeps a 3:2 width to height ratio, for example 90 x 60 with an area of 5400.
     */
    public final static int[][] AVAILABLE_VIDEO_COVERS_SIZES = {
        { 90,  60,  5400  },
        { 120,  80,  9600 },
        { 180, 120, 21600 },
        { 240, 160, 38400 },
        { 360, 240, 86400 }
    };
    
    /**
     * This holds the very same array object as AVAILABLE_BANNERS_SIZES, not a copy, so an element
     * changed through either name is seen through both.
     */
    public final static int[][] AVAILABLE_CHANNEL_BANNERS_SIZES = AVAILABLE_BANNERS_SIZES;
    
    /**
     * This is also the banner array object, reached through the channel alias.
     */
    public final static int[][] AVAILABLE_ARTIST_BANNERS_SIZES = AVAILABLE_CHANNEL_BANNERS_SIZES;

    /**
     * Maps each native pixel buffer offset to the views currently showing the image stored there.
     */
    private static final ConcurrentHashMap<Integer, ArrayList<CachedImageView> > sHandle2Views = new ConcurrentHashMap<Integer, ArrayList<CachedImageView> >();

    /**
     * how long we should wait until update the view, in milliseconds
     */
    private static final int UPDATE_INVALIDATE_DELAY = (Application.getNumCores() >= 2) ? 150 : 200;
    
    /**
     * Inner Classes
     */
    public interface Listener
    {
        /**
         * Triggered when an image finished loading or got new data.
         *
         * @param a_success Success status
         *
         * @param a_completed Completion status
         */
        public abstract void onImageLoaded(boolean a_success, boolean a_completed);

        /**
         * Triggered when an image is unloaded.
         */
        public abstract void onImageUnloaded();
    }

    public interface SizeForceBestFit
    {
        public abstract int findBestFit(final int bestFit);
    }

    /**
     * How many instances of this class we have.
     */
    private static int sInstanceCount = 0;

    /**
     * A single handler serves every instance, and each message carries its target view in obj. It
     * is built with the no-argument constructor, so it runs on the looper of the thread that
     * initializes this class. Per-view cancellation uses removeMessages(what, view).
     */
    private static final Handler sInvalidateHandler = new Handler()
    {
        // This scratch rectangle is reused by every message. That works because handleMessage only
        // runs on this handler's looper thread.
        private final Rect      mVisibleRect = new Rect();

        @Override
        public void handleMessage(final Message cMsg)
        {
            // Redraws only the currently visible part of the view. When getLocalVisibleRect
            // returns false, the view is off-screen and nothing is invalidated.
            if (cMsg.what == MSG_INVALIDATE_VIEW)
            {
                final CachedImageView cCIV = (CachedImageView)cMsg.obj;

                if (cCIV.getLocalVisibleRect(this.mVisibleRect))
                    cCIV.invalidate(this.mVisibleRect);
            }
            else if (cMsg.what == MSG_LOAD_STALLED_URI)
            {
                // A failure while reloading is logged and swallowed, so an exception or Error from
                // one view's reload does not escape handleMessage on the shared looper thread.
                try
                {
                    final CachedImageView cCIV = (CachedImageView)cMsg.obj;

                    // Setting mSizeChanged is what makes loadStalledURI take its reload branch.
                    // Without it, a view whose image was flushed but whose size did not change
                    // would not refetch.
                    cCIV.mSizeChanged = true;
                    cCIV.loadStalledURI();

                    // This four-argument postInvalidate is View's own method, not the overridden
                    // no-argument one, so it neither goes through this handler nor touches
                    // mDirtyFrame.
                    if (cCIV.getLocalVisibleRect(this.mVisibleRect))
                        cCIV.postInvalidate(this.mVisibleRect.left, this.mVisibleRect.top, this.mVisibleRect.right, this.mVisibleRect.bottom);
                }
                catch(Exception cEx)
                { DebugTrace.log(getClass(), cEx); }
                catch(Error cEx)
                { DebugTrace.log(getClass(), cEx); }
            }
            else if (cMsg.what == MSG_LOAD_DEFERRED)
            {
                // Sent by postLoadWorker, and handled UPDATE_INVALIDATE_DELAY milliseconds after
                // the latest postLoad for this view.
                final CachedImageView cCIV = (CachedImageView)cMsg.obj;

                if (cCIV.mAnimate)
                {
                    // Calling getTransformation here pins the fade's start time using
                    // System.currentTimeMillis, the same clock that dispatchDraw reads while
                    // fading.
                    cCIV.mFade.start();
                    cCIV.mFade.getTransformation(System.currentTimeMillis(), cCIV.mTransformation);
                }

                if (cCIV.mPostLoadUri != null)
                {
                    // Calls the four-argument load directly because the public overloads clear
                    // mAnimate and would cancel the fade just started. Clearing the pending fields
                    // afterwards stops onAttachedToWindow from queueing the same load again.
                    cCIV.load(cCIV.mPostLoadUri, cCIV.mPostLoadPlaceholderId, cCIV.mPostLoadAvailableSizes, false);
                    cCIV.mPostLoadUri = null;
                    cCIV.mPostLoadPlaceholderId = NO_PLACE_HOLDER_ID;
                }
            }

            super.handleMessage(cMsg);
        }
    };

    /**
     *
     * Class members
     *
     */
    public    String                 mPostLoadUri;
    /**
     * This field, mPostLoadUri and mPostLoadAvailableSizes are written together by postLoadWorker.
     * The deferred message reads these fields, not its own payload, so a newer postLoad replaces
     * the target of a message already queued.
     */
    public    int                    mPostLoadPlaceholderId;
    public    int[][]                mPostLoadAvailableSizes;
    /**
     * True only for deferred loads on devices with at least two cores. The public load overloads
     * clear it, and the fade's onAnimationEnd clears it once the fade is over.
     */
    private   boolean                mAnimate;

    /**
     * Fades from alpha 0 to 1 over 250 ms. dispatchDraw samples it on each frame while mAnimate is
     * set.
     */
    private   AlphaAnimation         mFade;
    /**
     * Its alpha is reset on every dispatchDraw: 255 normally, lower while the fade runs.
     */
    private   Paint                  mImagePaint;
    private   Transformation         mTransformation;

    /**
     * Width of image
     */
    protected int                    mWidthX           = 0;

    /**
     * Height of image
     */
    protected int                    mHeightX          = 0;

    /**
     * Measured width
     */
    protected int                    mMeasuredWidthX    = 0;

    /**
     * Measured height
     */
    protected int                    mMeasuredHeightX   = 0;

    /**
     * Did mMeasuredWidthX or mMeasuredHeightX change between onMeasure() calls?
     */
    protected boolean                mSizeChanged      = false;

    /**
     * Offset of this image inside the native pixel buffer
     */
    private   int                    mOffset           = -1;

    /**
     * Number of valid frames for this image
     */
    private   int                    mFramesCount      = 0;

    /**
     * Place holder drawable resource id
     */
    protected int                    mPlaceHolderDrawableResourceId  = NO_PLACE_HOLDER_ID;
    
    /**
     * Place holder drawable instance
     */
    private Drawable                 mPlaceHolderDrawable  = null;
    
    /**
     * Place holder drawable overlay resource id
     */
    private int                      mPlaceHolderOverlayDrawableResourceId  = NO_PLACE_HOLDER_ID;
    
    /**
     * Place holder drawable overlay instance
     */
    private Drawable                 mPlaceHolderOverlayDrawable  = null;

    /**
     * Should the place holder be stretched to match the size of the View
     */
    private boolean                  mPlaceHolderCanStretch  = false;

    /**
     * Currently loaded image URI, including the size suffix
     */
    private String                   mURI              = null;

    /**
     * URI as requested, before the size suffix was appended
     */
    private String                   mOriginalURI      = null;

    /**
     * URI waiting to be loaded once the view has been measured
     */
    private String                   mStalledURI       = null;

    /**
     * Was the view measured when load() was last called?
     */
    private boolean                  mReadToLoad       = false;

    /**
     * The frame count for which a redraw was last posted. onPreDraw posts one more invalidate
     * whenever mFramesCount moves past it, and -1 marks that nothing was posted yet.
     */
    private int                      mDirtyFrame       = -1;
    
    /**
     * While locked, load() still releases the current image and invalidates, but returns false
     * before stalling or fetching the new URI.
     */
    private boolean                  mLocked           = false;

    /**
     * This bitmap is owned by this view. It is recycled before being replaced in applyGaussianBlur
     * and when resetGaussianBlur runs.
     */
    private Bitmap                   mBlurredBitmap    = null;
    
    /**
     * Requests the blurred rendering path. dispatchDraw then draws only mBlurredBitmap, never the
     * raw pixel buffer.
     */
    private boolean                  mScaleApplyGaussianBlur = false;

    /**
     * Set once a blurred bitmap has been built. It stops applyGaussianBlur from rebuilding on
     * every frame update until resetGaussianBlur clears it.
     */
    private boolean                  mScaleApplyGaussianBlurApplied = false;
    
    /**
     * Where the blurred bitmap is drawn. applyGaussianBlur always sets this and
     * mBlurredBitmapDrawLeft to 0.
     */
    private int                      mBlurredBitmapDrawTop = 0;
    
    private int                      mBlurredBitmapDrawLeft = 0;
    
    /**
     * All three message codes share sInvalidateHandler. Because obj is the view,
     * removeMessages(code, this) cancels only this view's pending messages of that kind.
     */
    private static final int         MSG_INVALIDATE_VIEW = 1;
    private static final int         MSG_LOAD_STALLED_URI = 2;
    private static final int         MSG_LOAD_DEFERRED = 3;

    /**
     * Emptied view lists are parked here, and loadImageOffset polls them instead of allocating a
     * new list. Every access in this class happens inside synchronized(sHandle2Views), so the
     * plain LinkedList is only touched under that lock.
     */
    private static Queue< ArrayList<CachedImageView> > sViewsRecycleBin = new LinkedList< ArrayList<CachedImageView> >();

    /**
     * A staging map for moveImageOffset. If offset 10 moves to 20 while 20 moves to 30 in the same
     * call, putting the first list straight back under 20 would let the next iteration remove it
     * as the old 20.
     */
    private static ConcurrentHashMap<Integer, ArrayList<CachedImageView> > sTmpHandle2Views = new ConcurrentHashMap<Integer, ArrayList<CachedImageView> >();

    /**
     * The size table from the last load. loadStalledURI does nothing until this is non-null.
     */
    private int[][]                  mAvailableSizes = null;
    /**
     * A per-view scratch rectangle filled by getLocalVisibleRect before a redraw is posted.
     */
    private final Rect               mVisibleRect = new Rect();
    /**
     * Values above -1 make dispatchDraw scale the canvas uniformly around the raw image draw. The
     * default of -1 means no scaling.
     */
    private float                    mScale = -1.0f;
    /**
     * The left and top, in view coordinates, where the raw image is drawn.
     * adjustDrawingCoordinates computes them from the measured size and mBestFit.
     */
    private int                      mDrawingCoordinates[] = null;
    /**
     * The width and height of the size chosen by findBestFit. They are passed to the native load,
     * and the width is used as the row stride when drawing from the pixel buffer.
     */
    private int                      mBestFit[] = null;


    private Listener                 mListener              = null;
    /**
     * When set, this callback's result replaces the chosen width and height in getFinalUrl, so the
     * forced size is always square.
     */
    private SizeForceBestFit         mSizeForceBestFit      = null;

    /**
     * Together with mAutoSize, this decides whether onMeasure shrinks the view to a square.
     */
    private final boolean            mSquare;
    private final boolean            mAutoSize;
    /**
     * Only read by adjustDrawingCoordinates, where it lets auto-sized views still be centred.
     */
    private final boolean            mMustBeCentered;
    
    /** 
     * Static cache control methods and image callbacks
     */
    public static final void dump(final boolean alsoNativeDump)
    {
        // Holds the map lock for the whole dump, so no callback can change the lists while they
        // are counted.
        synchronized(CachedImageView.sHandle2Views)
        {
            int arrayListsUsed  = 0;
            int arrayListsTotal = 0;

            if (alsoNativeDump)
                CatalogAPIJpegCache.nativeDump();

            DebugTrace.log(CachedImageView.class, String.format("DumpCache - JAVA"));

            for (final Integer offset: CachedImageView.sHandle2Views.keySet())
            {
                final ArrayList<CachedImageView> arrayListFound = CachedImageView.sHandle2Views.get(offset);
                // A key can map to a null or empty list. Those count toward arrayListsTotal but
                // are neither printed nor counted as used.
                final int                        arrayListSize  = arrayListFound != null ? arrayListFound.size() : 0;

                if (arrayListSize > 0)
                {
                    DebugTrace.log(
                        CachedImageView.class
                    ,   String.format(
                            Locale.ENGLISH
                        ,   "DumpCache - JAVA - @ %8d ~> %d views(s) - uri: %s"
                        ,   offset
                        ,   arrayListSize
                        ,   arrayListFound.get(0).mURI != null ? arrayListFound.get(0).mURI : "(null)"
                        )
                    );

                    arrayListsUsed++;
                }

                arrayListsTotal++;
            }

            DebugTrace.log(
                CachedImageView.class
            ,   String.format(
                    Locale.ENGLISH
                ,   "DumpCache - JAVA - array lists : used %4d/ total %4d(%d)/ @recycle bin %4d"
                ,   arrayListsUsed
                ,   arrayListsTotal
                ,   CachedImageView.sInstanceCount
                ,   CachedImageView.sViewsRecycleBin.size()
                )
            );
        }
    }

    /**
     * Clears only the native memory cache. It does not touch sHandle2Views itself.
     */
    public static final void flush()
    {
        CatalogAPIJpegCache.nativeFlushMemoryCache();
    }
    
    /**
     * The four static entry points below wrap private workers, so any Exception or
     * OutOfMemoryError raised while updating views is logged instead of reaching whoever invoked
     * the callback.
     */
    public static void onImageUpdated(final int a_offset, final boolean a_completed, final boolean a_success)
    {
        try { CachedImageView.updateImageOffset(a_offset, a_completed, a_success); }
        catch (final Exception ex)  { DebugTrace.log(CachedImageView.class, ex); }
        catch (final OutOfMemoryError oome) { DebugTrace.log(CachedImageView.class, oome); }
    }
    
    public static void onImageRemoved(final int a_offset)
    {
        try { CachedImageView.unloadImageOffset(a_offset); }
        catch (final Exception ex) { DebugTrace.log(CachedImageView.class, ex); }
        catch (final OutOfMemoryError oome) { DebugTrace.log(CachedImageView.class, oome); }
    }

    /**
     * Both arrays are indexed in parallel by moveImageOffset. A null in either one turns the move
     * into a full flush.
     */
    public static void onImageMoved(final int[] a_old_offsets, final int[] a_new_offsets) 
    {
        try { CachedImageView.moveImageOffset(a_old_offsets, a_new_offsets); }
        catch (final Exception ex) { DebugTrace.log(CachedImageView.class, ex); }
        catch (final OutOfMemoryError oome) { DebugTrace.log(CachedImageView.class, oome); }
    }

    public static void onCacheFlushed(final int[] a_data)
    {
        try { CachedImageView.flushImagesOffsets(a_data); }
        catch (final Exception ex) { DebugTrace.log(CachedImageView.class, ex); }
        catch (final OutOfMemoryError oome) { DebugTrace.log(CachedImageView.class, oome); }
    }

    /**
     *
     * Own methods
     *
     */

    /**
     *
     * Programmatic constructor
     *
     */
    public CachedImageView(
        final Context context
    ,   final int     width
    ,   final int     height
    ,   final boolean square
    ,   final boolean autoSize
    ,   final int     placeHolderDrawableResourceId
    ,   final int     placeHolderOverlayDrawableResourceId
    )
    {
        // Views built in code are never centred in auto-size mode, and their placeholder is never
        // stretched, because mPlaceHolderCanStretch keeps its false default.
        super(context);

        this.mWidthX                         = width;
        this.mHeightX                        = height;
        this.mSquare                         = square;
        this.mAutoSize                       = autoSize;
        this.mMustBeCentered                 = false;
        this.mPlaceHolderDrawableResourceId  = placeHolderDrawableResourceId;
        this.mPlaceHolderOverlayDrawableResourceId  = placeHolderOverlayDrawableResourceId;
        this.commonInit();
    }

    /**
     *
     * Constructor for XML inflaters.
     *
     */
    public CachedImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // Every attribute has a default, so a layout that sets none yields a 0 x 0, non-square,
        // non-auto-sized view without placeholders until onMeasure fills in the size.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CachedImageView);

        this.mWidthX                         = a.getDimensionPixelSize(R.styleable.CachedImageView_image_width, 0);
        this.mHeightX                        = a.getDimensionPixelSize(R.styleable.CachedImageView_image_height, 0);
        this.mSquare                         = a.getBoolean(R.styleable.CachedImageView_image_square, false);
        this.mAutoSize                       = a.getBoolean(R.styleable.CachedImageView_image_autosize, false);
        this.mMustBeCentered                 = a.getBoolean(R.styleable.CachedImageView_image_must_be_centered, false);
        this.mPlaceHolderDrawableResourceId  = a.getResourceId(R.styleable.CachedImageView_place_holder_drawable, NO_PLACE_HOLDER_ID);
        this.mPlaceHolderOverlayDrawableResourceId  = a.getResourceId(R.styleable.CachedImageView_place_holder_overlay_drawable, NO_PLACE_HOLDER_ID);
        this.mPlaceHolderCanStretch          = a.getBoolean(R.styleable.CachedImageView_image_place_holder_stretch, false);

        // The TypedArray is recycled as soon as all values are copied, before commonInit runs.
        a.recycle();
        this.commonInit();
    }

    private void commonInit()
    {
        // Without this, the framework may skip drawing this view, and dispatchDraw is where the
        // image is painted.
        this.setWillNotDraw(false);
        APIDependency.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);

        // Two-element arrays allocated once and overwritten in place by findBestFit and
        // adjustDrawingCoordinates.
        this.mBestFit           = new int[2];
        this.mDrawingCoordinates = new int[2];

        // This count is only reported by dump. finalize decrements it.
        CachedImageView.sInstanceCount++;

        this.mImagePaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mTransformation  = new Transformation();
        this.mFade            = new AlphaAnimation(0.0f, 1.0f);
        this.mFade.setDuration(250);
        this.mFade.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(final Animation animation) { }
       
            // Clearing mAnimate here makes dispatchDraw stop sampling the fade and stop
            // self-invalidating.
            @Override
            public void onAnimationEnd(final Animation animation) { mAnimate = false; }

            @Override
            public void onAnimationRepeat(final Animation animation) { }
        });
        
        // The fade is enabled only on devices with two or more cores, the same rule postLoad
        // applies.
        this.mAnimate = (Application.getNumCores() >= 2);
    }

    public void setListener(final Listener listener)
    {
        this.mListener = listener;
    }

    public void setSizeForceBestFitCallback(final SizeForceBestFit cSizeForceBestFit)
    {
    	this.mSizeForceBestFit = cSizeForceBestFit;
    }

    public final void postLoad(final String uri, final int[][] availableSizes)
    {
        // Reuses the placeholder id currently stored on the view.
        this.postLoad(uri, this.mPlaceHolderDrawableResourceId, availableSizes);
    }

    public final void postLoad(final String uri, final int placeHolderDrawableResourceId, final int[][] availableSizes)
    {
        synchronized(CachedImageView.sHandle2Views)
        {
            // getFinalUrl also rewrites mBestFit and the drawing coordinates from the current
            // mWidthX and mHeightX. So the cache check uses the same sized URI a later load would
            // build.
            final String normalizedUri = this.getFinalUrl(uri, availableSizes);

            this.mAvailableSizes = availableSizes;
            this.mPostLoadUri = null;

            if (CatalogAPIJpegCache.nativeIsImageCached(normalizedUri))
            {
                // When the image is already cached, it is loaded at once through the public
                // overload, which turns off the fade.
                this.load(uri, placeHolderDrawableResourceId, availableSizes);
            }
            else
            {
                this.mAnimate = (Application.getNumCores() >= 2);

                // On a cache miss, the old image is released and the placeholder is forced to
                // reload and show immediately. The real load is then queued with the fade enabled.
                this.unload();
                this.loadPlaceholder(placeHolderDrawableResourceId, true);
                this.invalidate();
                this.postLoadWorker(uri, placeHolderDrawableResourceId, availableSizes);
            }
        }
    }

    /**
     * Each call first removes any pending deferred load for this view. Several postLoad calls
     * within UPDATE_INVALIDATE_DELAY therefore end in one load of the last URI.
     */
    private final void postLoadWorker(final String uri, final int placeHolderDrawableResourceId, final int[][] availableSizes)
    {
        this.mPostLoadUri = uri;
        this.mPostLoadAvailableSizes = availableSizes;
        this.mPostLoadPlaceholderId = placeHolderDrawableResourceId;

        final Message cMsg = Message.obtain();

        cMsg.what = MSG_LOAD_DEFERRED;
        cMsg.obj  = this;

        CachedImageView.sInvalidateHandler.removeMessages(MSG_LOAD_DEFERRED, this);
        CachedImageView.sInvalidateHandler.sendMessageDelayed(cMsg, CachedImageView.UPDATE_INVALIDATE_DELAY);
    }

    public final boolean load(final String uri, final int[][] availableSizes)
    {
        // Clearing mPostLoadUri means a deferred message still queued for this view does nothing
        // when it fires, so this direct load wins.
        this.mAnimate = false;
        this.mPostLoadUri = null;
        return this.load(uri, this.mPlaceHolderDrawableResourceId, availableSizes, false);
    }

    public final boolean load(final String uri, final int placeHolderDrawableResourceId, final int[][] availableSizes)
    {
        this.mAnimate = false;
        this.mPostLoadUri = null;
        return this.load(uri, placeHolderDrawableResourceId, availableSizes, false);
    }

    protected boolean load(final String uri, final int placeHolderDrawableResourceId, final int[][] availableSizes, final boolean forced)
    {
        // Logs on entry, then proceeds through the same-URI shortcuts, unload, readiness check,
        // native load and registration.
        DebugTrace.log("CrappedImageView", String.format("%-10d.Load - E - URI: %s", this.hashCode(), uri));

        // If the same URI is already stalled or loaded and the load is not forced, the view only
        // redraws and reports success. For example, load("a") twice in a row fetches once.
        // loadStalledURI passes forced=true to get past this shortcut.
        if (this.mStalledURI != null && uri != null && !forced && this.mStalledURI.compareTo(uri) == 0)
        {
            if (this.getLocalVisibleRect(this.mVisibleRect))
                this.invalidate(this.mVisibleRect);
            
            return true;
        }
        else if (this.mOriginalURI != null && uri != null && !forced && this.mOriginalURI.compareTo(uri) == 0)
        {
            if (this.getLocalVisibleRect(this.mVisibleRect))
                this.invalidate(this.mVisibleRect);
            return true;
        }

        // The placeholder id and size table are stored before any early return, so a stalled or
        // locked load can be resumed later with the right values.
        this.mPlaceHolderDrawableResourceId = placeHolderDrawableResourceId;
        this.mAvailableSizes            = availableSizes;
        // Releases the previous native image and removes this view from its offset list before
        // anything new is registered.
        this.unload(false);
        this.postInvalidate();

        if (this.mLocked)
            return false;

        // Both the configured size and the last measured size must be positive. A view that has
        // not been laid out yet therefore always stalls here.
        this.mReadToLoad = this.mWidthX > 0
                        && this.mHeightX > 0
                        && this.mMeasuredWidthX > 0
                        && this.mMeasuredHeightX > 0;
        
        if (!this.mReadToLoad)
        {
            // The URI is parked so that loadStalledURI can load it once onMeasure and
            // onSizeChanged have run.
            this.mStalledURI = uri != null ? uri : null;
            return false;
        }

        this.mOriginalURI = uri != null ? uri : null;

        // Passing false reloads the placeholder drawable only if its id changed since the last
        // load.
        this.loadPlaceholder(placeHolderDrawableResourceId, false);

        /**
         * Build the sized URI of the image to load
         */
        this.mURI = this.getFinalUrl(uri, availableSizes);
        
        /**
         * A null URI means there is nothing to load.
         * 
         * The native result packs the pixel buffer offset in the upper 32 bits
         * and the frame count in the lower 32 bits.
         */
        if (this.mURI != null)
        {
            // The native call gets the best-fit width and height that getFinalUrl just chose, so
            // the decoded size matches the suffix in mURI.
            final long rv = CatalogAPIJpegCache.nativeLoadImage(this.mURI, this.mBestFit[0],this.mBestFit[1]);

            int offset = -99;
            int frames_count = 0;

            // A negative result leaves offset at -99, so loadImageOffset registers nothing and
            // load returns false. For example, rv = 0x0000000A00000003 gives offset 10 and
            // frames_count 3.
            if(rv > -1)
            {
                offset = (int)(rv >> 32 );
                frames_count = (int)(rv & 0xFFFFFFFFL);
            }

            DebugTrace.log("CrappedImageView", String.format("%-10d.Load - N - URI: %s - Offset [%-10d] - FrameCount %-3d"
            ,   this.hashCode()
            ,   this.mURI
            ,   this.mOffset
            ,   this.mFramesCount
            ));

            // This registers the view under the offset while holding the map lock, stores the
            // offset and frame count, and may build the blurred bitmap.
            CachedImageView.loadImageOffset(offset, frames_count, this);
            
            // The listener only fires here when frames already exist. Otherwise updateImageOffset
            // notifies it once the native cache reports data.
            if(this.mListener != null && frames_count > 0)
            {
                this.mListener.onImageLoaded(true, true);
            }
        }
        else
        {
            // A null sized URI, which comes from a null requested URI, leaves the view without an
            // image, so dispatchDraw shows the placeholder.
            this.mOffset = -1;
            this.mFramesCount = 0;
        }

        this.postInvalidate();

        DebugTrace.log("CrappedImageView", String.format("%-10d.Load - L - URI: %s - Offset [%-10d] - FrameCount %-3d"
        ,   this.hashCode()
        ,   this.mURI
        ,   this.mOffset
        ,   this.mFramesCount
        ));
        
        // Returns true only for a non-negative offset, meaning the native cache accepted the
        // request.
        return this.mOffset > -1;
    }

    public final String getURI()
    {
        // Falls back to the stalled URI, so callers see the pending request before the view has
        // been measured.
        return this.mURI != null ? this.mURI : this.mStalledURI;
    }

    /**
     * Same as unload(false)
     */
    public final boolean unload()
    {
        // Resets only this view, not the other views sharing its offset.
        return this.unload(false);
    }

    /**
     * Releases the loaded image and removes this instance from the view list
     * kept in sHandle2Views for its mOffset. When all is true, every view
     * on that list is reset as well and the list is dropped.
     *
     * @return True if this view has no valid offset afterwards, false otherwise
     */
    private boolean unload(final boolean all)
    {
        // The native reference is released by the sized URI before the field is cleared.
        if (this.mURI != null)
        {
            CatalogAPIJpegCache.releaseImage(this.mURI);
            this.mURI = null;
        }

        this.mStalledURI = null;
        
        if (this.mOffset > -1)
        {
            // The key is copied first because the loop below sets this view's mOffset to -55, and
            // the list still has to be removed under the original key.
            final int cOffset = this.mOffset;

            synchronized(CachedImageView.sHandle2Views)
            {
                final ArrayList<CachedImageView> arrayListFound = CachedImageView.sHandle2Views.get(this.mOffset);

                if (arrayListFound != null)
                {
                    DebugTrace.log(
                        CachedImageView.class
                    ,   String.format(
                            Locale.ENGLISH
                        ,   "%-30s(): %8d %-8s %3d views"
                        ,   "unloadImageOffset"
                        ,   this.mOffset
                        ,   "unloaded"
                        ,   arrayListFound.size()
                        )
                     );

                    for (final CachedImageView cCIV: arrayListFound)
                    {
                        // With all set, every view on the list is reset. Otherwise only this view
                        // is reset. The negative offset makes dispatchDraw fall back to the
                        // placeholder.
                        if (all || cCIV == this)
                        {
                            cCIV.mOffset            = -55;
                            cCIV.mFramesCount       = 0;
                            cCIV.mURI               = null;
                            cCIV.mOriginalURI       = null;
                            cCIV.mStalledURI        = null;

                            if (cCIV.mScaleApplyGaussianBlur)
                                cCIV.resetGaussianBlur();

                            // Other views are told here. This view's own listener is notified
                            // once, at the end of the method.
                            if(cCIV != this && cCIV.mListener != null)
                            {
                                 cCIV.mListener.onImageUnloaded();
                            }

                            cCIV.invalidate();
                        }

                        /**
                         * Unless all views are reset, stop once this view was handled.
                         */
                        if( !all && cCIV == this )
                        {
                              break;
                        }
                    }

                    // With all set, the list is not trimmed because it is dropped as a whole just
                    // below.
                    if (!all)
                      arrayListFound.remove(this);

                    // The list leaves the map and goes to the recycle bin once it is empty, or
                    // whenever all views were reset.
                    if (arrayListFound.size() == 0 || all)
                        CachedImageView.sViewsRecycleBin.offer( CachedImageView.sHandle2Views.remove(cOffset) );
                }
            }
        }
        
        // These resets run even when the view had no offset, so a stalled or placeholder-only view
        // also ends up with no URI and no frames.
        this.mOriginalURI = null;
        this.mFramesCount = 0;
        this.mDirtyFrame  = -1;
        this.resetGaussianBlur();

        if (this.mListener != null)
            this.mListener.onImageUnloaded();
          
        // True when the view ends with a negative offset, which includes the -55 set above.
        return this.mOffset < 0;
    }

    public final void setLocked(final boolean locked) { this.mLocked = locked; }

    public final void setScaleApplyGaussianBlur(boolean enabled) { this.mScaleApplyGaussianBlur = enabled;  }

    /**
     * Overriden methods for the View layer
     */
    @Override
    protected void onAttachedToWindow()
    {
        // Registers for pre-draw callbacks. A deferred load that onDetachedFromWindow cancelled is
        // queued again, because mPostLoadUri survives detaching.
        this.getViewTreeObserver().addOnPreDrawListener(this);
        super.onAttachedToWindow();

        if (this.mPostLoadUri != null)
            this.postLoadWorker(this.mPostLoadUri, this.mPostLoadPlaceholderId, this.mPostLoadAvailableSizes);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        DebugTrace.log(
            this.getClass()
        ,   String.format(
                Locale.ENGLISH
            ,   "%d.onDetachedFromWindow() '%s'"
            ,   this.hashCode()
            ,   this.mURI != null
             ? this.mURI
             : this.mStalledURI != null
             ? "stalled: " + this.mStalledURI
             : "(null)"
            )
        );
        
        // The pre-draw listener is removed here so a detached view does not keep being called by
        // the tree it left.
        this.getViewTreeObserver().removeOnPreDrawListener(this);
        
        /**
         * Release all blurred content
         */
        if (this.mScaleApplyGaussianBlur)
            this.resetGaussianBlur();
           
        // Every list is swept, not just the one for mOffset, so this view cannot stay registered
        // under any key after it leaves the window.
        synchronized(CachedImageView.sHandle2Views)
        {
            try
            {
                final ArrayList<Integer> toBeRemoved = new ArrayList<Integer>();

                for (final Integer offset: CachedImageView.sHandle2Views.keySet())
                {
                    final ArrayList<CachedImageView> arrayListFound = CachedImageView.sHandle2Views.get(offset);
                    final int  cciSize  = arrayListFound != null ? arrayListFound.size() : 0;

                    if (cciSize > 0 && arrayListFound.remove(this))
                    {
                        DebugTrace.log(
                            this.getClass()
                        ,   String.format("%d.onDetachedFromWindow(): Removed view %-10d", this.hashCode(), offset)
                        );
                    }

                    // Empty keys are collected first and removed after the scan, and their lists
                    // go to the recycle bin.
                    if (arrayListFound != null && arrayListFound.size() == 0)
                        toBeRemoved.add(offset);
                }

                for(final Integer offset: toBeRemoved)
                    CachedImageView.sViewsRecycleBin.offer( CachedImageView.sHandle2Views.remove(offset) );

                toBeRemoved.clear();
            }
            catch(final OutOfMemoryError oome){ DebugTrace.log(CachedImageView.class, oome); }
        }

        // Cancels a queued deferred load but keeps mPostLoadUri, which onAttachedToWindow uses to
        // reschedule it.
        CachedImageView.sInvalidateHandler.removeMessages(MSG_LOAD_DEFERRED, this);

        this.unload(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Keeps the count reported by dump in step with instances that have been collected.
        CachedImageView.sInstanceCount--;

        this.mPlaceHolderDrawable        = null;
        this.mPlaceHolderOverlayDrawable = null;
        
        super.finalize();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int tmpw = View.MeasureSpec.getSize(widthMeasureSpec);
        final int tmph = View.MeasureSpec.getSize(heightMeasureSpec);

        // Only a square, auto-sized view shrinks to the smaller side. A 300 x 200 spec gives 200 x
        // 200, and any other view takes both spec sizes as given, whatever the spec mode.
        int width  = !this.mSquare || !this.mAutoSize ? tmpw : tmpw <= tmph ? tmpw : tmph;
        int height = !this.mSquare || !this.mAutoSize ? tmph : width;

        // Measuring overwrites the image size given to the constructor or by XML, so those values
        // only matter before the first measure.
        this.mWidthX  = width;
        this.mHeightX = height;

        this.setMeasuredDimension(width, height);

        // The flag is sticky. Once set, later measures of the same size do not clear it, and only
        // loadStalledURI resets it after reloading.
        if(!this.mSizeChanged)
          this.mSizeChanged = this.mMeasuredWidthX != width || this.mMeasuredHeightX != height;

        this.mMeasuredWidthX  = width;
        this.mMeasuredHeightX = height;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size can change the best-fit entry, so a pending or current URI is reloaded here.
        this.loadStalledURI();
    }

    @Override
    public boolean onPreDraw()
    {
        // In the layout editor no native loading is attempted. Only the placeholder and overlay
        // are built, with their bounds refreshed when the size changed.
        if (!this.isInEditMode())
              this.loadStalledURI();
        else
        {       
              /* in edit mode only the place holders are shown */
              this.loadPlaceholder(this.mPlaceHolderDrawableResourceId, this.mSizeChanged);
              
              this.loadPlaceholderOverlay(this.mPlaceHolderOverlayDrawableResourceId, this.mSizeChanged);
        }

        // Posts one redraw each time the native cache adds frames. Recording mFramesCount stops
        // the same count from posting again on the next pre-draw.
        if (this.mDirtyFrame != this.mFramesCount && this.mFramesCount > 0)
        {
            this.postInvalidate();
            this.mDirtyFrame = this.mFramesCount;
        }

        // Returning true lets the current frame draw.
        return true;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas)
    {
        // The placeholder is drawn whenever any precondition for reading the pixel buffer fails:
        // no URI, a negative offset, no measured size, or no frames yet.
        final boolean cPlacehold    = this.mURI == null
                                   || this.mOffset <= -1
                                   || this.mMeasuredWidthX <= 0
                                   || this.mMeasuredHeightX <= 0
                                   || this.mFramesCount <= 0;
        
        boolean cInvalidate         = false;
        int     cAlphaImage         = 255;

        // The background is drawn by hand here, before the image or placeholder.
        if (this.getBackground() != null)
        {
            this.getBackground().draw(canvas);
        }
        
        /** 
         * Create animation alpha
         */
        if (this.mAnimate && this.mFade.hasStarted() && !this.mFade.hasEnded())
        {
            // While the fade runs, the image alpha follows it, for example 0.4 × 255 = 102. The
            // view keeps invalidating itself until the fade ends.
            this.mFade.getTransformation(System.currentTimeMillis(), this.mTransformation);
            cAlphaImage = (int)(255.0f * this.mTransformation.getAlpha());
            cInvalidate = true;
        }
        
        /** Set the alpha value for the image paint */
        this.mImagePaint.setAlpha(cAlphaImage);
        
        // The overlay is drawn on top of the placeholder and only in this branch, so it disappears
        // once the image has frames.
        if (cPlacehold)
        {
            if(this.mPlaceHolderDrawable != null)
              this.mPlaceHolderDrawable.draw(canvas);
           
            if(this.mPlaceHolderOverlayDrawable != null)
              this.mPlaceHolderOverlayDrawable.draw(canvas);

        }
        else if (this.mScaleApplyGaussianBlur)
        {
            // In blur mode nothing is drawn until a blurred bitmap exists. The raw buffer is never
            // drawn as a fallback.
            if (this.mScaleApplyGaussianBlurApplied && this.mBlurredBitmap != null)
            {
                canvas.drawBitmap(this.mBlurredBitmap, this.mBlurredBitmapDrawLeft, this.mBlurredBitmapDrawTop, null);
            }
        }
        else
        {
            try
            {
                // The matrix is saved and scaled only when a scale was set, and restored just
                // after the image is drawn.
                if (this.mScale > -1f)
                {
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    canvas.scale(this.mScale, this.mScale);
                }
                
                // Reads the image straight from the shared int buffer, starting at mOffset with a
                // row stride of the best-fit width. It draws a best-fit sized block at the drawing
                // coordinates with alpha enabled.
                canvas.drawBitmap(
                    CatalogAPIJpegCache.getPixelBuffer()
                ,   this.mOffset
                ,   this.mBestFit[0]
                ,   (float) this.mDrawingCoordinates[0]
                ,   (float) this.mDrawingCoordinates[1]
                ,   this.mBestFit[0]
                ,   this.mBestFit[1]
                ,   true
                ,   this.mImagePaint
                );
                
                if (this.mScale > -1f)
                    canvas.restore();
            }
            catch(final Exception cEx)
            {
                DebugTrace.log(
                    this.getClass()
                ,   String.format(
                        "Draw Bitmap Exception %s - Url [%s] - Offset [%-10d] - Image Size [%d]"
                    ,   cEx.toString()
                    ,   this.mURI
                    ,   this.mOffset
                    ,   this.mWidthX
                    )
                );
            }

        }
        
        // Keeps the fade running by requesting another frame until mFade ends.
        if (cInvalidate)
            this.invalidate();
        
        DebugTrace.log(
          "CrappedImageView"
        , String.format(
             "%-10d.Draw - Url [%s] - Offset [%-10d] - Image Size [%d] - Frame Count [%d]"
          ,  this.hashCode()
          ,  this.mURI
          ,  this.mOffset
          ,  this.mWidthX
          ,  this.mFramesCount
          )
        );
    }
    
    @Override
    public void postInvalidateDelayed(final long delayMilliseconds)
    {
        // Marking the current frame count as posted stops onPreDraw from adding another redraw for
        // it.
        this.mDirtyFrame = this.mFramesCount;

        if (this.getLocalVisibleRect(this.mVisibleRect))
        {
            final Message cMsg = Message.obtain();

            cMsg.what   = CachedImageView.MSG_INVALIDATE_VIEW;
            cMsg.obj    = this;

            // Any pending redraw for this view is replaced, so a burst of callbacks within the
            // delay ends in a single invalidate. Off-screen views post nothing.
            CachedImageView.sInvalidateHandler.removeMessages(cMsg.what, cMsg.obj);
            CachedImageView.sInvalidateHandler.sendMessageDelayed(cMsg, delayMilliseconds);
        }
    }

    @Override
    public void postInvalidate()
    {
        // The same as postInvalidateDelayed, except the message is sent at once and earlier
        // pending redraws are not removed.
        this.mDirtyFrame = this.mFramesCount;

        if(this.getLocalVisibleRect(this.mVisibleRect))
        {    
            final Message cMsg = Message.obtain();
    
            cMsg.what   = CachedImageView.MSG_INVALIDATE_VIEW;
            cMsg.obj    = this;

            CachedImageView.sInvalidateHandler.sendMessage(cMsg);
        }
    }

  /**
   * The handler later forces mSizeChanged and calls loadStalledURI, which reloads the stalled or
   * original URI at the current size. A pending request of this kind is replaced.
   */
  public final void postLoadStalledURI()
  {
      final Message cMsg = Message.obtain();

      cMsg.what = MSG_LOAD_STALLED_URI;
      cMsg.obj  = this;

      CachedImageView.sInvalidateHandler.removeMessages(MSG_LOAD_STALLED_URI, this);
      CachedImageView.sInvalidateHandler.sendMessage(cMsg);
  }
  
  /**
   * Picks the widest row that fits inside width x height and whose area is not smaller than the
   * best so far, so row order does not matter. For 130 x 130 on the cover table this gives 120 x
   * 120. For 700 x 250 on the banner table it gives 600 x 240, since 640 x 256 is too tall. If
   * nothing fits, both values stay 0.
   */
  public final static void findBestFit(final int width, final int height, final int[][] availableSizes, final int[] bestFit)
  {
      int max_size = 0, best_width = 0, best_height = 0;
      
      for (final int[] available_size: availableSizes)
      {
         if (available_size[0] <= width
          && available_size[1] <= height
          && available_size[2] >= max_size
          && best_width < available_size[0])
         {
             max_size    = available_size[2];
             best_width  = available_size[0];
             best_height = available_size[1];
         }
      }
      
      bestFit[0] = best_width;
      bestFit[1] = best_height;
  }
  
  private final void loadPlaceholder(final int placeHolderDrawableResourceId, final boolean forced)
  {
     // The drawable is reloaded only when the id changes or the caller forces it. Forcing is
     // needed after a resize because the bounds depend on the measured size.
     if (this.mPlaceHolderDrawableResourceId != placeHolderDrawableResourceId || forced)
     {
        this.mPlaceHolderDrawableResourceId = placeHolderDrawableResourceId;
        
        if (this.mPlaceHolderDrawableResourceId != NO_PLACE_HOLDER_ID)
        {
           this.mPlaceHolderDrawable = this.getContext().getResources().getDrawable(placeHolderDrawableResourceId);
           
           if (this.mPlaceHolderDrawable != null)
           {
               /**
                *  Bounds are either stretched to the view or centred in it
                */
               if (this.mPlaceHolderCanStretch)
               {
                   this.mPlaceHolderDrawable.setBounds(0, 0, this.mMeasuredWidthX, this.mMeasuredHeightX);
               }
               else
               {
                   // Centres the drawable at its minimum size. A width of 200 with a minimum of 48
                   // gives cX1 = 76 and cX2 = 123. A width of 40 gives 20 - 24 = -4, so the
                   // drawable overhangs both edges, and equal sizes give 0.
                   int cX1 = this.mMeasuredWidthX > this.mPlaceHolderDrawable.getMinimumWidth()
                           ? ((this.mMeasuredWidthX - this.mPlaceHolderDrawable.getMinimumWidth()) / 2)
                           : (this.mMeasuredWidthX < this.mPlaceHolderDrawable.getMinimumWidth())
                           ? ((this.mMeasuredWidthX / 2) - (this.mPlaceHolderDrawable.getMinimumWidth() / 2))
                           : 0;
            
                   int cX2 = (this.mPlaceHolderDrawable.getMinimumWidth() + cX1) - 1;
            
                   // Height uses the same centring as width. When the sizes are equal, the second
                   // branch also yields 0 for an even height.
                   int cY1 = this.mMeasuredHeightX > this.mPlaceHolderDrawable.getMinimumHeight()
                           ? ((this.mMeasuredHeightX - this.mPlaceHolderDrawable.getMinimumHeight()) / 2)
                           : ((this.mMeasuredHeightX / 2) - (this.mPlaceHolderDrawable.getMinimumHeight() / 2));
            
                   int cY2 = (this.mPlaceHolderDrawable.getMinimumHeight() + cY1) - 1;
            
                   this.mPlaceHolderDrawable.setBounds(cX1, cY1, cX2, cY2);
               }
           }
           else
           {
               this.mPlaceHolderDrawable = null;
           }
        }
        else
        {
           this.mPlaceHolderDrawable = null;
        }
     }
  }
  
  private void loadStalledURI()
  {
     // Needs a size table, a measured size, and either a size change or a parked URI. A stalled
     // URI alone, without a size change, is left for a later call.
     if (this.mAvailableSizes != null
      && this.mMeasuredWidthX > 0
      && this.mMeasuredHeightX > 0
      && (this.mSizeChanged || this.mStalledURI != null))
     {
         if (this.mSizeChanged)
         {
             DebugTrace.log(
                 this.getClass()
             ,   String.format(
                     Locale.ENGLISH
                 ,   "%-10d.loadStalledURI(): '%s' %3dx%3d\n"
                 ,   this.hashCode(), this.mStalledURI != null
                  ? this.mStalledURI
                  : this.mOriginalURI != null
                  ? this.mOriginalURI
                  : ""
                 ,   this.mMeasuredWidthX
                 ,   this.mMeasuredHeightX
                 )
             );

             // Placeholder and overlay are rebuilt first, so their bounds match the new size
             // before the forced load.
             this.loadPlaceholder(this.mPlaceHolderDrawableResourceId, this.mSizeChanged);
             this.loadPlaceholderOverlay(this.mPlaceHolderOverlayDrawableResourceId, this.mSizeChanged);
             // forced=true skips the same-URI shortcut in load, so the image is fetched again at
             // the best fit for the new size. The stalled URI takes priority over the current one.
             this.load(this.mStalledURI != null ? this.mStalledURI : this.mOriginalURI, this.mPlaceHolderDrawableResourceId, this.mAvailableSizes, true);
             this.mStalledURI = null;
             
             if (!this.mAutoSize)
                 this.adjustDrawingCoordinates();

             this.postInvalidate();
         }

         // Cleared on every qualifying call, including those that only had a stalled URI, so the
         // next reload needs a new size change or a new stall.
         this.mSizeChanged = false;
     }
  }
  
  private final void adjustDrawingCoordinates()
  {
      /**
       * Auto-sized views that don't ask to be centred keep their drawing coordinates untouched
       */
      if (!this.mAutoSize || this.mMustBeCentered)
      {
         // Subtraction binds tighter than the shift, so a 200-pixel view with a 180-pixel best fit
         // gets (200 - 180) >> 1 = 10. Auto-sized views that are not asked to be centred keep
         // their previous coordinates.
         if (this.mBestFit[0] > 0)
             this.mDrawingCoordinates[0] = (this.mMeasuredWidthX - this.mBestFit[0] >> 1);
         else
             this.mDrawingCoordinates[0] = 0;

         if (this.mBestFit[1] > 0)
             this.mDrawingCoordinates[1] = (this.mMeasuredHeightX - this.mBestFit[1] >> 1);
         else
             this.mDrawingCoordinates[1] = 0;
      }
  }
  
  /**
   * Loads the overlay drawable and centres it on the image size
   */
  public final void loadPlaceholderOverlay(final int placeHolderDrawableResourceId, final boolean forced)
  {
    // Reloaded only when the id changes or the caller forces it, as with the main placeholder.
    if (this.mPlaceHolderOverlayDrawableResourceId != placeHolderDrawableResourceId || forced)
    {
       this.mPlaceHolderOverlayDrawableResourceId = placeHolderDrawableResourceId;
       
       if (this.mPlaceHolderOverlayDrawableResourceId != NO_PLACE_HOLDER_ID)
       {
           this.mPlaceHolderOverlayDrawable = this.getResources().getDrawable(placeHolderDrawableResourceId);
       }
       else
       {
           this.mPlaceHolderOverlayDrawable = null;
       }

       if (this.mPlaceHolderOverlayDrawable != null)
       {
           // The overlay is centred on mWidthX and mHeightX, which onMeasure sets equal to the
           // measured size. A width of 100 with a minimum of 24 gives cX1 = 38 and cX2 = 61.
           int cX1 = this.mWidthX > this.mPlaceHolderOverlayDrawable.getMinimumWidth()
                   ? ((this.mWidthX - this.mPlaceHolderOverlayDrawable.getMinimumWidth()) / 2)
                   : ((this.mWidthX / 2) - (this.mPlaceHolderOverlayDrawable.getMinimumWidth() / 2));
    
           int cX2 = (this.mPlaceHolderOverlayDrawable.getMinimumWidth() + cX1) - 1;
    
           int cY1 = this.mHeightX > this.mPlaceHolderOverlayDrawable.getMinimumHeight()
                   ? ((this.mHeightX - this.mPlaceHolderOverlayDrawable.getMinimumHeight()) / 2)
                   : ((this.mHeightX / 2) - (this.mPlaceHolderOverlayDrawable.getMinimumHeight() / 2));
    
           int cY2 = (this.mPlaceHolderOverlayDrawable.getMinimumHeight() + cY1) - 1;
    
           this.mPlaceHolderOverlayDrawable.setBounds(cX1, cY1, cX2, cY2);
       }
    }
  }
  
  /**
   *  Unloads this instance and flushes its currently loaded image from the native cache
   */
  final public boolean unloadAndFlushLoadedImage()
  {
     boolean rv = false;
     
     if (this.mURI != null && this.mURI.length() > 0)
     {
         // The URI is copied first because unload clears mURI, and the native flush needs the
         // sized URI. Returns false if nothing was loaded.
         final String tmpURI = this.mURI;
         this.unload();
         rv = CatalogAPIJpegCache.nativeFlushImage(tmpURI);
     }

     return rv;
  }
  
  public final void forceOnMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
  {
      // Runs this view's measuring rules directly, which updates mWidthX, mHeightX and
      // mSizeChanged without a layout pass.
      this.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public final static int findBestCoverSize(int desired)
  {
      final int[] bestFit = new int[2];
      // A request of 130 returns 120, and anything below 15 returns 0 because no cover size fits.
      CachedImageView.findBestFit(desired, desired, CachedImageView.AVAILABLE_COVERS_SIZES, bestFit);
      return bestFit[0];
  }

  public final int getCoverLeft(final int bestCoverSize)
  {
      // Uses the parent-relative edges. With a left of 10, a measured width of 200 and a cover of
      // 180, this gives 10 + 10 = 20, and getCoverRight gives 210 - 10 = 200.
      final int cAdjust = this.mMeasuredWidthX - bestCoverSize;
      return this.getLeft() + (cAdjust/2);
  }

  public final int getCoverTop(final int bestCoverSize)
  {
      final int cAdjust = this.mMeasuredHeightX - bestCoverSize;
      return this.getTop() + (cAdjust/2);
  }

  public final int getCoverRight(final int bestCoverSize)
  {
      final int cAdjust = this.mMeasuredWidthX - bestCoverSize;
      return this.getRight() - (cAdjust/2);
  }

  public final int getCoverBottom(final int bestCoverSize)
  {
      final int cAdjust = this.mMeasuredHeightX - bestCoverSize;
      return this.getBottom() - (cAdjust/2);
  }

  public final void setCanvasScale(float scale)
  {
      this.mScale = scale;
  }

  private static void loadImageOffset(final int a_offset, final int a_frames_count, final CachedImageView a_instance)
  {
      synchronized( CachedImageView.sHandle2Views ) 
      {
          // Only non-negative offsets enter the map. A failed load still stores its negative
          // offset on the view below.
          if (a_offset > -1)
          {
              ArrayList<CachedImageView> prev = CachedImageView.sHandle2Views.get(a_offset);

              // A view appears at most once per list, so later callbacks neither update it twice
              // nor count it twice.
              if (prev != null)
              {
                // to reduce iteration size we make sure before adding a new view in our index that the view isn't already present
                if(!prev.contains(a_instance))
                  prev.add(a_instance);
              }
              else
              {
                  // An emptied list from the recycle bin is reused when one is available. If
                  // allocation of a new list fails, the error is logged and the view is left
                  // unregistered, though its offset is still stored below.
                  ArrayList<CachedImageView> cAlreadyExists = CachedImageView.sViewsRecycleBin.poll();
                  
                  if (cAlreadyExists != null)
                  {
                      cAlreadyExists.add(a_instance);
                      CachedImageView.sHandle2Views.put(a_offset, cAlreadyExists);
                  }
                  else
                  {
                      try
                      {
                          cAlreadyExists = new ArrayList<CachedImageView>();
                          cAlreadyExists.add(a_instance);
                          CachedImageView.sHandle2Views.put(a_offset, cAlreadyExists);
                      }
                      catch(final OutOfMemoryError oome)
                      {
                          DebugTrace.log(CachedImageView.class, oome);
                      }
                  }
              }
          }

          a_instance.mOffset      = a_offset;
          a_instance.mFramesCount = a_frames_count;

          DebugTrace.log(
              CachedImageView.class
          ,   String.format(
                  Locale.ENGLISH
              ,   "%-10d.loadImageOffset Instance: %d %s"
              ,   a_instance.hashCode()
              ,   a_instance.mOffset
              ,   a_instance.mURI
              )
          );
          
          // The blur is only built when frames already exist. Otherwise updateImageOffset builds
          // it on the first successful update.
          if (a_instance.mScaleApplyGaussianBlur
           && a_instance.mFramesCount > 0)
          {
               a_instance.applyGaussianBlur();
          }
      }
  }

  private static final void moveImageOffset(final int[] a_old_offsets, final int[] a_new_offsets)
  {
      if (a_old_offsets != null && a_new_offsets != null)
      {
          synchronized(CachedImageView.sHandle2Views)
          {
              CachedImageView.sTmpHandle2Views.clear();

              // Entries from index 3 up to, but not including, the value held in element 1 are
              // paired by index, so old offset [i] becomes new offset [i].
              for (int nOffset=3;nOffset<a_old_offsets[1];nOffset++)
              {
                    final int next_offset = a_old_offsets[nOffset];
                    final int new_offset  = a_new_offsets[nOffset];

                    final ArrayList<CachedImageView> arrayListFound = CachedImageView.sHandle2Views.remove(next_offset);

                    if(arrayListFound != null)
                    {
                       int nApplied = 0;

                       for (final CachedImageView cCIV: arrayListFound)
                       {
                          // Resetting the frame count makes dispatchDraw show the placeholder at
                          // the new offset until the next successful update increments it.
                          cCIV.mFramesCount = 0;
                          cCIV.mOffset = new_offset;
                          cCIV.postInvalidateDelayed(CachedImageView.UPDATE_INVALIDATE_DELAY);
                      
                          DebugTrace.log(
                              CachedImageView.class
                          ,   String.format(
                                  Locale.ENGLISH
                              ,   "%-10d.%-30s(a_old_offset=%-8d, a_new_offset=%-8d) : %-8s %3d views | %8d"
                              ,   cCIV.hashCode()
                              ,   "moveImageOffset"
                              ,   next_offset
                              ,   new_offset
                              ,   "updated"
                              ,   ++nApplied
                              ,   cCIV.mFramesCount )
                          );
                       }

                       CachedImageView.sTmpHandle2Views.put(new_offset, arrayListFound);
                    }
              }

              // Moved lists go back in only after every old key has been removed. This overwrites
              // any list still stored under one of the new offsets.
              CachedImageView.sHandle2Views.putAll(CachedImageView.sTmpHandle2Views);
              CachedImageView.sTmpHandle2Views.clear();
          }
      }
      else
      {
          CachedImageView.flushImagesOffsets(null);
      }
  }

  /**
   * We hold access to the static map
   *     sHandle2Views
   * and we visit the list at a_offset (the key),
   * announcing that the image associated with the views was unloaded.
   *
   * @param a_offset the offset where the image is contained inside the framebuffer
   */
  private static final void unloadImageOffset(final int a_offset)
  {
      synchronized( CachedImageView.sHandle2Views )
      {
          // The list is taken out of the map before its views are reset, so no other path can find
          // it while they are being notified.
          final ArrayList<CachedImageView> arrayListFound = CachedImageView.sHandle2Views.remove(a_offset);

          if (arrayListFound != null)
          {
              DebugTrace.log(
                  CachedImageView.class
              ,   String.format(
                      Locale.ENGLISH
                  ,   "%-30s(): %8d %-8s %3d views"
                  ,   "unloadImageOffset"
                  ,   a_offset
                  ,   "unloaded"
                  ,   arrayListFound.size()
                  )
               );

              for (final CachedImageView cCIV: arrayListFound)
              {
                // A negative offset and zero frames send dispatchDraw to the placeholder.
                // mOriginalURI and mStalledURI are left as they were.
                cCIV.mOffset      = -2;
                cCIV.mFramesCount = 0;
                cCIV.mURI         = null;

                if (cCIV.mScaleApplyGaussianBlur)
                      cCIV.resetGaussianBlur();

                if (cCIV.mListener != null)
                    cCIV.mListener.onImageUnloaded();

                cCIV.postInvalidateDelayed(CachedImageView.UPDATE_INVALIDATE_DELAY);
              }

              // The list is emptied before it goes to the recycle bin, so loadImageOffset can
              // reuse it without stale views.
              arrayListFound.clear();
              CachedImageView.sViewsRecycleBin.offer(arrayListFound);
          }
      }
  }

  private static void updateImageOffset(final int a_offset, final boolean a_completed, final boolean a_success)
  {
      DebugTrace.log("CrappedImageView", String.format("%-10d.UpdateImageOffset - E - Offset [%-10d] C:%s S:%s"
      ,   0
      ,   a_offset
      ,   a_completed ? "true" : "false"
      ,   a_success ? "true" : "false"
      ));

      synchronized(CachedImageView.sHandle2Views)
      {
          final ArrayList< CachedImageView > arrayListFound = CachedImageView.sHandle2Views.get(a_offset);

          if (arrayListFound != null)
          {
              DebugTrace.log(
                  CachedImageView.class
              ,   String.format(
                      Locale.ENGLISH
                  ,   "%-30s : '%s'"
                  ,   "updateImageOffset"
                  ,   arrayListFound.get(0).mURI
                  )
               );

              int nApplied = 0;

              // Each successful update adds one to every view's frame count. onPreDraw notices the
              // new count and dispatchDraw starts drawing once it is above 0.
              if (a_success)
              {
                  for (final CachedImageView tmp: arrayListFound)
                  {
                      tmp.mFramesCount++;

                      // applyGaussianBlur skips the rebuild if a blurred bitmap was already
                      // applied, so only the first successful update builds one.
                      if (tmp.mScaleApplyGaussianBlur)
                        tmp.applyGaussianBlur();

                      tmp.postInvalidateDelayed(CachedImageView.UPDATE_INVALIDATE_DELAY);
                      ++nApplied;

                      // Notify listener
                      if(tmp.mListener != null)
                        tmp.mListener.onImageLoaded(a_success, a_completed);
                          
                      DebugTrace.log("CrappedImageView", String.format("%-10d.UpdateImageOffset - L1 - Url [%s] - Offset [%-10d] - Image Size [%d]"
                      ,   tmp.hashCode()
                      ,   tmp.mURI
                      ,   tmp.mOffset
                      ,   tmp.mWidthX
                      ));
                  }
              }
              else if(!a_success && a_completed)
              {
                  for (final CachedImageView tmp: arrayListFound)
                  {
                      tmp.postInvalidateDelayed(CachedImageView.UPDATE_INVALIDATE_DELAY);
                      ++nApplied;

                      // Notify listener
                      if(tmp.mListener != null)
                        tmp.mListener.onImageLoaded(false, true);
                          
                      DebugTrace.log("CrappedImageView", String.format("%-10d.UpdateImageOffset - L2 - Url [%s] - Offset [%-10d] - Image Size [%d]"
                      ,   tmp.hashCode()
                      ,   tmp.mURI
                      ,   tmp.mOffset
                      ,   tmp.mWidthX
                      ));
                  }
              }

              DebugTrace.log(
                  CachedImageView.class
              ,   String.format(
                      Locale.ENGLISH
                  ,   "%-30s (a_completed='%-4s', a_success='%-4s'): %8d %-8s %3d views"
                  ,   "updateImageOffset"
                  ,   a_completed ? "true" : "false"
                  ,   a_success ? "true" : "false"
                  ,   a_offset
                  ,   "updated"
                  ,   nApplied
                  )
               );

              DebugTrace.log("CrappedImageView", String.format("%-10d.UpdateImageOffset - L - Offset [%-10d] C:%s S:%s"
              ,   0
              ,   a_offset
              ,   a_completed ? "true" : "false"
              ,   a_success ? "true" : "false"
              ));
           }
       }
   }

  /**
   * Flushes the view lists kept in sync with the native pixel buffer offsets.
   * When a_data is supplied, the offsets stored from index 3 on are flushed;
   * otherwise every known offset is flushed.
   *
   * @param a_data buffer with the offsets to flush, or null to flush all.
   */
  private static final void flushImagesOffsets(final int [] a_data)
  {
      synchronized( CachedImageView.sHandle2Views )
      {
          if (a_data != null)
          {
              final ArrayList<CachedImageView> invalidateTheseAfterRemoval = new ArrayList<CachedImageView>();

              // Unlike moveImageOffset, this loop reads every entry from index 3 to the end of the
              // array.
              for (int nOffset=3; nOffset < a_data.length; nOffset++)
              {
                  int offset = a_data[nOffset];
                  
                  final ArrayList< CachedImageView > arrayListFound = CachedImageView.sHandle2Views.remove(offset);

                  if (arrayListFound != null)
                  {
                      for (final CachedImageView tmp: arrayListFound)
                      {
                          // The offset and frames are reset, but mURI is kept. The reload queued
                          // below then releases it through unload before fetching again.
                          tmp.mOffset      = -3;
                          tmp.mFramesCount = 0;
                          
                          /**
                           *  Collected so they are invalidated once all lists have been removed.
                           */
                          invalidateTheseAfterRemoval.add(tmp);
                          
                          if (tmp.mScaleApplyGaussianBlur)
                              tmp.resetGaussianBlur();

                          if (tmp.mListener != null)
                              tmp.mListener.onImageUnloaded();
                      }

                      arrayListFound.clear();
                      CachedImageView.sViewsRecycleBin.offer(arrayListFound);
                  }
              }

              // Redraws and reload requests are posted only after every list has been removed and
              // recycled.
              for (final CachedImageView tmp: invalidateTheseAfterRemoval)
              {
                  DebugTrace.log(CachedImageView.class, String.format("%-10d.flushImagesOffsets: invalidating", tmp.hashCode()));

                  tmp.postInvalidateDelayed(CachedImageView.UPDATE_INVALIDATE_DELAY);
                  tmp.postLoadStalledURI();
              }

              invalidateTheseAfterRemoval.clear();
          }
          else
          {
              // Flush all
              for (final Integer index: CachedImageView.sHandle2Views.keySet())
              {
                  final ArrayList<CachedImageView> arrayListFound = CachedImageView.sHandle2Views.get(index);

                  if (arrayListFound != null)
                  {
                      for (final CachedImageView cCIV: arrayListFound)
                      {
                          DebugTrace.log(
                              CachedImageView.class
                          ,   String.format(
                                  Locale.ENGLISH
                              ,   "%-10d.%-30s(offset=%-8d)"
                              ,   cCIV.hashCode()
                              ,   "flushImagesOffsets"
                              ,   cCIV.mOffset
                              )
                          );

                          // Flushing everything also clears mURI, unlike the partial flush above.
                          cCIV.mOffset         = -3;
                          cCIV.mFramesCount    = 0;
                          cCIV.mURI            = null;

                          if (cCIV.mScaleApplyGaussianBlur)
                              cCIV.resetGaussianBlur();
                          
                          if (cCIV.mListener != null)
                              cCIV.mListener.onImageUnloaded();

                          cCIV.postInvalidateDelayed(CachedImageView.UPDATE_INVALIDATE_DELAY);
                          cCIV.postLoadStalledURI();
                      }

                      arrayListFound.clear();
                      CachedImageView.sViewsRecycleBin.offer(arrayListFound);
                  }
              }

              // The map is cleared only after the scan, since each list was already recycled
              // inside the loop.
              CachedImageView.sHandle2Views.clear();
          }
      }
  }
  
  private final void applyGaussianBlur()
  {
      if (this.mScaleApplyGaussianBlur && !this.mScaleApplyGaussianBlurApplied)
      {
          DebugTrace.log(
              this.getClass()
          ,   String.format(
                  Locale.ENGLISH
              ,   "%d.applyGaussianBlur() - started - %d - '%s'"
              ,   this.hashCode()
              ,   this.mOffset
              ,   this.mURI != null ? this.mURI : ""
              )
          );
          
          // Any earlier blurred bitmap is recycled before a new one is built.
          if (this.mBlurredBitmap != null)
              this.mBlurredBitmap.recycle();

          // Both destination sides come from the measured width scaled by 1.2, so a 200-pixel-wide
          // view gets a 240 x 240 blurred bitmap.
          final int cDstWidthBlurred = (int)(this.mMeasuredWidthX * 1.2);
          final int cDstHeightBlurred = (int)(this.mMeasuredWidthX * 1.2);
          
          // Half the best-fit height, for example 90 for a 180-pixel image, is passed to
          // BitmapUtils with a left value of 0.
          int cSrcTruncationHeight = this.mBestFit[1] / 2;
          
          this.mBlurredBitmap = BitmapUtils.scaleAndApplyFastGaussianBlur(
              CatalogAPIJpegCache.getPixelBuffer()
          ,   this.mOffset
          ,   this.mBestFit[0]
          ,   this.mBestFit[0]
          ,   this.mBestFit[1]
          ,   0 // left
          ,   cSrcTruncationHeight
          ,   cDstWidthBlurred
          ,   cDstHeightBlurred
          ,   25
          );
          
          this.mBlurredBitmapDrawTop = 0;
          
          this.mBlurredBitmapDrawLeft = 0;

          // Marking the blur as applied lets dispatchDraw draw it, and stops repeated updates from
          // rebuilding it.
          this.mScaleApplyGaussianBlurApplied = true;
          
          DebugTrace.log(
              this.getClass()
          ,   String.format(
                  Locale.ENGLISH
              ,   "%d.applyGaussianBlur() - finished - %d - '%s'"
              ,   this.hashCode()
              ,   this.mOffset
              ,   this.mURI != null ? this.mURI : ""
              )
          );
      }
  }
  
  private final void resetGaussianBlur()
  {
      // Does nothing unless a blur was applied, so it can be called on every unload and detach.
      if (this.mScaleApplyGaussianBlurApplied)
      {
          DebugTrace.log(
              this.getClass()
          ,   String.format(
                  Locale.ENGLISH
              ,   "%d.resetGaussianBlur() - reset - %d - '%s'"
              ,   this.hashCode()
              ,   this.mOffset
              ,   this.mURI != null ? this.mURI : ""
              )
          );

          if (this.mBlurredBitmap != null)
          {
              this.mBlurredBitmap.recycle();
              this.mBlurredBitmap = null;
          }

          this.mScaleApplyGaussianBlurApplied = false;
      }
  }

  private String getFinalUrl(final String uri, final int[][] availableSizes)
  {
      String     resultURI = null;
      // Besides building the URI, this overwrites mBestFit from mWidthX and mHeightX and
      // recomputes the drawing coordinates. Callers rely on that side effect before loading or
      // drawing.
      CachedImageView.findBestFit(this.mWidthX, this.mHeightX, availableSizes, this.mBestFit);

      this.adjustDrawingCoordinates();

      /**
       * Normalize the URI of the image to be loaded
       */
      int bestFit = this.mBestFit[0];

      if (this.mSizeForceBestFit != null)
          bestFit = this.mBestFit[1] = this.mBestFit[0] = this.mSizeForceBestFit.findBestFit(this.mBestFit[0]);

      try
      {
          // The chosen width is appended as a path segment without doubling a slash, so
          // "covers/42" and "covers/42/" both become "covers/42/180". A null uri throws inside the
          // try and the method returns null.
          resultURI = uri.endsWith("/") ? (uri + bestFit) : (uri + "/" + bestFit);
      }
      catch(final Exception cEx) { }

      if (resultURI != null)
      {
          // Banner and wide-image URIs also get the default locale's language code, for example
          // "banners/7/600.en" when that language is English.
          if (resultURI.contains("banners")
           || resultURI.contains("wide_image"))
          {
              resultURI += ("." + Locale.getDefault().getLanguage());
          }
      }

      return resultURI;
  }
}
