/*
 * A horizontal shelf of covers that loads its items through MusicService and shows the result in
 * its header, list and placeholder. The layout, adapter and click handlers are built in
 * inflateAndAttachLayout, which runs inside the AbstractShelf constructor. onStarted restores
 * saved state and requests the first page unless loading had completed; onStopped saves state and
 * cancels requests. The MusicService.Delegate callbacks move mPageStatus from WAITING through
 * LOADING to LOADED. recycle updates the header and swaps the list and placeholder only once the
 * page is LOADED.
 */
package com.valvoria.nmusic.ui.fragments.shelves.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicObject.DataSource;
import com.valvoria.common.services.music.MusicObject.DataType;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.ui.containers.scroll.horizontal.BaseAdapterExtended;
import com.valvoria.ui.containers.scroll.horizontal.list.AdapterView;
import com.valvoria.ui.containers.scroll.horizontal.list.HorizontalListView;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import pt.sapo.mobile.android.musicbox.R;

public abstract class CoversShelf<D extends MusicObject> extends AbstractShelf<D, CoversShelfAdapter<D>> implements MusicService.Delegate {

   public static final int LIMIT_UNKNOWN = -1;
   
   /**
    * Loading state of the shelf's single page. It is WAITING before any request, LOADING once a
    * task starts, and LOADED after the task completes, is cancelled or reports no more data.
    */
   private enum PageStatus {
      WAITING,
      LOADING,
      LOADED
   };
   
   // Variables
   private boolean mCompleted = false;
   /**
    * Set to WAITING in inflateAndAttachLayout during the superclass constructor. A field
    * initializer here would run afterwards and overwrite that value.
    */
   private PageStatus mPageStatus;
   /**
    * Maximum number of covers requested, capped at MusicService.MAX_COVERS_PER_SHELF.
    */
   private final int mLimit;

   // Views
   private HorizontalListView mHorizontalVariableListView;
   private TextView mTextViewShelfTitle;
   private TextView mTextViewSeeAll;
   private AbstractPlaceholderView mPlaceholder;
   private View mShelfDivider;

   /*
    * Constructor
    */
   public CoversShelf(final String instanceName, final Context context, final DataSource dataSource, final DataType dataType, final int maxItems, final Delegate<D> delegate) {
      super(instanceName, context, dataSource, dataType, delegate);
      DebugTrace.registerToken(getClass());  
      // mLimit is assigned after the superclass constructor returns, so it is still 0 while
      // inflateAndAttachLayout runs.
      mLimit = (maxItems > MusicService.MAX_COVERS_PER_SHELF) ? MusicService.MAX_COVERS_PER_SHELF : maxItems;
   }

   @Override
   protected final void inflateAndAttachLayout(final Context context) {
      // 1. Reference the layout parameters
      mPageStatus = PageStatus.WAITING;
      // Read in step 4 and recycled in step 8, after its last use.
      final TypedArray coverHeights = context.obtainStyledAttributes(new int[] { R.attr.shelf_cover_content_height_for_single_text_view });

      // 2. Inflate the layout. Already sets the layout params.
      LayoutInflater.from(context).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SHELF_COVERS_VIEW), this, true);
      
      // 3. Find the views
      mHorizontalVariableListView = (HorizontalListView) findViewById(R.id.lazy_horizontal_scroll_view_covers);
      mShelfDivider = findViewById(R.id.shelf_bottom_divider_view);
      
      // 4. Apply template
      final int numberOfTextLines = getNumberOfExpectedTextViews();
      // Only tiles with a single text line get the shorter height from the theme attribute.
      // Otherwise the list keeps the height set in the layout.
      if (numberOfTextLines == 1) {
         mHorizontalVariableListView.getLayoutParams().height = coverHeights.getDimensionPixelSize(0, 0);
      }
      
      // 5. Init the adapter / scrollview
      if (!isInEditMode()) {
         // Skipped in the layout editor, where mAdapter stays null.
         mAdapter = getNewAdapter();
         mHorizontalVariableListView.setAdapter((BaseAdapterExtended) mAdapter);
         mHorizontalVariableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(final AdapterView<?> listView, final View itemView, final int position, final long id) {
               if (mDelegate != null) {
                  final CoversShelfAdapter<D> adapter = (CoversShelfAdapter<D>) listView.getAdapter();
                  // A click position past the adapter's items is ignored, so only real items reach
                  // the delegate.
                  if (position < adapter.getCount()) {
                     mDelegate.onItemClicked(mDataSource, (D) listView.getAdapter().getItem(position));
                  }
               }
            }
         });
      }

      // 6. Init the shelf's layout
      final ViewGroup shelfHeader = (ViewGroup) findViewById(R.id.shelf_header_layout);
      mTextViewShelfTitle = (TextView) shelfHeader.findViewById(R.id.text_view_title);
      mTextViewShelfTitle.setText(getTitle(getResources()));
      mTextViewShelfTitle.setClickable(false);
      // The title and the see-all button both open the full list for this shelf's object type,
      // data source and data type.
      mTextViewShelfTitle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (mDelegate != null) {
               mDelegate.onSeeAll(getMusicObjectType(), mDataSource, mDataType);
            }
         }
      });
      mTextViewSeeAll = (TextView) shelfHeader.findViewById(R.id.text_view_see_all);
      mTextViewSeeAll.setText(getButtonTitle(getResources()));
      mTextViewSeeAll.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (mDelegate != null) {
               mDelegate.onSeeAll(getMusicObjectType(), mDataSource, mDataType);
            }
         }
      });
      
      // 7. Init the placeholder
      mPlaceholder = getPlaceholderView(context);
      if (mPlaceholder != null) {
         // The placeholder takes the two-line cover height, the horizontal margin on both sides
         // and the vertical margin below, and sits under the shelf header. It starts GONE until
         // recycle finds the adapter empty.
         final TypedArray attrs = context.obtainStyledAttributes(new int[] { R.attr.shelf_cover_content_height_for_two_text_views, R.attr.content_horizontal_margin, R.attr.content_vertical_margin });
         final int height = attrs.getDimensionPixelSize(0, 0);
         final int marginSize = attrs.getDimensionPixelSize(1, 0);
         final int bottomMargin = attrs.getDimensionPixelSize(2, 0);
         attrs.recycle();
         final LayoutParams rllp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
         rllp.addRule(RelativeLayout.BELOW, R.id.shelf_header_linear_layout);
         rllp.setMargins(marginSize, 0, marginSize, bottomMargin);
         mPlaceholder.setLayoutParams(rllp);
         addView(mPlaceholder);
         mPlaceholder.setVisibility(View.GONE);
      }

      // 8. Dealloc resources 
      coverHeights.recycle();
   }

   @SuppressWarnings("unchecked")
   @Override
   public AbstractShelf<D, CoversShelfAdapter<D>> recycle(final Context context) {
      // Nothing changes before the page is LOADED, so a shelf that is still waiting or loading
      // keeps its current look.
      if ((mAdapter != null) && (mPageStatus == PageStatus.LOADED)) {
         mAdapter.notifyDataSetChanged();
         // An empty result disables the header and dims the see-all text. The list, placeholder
         // and divider are swapped only when a placeholder exists.
         if (mAdapter.getCount() == 0) {
            mTextViewSeeAll.setEnabled(false);
            mTextViewShelfTitle.setEnabled(false);
            mTextViewSeeAll.setTextColor(getResources().getColor(R.color.light_text_color_default));
            if (mPlaceholder != null) {
               mHorizontalVariableListView.setVisibility(View.GONE);
               mPlaceholder.setVisibility(View.VISIBLE);
               mShelfDivider.setVisibility(View.GONE);
            }
         } else {
            mTextViewSeeAll.setEnabled(true);
            mTextViewShelfTitle.setEnabled(true);
            mTextViewSeeAll.setTextColor(getResources().getColor(R.color.dark_text_color_default));
            if (mPlaceholder != null) {
               mHorizontalVariableListView.setVisibility(View.VISIBLE);
               mPlaceholder.setVisibility(View.GONE);
               mShelfDivider.setVisibility(View.VISIBLE);
            }
         }
      }
      
      return this;
   }

   @Override
   public void onStarted(final Bundle savedInstanceState) {
      if (savedInstanceState != null) {
         mCompleted = savedInstanceState.getBoolean(mInstanceName + ".mCompleted", false);
         final HorizontalListView horizontalVariableListView = (HorizontalListView) findViewById(R.id.lazy_horizontal_scroll_view_covers);
         int scrollIndex = savedInstanceState.getInt(mInstanceName + ".scroll_index");
         int lastWidth = savedInstanceState.getInt(mInstanceName + ".width", 0);
         // A saved scroll offset is kept only if the width is unchanged. For example, a saved
         // width of 1080 and a current width of 1920 restart at offset 0.
         if (lastWidth != getWidth()) {
            scrollIndex = 0;
         }
         horizontalVariableListView.setInitialScrollX(scrollIndex);
         // Restored by ordinal, so the enum order must match the one saved in onStopped. A missing
         // key reads as 0, which is WAITING.
         mPageStatus = PageStatus.values()[savedInstanceState.getInt(mInstanceName + ".pageStatus")];
      } else {
         mCompleted = false;
      }
      // cancel and then start reset or restore the adapter's items before the list is redrawn.
      mAdapter.cancel();
      mAdapter.start(savedInstanceState);
      mAdapter.notifyDataSetChanged();
      
      // Refresh if not finished
      if (!mCompleted) {
         // Null ids ask for the first page, and hashCode identifies this shelf as the requester.
         onPerformRequest(null, mLimit, hashCode());
      }
   }

   @Override
   public void onStopped(final Bundle savedInstanceState) {
      mAdapter.stop(savedInstanceState);
      if (savedInstanceState != null) {
         // The list's total scroll delta is saved here and reused as the initial scroll position
         // in onStarted.
         savedInstanceState.putInt(mInstanceName + ".scroll_index", mHorizontalVariableListView.getTotalDelta());
         savedInstanceState.putBoolean(mInstanceName + ".mCompleted", mCompleted);
         savedInstanceState.putInt(mInstanceName + ".width", getWidth());
         savedInstanceState.putInt(mInstanceName + ".pageStatus", mPageStatus.ordinal());
      }
      // Requests registered for this shelf are cancelled after its state has been saved.
      MusicService.cancelAllRequestFor(this);
   }

   @Override
   public void onDestroy() {
      mAdapter.destroy();
      // After the items are dropped, the list is told that its data is no longer valid.
      mAdapter.notifyDataSetInvalidated();
      MusicService.cancelAllRequestFor(this);
   }
   
   @Override
   public void setTopDividerVisibility(final boolean visible) {
      // Nothing to do.
   }

   @Override
   public void forceChildrenDetach() {
      // removeAllViewsInLayout drops the list's children without requesting a new layout pass.
      mHorizontalVariableListView.removeAllViewsInLayout();
   }
   
   protected abstract int getNumberOfExpectedTextViews();

   /*
    * MusicService.Delegate
    */
   @Override
   public void onMusicServiceTaskStarted(int taskId) {
      // A new task always starts from an empty list.
      mAdapter.clear();
      mAdapter.notifyDataSetChanged();
      mCompleted = false;
      mPageStatus = PageStatus.LOADING;
   }
   
   @Override
   public void onMusicServiceTaskCancelled(int taskId) {
      // The shelf is not marked completed, so the next onStarted issues the request again.
      mCompleted = false;
      mPageStatus = PageStatus.LOADED;
   }

   @Override
   public void onMusicServiceTaskCompleted(int taskId) {
      mCompleted = true;
      mPageStatus = PageStatus.LOADED;
      // recycle runs now that the page is LOADED, updating the header, list and placeholder for
      // the result.
      recycle(getContext());
   }

   @Override
   public void onMusicServiceNoMoreData(int taskId) {
      // mCompleted is left unchanged here, so after a fresh task start it stays false and
      // onStarted requests again.
      mPageStatus = PageStatus.LOADED;
   }
}
