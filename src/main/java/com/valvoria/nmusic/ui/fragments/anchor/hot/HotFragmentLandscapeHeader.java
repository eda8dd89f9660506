/*
 * Shows a rotating header of banners fetched from the music service for the HOT data source,
 * switching to the next banner about every 7.5 seconds with a fade. onStarted restores the saved
 * index, clears the list and requests banners tagged with this object's hashCode; the service
 * callbacks filter and collect them, and on completion the index is clamped, the current banner is
 * shown without animation and a delayed handler message is queued. Each handler tick moves the
 * index one step, backwards in right-to-left layouts and wrapping at either end, calls next and
 * queues itself again. onStop saves the index and cancels requests and pending ticks.
 */
package com.valvoria.nmusic.ui.fragments.anchor.hot;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.anchor.album_playlist_common.AlbumOrPlaylistDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;
import com.valvoria.ui.views.CachedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class HotFragmentLandscapeHeader extends TrackSetDetailsHeader<MusicObject, TrackSetDetailsHeaderViewHolder<MusicObject>> implements MusicService.BannersContentDelegate {

    /**
     * View holder that shows one banner at a time; it passes null data to the base header, along
     * with the current offline state.
     */
    public static class LandscapeHeader extends AlbumOrPlaylistDetailsHeader.Header<MusicObject> {

        private final Context mContext;
        private final ImageView mVideoOverlay;
        /**
         * One animation instance is started on several views at once, so all of them fade in step.
         */
        private Animation mFadeInAnimation;
        private Animation mFadeOutAnimation;

        public interface OnClickListener {
            public void onClick(MusicObject item);
        }

        public LandscapeHeader(Context context, View view, HotFragmentLandscapeHeader.Delegate delegate) {
            super(null, view, delegate, OfflineController.isOffline());

            mContext = context;

            // The permanent placeholder view is forced visible for every banner.
            final ImageView imageViewSmallerCover = (ImageView)mView.findViewById(R.id.permament_placeholder_view);
            imageViewSmallerCover.setVisibility(View.VISIBLE);

            // common
            mVideoOverlay = (ImageView)mView.findViewById(R.id.video_overlay);
            // Cleared so that no text shows before the first banner arrives.
            mTextViewTitle.setText("");
            mTextViewSubtitle.setText("");

            // init animations
            mFadeInAnimation = new AlphaAnimation(0, 1);
            // Both fades last 1000 ms; the fade-in slows as it ends, and the fade-out speeds up.
            mFadeInAnimation.setInterpolator(new DecelerateInterpolator());
            mFadeInAnimation.setDuration(1000);

            mFadeOutAnimation = new AlphaAnimation(1, 0);
            mFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            mFadeOutAnimation.setDuration(1000);
        }

        /**
         * Ignores both arguments and only hides the edit, more-options and favourite buttons;
         * update calls it after each banner so that these buttons stay hidden.
         */
        @Override
        public void recycle(Context context, MusicObject item) {

            // buttons
            mHeaderButtonEdit.setVisibility(View.GONE);
            mHeaderButtonMoreOptions.setVisibility(View.GONE);
            mHeaderButtonFavourite.setVisibility(View.GONE);
        }

        /**
         * mData is set at once, so it already holds the new banner while the old one is still
         * fading out. The listener is replaced on every call, so a fade-out that ends applies the
         * banner from the latest call.
         */
        public void loadWithBanner(final Banner banner, final boolean shouldAnimate) {
            mData = banner;

            mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    update(banner);

                    mTextViewTitle.startAnimation(mFadeInAnimation);
                    mTextViewSubtitle.startAnimation(mFadeInAnimation);
                    mCachedImageViewCover.startAnimation(mFadeInAnimation);

                    // The overlay fades back in only if update has just made it visible, that is,
                    // if the new banner is a video.
                    if ( mVideoOverlay.getVisibility() == View.VISIBLE )
                        mVideoOverlay.startAnimation(mFadeInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });

            // Start animations
            if ( shouldAnimate ){
                // When animating, update waits for the fade-out to end so the content changes
                // while the views are hidden. The first display after loading passes false and
                // updates at once.
                mTextViewTitle.startAnimation(mFadeOutAnimation);
                mTextViewSubtitle.startAnimation(mFadeOutAnimation);
                mCachedImageViewCover.startAnimation(mFadeOutAnimation);
                // The overlay is animated only while it is visible, because a GONE view has
                // nothing to fade.
                if ( mVideoOverlay.getVisibility() == View.VISIBLE )
                    mVideoOverlay.startAnimation(mFadeOutAnimation);
            }
            else update(banner);

        }

        private void update(Banner banner){
            mTextViewTitle.setText(banner.getName());
            mTextViewSubtitle.setText(banner.getDescription());
            mCachedImageViewCover.load(MusicService.getCoverBaseURL(banner), 0, CachedImageView.AVAILABLE_COVERS_SIZES);

            // Play is enabled only for TRACK, ALBUM and PLAYLIST banners; any other content type
            // disables it. Banners with a null content type are removed in
            // onMusicServiceDataReceived, and that matters because a switch on a null enum throws
            // NullPointerException.
            switch(banner.getContentType()){
                case TRACK:
                case ALBUM:
                case PLAYLIST:
                    mHeaderButtonPlay.setEnabled(true);
                    break;

                default:
                    mHeaderButtonPlay.setEnabled(false);
                    break;
            }

            // The overlay's visibility after this call decides whether loadWithBanner animates it
            // next time.
            if ( banner.isVideo() )
                mVideoOverlay.setVisibility(View.VISIBLE);
            else mVideoOverlay.setVisibility(View.GONE);

            // Hides the buttons again after the banner's content has been applied.
            recycle(mContext, mData);
        }
    }

    public interface Delegate<D extends MusicObject> extends TrackSetDetailsHeader.FullDelegate<D> { }

    /**
     * Keeps only a weak reference, so delayed messages waiting in the queue do not keep the header
     * alive; a message that arrives after the header has been collected does nothing.
     */
    private static class PseudoBannerHandler extends Handler {

        private final WeakReference<HotFragmentLandscapeHeader> mHotFragmentLandscapeHeaderWeakReference;

        public PseudoBannerHandler(HotFragmentLandscapeHeader hotFragmentLandscapeHeader) {
            mHotFragmentLandscapeHeaderWeakReference = new WeakReference<>(hotFragmentLandscapeHeader);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final HotFragmentLandscapeHeader hotFragmentLandscapeHeader = mHotFragmentLandscapeHeaderWeakReference.get();

            if ( hotFragmentLandscapeHeader == null ) return;

            switch(msg.what) {
                case LOAD_NEXT_BANNER_MSG_ID:
                    // Moves on only if at least 7500 ms have passed since the last change, and
                    // otherwise just queues another tick. For example, with 3 banners, index 2
                    // wraps to 0 in a left-to-right layout, and index 0 wraps to 2 in a
                    // right-to-left layout.
                    if ( System.currentTimeMillis() - hotFragmentLandscapeHeader.mPreviousDisplayTime >= SHOW_NEXT_BANNER_TIMEOUT ) {
                        final int numberOfBanners = hotFragmentLandscapeHeader.mBanners.size();
                        if ( numberOfBanners > 0 ) {
                            final int nextBannerIndex;
                            if ( AndroidLayoutLoader.getInstance().isRTL() ){
                                if ( hotFragmentLandscapeHeader.mCurrentBannerIndex > 0 )
                                    nextBannerIndex = hotFragmentLandscapeHeader.mCurrentBannerIndex - 1;
                                else nextBannerIndex = numberOfBanners - 1;
                            } else {
                                if (hotFragmentLandscapeHeader.mCurrentBannerIndex < numberOfBanners - 1)
                                    nextBannerIndex = hotFragmentLandscapeHeader.mCurrentBannerIndex + 1;
                                else nextBannerIndex = 0;
                            }
                            hotFragmentLandscapeHeader.mCurrentBannerIndex = nextBannerIndex;
                            hotFragmentLandscapeHeader.next(true);

                            hotFragmentLandscapeHeader.mPreviousDisplayTime = System.currentTimeMillis();
                        }
                    }
                    // Removes any queued tick before adding one, so at most one tick is pending
                    // and the cycle keeps running even when nothing changed.
                    hotFragmentLandscapeHeader.mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
                    hotFragmentLandscapeHeader.mHandler.sendEmptyMessageDelayed(LOAD_NEXT_BANNER_MSG_ID, SHOW_NEXT_BANNER_TIMEOUT);
                    break;

                default:
                    break;
            }
        }
    }

    private final Context mContext;
    private final PseudoBannerHandler mHandler;

    // pseudo-banner handling
    protected final ArrayList<Banner> mBanners = new ArrayList<>();
    /**
     * True only after a completed request has produced at least one banner.
     */
    protected boolean mBannersLoaded = false;
    protected int mCurrentBannerIndex = 0;
    /**
     * Time in milliseconds of the last banner change; the handler compares it against the timeout.
     */
    private long mPreviousDisplayTime = 0;
    private static final int LOAD_NEXT_BANNER_MSG_ID = 1;
    private static final int SHOW_NEXT_BANNER_TIMEOUT = 7500;

    /**
     * The data argument is not passed on; the base header receives null.
     */
    public HotFragmentLandscapeHeader(Context context, MusicObject data, short numberOfShares, Delegate<MusicObject> delegate, int minimumHeight, boolean skipLoading) {
        super(context, null, numberOfShares, delegate, minimumHeight, skipLoading);
        mContext = context;
        mHandler = new PseudoBannerHandler(this);
    }

    @Override
    public void onStarted(Bundle savedInstanceState) {
        super.onStarted(savedInstanceState);

        // The key is the simple class name plus the field name, for example
        // "HotFragmentLandscapeHeader.mCurrentBannerIndex", and getInt returns 0 when it is
        // absent. savedInstanceState is dereferenced here, so it must not be null. An index that
        // is out of range for the new list is reset to 0 when loading completes.
        mCurrentBannerIndex = savedInstanceState.getInt(String.format("%s.%s", getClass().getSimpleName(), "mCurrentBannerIndex"));

        // request data
        mBanners.clear();
        // hashCode is the request reference; every callback compares against it and ignores
        // results for other requests.
        MusicService.getBanners(this, MusicObject.DataSource.HOT, null, hashCode());
    }

    @Override
    public void onStop(Bundle outState) {
        super.onStop(outState);

        // Uses the same key that onStarted reads.
        outState.putInt(String.format("%s.%s", getClass().getSimpleName(), "mCurrentBannerIndex"), mCurrentBannerIndex);

        // cancel all tasks
        MusicService.cancelAllRequestFor(this);
        // Stops the rotation; it restarts only after the next request completes.
        mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
    }

    @Override
    protected View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.ALBUM_PLAYLIST_DETAILS_HEADER), null);
    }

    @Override
    protected LandscapeHeader getNewInnerViewHolder(View view) {
        return new LandscapeHeader(view.getContext(), view, (Delegate)mDelegate);
    }

    /**
     * mBanners must be non-empty and mCurrentBannerIndex must be in range, or get throws. Every
     * inner view holder is assumed to be a LandscapeHeader.
     */
    protected void next(boolean shouldAnimate){
        for ( TrackSetDetailsHeaderViewHolder<MusicObject> innerViewHolder : mInnerViewHolders) {
            final LandscapeHeader viewHolder = (LandscapeHeader)innerViewHolder;
            viewHolder.loadWithBanner(mBanners.get(mCurrentBannerIndex), shouldAnimate);
        }
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<Banner> data, int reference) {
        if ( reference != hashCode() ) return;

        // drop banners without a content type
        final ArrayList<Banner> toRemove = new ArrayList<>();
        for ( final Banner banner : data ){
            if ( banner.getContentType() == null ) toRemove.add(banner);
        }
        // Banners are collected first and removed afterwards, because removing from a list while
        // iterating over it with for-each throws ConcurrentModificationException.
        data.removeAll(toRemove);

        // RTL: keep the first banner, reverse the rest
        if (AndroidLayoutLoader.getInstance().isRTL() && !data.isEmpty()) {
            final ArrayList<Banner> tmp_data = new ArrayList<>();
            tmp_data.add(data.get(0));
            for (int i = data.size() - 1; i > 0; i--)
                tmp_data.add(data.get(i));
            data.clear();
            data.addAll(tmp_data);
        }

        // Appends, so several data callbacks for one request add up; the list is cleared only in
        // onStarted.
        mBanners.addAll(data);
    }

    @Override
    public void onMusicServiceTaskStarted(int reference) {
        if ( reference != hashCode() ) return;

        mBannersLoaded = false;
    }

    @Override
    public void onMusicServiceTaskCancelled(int reference) {
        if ( reference != hashCode() ) return;

        mBannersLoaded = false;
    }

    @Override
    public void onMusicServiceTaskCompleted(int reference) {
        if ( reference != hashCode() ) return;

        // The banner is shown and the rotation started only if something arrived; the index is
        // reset to 0 if it lies outside the new list.
        mBannersLoaded = mBanners.size() > 0;
        if ( mBannersLoaded ){

            if ( mCurrentBannerIndex < 0 || mCurrentBannerIndex >= mBanners.size() )
                mCurrentBannerIndex = 0;

            next(false);

            mPreviousDisplayTime = System.currentTimeMillis();
            mHandler.removeMessages(LOAD_NEXT_BANNER_MSG_ID);
            mHandler.sendEmptyMessageDelayed(LOAD_NEXT_BANNER_MSG_ID, SHOW_NEXT_BANNER_TIMEOUT);
        }
    }

    @Override
    public void onMusicServiceNoMoreData(int reference) { }
}
