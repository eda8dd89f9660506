/*
 * Builds the list-style rows for a music adapter: each item gets a Row whose getView creates or
 * reuses a ListRow view holder, paints its background and binds the item. A ListRow is made by the
 * subclass's view factory and inflates its own layout. It picks up the views it finds and sets up
 * the auxiliary button from the button type and offline state. Binding goes through the public
 * recycle, which applies the parent adapter's edit mode, drag and checked state and then calls the
 * subclass's abstract recycle. The holder keeps the item index it was last bound to, and its click
 * handlers read it back through the parent adapter. getNewViewFactory is called from the
 * constructor, so a subclass's implementation runs before that subclass's own fields are set.
 */
package com.valvoria.nmusic.ui.fragments.base.common.lists;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.APIDependency;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.lists.views.StateListDrawableDefinitions;
import com.valvoria.ui.RootViewBasedAdapter;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.CheckBox;
import com.valvoria.ui.widgets.CoverOverlayView;
import com.valvoria.ui.widgets.ListRowButton;
import com.valvoria.ui.widgets.ListRowCoverView;
import com.valvoria.ui.widgets.ListRowOrderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public
abstract
class AbstractListViewAdapter<D extends MusicObject>
extends AbstractGridAndListViewAdapter<D>
{
    protected
    static
    class ListRowViewHolder<D extends MusicObject>
    {
        /**
         * Supplies ListRow holders for the adapter; getNewView must return a holder whose layout
         * is already inflated, because the row returns its mView directly.
         */
        public
        interface ViewFactory<D extends MusicObject>
        {
            public
            abstract
            ListRow<D> getNewView (final Context context);

            public
            abstract
            ListRow<D>[] getNewArray (final int count);
        }
    }

    /**
     * Holds the views of one list row and binds an item into them; the holder is stored as the
     * root view's tag, so a recycled convert view leads straight back to it.
     */
    protected static abstract class ListRow<D extends MusicObject> extends ViewHolder<D>
    {
        protected CoverOverlayView mCoverOverlayView = null;

        /**
         * Called with the item index the row was last bound to; in this file the returned value is
         * ignored by the button's click handler.
         */
        protected interface OnShowMoreOptionsClickListener { boolean onShowMoreOptions (final int position); }

        protected final TextView    mTextViewTitle;
        protected final TextView    mTextViewSubtitle;
        protected final TextView    mTextViewLength;
        protected final TextView    mTextViewNumberOfTracks;
        protected final ListRowButton mListRowButtonMore;
        protected final ListRowOrderView mListRowOrderView;
        protected final ListRowCoverView mListRowCoverView;
        protected final View        mViewDivider;

        protected final View        mViewDragHandle;

        protected final View        mView;

        /**
         * Target of the alternating or selected background set by the row's getView.
         */
        public
        final View mBackgroundView;

        public ListRow (final Context context,
                        final int resourceID,
                        final OnCellItemClickListener<D> listener,
                        final AbstractListViewAdapter<D> parent,
                        final EAuxButtonType auxButtonType,
                        final boolean hasStatusOverlay)
        {
            super(listener, parent, auxButtonType, hasStatusOverlay);

            // Inflated without a parent, so nothing is attached here; the returned view is handed
            // to the list by getView.
            mView = LayoutInflater.from(context).inflate(resourceID, null);
            // The tag is how getView recovers this holder from a reused convert view, so it must
            // be set before the view is ever returned.
            mView.setTag(this);

            mBackgroundView = mView.findViewById(R.id.view_group_row);

            mListRowOrderView = (ListRowOrderView)mView.findViewById(R.id.list_row_order_view);

            mTextViewTitle = (TextView)mView.findViewById(R.id.text_view_title);
            mTextViewSubtitle = (TextView)mView.findViewById(R.id.text_view_subtitle);
            mTextViewLength = null;
            mTextViewNumberOfTracks = null;

            mListRowCoverView = (ListRowCoverView)mView.findViewById(R.id.list_view_cover_view_id);

            mViewDivider = null;
            if(mViewDivider!=null) mViewDivider.setVisibility(View.GONE);

            mListRowButtonMore = (ListRowButton)mView.findViewById(R.id.list_view_more_button_view_id);
            // Any view looked up here may be missing from a given layout, so each one is
            // null-checked before use.
            if(mListRowButtonMore!=null)
            {
                boolean isVisibile = true;

                // FOLLOW and SHARE take their icon from a theme attribute; if getFollowIconAttrId
                // returns 0 there is no icon and the button is hidden instead.
                if(mAuxButtonType==EAuxButtonType.FOLLOW || mAuxButtonType==EAuxButtonType.SHARE)
                {
                    final int imageResourceID = getFollowIconAttrId();

                    if (imageResourceID != 0)
                    {
                        // The attribute is resolved against the current theme to a drawable
                        // resource, and the TypedArray is recycled right after the single read.
                        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{imageResourceID});
                        mListRowButtonMore.setImageResource(typedArray.getResourceId(0, 0));
                        typedArray.recycle();
                    }
                    else isVisibile = false;

                }
                else if(mAuxButtonType==EAuxButtonType.VIDEO)
                {
                    // For VIDEO the background is cleared and the button disabled; the icon itself
                    // is chosen per item in recycle.
                    mListRowButtonMore.setBackgroundDrawable(null);
                    mListRowButtonMore.setBackgroundResource(0);
                    mListRowButtonMore.setEnabled(false);
                }
                else isVisibile = false;

                // At construction the button is shown only when the type is not NONE, the app is
                // not offline, and the branch above kept isVisibile true; for example, FOLLOW with
                // a 0 icon attribute ends up GONE.
                mListRowButtonMore.setVisibility(mAuxButtonType!= EAuxButtonType.NONE &&
                                                 !OfflineController.isOffline() &&
                                                  isVisibile ? View.VISIBLE : View.GONE);
            }

            mViewDragHandle = mView.findViewById(R.id.list_view_drag_handle_view_id);
            mCheckBox = (CheckBox)mView.findViewById(R.id.list_view_check_box_view_id);
            if(hasStatusOverlay)
            {
                // Looked up only when a status overlay was requested, and set to the list cover
                // style.
                mCoverOverlayView = (CoverOverlayView)mView.findViewById(R.id.cover_overlay_view);
                mCoverOverlayView.setCoverType(CoverOverlayView.E_COVER_TYPE.COVER_TYPE_LIST);
            }
        }

        public
        View recycle (final Context context,
                      final int position,
                      final D data,
                      final String url,
                      final AbstractListViewAdapter<D> parent)
        {
            // Both flags are read from the parent each time a row is bound, so turning edit mode
            // or dragging on or off shows up as rows are redrawn.
            final boolean isEditModeEnabled = parent.isEditModeEnabled();
            final boolean isDraggable = parent.isDraggable();

            if(mCheckBox!=null)
            {
                // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so row
                // contents do not shift when edit mode is toggled.
                mCheckBox.setVisibility(isEditModeEnabled ? View.VISIBLE : View.INVISIBLE);

                // set selection state
                //
                mIgnoreCheckState = true;
                mCheckBox.setChecked(parent.isChecked(data));
                mIgnoreCheckState = false;
            }

            if(mAuxButtonType==EAuxButtonType.FOLLOW && mListRowButtonMore!=null)
            {
                // The selected state of the follow button mirrors isFollowed for the bound item.
                mListRowButtonMore.setSelected(isFollowed(data));
            }

            if(mViewDragHandle!=null)
            {
                mViewDragHandle.setVisibility(isDraggable ? View.VISIBLE : View.GONE);
            }

            // The subclass fills its own views here, after the shared controls have been set for
            // this item.
            recycle(context, position, data, isEditModeEnabled);

            if(mListRowCoverView !=null)
            {
                // In edit mode the cover is unloaded and hidden, though it still takes up its
                // space; otherwise it is loaded from url at the available cover sizes.
                if (isEditModeEnabled)
                {
                    mListRowCoverView.unload();
                    mListRowCoverView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mListRowCoverView.setVisibility(View.VISIBLE);
                    mListRowCoverView.load(url, CachedImageView.AVAILABLE_COVERS_SIZES);
                }
            }

            if(mListRowButtonMore!=null)
            {
                if(mAuxButtonType==EAuxButtonType.VIDEO)
                {
                    // Index 0 is the normal video icon and index 1 the unavailable one; only a
                    // TRACK that does not allow streaming switches to 1, and every other object
                    // type keeps 0.
                    final TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.vi_mobile_video_icon,
                                                                                           R.attr.vi_mobile_video_icon_unavailable});
                    int imageIndex = 0;
                    switch (data.getMusicObjectType())
                    {
                        case TRACK:
                        {
                            if(!((Track)data).isStreamingAllowed())
                            {
                                imageIndex = 1;
                            }
                        } break;
                    }
                    mListRowButtonMore.setImageResource(typedArray.getResourceId(imageIndex, 0));
                    typedArray.recycle();
                }

                // Visibility here depends only on the button type and edit mode, so a bound row
                // shows the button for any type other than NONE when edit mode is off.
                mListRowButtonMore.setVisibility((mAuxButtonType== EAuxButtonType.NONE || isEditModeEnabled ? View.GONE : View.VISIBLE));
            }

            // Stored as the item index, not the list row index, because the click handlers pass it
            // to getItemAt.
            mPosition = position;
            return mView;
        }

        protected
        abstract
        void recycle (final Context context,
                      final int position,
                      final D data,
                      final boolean isEditModeEnabled);

        /**
         * Both divider methods act only when a divider view exists; the height goes straight into
         * the view's existing layout params.
         */
        public final
        void setDividerProperties (final int resourceID, final int height)
        {
            if(mViewDivider!=null)
            {
                mViewDivider.setBackgroundResource(resourceID);
                mViewDivider.getLayoutParams().height = height;
            }
        }

        public final
        void setDividerVisibility (final boolean isVisible)
        {
            if(mViewDivider!=null)
            {
                mViewDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        public final
        void setOnItemClickListener (final ListRow.OnShowMoreOptionsClickListener listener)
        {
            if(mListRowButtonMore!=null)
            {
                // FOLLOW clicks are handled here. The item at mPosition is passed to
                // onAuxButtonClicked, and only if that returns true is the selected state flipped
                // and the parent told to redraw. Every other type goes through the given listener.
                mListRowButtonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        if (mAuxButtonType == EAuxButtonType.FOLLOW)
                        {
                            if(mListener.onAuxButtonClicked(mParent.getItemAt(mPosition), mAuxButtonType))
                            {
                                // toggle button state
                                //
                                mListRowButtonMore.setSelected(!mListRowButtonMore.isSelected());

                                // notify parent
                                //
                                mParent.notifyDataSetChanged();

                            }
                        }
                        else listener.onShowMoreOptions(mPosition);
                    }
                });
            }
        }
    }
    
    /**
     * Resolved once from the theme in the constructor and applied to each new holder.
     */
    protected final int mDividerResourceId;
    protected final int mDividerHeight;
    protected final boolean mOffline;

    protected final ListRowViewHolder.ViewFactory<D> mViewFactory;
    
    public AbstractListViewAdapter (final Context context,
    							    final String listID,
                                    final MusicObject.DataSource dataSource,
                                    final MusicObject.DataType defaultSortCriteria,
                                    final AbstractGridAndListViewAdapter.OnCellItemClickListener<D> listener,
                                    final boolean offline,
                                    final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                    final boolean hasStatusOverlay)
    {
        // Delegates with isEditable false.
        this(context, listID, dataSource, defaultSortCriteria, listener, offline, auxButtonType, false, hasStatusOverlay);
    }

    public AbstractListViewAdapter (final Context context,
                                    final String listID,
                                    final MusicObject.DataSource dataSource,
                                    final MusicObject.DataType defaultSortCriteria,
                                    final AbstractGridAndListViewAdapter.OnCellItemClickListener<D> listener,
                                    final boolean offline,
                                    final AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType,
                                    final boolean isEditable,
                                    final boolean hasStatusOverlay)
    {
        super(context, listID, dataSource, defaultSortCriteria, 5, null, listener, isEditable, auxButtonType, hasStatusOverlay);

        // get divider properties
        //
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.mobile_list_divider,
                                                                               R.attr.list_view_row_divider_height});
        // Both attributes default to 0 when the theme does not define them.
        mDividerResourceId = typedArray.getResourceId(0, 0);
        mDividerHeight = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

        mOffline = offline;
        // Runs at the end of construction, after the divider values are set; the factory is shared
        // by every row this adapter creates.
        mViewFactory = getNewViewFactory();
    }

    @Override
    protected
    ArrayList<RootViewBasedAdapter.Row> getNewRowsForItems (final int numberOfItems)
    {
        // Maps the checkbox's position back to an item and stores the checked state on the
        // adapter; a position with no item is ignored.
        final AbstractGridAndListViewAdapter.OnCheckedChangedListener checkedChangedListener = new OnCheckedChangedListener()
        {
            @Override
            public
            void onCheckedChanged (int position, boolean isChecked)
            {
                final D item = getItemAt(position);
                if(item!=null) setChecked(item, isChecked);
            }
        };

        // Returns false for a position with no item; otherwise reports the item and the adapter's
        // button type to the click listener.
        final ListRow.OnShowMoreOptionsClickListener itemClickListener = new ListRow.OnShowMoreOptionsClickListener() {
            @Override
            public boolean onShowMoreOptions(final int position)
            {
                final D item = getItemAt(position);
                return (item!=null ? mOnItemClickListener.onAuxButtonClicked(item, mAuxButtonType) : false);
            }
        };

        final int numberOfRows = numberOfItems;

        // One Row per item; all rows share the two listeners above.
        final ArrayList<Row> rows = new ArrayList<Row>(numberOfItems);
        for (int i = 0; i < numberOfRows; i++)
        {
            rows.add(new Row() {

                // Created lazily on the first getView, where a Context is available, and then
                // reused by this Row for every later call.
                StateListDrawableDefinitions.ListRowBackgroundDrawable mEvenRowBackgroundDrawable = null;
                StateListDrawableDefinitions.ListRowBackgroundDrawable mOddRowBackgroundDrawable = null;

                @Override
                public boolean isEnabled()
                {
                    return true;
                }

                @Override
                public int getViewType()
                {
                    return 0;
                }

                @Override
                public View getView (final Context context, int position, View convertView, ViewGroup parent)
                {
                    if(mEvenRowBackgroundDrawable==null)
                    {
                        mEvenRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.EVEN);
                        mOddRowBackgroundDrawable = new StateListDrawableDefinitions.ListRowBackgroundDrawable(context, StateListDrawableDefinitions.ItemStateListDrawable.Parity.ODD);
                    }

                    ListRow<D> viewHolder;

                    // A new holder is wired up only once, when it is made; a reused view already
                    // carries its listeners and divider settings from that first setup.
                    if (convertView == null)
                    {
                        viewHolder = mViewFactory.getNewView(context);
                        viewHolder.setDividerProperties(mDividerResourceId, mDividerHeight);
                        convertView = viewHolder.mView;
                        viewHolder.setOnCheckedChangeListener(checkedChangedListener);
                        viewHolder.setOnItemClickListener(itemClickListener);
                    }
                    else
                    {
                        viewHolder = (ListRow<D>) convertView.getTag();
                    }

                    // Converts the list row index to an item index by removing the rows that come
                    // before the items; for example, row 3 with an offset of 1 becomes item 2.
                    position = (position - mItemsRowsOffset);
                    final D item = getItemAt(position);

                    // set background
                    //
                    if(isSelected(item))
                    {
                        // Odd item indices use the even drawable and even indices the odd one. For
                        // example, item 2 gets the odd drawable and item 3 the even one. Selected
                        // items get the selected resource of the same drawable pair.
                        if ((position % 2) != 0)
                        {
                            viewHolder.mBackgroundView.setBackgroundResource(mEvenRowBackgroundDrawable.mResources.mSelectedBackgroundResourceId);
                        }
                        else
                        {
                            viewHolder.mBackgroundView.setBackgroundResource(mOddRowBackgroundDrawable.mResources.mSelectedBackgroundResourceId);
                        }
                    }
                    else
                    if ((position % 2) != 0)
                    {
                        APIDependency.setBackgroundDrawable(viewHolder.mBackgroundView, mEvenRowBackgroundDrawable);
                    }
                    else
                    {
                        APIDependency.setBackgroundDrawable(viewHolder.mBackgroundView, mOddRowBackgroundDrawable);
                    }

                    // set divider's visibility
                    //
                    viewHolder.setDividerVisibility(position >= (getCount() - mItemsRowsOffset) ? false : true);

                    // recycle view holder
                    //
                    return viewHolder.recycle(context,
                            position,
                            item,
                            getBitmapDrawableURL(item),
                            AbstractListViewAdapter.this);
                }

                @Override
                public int getOrder()
                {
                    return 0;
                }
            });
        }

        return rows;
    }
    
    @Override
    protected
    boolean removeRowsForItems (ArrayList<D> unmanaged_items)
    {
    	// Removes as many rows as there are items given, always starting from the first row.
    	return super.remove(0, unmanaged_items.size());
    }

    /**
     * Called once from the constructor, before any subclass field initializers have run, so it
     * must not depend on them.
     */
    protected
    abstract
    ListRowViewHolder.ViewFactory<D> getNewViewFactory();
}
