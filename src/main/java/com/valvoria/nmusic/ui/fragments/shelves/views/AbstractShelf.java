package com.valvoria.nmusic.ui.fragments.shelves.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicObject.DataSource;
import com.valvoria.common.services.music.MusicObject.DataType;
import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

/**
 * Base view for a shelf. mInstanceName prefixes every saved-state key, so shelves sharing a base
 * name still get distinct keys when source or type differ.
 */
public abstract class AbstractShelf<D extends MusicObject, A extends ListAdapter> extends RelativeLayout {

   /**
    * View types run consecutively from 1000. VIEW_TYPE_COUNT is one above the highest, so a new
    * type goes before it and it must be raised.
    */
   public static final int HEADER_ROW_VIEW_TYPE = 1000;
   public static final int SHELF_ARTISTS_VIEW_TYPE = 1001;
   public static final int SHELF_ARTIST_DISCOGRAPHY_VIEW_TYPE = 1002;
   public static final int SHELF_ARTISTS_SIMILARS_VIEW_TYPE = 1003;
   public static final int SHELF_ARTIST_VIDEOCLIPS_VIEW_TYPE = 1004;
   public static final int SHELF_PLAYLISTS_VIEW_TYPE = 1005;
   public static final int SHELF_ALBUMS_VIEW_TYPE = 1006;
   public static final int SHELF_GENRE_ARTISTS_VIEW_TYPE = 1007;
   public static final int SHELF_GENRE_ALBUMS_VIEW_TYPE = 1008;
   public static final int SHELF_CHANNEL_PLAYLISTS_VIEW_TYPE = 1009;
   public static final int SHELF_CHANNEL_ALBUMS_VIEW_TYPE = 1010;
   public static final int SHELF_CHANNEL_VIDEOCLIPS_VIEW_TYPE = 1011;
   public static final int SHELF_TRACKS_HEADER_VIEW_TYPE = 1012;
   public static final int SEE_ALL_TRACKS_ROW_VIEW_TYPE = 1013;
   public static final int TRACK_ROW_VIEW_TYPE = 1014;
   public static final int TRACK_ROW_FINAL_VIEW_TYPE = 1015;
   public static final int SHELF_AUTOCACHED_TRACKS_HEADER_VIEW_TYPE = 1016;
   public static final int SEE_ALL_AUTOCACHED_TRACKS_ROW_VIEW_TYPE = 1017;
   public static final int AUTOCACHED_TRACK_ROW_VIEW_TYPE = 1018;
   public static final int STATISTICS_VIEW_TYPE = 1019;
   public static final int COPYRIGHT_VIEW_TYPE = 1020;   
   public static final int SHELF_ALBUMS_OTHER_RELEASES_VIEW_TYPE = 1021;
   public static final int FOOTER_DISCLAIMER_VIEW_TYPE = 1022;
   public static final int PLACEHOLDER_ROW_VIEW_TYPE = 1023;
   public static final int FOOTER_FILTER_NO_RESULTS_VIEW_TYPE = 1024;
   public static final int BOTTOM_SPACING_VIEW_TYPE = 1025;
   public static final int VIEW_TYPE_COUNT = 1026;

   /*
    * Delegate's interface
    */
   public interface Delegate<D_ extends MusicObject> {
      public void onSeeAll(final MusicObjectType type, final DataSource source, final DataType dataType);
      public void onItemClicked(final DataSource dataSource, final D_ musicObject);
      public int getNumberOfItems();
   }
   
   // Variables
   protected final DataSource mDataSource;
   protected final DataType mDataType;
   protected final String mInstanceName;
   protected A mAdapter = null;
   /**
    * May be null; setDelegate replaces it at any time.
    */
   protected Delegate<D> mDelegate = null;
   
   /*
    * Constructor
    */
   public AbstractShelf(final String instanceName, final Context context, final DataSource dataSource, final DataType dataType, final Delegate<D> delegate) {
      super(context);
      
      // 1. Init delegate
      mDelegate = delegate;
      mDataSource = dataSource;
      mDataType = dataType;
      
      // 1.1 Generate instance name
      if ((mDataSource != null) && (mDataType != null)) {
         // The name becomes "base.SOURCE.TYPE", and a missing part is written NA, as in
         // "base.NA.TYPE". It is the bare base name only when both are null.
         mInstanceName = String.format("%s.%s.%s", instanceName, mDataSource.name(), mDataType.name());
      } else if (mDataSource != null) {
         mInstanceName = String.format("%s.%s.NA", instanceName, mDataSource.name());
      } else if (mDataType != null) {
         mInstanceName = String.format("%s.NA.%s", instanceName, mDataType.name());
      } else {
         mInstanceName = String.format("%s", instanceName);
      }
      
      // 2. Inflate shelf layout
      inflateAndAttachLayout(context);
   }
   
   /*
    * Simple setter.
    */
   public final void setDelegate(final Delegate<D> delegate) {
      mDelegate = delegate;
   }
   
   /*
    * Used to force all (possible) children detach.
    */
   public abstract void forceChildrenDetach();
   
   /*
    * Returns the view type for the adapter.
    */
   public abstract int getViewTypeForAdapter();

   /*
    * Inflates and fills the entire layout.
    */
   protected abstract void inflateAndAttachLayout(final Context context);

   /*
    * Returns a new adapter for this shelf.
    */
   protected abstract A getNewAdapter();

   /*
    * Returns implementing class type.
    */
   public abstract MusicObjectType getMusicObjectType();

   /*
    * Return the title.
    */
   public abstract String getTitle(final Resources resources);

   /*
    * Returns the button title.
    */
   public abstract String getButtonTitle(final Resources resources);

   /*
    * Returns a configured view to be used as placeholder for this shelf.
    */
   public abstract AbstractPlaceholderView getPlaceholderView(final Context context);

   /**
    * Sets the top divider visibility.
    * 
    * @param visible True to make it visible, false otherwise.
    */
   public abstract void setTopDividerVisibility(final boolean visible);
   
   /**
    * Called when a request is performed.
    * 
    * @param ids, An array of integers to use on loading, if null will start from
    *           first page.
    * @return True if a request was performed, false otherwise.
    */
   protected abstract boolean onPerformRequest(final int[] ids, final int size, final int requester);

   /*
    * The view is about to be used.
    */
   public abstract AbstractShelf<D, A> recycle(final Context context);

   /*
    * Called when the view "started".
    */
   public abstract void onStarted(final Bundle savedInstanceState);

   /*
    * Called when the view "stopped".
    */
   public abstract void onStopped(final Bundle savedInstanceState);

   /*
    * Called by the containing view when they want to permanently destroy this
    * shelf.
    */
   public abstract void onDestroy();
}
