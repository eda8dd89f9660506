package com.valvoria.nmusic.ui.fragments.anchor.user_data;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.SeeAllPlaylistsGridAdapter;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.SeeAllPlaylistsListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

/**
 * This view represents any online user's playlist data, displaying the user
 * playlists in a grid or list format, with the possibility to have a cell
 * displayed as non-interactive (e.g. loading).
 */
public abstract class UserDataPlaylistsGridAndListView extends UserDataGridAndListView<Playlist> implements MusicService.PlaylistsContentDelegate {
    
  /**
   * Creates a new <code>UserDataPlaylistsGridAndListView<code> to display the
   * current user's playlists overview.
   * 
   * @param context The context to hold this view.
   * @param instanceName A string that uniquely identifies this instance.
   * @param onItemClickListener The listener to receive event for playlists
   *          selection.
   * @param viewMaxWidth The maximum width for this view, 0 for unrestricted.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param auxButtonType The type of auxiliary button to display in newly
   *          created adapters.
   * @param hasStatusOverlay Whether this view's cell items can have status
   *          overlay (e.g. unplayable items).
   */
  public UserDataPlaylistsGridAndListView(Context context, String instanceName, AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> onItemClickListener, int viewMaxWidth, boolean isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // The data, source and type are null because the user's collection is not tied to one item.
    // The short base constructor makes the view editable.
    super(context, null, null, null, instanceName, onItemClickListener, viewMaxWidth, isOfflineModeSimulated, auxButtonType, hasStatusOverlay);
  }
  
  @Override
  protected MusicObject.MusicObjectType getMainMusicObjectType() {
    return MusicObject.MusicObjectType.PLAYLIST;
  }
  
  @Override
  protected AbstractGridAndListViewAdapter<Playlist> getNewListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean isOfflineModeSimulated,
    AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay) {
    // List cells use the view's own mEditable field, not the isEditable argument passed to this
    // method.
    return new SeeAllPlaylistsListAdapter(context, dataSource, dataType, mOnItemClickListener, isOfflineModeSimulated, super.mEditable, auxButtonType, hasStatusOverlay);
  }
  
  @Override
  protected AbstractGridAndListViewAdapter<Playlist> getNewGridAdapter(Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean isOfflineModeSimulated,
    boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // Grid cells always get EAuxButtonType.NONE. Only the list layout shows the caller's button
    // type.
    return new SeeAllPlaylistsGridAdapter(context, dataSource, dataType, gridViewSpec, mOnItemClickListener, isOfflineModeSimulated, isEditable, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, hasStatusOverlay);
  }
  
  @Override
  public void onMusicServiceDataReceived(ArrayList<Playlist> data, int responseCode) {
    super.onMusicServiceDataReceived(data, responseCode);
    // Only responses carrying this view's request id (its hashCode) reach the adapters. Other
    // responses still go through the base handling.
    if (responseCode == getLoadDataRequestId()) {
      for (AbstractGridAndListViewAdapter<Playlist> innerAdapter : getAllAdapters()) {
        innerAdapter.add(data);
        innerAdapter.notifyDataSetChanged();
      }
    }
  }
}
