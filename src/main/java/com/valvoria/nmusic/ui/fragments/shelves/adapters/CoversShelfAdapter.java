/*
 * Keeps a shelf's items in one list and answers the adapter queries from it. It saves and restores
 * that list in a Bundle under the instance name plus ".mItems". It also records the visible range
 * passed to markAsVisible, where -1 means no range has been marked.
 */
package com.valvoria.nmusic.ui.fragments.shelves.adapters;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.containers.scroll.horizontal.BaseAdapterExtended;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public abstract class CoversShelfAdapter<D extends MusicObject> extends BaseAdapterExtended {

   protected final String mInstanceName;
   protected final ArrayList<MusicObject> mItems;

   /**
    * Stays -1 until markAsVisible is called, and returns to -1 after clear or destroy. The getters
    * report -1 as 0.
    */
   private int mFirstVisible = -1;
   private int mLastVisible = -1;

   /*
    * Constructor
    */
   public CoversShelfAdapter(final String instanceName) {
      mInstanceName = instanceName;
      mItems = new ArrayList<MusicObject>();
   }

   public abstract void cancel();

   @Override
   public int getCount() {
      return ((mItems != null) ? mItems.size() : 0);
   }

   @Override
   public Object getItem(final int position) {
      return mItems.get(position);
   }

   @Override
   public long getItemId(final int position) {
      // Every item reports id 0, so ids cannot tell items apart.
      return 0;
   }

   public void add(final D mo) {
      mItems.add(mo);
   }

   public void add(final ArrayList<D> mo) {
      mItems.addAll(mo);
   }

   public final int getFirstVisibleIndex() {
      return Math.max(mFirstVisible, 0);
   }

   public final int getLastVisibleIndex() {
      return Math.max(mLastVisible, 0);
   }

   /**
    * Returns true when either bound differs. For example, with 2..5 stored, a call with 2..6
    * returns true, and repeating 2..6 then returns false.
    */
   public boolean markAsVisible(final int first, final int last) {
      boolean visibilityHasChanged = (mFirstVisible != first) || (mLastVisible != last);
      mFirstVisible = first;
      mLastVisible = last;
      return visibilityHasChanged;
   }

   public void start(final Bundle savedInstanceState) {
      if (savedInstanceState != null) {
         @SuppressWarnings("unchecked")
         final ArrayList<D> temp = (ArrayList<D>) savedInstanceState.getSerializable(mInstanceName + ".mItems");
         // The identity check skips copying when the bundle hands back this very list, because
         // clearing it first would empty both.
         if ((temp != null) && (temp != mItems)) {
            mItems.clear();
            mItems.addAll(temp);
         }
      } else {
         // With no saved state the shelf starts empty.
         mItems.clear();
      }
   }

   public void stop(final Bundle bundle) {
      // An empty list is not saved. A later start with that bundle then finds no key and keeps the
      // current items.
      if ((mItems.size() > 0) && (bundle != null)) {
         bundle.putSerializable(mInstanceName + ".mItems", mItems);
      }
   }

   public void clear() {
      mItems.clear();
      mFirstVisible = -1;
      mLastVisible = -1;
   }

   public void destroy() {
      mItems.clear();
      mFirstVisible = -1;
      mLastVisible = -1;
   }
}
