/*
 * Shows a flat list of music items as a grid inside a list view: each list row is a horizontal
 * LinearLayout holding one cell per column, and row r shows items r × columns through r × columns
 * + columns − 1. getNewRowsForItems makes one Row per grid row. On first use a Row builds a
 * GridRowViewHolder, which asks the subclass's ViewFactory for its cells, and then fills each cell
 * through the holder's recycle, which calls GridCell.recycle, which ends in the subclass's
 * abstract recycle. The column count is read once from the shared GridViewSpec, both by the
 * adapter and by every row holder, so both must get the same value for cell indexes to line up.
 */
package com.valvoria.nmusic.ui.fragments.base.common.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.RootViewBasedAdapter;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.CheckBox;
import com.valvoria.ui.widgets.CoverOverlayView;
import com.valvoria.ui.widgets.NinePatchButton;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Adapter that lays out items as a grid, one list row per grid row.
 * @param <D> data object type.
 */
@SuppressWarnings({"unchecked"})
public abstract class AbstractListViewGridAdapter<D extends MusicObject> extends AbstractGridAndListViewAdapter<D> {

    private final int mNumberOfColumns;
    protected final boolean mOffline;
    private final GridRowViewHolder.ViewFactory<D> mViewFactory;


    /**
     * Creates a grid listing adapter.
     * @param parent the parent context of this adapter.
     * @param objectName cover image object name.
     * @param imageSource cover image source.
     * @param imageDataType cover image data type.
     * @param gridViewSpec grid view measurements.
     * @param onClickListener the on click listener to listen to click events.
     * @param offline if show content as offline.
     * @param isEditable if is editable.
     * @param auxButtonType auxiliary button type visible behaviour.
     * @param showStatusOverlay show status information overlay over cover image
     */
    public AbstractListViewGridAdapter(
            final Context parent,
            final String objectName,
            final MusicObject.DataSource imageSource,
            final MusicObject.DataType imageDataType,
            final GridViewSpec gridViewSpec,
            final OnCellItemClickListener<D> onClickListener,
            final boolean offline,
            final boolean isEditable,
            final EAuxButtonType auxButtonType,
            final boolean showStatusOverlay
    ) {
        super(parent,
                objectName,
                imageSource,
                imageDataType,
                5,
                gridViewSpec,
                onClickListener,
                isEditable,
                auxButtonType,
                showStatusOverlay);

        // Fixed for the adapter's lifetime; all row and item index math below divides or
        // multiplies by it.
        this.mNumberOfColumns = mGridViewSpec.getNumberOfColumns(1);
        this.mOffline = offline;
        // Called while the base constructor chain is still running, so the subclass implementation
        // runs before the subclass's own fields are assigned and must not read them.
        this.mViewFactory = getNewViewFactory();
    }


    @Override
    protected ArrayList<RootViewBasedAdapter.Row> getNewRowsForItems(final int count) {
        // Rounds up so a partial last row still gets a row, e.g. 7 items in 3 columns give
        // ceil(7/3) = 3 rows.
        final int numberOfExpectedRows = (int) Math.ceil((double) count / (double) mNumberOfColumns);
        // Counts the row instances of view type 0 already held. If there are more than needed, the
        // surplus is dropped, e.g. 5 held and 3 expected calls remove(0, 2).
        final int rowInstancesCount = getViewInstanceCount(0);

        if (rowInstancesCount > numberOfExpectedRows) {
            remove(0, Math.abs(numberOfExpectedRows - rowInstancesCount)); // remove excessive instances
        }

        final int numberOfRows = numberOfExpectedRows;
        final ArrayList<RootViewBasedAdapter.Row> rows = new ArrayList<RootViewBasedAdapter.Row>(count);

        // Each Row captures numberOfRows and computes its items from its list position at bind
        // time, so the Rows are interchangeable.
        for (int i = 0; i < numberOfRows; ++i) {
            rows.add(new RootViewBasedAdapter.Row() {
                @Override
                public int getViewType() {
                    return 0;
                }

                @Override
                public boolean isEnabled() {
                    // Rows report themselves disabled because clicks are handled by the individual
                    // cells, not by the list row.
                    return false;
                }

                @Override
                public int getOrder() {
                    return 0;
                }

                @Override
                public View getView(final Context parent, final int position, View convertView, final ViewGroup vg) {
                    // Positions before mItemsRowsOffset belong to other rows, so subtracting it
                    // gives the grid row index, clamped at 0. Example with 3 columns and offset 1:
                    // position 3 gives rowPos 2 and lowerBound 6.
                    final int rowPos = Math.max(position - mItemsRowsOffset, 0);
                    final int lowerBound = rowPos * mNumberOfColumns;
                    final int objCount = getNumberItems();
                    // Total grid rows for the current data, passed to cells so they can tell
                    // whether they sit in the last row.
                    final int rowCount = (int) Math.ceil((double) objCount / (double) mNumberOfColumns);

                    int higherBound;
                    // higherBound is the last item index in this row, capped at the last item.
                    // Continuing the example with 7 items, min(6 + 2, 6) = 6, so only cell 0 holds
                    // data.
                    if (objCount > 0) {
                        higherBound = Math.min(lowerBound + mNumberOfColumns - 1, objCount - 1);
                    }
                    else {
                        // With no items the check at the fill step fails anyway, so this value
                        // never reaches a cell and the row is blanked instead.
                        higherBound = Math.min(lowerBound + mNumberOfColumns - 1, numberOfRows - 1);
                    }

                    // A new view is built only when the list has none to reuse. The holder stores
                    // itself as the view group's tag, which is how the getTag casts below find it
                    // on reuse.
                    if (convertView == null) {
                        final GridRowViewHolder<D> gridViewHolder = new GridRowViewHolder<D>(
                                parent,
                                mGridViewSpec,
                                mViewFactory,
                                new OnCellItemClickListener<D>() {
                                    @Override
                                    public void onClick(final D item) {
                                        // Forwards to the adapter's current listener field at
                                        // click time rather than to a listener captured when the
                                        // holder was built.
                                        mOnItemClickListener.onClick(item);
                                    }

                                    @Override
                                    public boolean onAuxButtonClicked(D item, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType) {
                                        return mOnItemClickListener.onAuxButtonClicked(item, auxButtonType);
                                    }
                                },
                                AbstractListViewGridAdapter.this,
                                EAuxButtonType.NONE,
                                mHasStatusOverlay);
                        convertView = gridViewHolder.mViewGroup;
                    }

                    // Binds each item in the row's range. i is the absolute item index and i −
                    // lowerBound the cell column, e.g. item 6 goes to cell 0.
                    if (higherBound - lowerBound >= 0 && objCount > 0) {
                            for (int i = lowerBound; i <= higherBound; ++i) {
                                final int j = i;
                                final D object = getItemAt(i);

                                ((GridRowViewHolder<D>) convertView.getTag()).recycle(
                                        parent,
                                        objCount,
                                        rowCount,
                                        rowPos,
                                        mNumberOfColumns,
                                        i - lowerBound,
                                        j,
                                        object,
                                        getBitmapDrawableURL(object),
                                        mOffline);
                            }

                        // invalidate other cells.
                        for (int i = higherBound - lowerBound + 1; i < mNumberOfColumns; ++i) {
                            ((GridRowViewHolder<D>) convertView.getTag()).recycle(
                                    parent,
                                    objCount,
                                    rowCount,
                                    rowPos,
                                    mNumberOfColumns,
                                    i,
                                    lowerBound + i,
                                    null,
                                    null,
                                    mOffline);
                        }
                    }
                    else { // invalidate all cells
                        // No data for this row, so every cell gets a null item and null URL with
                        // its would-be item index; cells that hide on missing data turn invisible.
                        for (int i = 0; i < mNumberOfColumns; ++i) {
                            ((GridRowViewHolder<D>) convertView.getTag()).recycle(
                                    parent,
                                    objCount,
                                    rowCount,
                                    rowPos,
                                    mNumberOfColumns,
                                    i,
                                    i + mNumberOfColumns * rowPos,
                                    null,
                                    null,
                                    mOffline);
                        }
                    }

                    return convertView;
                }
            });
        }

        return rows;
    }

    @Override
    protected boolean removeRowsForItems(final ArrayList<D> items) {
        // Rounds down, so only full rows are removed, e.g. 7 items in 3 columns remove 2 rows from
        // the start.
        final int numberOfRows = (int) Math.floor((double) items.size() / (double) mNumberOfColumns);

        return super.remove(0, numberOfRows);
   }


    // Theme attribute that holds the grid's column count; subclasses may return another attribute.
    protected int getNumberOfColumnsAttrId() {
        return R.attr.grid_number_of_columns;
    }


    protected abstract GridRowViewHolder.ViewFactory<D> getNewViewFactory();


    // Holds one grid row: the LinearLayout that the list reuses as a row view and the fixed array
    // of cells inside it.
    protected static class GridRowViewHolder<D extends MusicObject> extends ViewHolder<D> {

        private final LinearLayout mViewGroup;
        protected final int mVerticalMargin;
        private final boolean mVerticalMarginOutsideOnly;
        private final GridCell<D>[] mCells;
        private final AbstractListViewGridAdapter<D> mParent;

        public GridRowViewHolder(
                final Context parent,
                final GridViewSpec gridViewSpec,
                final ViewFactory<D> viewFactory,
                final OnCellItemClickListener<D> onClickListener,
                final AbstractListViewGridAdapter<D> thisAdapter,
                final EAuxButtonType auxButtonType,
                final boolean hasStatusOverlay) {

            super(onClickListener, thisAdapter, auxButtonType, hasStatusOverlay);

            final int numberOfColumns = gridViewSpec.getNumberOfColumns(1);
            mParent = thisAdapter;

            // <editor-fold defaultstate="collapsed" desc="Calculate parameters using GridSpec, display size and cell count">
            mViewGroup = new LinearLayout(parent);
            // row height comes from the grid_cell_height theme attribute
            TypedArray a = parent.obtainStyledAttributes(new int[]{R.attr.grid_cell_height});
            // Row height comes from the theme's grid_cell_height attribute, and falls back to 0 px
            // when the theme does not set it.
            mViewGroup.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, a.getDimensionPixelSize(0,0)));
            a.recycle();
            mViewGroup.setOrientation(LinearLayout.HORIZONTAL);
            // Every getView call after the first finds this holder through this tag, so the tag
            // must stay the holder.
            mViewGroup.setTag(this);

            final int cellWidth;
            // With no column width configured, the cell width is derived by splitting the maximum
            // width evenly and written back into the shared spec, e.g. 720 px over 3 columns gives
            // 240 px cells.
            if (gridViewSpec.getColumnWidth(0) == 0) {
                gridViewSpec.setCellSize(gridViewSpec.getMaxWidth() / numberOfColumns, gridViewSpec.getCellHeight());
                cellWidth = gridViewSpec.getCellWidth();
            }
            else {
                cellWidth = gridViewSpec.getCellWidth();
            }

            int intraCellsMargin;
            // Two columns put all leftover width into the single gap between them, after removing
            // the two outer margins.
            if (numberOfColumns == 2) {
                intraCellsMargin = Math.max(gridViewSpec.getMaxWidth() - cellWidth * numberOfColumns - gridViewSpec.getHorizontalMargin() * 2, 0);
            }
            else if (numberOfColumns > 2) { // will spread over all width
                // Here the leftover width also removes a horizontal margin for each of the columns
                // + 1 gaps and is then split per column. Example: 720 − 3 × 200 − 4 × 10 = 80, and
                // 80 / 3 = 26 px with integer division. The clamp to 0 stops the margins from
                // going negative when cells overflow.
                intraCellsMargin = Math.max(gridViewSpec.getMaxWidth() - cellWidth * numberOfColumns - gridViewSpec.getHorizontalMargin() * (numberOfColumns + 1), 0);
                intraCellsMargin /= numberOfColumns;
            }
            else { // one column grid
                // With one column this value is never used, because only cells before the last one
                // get a right margin.
                intraCellsMargin = Math.max(gridViewSpec.getMaxWidth() - cellWidth * numberOfColumns - gridViewSpec.getHorizontalMargin() * 2, 0);
            }
            // The outer horizontal margin is applied as row padding, so it is not added to any
            // cell's margins.
            mViewGroup.setPadding(gridViewSpec.getHorizontalMargin(), 0, gridViewSpec.getHorizontalMargin(), 0);

            // The factory creates the typed array, since a generic array cannot be created
            // directly here.
            mCells = viewFactory.getNewArray(numberOfColumns);

            // following anonymous class objects are used for all grid cells.
            final OnCheckedChangedListener mOnCheckedChangedListener = new OnCheckedChangedListener() {
                @Override
                public void onCheckedChanged(final int index, final boolean checked) {
                    // index is an absolute item index; when it is past the data the item is null
                    // and the check state is not stored.
                    D item = thisAdapter.getItemAt(index);

                    if (item != null) {
                        thisAdapter.setChecked(item, checked);
                    }
                }
            };
            View.OnClickListener onCellClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cell's root view carries its GridCell as its tag, which gives the cell's
                    // current item index.
                    final GridCell<D> cellHolder = (GridCell<D>) view.getTag();

                    if (cellHolder != null) {
                        mListener.onClick(viewFactory.getItemAt(cellHolder.getPosition()));
                    }
                }
            };

            // Weight 1 shares any extra row width equally among the cells. Gravity centres each
            // cell, and only the cells before the last get the gap as a right margin.
            for (int i = 0; i < numberOfColumns; ++i) {
                // Cell LayoutParams dependent on the number of columns
                final LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);
                cellLayoutParams.gravity = Gravity.CENTER;
                mCells[i] = viewFactory.getNewView(parent);

                if (i < numberOfColumns - 1) {
                    cellLayoutParams.rightMargin = intraCellsMargin;
                }

                mCells[i].mView.setLayoutParams(cellLayoutParams);
                mCells[i].mView.setOnClickListener(onCellClickListener);
                // The click and check listeners are created once per row holder and shared by all
                // its cells.
                mCells[i].setOnCheckedChangeListener(mOnCheckedChangedListener);
                mViewGroup.addView(mCells[i].mView);
            }
            // </editor-fold>

            this.mVerticalMargin = gridViewSpec.getVerticalMargin();
            this.mVerticalMarginOutsideOnly = gridViewSpec.applyMarginsOutsideOnly();
        }

        /**
         * lowerBound here receives the grid row index and j the absolute item index. The cell's
         * own recycle takes these in a different parameter order.
         */
        public final View recycle(
                final Context parent,
                final int currentCount,
                final int rowCount,
                final int lowerBound,
                final int rowCellsCount,
                final int i,
                final int j,
                final D object,
                final String url,
                final boolean offline) {

            try {
                // A cell is bound when it has an item or opts out of hiding. Otherwise it becomes
                // INVISIBLE rather than GONE, so it keeps its layout space and the remaining cells
                // stay in their columns.
                if (object != null || !mCells[i].hideIfNoData()) {
                    mCells[i].setVisibility(View.VISIBLE);
                    mCells[i].recycle(parent, currentCount, rowCellsCount, i, rowCount, lowerBound, j, object, url, offline, mParent);
                }
                else {
                    mCells[i].setVisibility(View.INVISIBLE);
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {
                // columns without a cell are ignored
            }

            return mViewGroup;
        }

        /**
         * Row holders show no follow icon and report nothing as followed.
         */
        @Override
        protected int getFollowIconAttrId() {
            return 0;
        }

        @Override
        protected boolean isFollowed(D item) {
            return false;
        }


        /**
         * Supplied by subclasses: builds a cell view, builds the cell array for a row, and maps an
         * absolute item index to its data object.
         */
        public interface ViewFactory<D extends MusicObject> {
            GridCell<D> getNewView(final Context parent);
            GridCell<D>[] getNewArray(final int numberOfCells);
            D getItemAt(final int index);
        }
    }

    // One grid cell: the inflated cell layout with its cover, title, subtitle, optional follow
    // button, check box and status overlay. Subclasses fill in the item-specific text in the
    // abstract recycle.
    public abstract static class GridCell<D extends MusicObject> extends ViewHolder<D> {

        public final View mView;
        protected final CachedImageView mCachedImageViewCover;
        protected final TextView mTextViewTitle;
        protected final TextView mTextViewSubtitle;
        protected final int[][] mAvailableCoverSizes;
        protected NinePatchButton mNinePatchButtonFollow = null;
        protected CoverOverlayView mCoverOverlayView = null;
        protected final ViewSwitcher mViewSwitcher;
        private int mColumn;
        private int mRow;

        public final int getRow() {
            return mRow;
        }

        public final int getColumn() {
            return mColumn;
        }

        public final int getPosition() {
            return mPosition;
        }

        public GridCell(
                final Context context,
                final GridViewSpec gridViewSpec,
                final int layoutId,
                final int[][] availableCoverSizes,
                final OnCellItemClickListener<D> onClickListener,
                final AbstractListViewGridAdapter<D> parent,
                final EAuxButtonType auxButtonType,
                final boolean hasStatusOverlay) {

            super(onClickListener, parent, auxButtonType, hasStatusOverlay);

            // Inflated without a parent because the row holder sets the layout params and adds the
            // view itself. The tag lets the row's click listener get back to this cell.
            this.mView = LayoutInflater.from(context).inflate(layoutId, null);
            this.mView.setTag(this);
            this.mCachedImageViewCover = (CachedImageView) mView.findViewById(R.id.cached_image_view_cover);
            this.mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);
            this.mTextViewSubtitle = (TextView) mView.findViewById(R.id.text_view_subtitle);
            this.mAvailableCoverSizes = availableCoverSizes;
            this.mView.setMinimumWidth(gridViewSpec.getCellWidth());
            this.mView.setMinimumHeight(gridViewSpec.getCellHeight());
            this.mViewSwitcher = (ViewSwitcher) mView.findViewById(R.id.view_switcher);
            this.mNinePatchButtonFollow = (NinePatchButton) mView.findViewById(R.id.nine_patch_button_follow);
            this.mNinePatchButtonFollow.setDuplicateParentStateEnabled(false);

            final int followIconAttrId = getFollowIconAttrId();

            // The follow button is set up only when an aux button type is requested. Without a
            // follow icon attribute the whole view switcher is hidden.
            if (mNinePatchButtonFollow != null && mAuxButtonType != EAuxButtonType.NONE) {
                if (followIconAttrId != 0 && mAuxButtonType != EAuxButtonType.NONE) {
                    TypedArray a = context.obtainStyledAttributes(new int[]{followIconAttrId});
                    this.mNinePatchButtonFollow.setImageResource(a.getResourceId(0, 0));
                    a.recycle();
                    this.mNinePatchButtonFollow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Selection toggles only when the listener accepts the click and the
                            // type is FOLLOW. notifyDataSetChanged then rebinds the visible rows
                            // so any other views of the same item update.
                            if (mListener.onAuxButtonClicked(parent.getItemAt(mPosition), auxButtonType) && mAuxButtonType == EAuxButtonType.FOLLOW) {
                                mNinePatchButtonFollow.setSelected(!mNinePatchButtonFollow.isSelected());
                                mNinePatchButtonFollow.invalidate();
                                parent.notifyDataSetChanged();
                            }
                        }
                    });
                }
                else {
                    this.mViewSwitcher.setVisibility(View.GONE);
                }
            }
            else {
                this.mNinePatchButtonFollow.setVisibility(View.GONE);
            }

            // A ViewStub can be inflated only once, so the check box is inflated here, once per
            // cell, and only in editable adapters.
            if (parent.isEditable()) {
                this.mCheckBox = (CheckBox) ((ViewStub) mView.findViewById(R.id.viewstub_grid_view_check_box_id)).inflate();
            }

            this.mCoverOverlayView = (CoverOverlayView)mView.findViewById(R.id.cover_overlay_view);
            // The overlay is optional in the layout. When present, it is shown in grid style only
            // if the status overlay was requested.
            if (mCoverOverlayView != null) {
                if (mHasStatusOverlay) {
                    mCoverOverlayView.setCoverType(CoverOverlayView.E_COVER_TYPE.COVER_TYPE_GRID);
                    mCoverOverlayView.setVisibility(View.VISIBLE);
                } else {
                    mCoverOverlayView.setVisibility(View.GONE);
                }
            }
        }


        public View recycle(
                final Context parent,
                final int currentCount,
                final int rowCellsCount,
                final int i,
                final int rowCount,
                final int lowerBound,
                final int j,
                final D object,
                final String url,
                final boolean offline, AbstractListViewGridAdapter<D> adapter
        ) {

            final boolean isEditing = adapter.isEditModeEnabled();

            // Column, row and item index are stored so click, check and follow handlers can find
            // the item later. For empty cells mPosition is still the would-be index.
            mColumn = i;
            mRow = lowerBound;
            this.mPosition = j;
            if (mCachedImageViewCover != null) {
                // Starts loading the cover for the URL, which is null for empty cells.
                mCachedImageViewCover.postLoad(url, mAvailableCoverSizes);
            }

            if (mCoverOverlayView != null) {
                if (mHasStatusOverlay) {
                    mCoverOverlayView.setStatus(object);
                }
                else {
                    mCoverOverlayView.setStatus(CoverOverlayView.Status.DISABLED);
                }
            }

            // isLast marks the last column and isLastRow the last grid row, e.g. with 3 rows, row
            // 2 is the last.
            recycle(parent, object, i == rowCellsCount - 1, lowerBound == rowCount - 1);

            if (mCheckBox != null) {
                // The flag brackets the programmatic update, so restoring the stored check state
                // is marked as not coming from the user.
                this.mIgnoreCheckState = true;
                this.mCheckBox.setChecked(adapter.isChecked(object));
                this.mIgnoreCheckState = false;
            }

            // Outside edit mode the switcher shows child 0 with the follow button, enabled only
            // when online and selected if the item is followed. In edit mode it shows child 1.
            if (!isEditing) {
                if (getFollowIconAttrId() != 0 && mAuxButtonType != EAuxButtonType.NONE) {
                    if (this.mNinePatchButtonFollow != null) {
                        this.mNinePatchButtonFollow.setEnabled(!offline);
                        this.mNinePatchButtonFollow.setSelected(isFollowed(object));
                    }
                    this.mViewSwitcher.setDisplayedChild(0);
                }
                else {
                    this.mViewSwitcher.setVisibility(View.GONE);
                }
            }
            else {
                this.mViewSwitcher.setVisibility(View.VISIBLE);
                this.mViewSwitcher.setDisplayedChild(1);
            }
            return mView;
        }

        public void setVisibility(int visibility) {
            this.mView.setVisibility(visibility);
        }

        protected abstract void recycle(final Context parent, final D object, final boolean isLast, final boolean isLastRow);

        /**
         * Cells are hidden when they have no item by default; override to return false to keep
         * empty cells visible and bound with a null item.
         */
        public boolean hideIfNoData() {
            return true;
        }

	}
}
