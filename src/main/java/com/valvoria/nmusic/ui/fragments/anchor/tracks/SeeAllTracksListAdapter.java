/*
 * Shows tracks as list rows. Each row has the name, the main artist, a cover overlay status and
 * alternating backgrounds. A playing track gets the selected variant of its background. Whether a
 * row counts as selected is decided by an optional SelectionInterceptor supplied by the owner.
 * When the parent adapter asks for unavailable rows to be disabled, tracks whose overlay status is
 * NO_STREAMING_ALLOWED are greyed out. Their overlay is also forced to DISABLED. Each TrackRow
 * reads its theme colours and builds both parity drawables once, then reuses them on every
 * recycle.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;
import android.content.res.TypedArray;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.ui.widgets.CoverOverlayView;

import pt.sapo.mobile.android.musicbox.R;

public class SeeAllTracksListAdapter extends AbstractListViewAdapter<Track> {

    public SeeAllTracksListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType,
            AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> onCellClickListener, SelectionInterceptor selectionInterceptor, boolean offline, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        super(context, SeeAllTracksListAdapter.class.getSimpleName(), dataSource, dataType, onCellClickListener, offline, auxButtonType, hasStatusOverlay);
        // May be null; isSelected then always returns false.
        mSelectionInterceptor = selectionInterceptor;
    }

    @Override
    protected String getBitmapDrawableURL(Track item) {
        return MusicService.getCoverBaseURL(item);
    }

    @Override
    protected AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Track> getNewViewFactory() {
        return new AbstractListViewAdapter.ListRowViewHolder.ViewFactory<Track>() {

            @Override
            public AbstractListViewAdapter.ListRow<Track>[] getNewArray(int size) {
                return new TrackRow[size];
            }

            @Override
            public AbstractListViewAdapter.ListRow<Track> getNewView(Context context) {
                // The row gets this adapter as parent. recycle relies on it for
                // getShouldDisableUnavailableItemRows.
                return new TrackRow(context, mAuxButtonType, mOnItemClickListener, SeeAllTracksListAdapter.this, mHasStatusOverlay);
            }};
    }

    @Override
    protected boolean isSelected(Track item) {
        // Returns false when no interceptor was given. Otherwise the interceptor decides.
        return (mSelectionInterceptor != null && mSelectionInterceptor.isSelected(item));
    }

    /**
     * Selection interceptor to mark track rows as selected.
     */
    public static interface SelectionInterceptor {

        /**
         * Test for the given item for selection.
         *
         * @param item
         *            the item
         * @return true if the item is considered as selected
         */
        public boolean isSelected(Track item);
    }

    /**
     * This is the concrete {@link ListRow} to present {@link Track}s.
     */
    protected static class TrackRow extends AbstractListViewAdapter.ListRow<Track> {

        /** The parent {@link Context}. */
        private final Context mContext;

        /** The background drawable for even rows. */
        private final StateListDrawableDefinitions.ItemStateListDrawable mEvenRowBackgroundDrawable;

        /** The background drawable for odd rows. */
        private final StateListDrawableDefinitions.ItemStateListDrawable mOddRowBackgroundDrawable;

        /** The original title text color. */
        private final int mTitleTextColor;

        /** The original subtitle text color. */
        private final int mSubtitleTextColor;

        public TrackRow(Context context, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, AbstractGridAndListViewAdapter.OnCellItemClickListener<Track> onCellClickListener, AbstractListViewAdapter<Track> parent, boolean hasStatusOverlay) {
            // Uses the image-and-two-lines medium row layout.
            super(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_ROW_IMAGE_AND_TWO_LINES_MEDIUM),
                    onCellClickListener, parent, auxButtonType, hasStatusOverlay);
            mContext = context;
            // Both parity drawables are built once per row and reused on each recycle, not rebuilt
            // per bind.
            mEvenRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
            mOddRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
            // Reads the theme's primary and secondary text colours once, falling back to 0 if
            // missing. These restore the row after it has been disabled. The TypedArray must be
            // recycled after reading.
            final TypedArray textColors = context.obtainStyledAttributes(new int[] { R.attr.primary_text_color, R.attr.secondary_text_color });
            mTitleTextColor = textColors.getColor(0, 0);
            mSubtitleTextColor = textColors.getColor(1, 0);
            textColors.recycle();
        }

        /**
         * Both branches set every property because rows are reused. Without that, a greyed row
         * could keep its disabled colours when bound to a playable track.
         */
        public void setRowEnabled(final boolean enabled) {
            if (enabled) {
                mTextViewTitle.setTextColor(mTitleTextColor);
                mTextViewSubtitle.setTextColor(mSubtitleTextColor);
                mBackgroundView.setEnabled(true);
                mView.setEnabled(true);
            } else {
                mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.blank_slate_text_color_default));
                mTextViewSubtitle.setTextColor(mContext.getResources().getColor(R.color.blank_slate_text_color_default));
                mBackgroundView.setEnabled(false);
                mView.setEnabled(false);
            }
        }

        @Override
        protected void recycle(Context context, final int position, final Track track, boolean isEditable) {
            if (track != null) {
                mTextViewTitle.setText(track.getName());
                Artist artist = track.getMainArtist();
                if (artist != null) {
                    mTextViewSubtitle.setText(artist.getName());
                } else {
                    mTextViewSubtitle.setText(null);
                }
                // The id is converted with Long.valueOf. An id of 0 is never checked against the
                // player and counts as not playing.
                long trackId = Long.valueOf(track.getId());
                boolean isPlayingOrPaused = (trackId != 0 && MusicService.isPlayingTrack(trackId));
                CoverOverlayView.Status overlayStatus = CoverOverlayView.getStatusForMusicObject(track);
                // The overlay view is optional in the layout, so each use is null-checked.
                if (mCoverOverlayView != null) {
                    mCoverOverlayView.setStatus(overlayStatus);
                }
                // When disabling applies, the greyed row overrides the NO_STREAMING_ALLOWED
                // overlay set above with DISABLED.
                if (mParent.getShouldDisableUnavailableItemRows() && overlayStatus == CoverOverlayView.Status.NO_STREAMING_ALLOWED) {
                    setRowEnabled(false);
                    if (mCoverOverlayView != null) {
                        mCoverOverlayView.setStatus(CoverOverlayView.Status.DISABLED);
                    }
                } else {
                    setRowEnabled(true);
                }
                if (isPlayingOrPaused) {
                    // Odd positions take the even drawable and even positions the odd one.
                    // Position 1 uses mEvenRowBackgroundDrawable and position 0 uses
                    // mOddRowBackgroundDrawable. The playing row keeps that parity but uses its
                    // selected resource.
                    if (position % 2 != 0) {
                        mBackgroundView.setBackgroundResource(mEvenRowBackgroundDrawable.mResources.mSelectedBackgroundResourceId);
                    } else {
                        mBackgroundView.setBackgroundResource(mOddRowBackgroundDrawable.mResources.mSelectedBackgroundResourceId);
                    }
                } else if (position % 2 != 0) {
                    mBackgroundView.setBackgroundDrawable(mEvenRowBackgroundDrawable);
                } else {
                    mBackgroundView.setBackgroundDrawable(mOddRowBackgroundDrawable);
                }
            } else {
                // With no track, the text is cleared and the overlay is disabled. The row still
                // gets its parity background so striping stays continuous.
                mTextViewTitle.setText(null);
                mTextViewSubtitle.setText(null);
                if (mCoverOverlayView != null) {
                    mCoverOverlayView.setStatus(CoverOverlayView.Status.DISABLED);
                }
                if (position % 2 != 0) {
                    mBackgroundView.setBackgroundDrawable(mEvenRowBackgroundDrawable);
                } else {
                    mBackgroundView.setBackgroundDrawable(mOddRowBackgroundDrawable);
                }
            }
        }

        @Override
        protected boolean isFollowed(Track item) {
            // Track rows never show a followed state.
            return false;
        }

        @Override
        protected int getFollowIconAttrId() {
            // Only SHARE maps to an icon attribute. MORE_OPTIONS and any other type yield 0,
            // unlike the grid cell.
            return (mAuxButtonType == AbstractGridAndListViewAdapter.EAuxButtonType.SHARE) ? R.attr.mg_selector_dbi_mobile_details_btn_share_icon : 0;
        }
    }

    /** The {@link SelectionInterceptor}, or null. */
    private final SelectionInterceptor mSelectionInterceptor;
}
