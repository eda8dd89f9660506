/*
 * Renders history entries in one row layout that serves both as a date section header and as a
 * track row. The view factory creates ListRow instances, and each ListRow's recycle switches the
 * same views between section mode (track part hidden and collapsed to zero height, date title
 * shown) and track mode (title hidden, track part restored to the themed height). Cover URLs are
 * produced only for non-section entries that carry a track, and no entry is ever reported as
 * selected or followed.
 */
package com.valvoria.nmusic.ui.fragments.anchor.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvoria.common.services.music.HistoryEntry;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractListViewAdapter;
import com.valvoria.nmusic.utils.Formatter;

import pt.sapo.mobile.android.musicbox.R;

public class HistoryListAdapter extends AbstractListViewAdapter<HistoryEntry> {
    public HistoryListAdapter(Context context, MusicObject.DataSource dataSource,
                              MusicObject.DataType dataType,
                              AbstractGridAndListViewAdapter.OnCellItemClickListener<HistoryEntry> onItemClickListener,
                              EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
        // The offline flag is read once, here at construction.
        super(context, HistoryListAdapter.class.getSimpleName(), dataSource, dataType,
                onItemClickListener, OfflineController.isOffline(), auxButtonType, hasStatusOverlay);
    }

    @Override
    protected ListRowViewHolder.ViewFactory<HistoryEntry> getNewViewFactory() {
        return new ListRowViewHolder.ViewFactory<HistoryEntry>() {
            @Override
            public ListRow[] getNewArray(int size) {
                return new ListRow[size];
            }

            @Override
            public ListRow getNewView(Context context) {
                // Every row uses the layout that contains a section divider, so any row can show
                // either kind of entry.
                return new ListRow(context, AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.TRACK_LIST_ROW_MEDIUM_WITH_SECTION),
                        mOnItemClickListener,
                        HistoryListAdapter.this, mAuxButtonType, mHasStatusOverlay);
            }
        };
    }

    @Override
    protected String getBitmapDrawableURL(HistoryEntry item) {
        // Sections and entries without a track return null, so no cover is requested for them.
        return item.getEntryType() != HistoryEntry.EntryType.SECTION && item.getTrack() != null ?
                MusicService.getCoverBaseURL(item.getTrack()) : null;
    }

    @Override
    protected boolean isSelected(HistoryEntry item) {
        return false;
    }

    public class ListRow extends AbstractListViewAdapter.ListRow<HistoryEntry> {
        /**
         * The row's background view, cast to RelativeLayout, so the layout must use a
         * RelativeLayout there.
         */
        protected final RelativeLayout mElementView;
        protected final TextView mTextViewSection;
        private final int mListViewItemHeight;

        public ListRow(Context context, int layoutId,
                       AbstractGridAndListViewAdapter.OnCellItemClickListener<HistoryEntry> onItemClickListener,
                       AbstractListViewAdapter<HistoryEntry> containerAdapter,
                       EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
            super(context, layoutId, onItemClickListener, containerAdapter, auxButtonType,
                    hasStatusOverlay);

            mElementView = (RelativeLayout) mBackgroundView;
            mTextViewSection = (TextView) mView.findViewById(R.id.text_view_section_divider);

            // Get default list view item height
            TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{R.attr.list_view_item_height});
            // The themed row height, used to restore a track row after it was collapsed for a
            // section. It is 0 if the attribute is missing.
            mListViewItemHeight = styledAttributes.getDimensionPixelSize(0, 0);
            // The TypedArray must be recycled once read, as the Android API requires.
            styledAttributes.recycle();
        }

        @Override
        protected void recycle(Context context, int position, HistoryEntry historyEntry, boolean inEdittionMode) {
            // A recycled row may last have shown the other entry type, so each branch sets both
            // visibilities and the height. The layout params are changed in place, and the cast
            // requires the parent to be a LinearLayout. Entry types other than SECTION and ELEMENT
            // leave the row as it was.
            switch (historyEntry.getEntryType()) {
                case SECTION:
                    // Hide element
                    mElementView.setVisibility(View.INVISIBLE);

                    // Get layout params and hide section
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                            mElementView.getLayoutParams();
                    // INVISIBLE alone would keep the space, so the height is also set to 0 to
                    // collapse the track part.
                    layoutParams.height = 0;

                    // The title is the localised section string with the entry timestamp,
                    // formatted as day, month and year, as its argument.
                    mTextViewSection.setVisibility(View.VISIBLE);

                    // Set the title of the section
                    mTextViewSection.setText(String.format(context.getResources().getString(R.string.lbl_history_section_title),
                            Formatter.toDayMonthAndYear(context, historyEntry.getTimestamp())));
                    break;
                case ELEMENT:
                    mTextViewSection.setVisibility(View.GONE);

                    // Show element
                    mElementView.setVisibility(View.VISIBLE);
                    // The cover overlay is hidden while edit mode is on.
                    mCoverOverlayView.setVisibility(isEditModeEnabled() ? View.GONE : View.VISIBLE);

                    // Populate track information
                    mTextViewTitle.setText(historyEntry.getTrack().getName());
                    // Track mode expects the entry's track and its main artist to be non-null.
                    mTextViewSubtitle.setText(historyEntry.getTrack().getMainArtist().getName());
                    mCoverOverlayView.setStatus(historyEntry.getTrack());

                    // Get layout params and show section
                    layoutParams = (LinearLayout.LayoutParams) mElementView.getLayoutParams();
                    // Restores the height that a section may have set to 0.
                    layoutParams.height = mListViewItemHeight;
                    break;
            }
        }

        @Override
        protected int getFollowIconAttrId() {
            // 0 together with isFollowed returning false means history rows show no follow state.
            return 0;
        }

        @Override
        protected boolean isFollowed(HistoryEntry item) {
            return false;
        }
    }
}
