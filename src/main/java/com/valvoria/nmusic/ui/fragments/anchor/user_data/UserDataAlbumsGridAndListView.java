package com.valvoria.nmusic.ui.fragments.anchor.user_data;

import android.content.Context;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.albums.SeeAllAlbumsGridAdapter;
import com.valvoria.nmusic.ui.fragments.anchor.albums.SeeAllAlbumsListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * This view represents any online user's data, displaying the user's albums
 * in a grid or list format, with the possibility to have a cell displayed as
 * non-interactive (e.g. loading).
 */
public abstract class UserDataAlbumsGridAndListView extends UserDataGridAndListView<Album> implements MusicService.AlbumsContentDelegate {
    
  /**
   * Creates a new <code>UserDataAlbumsGridAndListView<code> to display the
   * current user's albums overview.
   * 
   * @param context The context to hold this view.
   * @param instanceName A string that uniquely identifies this instance.
   * @param onItemClickListener The listener to receive event for album
   *          selection.
   * @param viewMaxWidth The maximum width for this view, 0 for unrestricted.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param auxButtonType The type of auxiliary button to display in newly
   *          created adapters.
   * @param hasStatusOverlay Whether this view's cell items can have status
   *          overlay (e.g. unplayable items).
   */
  public UserDataAlbumsGridAndListView(Context context, String instanceName, AbstractGridAndListViewAdapter.OnCellItemClickListener<Album> onItemClickListener, int viewMaxWidth, boolean isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // The data, source and type are null because the user's collection is not tied to one item.
    // The short base constructor makes the view editable.
    super(context, null, null, null, instanceName, onItemClickListener, viewMaxWidth, isOfflineModeSimulated, auxButtonType, hasStatusOverlay);
  }
  
  @Override
  protected MusicObject.MusicObjectType getMainMusicObjectType() {
    return MusicObject.MusicObjectType.ALBUM;
  }
  
  @Override
  protected AbstractGridAndListViewAdapter<Album> getNewListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean isOfflineModeSimulated,
    AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay) {
    // List cells take the caller's button type and editable flag.
    return new SeeAllAlbumsListAdapter(context, dataSource, dataType, mOnItemClickListener, isOfflineModeSimulated, auxButtonType, isEditable, hasStatusOverlay);
  }
  
  @Override
  protected AbstractGridAndListViewAdapter<Album> getNewGridAdapter(Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean isOfflineModeSimulated,
    boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // Grid cells always get EAuxButtonType.NONE, whatever auxButtonType is passed. Only the list
    // layout can show the auxiliary button.
    return new SeeAllAlbumsGridAdapter(context, dataSource, dataType, gridViewSpec, mOnItemClickListener, isOfflineModeSimulated, isEditable, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, hasStatusOverlay);
  }
  
  @Override
  public void onMusicServiceDataReceived(ArrayList<Album> data, int responseCode) {
    super.onMusicServiceDataReceived(data, responseCode);
    // Only responses carrying this view's request id (its hashCode) reach the adapters. Other
    // responses still go through the base handling, which may enable the edit button.
    if (responseCode == getLoadDataRequestId()) {
      for (AbstractGridAndListViewAdapter<Album> innerAdapter : getAllAdapters()) {
        // Every adapter receives the data, grid and list alike, so switching layout shows the same
        // items.
        innerAdapter.add(data);
        innerAdapter.notifyDataSetChanged();
      }
    }
  }
  
  @Override
  public int getPlaceholderImageResourceId() {
    // This is a theme attribute id, not a drawable id, so it must be resolved against the current
    // theme.
    return R.attr.bsib_mobile_blank_slate_albums_icon;
  }
  
  @Override
  public int getPlaceholderStringId() {
    return R.string.lbl_albums_blank_slate_msg;
  }
  
}
