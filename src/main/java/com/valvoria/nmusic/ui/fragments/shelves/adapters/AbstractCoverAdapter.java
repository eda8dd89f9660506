/*
 * Builds the cover tiles of a horizontal shelf from the items held in CoversShelfAdapter, and
 * leaves the title text and the cover URL to subclasses through setText and getCoverURL. getView
 * looks up the item, and getItemView inflates or reuses a tile and binds its text, image and
 * overlay status. getView then shows the leading spacer for the layout direction. Views are reused
 * through a ViewHolder stored as the view's tag. A position past the end of the list gets an
 * empty, disabled tile.
 */
package com.valvoria.nmusic.ui.fragments.shelves.adapters;

import static com.valvoria.ui.views.CachedImageView.AVAILABLE_COVERS_SIZES;
import static com.valvoria.ui.views.CachedImageView.AVAILABLE_VIDEO_COVERS_SIZES;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicObject.DataSource;
import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.views.CachedImageView;
import com.valvoria.ui.widgets.CoverOverlayView;
import com.valvoria.ui.widgets.CoverOverlayView.E_COVER_TYPE;
import com.valvoria.ui.widgets.CoverOverlayView.Status;

import java.net.MalformedURLException;

import pt.sapo.mobile.android.musicbox.R;

public abstract class AbstractCoverAdapter<D extends MusicObject> extends CoversShelfAdapter<D> {
      
   /**
    * Source the items came from. Only DataSource.OFFLINE lets a running on-the-go verification
    * show a progress status.
    */
   protected final DataSource mDatasource;

   /**
    * Caches the four child views of one tile, so a reused view needs no findViewById calls, and
    * records the id of the item the tile currently shows.
    */
   public static class ViewHolder {
      
      public final TextView mTextViewTitle;
      public final TextView mTextViewSubtitle;
      public final CachedImageView mImageView;
      public final CoverOverlayView mCoverOverlayView;
      
      /**
       * Id of the bound item, or null when the tile shows an empty slot.
       */
      public String mId;
      
      public ViewHolder(final TextView textViewTitle, final TextView textViewSubtitle, final CachedImageView imageView, final CoverOverlayView coverOverlayView) {
         mTextViewTitle = textViewTitle;
         mTextViewSubtitle = textViewSubtitle;
         mImageView = imageView;
         mCoverOverlayView = coverOverlayView;
         // Each tile overlay is put into shelf mode once, when its holder is built.
         mCoverOverlayView.setCoverType(E_COVER_TYPE.COVER_TYPE_SHELF);
      }
   }

   /*
    * Constructor
    */
   public AbstractCoverAdapter(final String instanceName, final Context context, DataSource dataSource) {
      super(instanceName);
      mDatasource = dataSource;
   }

   /**
    * Has no work to stop. CoversShelf calls this right before start.
    */
   public void cancel() {
      // Nothing to do
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      final D item = getItemAtPosition(position);
      convertView = getItemView(position, convertView, parent, item);
      
      // Spacings
      if (AndroidLayoutLoader.getInstance().isRTL()) {
         // In right-to-left layouts the right spacer is shown, otherwise the left one. Neither is
         // hidden again here, so a reused view keeps whichever spacer it already had.
         convertView.findViewById(R.id.view_spacing_right).setVisibility(View.VISIBLE);
      } else {
         convertView.findViewById(R.id.view_spacing_left).setVisibility(View.VISIBLE);
      }
      
      return convertView;
   }
   
   private View getItemView(int position, View convertView, ViewGroup parent, D item) {
      // 1. Inflate the layout
      if (convertView == null) {
         // The video or plain cover layout is chosen only when a new view is inflated. A reused
         // convertView keeps the layout it was built with, whatever the new item is.
         if (item != null && item.getMusicObjectType() == MusicObjectType.TRACK && ((Track) item).isVideo()) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.RELATIVE_LAYOUT_SHELF_VIDEO_COVER), null);
         } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.RELATIVE_LAYOUT_SHELF_COVER), null);
         }
      }

      // 2. Init the view holder references
      ViewHolder viewHolder;
      // A view with no tag has just been inflated, so its holder is built once here and stored for
      // later reuse.
      if (convertView.getTag() != null) {
         viewHolder = (ViewHolder) convertView.getTag();
      } else {
         viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.text_view_title), (TextView) convertView.findViewById(R.id.text_view_subtitle), (CachedImageView) convertView.findViewById(R.id.cached_image_view_cover), (CoverOverlayView) convertView.findViewById(R.id.cover_overlay_view));
         convertView.setTag(viewHolder);
      }

      // 3. Update UI
      if (item != null) {
         setText(parent.getContext(), viewHolder, item);
         setImageDrawable(position, item, parent.getContext(), viewHolder.mImageView, isOnPreLayout());
         final Status status;
         // Long.valueOf parses the string id, so the id must be numeric or it throws
         // NumberFormatException. An offline shelf shows PROGRESS while a verification is running
         // and not yet completed. Every other case takes the status the overlay derives from the
         // item.
         if (MusicService.getOnTheGoIsVerifying(item.getMusicObjectType(), Long.valueOf(item.getId())) && !MusicService.getOnTheGoIsCompleted(item.getMusicObjectType(), Long.valueOf(item.getId())) && (mDatasource == DataSource.OFFLINE)) {
            status = Status.PROGRESS;
         } else {
            status = CoverOverlayView.getStatusForMusicObject(item);
         }
         viewHolder.mCoverOverlayView.setStatus(status);
      } else {
         viewHolder.mTextViewTitle.setText(null);
         viewHolder.mTextViewSubtitle.setText(null);
         // With a null item, load is still called, with a null URL and the plain cover sizes.
         setImageDrawable(position, null, parent.getContext(), viewHolder.mImageView, isOnPreLayout());
         viewHolder.mCoverOverlayView.setStatus(Status.DISABLED);
      }
      
      // 4. Set id
      viewHolder.mId = (item != null ? item.getId() : null);

      return convertView;
   }
   
   /**
    * Returns null for an empty list or for a position at or past the end. For example, position 5
    * with 5 items gives null, which getItemView renders as an empty tile.
    */
   protected D getItemAtPosition(final int position) {
      final int count = mItems.size();
      return (count == 0 || position >= count) ? null : (D) getItem(position);
   }

   protected abstract void setText(final Context context, final ViewHolder viewHolder, final D item);
   protected abstract String getCoverURL(final D item) throws MalformedURLException;

   /**
    * Nothing is loaded during pre-layout. Otherwise the URL is resolved only for a non-null item
    * whose image view is visible. A MalformedURLException from getCoverURL, a null item or a
    * hidden view all lead to a null URL. Video tracks use the video size set, and everything else
    * uses the cover size set.
    */
   private final void setImageDrawable(final int position, final D item, final Context context, final CachedImageView imageView, final boolean isOnPreLayout) {
      boolean isVideoclip  = false;
      String urlString  = null;
      
      if ((item != null) && (imageView.getVisibility() == View.VISIBLE) && !isOnPreLayout) {
         try {
            isVideoclip = (item.getMusicObjectType() == MusicObjectType.TRACK && ((Track) item).isVideo()) ? true : false;
            urlString = getCoverURL(item);
         } catch (MalformedURLException e) {
            urlString = null;
         }
      }
      
      if (!isOnPreLayout) {
         if (isVideoclip) {
            imageView.load(urlString, AVAILABLE_VIDEO_COVERS_SIZES);
         } else {
            imageView.load(urlString, AVAILABLE_COVERS_SIZES);
         }
      }
   }
}
