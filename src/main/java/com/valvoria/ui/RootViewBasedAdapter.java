/*
 * Holds an ordered list of Row objects and serves them to a ListView, with each row supplying its
 * own view type, sort order, enabled flag and view. Visible rows live in mRows, kept sorted
 * ascending by getOrder; rows moved aside by pushToStash wait in mHiddenRows until popFromStash
 * returns them. Every public mutator re-sorts mRows and resets mVisibleRowsCount to its size, and
 * getCount reports that field, so sort() and get() on their own leave the count untouched.
 */
package com.valvoria.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.widgets.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pt.sapo.mobile.android.musicbox.R;

/***
 * This class extends the RootBaseAdapter class providing an implementation for getView(...) methods
 */
public abstract class RootViewBasedAdapter extends RootBaseAdapter {
    /**
     * Built in the constructor as name.source.type, with NA standing in for a null source or type;
     * for example name "Home" with only a type T gives "Home.NA.T".
     */
    protected final String mInstanceName;
    private final int mViewTypeCount;
    /**
     * mRows is the visible list in ascending order; mHiddenRows is the stash, unsorted and kept in
     * the order rows were pushed.
     */
    private final ArrayList<Row> mRows, mHiddenRows;
    /**
     * Mirrors mRows.size() after each public mutator and is what getCount reports.
     */
    private int mVisibleRowsCount = 0;

    public RootViewBasedAdapter(String name, MusicObject.DataSource dataSource, MusicObject.DataType dataType, int viewTypeCount) {
        if ((dataSource != null) && (dataType != null)) {
            mInstanceName = String.format("%s.%s.%s", name, dataSource.name(), dataType.name());
        }else if (dataSource != null) {
            mInstanceName = String.format("%s.%s.NA", name, dataSource.name());
        }else if (dataType != null){
            mInstanceName = String.format("%s.NA.%s", name, dataType.name());
        }else {
            // With neither source nor type given, the name is used as is, without NA parts.
            mInstanceName = String.format("%s", name);
        }

        mRows = new ArrayList<Row>();
        mHiddenRows = new ArrayList<Row>();
        mVisibleRowsCount = 0;

        // ListView expects getItemViewType to return values from 0 to this count minus one, so
        // every row's getViewType must stay below it.
        mViewTypeCount = viewTypeCount;
    }

    @Override
    public int getViewTypeCount() {
        return this.mViewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // No range check here: a position outside mRows throws IndexOutOfBoundsException.
        return mRows.get(position).getViewType();
    }

    @Override
    public int getCount() {
        return mVisibleRowsCount;
    }

    @Override
    public boolean isEnabled(int position) {
        // Unlike getItemViewType, out-of-range positions are answered with false instead of
        // throwing.
        if ((position > -1) &&
                (position < mRows.size())) {
            return mRows.get(position).isEnabled();
        }else {
            return false;
        }
    }

    /**
     * Rows are not exposed as items, so every position reports null here and id 0 below.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = mRows.get(position);
        // The row builds or refills its own view; because ListView recycles by view type,
        // convertView, when not null, was last produced by a row of the same type.
        return row.getView(parent.getContext(), position, convertView, parent);
    }

    public final RootViewBasedAdapter add(Row row) {
        mRows.add(row);

        // Collections.sort is stable, so a new row whose order equals an existing row's is placed
        // after it; the sort runs on every add.
        Collections.sort(mRows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                return (lhs.getOrder() - rhs.getOrder());
            }
        });

        mVisibleRowsCount = mRows.size();
        // Returns the adapter so several add calls can be chained.
        return this;
    }

    /**
     * Removes every visible row of the given type and returns the last one removed, the
     * highest-placed, or null when none matched.
     */
    public final Row removeAllOfType(int type) {
        Row row, result = null;

        for (int i=0; i<mRows.size(); ) {
            row = mRows.get(i);
            if (row.getViewType() == type) {
                // The index is not advanced after a removal because the next row has shifted into
                // position i.
                if ((row = mRows.remove(i)) != null) {
                    result = row;
                }
            }else {
                i++;
            }
        }

        Collections.sort(mRows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                return (lhs.getOrder() - rhs.getOrder());
            }
        });

        mVisibleRowsCount = mRows.size();
        return result;
    }

    /**
     * Removes at most ammount visible rows of the type, lowest positions first, and returns true
     * only when exactly ammount were removed; with three matching rows, remove(t, 5) removes all
     * three and returns false, while remove(t, 0) removes nothing and returns true.
     */
    public final boolean remove(int type, int ammount) {
        Row row;
        int removeCounts=0;

        for (int i=0; i<mRows.size(); ) {
            if (removeCounts < ammount) {
                row = mRows.get(i);
                if (row.getViewType() == type) {
                    if ((row = mRows.remove(i)) != null) {
                        removeCounts++;
                    }
                }else {
                    i++;
                }
            }else {
                break;
            }
        }

        Collections.sort(mRows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                return (lhs.getOrder() - rhs.getOrder());
            }
        });

        mVisibleRowsCount = mRows.size();
        return (removeCounts == ammount);
    }

    /**
     * Works like remove but appends each taken row to the stash instead of discarding it, keeping
     * the same true-only-on-exact-count result.
     */
    public final boolean pushToStash(int type, int ammount) {
        Row row;
        int removeCounts=0;

        for (int i=0; i<mRows.size(); ) {
            if (removeCounts < ammount) {
                row = mRows.get(i);
                if (row.getViewType() == type) {
                    if ((row = mRows.remove(i)) != null) {
                        mHiddenRows.add(row);
                        removeCounts++;
                    }
                }else {
                    i++;
                }
            }else {
                break;
            }
        }

        Collections.sort(mRows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                return (lhs.getOrder() - rhs.getOrder());
            }
        });

        mVisibleRowsCount = mRows.size();
        return (removeCounts == ammount);
    }

    /**
     * Moves up to ammount stashed rows of the type back to the visible list, earliest stashed
     * first; the sort below puts them back at the positions their order values give.
     */
    public final boolean popFromStash(int type, int ammount) {
        Row row;
        int removeCounts=0;

        for (int i=0; i<mHiddenRows.size(); ) {
            if (removeCounts < ammount) {
                row = mHiddenRows.get(i);
                if (row.getViewType() == type) {
                    if ((row = mHiddenRows.remove(i)) != null) {
                        mRows.add(row);
                        removeCounts++;
                    }
                }else {
                    i++;
                }
            }else {
                break;
            }
        }

        Collections.sort(mRows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                return (lhs.getOrder() - rhs.getOrder());
            }
        });

        mVisibleRowsCount = mRows.size();
        return (removeCounts == ammount);
    }

    /**
     * Looks only at visible rows; stashed rows are not counted here or in getViewInstanceCount.
     */
    public final boolean containsAtLeastOneInstance(int type) {
        for (Row row : mRows) {
            if (row.getViewType() == type) {
                return true;
            }
        }

        return false;
    }

    public final int getViewInstanceCount(int type) {
        int counter = 0;
        for (Row row : mRows) {
            if (row.getViewType() == type) {
                counter++;
            }
        }

        return counter;
    }

    /**
     * The index is a position in the sorted visible list, matching getView positions; -1 means no
     * visible row has this type.
     */
    public final int getFirstIndexOfViewType(int viewType) {
        int size = mRows.size();
        Row row;

        for (int i=0; i<size; i++) {
            row = mRows.get(i);
            if (row.getViewType() == viewType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Scans the whole list and keeps the last match, so it returns the highest position of the
     * type or -1.
     */
    public final int getLastIndexOfViewType(int viewType) {
        int size = mRows.size(), result=-1;
        Row row;

        for (int i=0; i<size; i++) {
            row = mRows.get(i);
            if (row.getViewType() == viewType) {
                result = i;
            }
        }

        return result;
    }

    /*** If you need to sort rows, call this method to provide you with an Ordered Set of Rows
     * It's only recommended to change the internal order of the rows not the adapter's rows**/
    protected void sort() {
        // Only reorders; mVisibleRowsCount is not recalculated here.
        Collections.sort(mRows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                return (lhs.getOrder() - rhs.getOrder());
            }
        });
    }

    /**
     * Same unchecked lookup as getItemViewType: an invalid position throws.
     */
    protected final Row get(int position) {
        return mRows.get(position);
    }

    /**
     * Resynchronizes the reported count with mRows and then re-sorts, for use when the rows' order
     * values have changed.
     */
    protected void updateVisibleRowsCountAndSort() {
        mVisibleRowsCount = mRows.size();

        sort();
    }

    /**
     * Empties both the visible list and the stash; destroy below has the same effect.
     */
    public void clear() {
        mRows.clear();
        mHiddenRows.clear();
        mVisibleRowsCount = 0;
    }

    @Override
    public void destroy() {
        mRows.clear();
        mHiddenRows.clear();
        mVisibleRowsCount = 0;
    }

    /**
     * Contract each row fulfils: its view type picks the recycling pool, its order places it in
     * the list, and isEnabled decides whether it is clickable.
     */
    public static interface Row {
        public abstract int getViewType();
        public abstract int getOrder();
        public abstract boolean isEnabled();
        public abstract View getView(Context context, int position, View convertView, ViewGroup parent); //Full custom hybrid API
    }

    /**
     * Base for non-clickable rows whose type and order are fixed at construction; subclasses
     * supply only getView.
     */
    protected abstract static class SpacingRow implements Row {
        private final int mType;
        private final int mOrder;

        public SpacingRow(int viewType, int order) {
            mType = viewType;
            mOrder = order;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public int getViewType() {
            return mType;
        }

        @Override
        public int getOrder() {
            return mOrder;
        }

        static class SpacingView extends View {
            public SpacingView(Context context, int heightAttrId, int debugColor) {
                super(context);

                // Reads one dimension attribute from the context's theme; a missing attribute
                // yields 0 pixels.
                TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{heightAttrId});
                int size = styledAttributes.getDimensionPixelSize(0, 0);

                // The -1 width is MATCH_PARENT; the height is the attribute's pixel size.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, size);
                this.setLayoutParams(params);
                this.setMinimumHeight(size);

                // The TypedArray must be recycled once read.
                styledAttributes.recycle();
            }
        }
    }

    /**
     * The height argument is a theme attribute id, not a pixel value; 0 selects
     * R.attr.footer_spacer_height.
     */
    public static class FooterSpacingRow extends SpacingRow {
        private final int mHeightAttrID;
        public FooterSpacingRow(int viewType, int order, int height) {
            super(viewType, order);
            mHeightAttrID = height;
        }

        @Override
        public View getView(Context context, int position, View convertView, ViewGroup parent) {
            // The height is applied on every call, so a recycled convertView takes the height
            // of this row.
            View v = convertView;
            if (v == null) {
                // A new view is sized from the default footer attribute, then resized below to
                // this row's attribute.
                v = new SpacingView(context, R.attr.footer_spacer_height, Color.parseColor("#CCFF0000"));
            }

            // With mHeightAttrID 0 the default attribute is read; with any other id that
            // attribute's dimension sets the height.
            final int attKey = (mHeightAttrID != 0) ? mHeightAttrID : R.attr.footer_spacer_height;
            TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{attKey});
            v.setMinimumHeight(styledAttributes.getDimensionPixelSize(0, 0));

            // A convertView without layout params keeps only its minimum height.
            if (v.getLayoutParams() != null) {
                v.getLayoutParams().height = styledAttributes.getDimensionPixelSize(0, 0);
            }

            styledAttributes.recycle();

            return v;
        }
    }

    /***
     * Static class to hold a TextView containing arbitrary text. The layout is empty and contains an empty TextView
     * Subclass this class if you want to style the TextView further (markup)
     */
    public static class FooterRow extends SpacingRow {
        /**
         * Text shown in the disclaimer TextView; it is written into the view on each getView call.
         */
        public final String mText;

        public FooterRow(int viewType, int order, String text) {
            super(viewType, order);
            mText = text;
        }

        @Override
        public View getView(Context context, int position, View convertView, ViewGroup parent) {
            // The width is set only on a new view. The text is set on every call.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The layout comes from AndroidLayoutLoader and is inflated without a parent, so
                // its own root layout params are not applied.
                convertView = inflater.inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.LIST_VIEW_FOOTER_DISCLAIMER_VIEW), null);

                TextView textView = (TextView) convertView.findViewById(R.id.text_view_disclaimer);

                ViewGroup.LayoutParams params = textView.getLayoutParams();
                // The parent's current width is used, which is 0 if the parent has not been laid
                // out yet.
                params.width = parent.getWidth();
                textView.setLayoutParams(params);
            }

            ((TextView) convertView.findViewById(R.id.text_view_disclaimer)).setText(mText);

            // The same view is returned, whether new or recycled.
            return convertView;
        }
    }
}
