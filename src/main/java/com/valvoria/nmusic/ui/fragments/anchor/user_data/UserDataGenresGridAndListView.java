package com.valvoria.nmusic.ui.fragments.anchor.user_data;

import android.content.Context;

import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.ui.fragments.anchor.genres.GenresGridAdapter;
import com.valvoria.nmusic.ui.fragments.anchor.genres.GenresListAdapter;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

/**
 * This view represents any online user's data, displaying the user's genres
 * in a grid or list format, with the possibility to have a cell displayed as
 * non-interactive (e.g. loading).
 */
public abstract class UserDataGenresGridAndListView extends UserDataGridAndListView<Genre> implements MusicService.GenresContentDelegate {
  
  
  /**
   * Creates a new <code>UserDataGenresGridAndListView<code> to display the
   * current user's genres overview.
   * 
   * @param context The context to hold this view.
   * @param instanceName A string that uniquely identifies this instance.
   * @param onItemClickListener The listener to receive event for genre
   *          selection.
   * @param viewMaxWidth The maximum width for this view, 0 for unrestricted.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param auxButtonType The type of auxiliary button to display in newly
   *          created adapters.
   * @param hasStatusOverlay Whether this view's cell items can have status
   *          overlay (e.g. unplayable items).
   */
  public UserDataGenresGridAndListView(Context context, String instanceName, AbstractGridAndListViewAdapter.OnCellItemClickListener<Genre> onItemClickListener, int viewMaxWidth, boolean isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // The data, source and type are null because the user's collection is not tied to one item.
    // The short base constructor makes the view editable.
    super(context, null, null, null, instanceName, onItemClickListener, viewMaxWidth, isOfflineModeSimulated, auxButtonType, hasStatusOverlay);
  }
  
  @Override
  protected MusicObject.MusicObjectType getMainMusicObjectType() {
    return MusicObject.MusicObjectType.GENRE;
  }
  
  @Override
  protected AbstractGridAndListViewAdapter<Genre> getNewListAdapter(Context context, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean isOfflineModeSimulated,
    AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean isEditable, boolean hasStatusOverlay) {
    // Genre list cells take no editable flag. Only the button type and the overlay flag are passed
    // on.
    return new GenresListAdapter(context, dataSource, dataType, mOnItemClickListener, isOfflineModeSimulated, auxButtonType, hasStatusOverlay);
  }
  
  @Override
  protected AbstractGridAndListViewAdapter<Genre> getNewGridAdapter(Context context, AbstractGridAndListViewAdapter.GridViewSpec gridViewSpec, MusicObject.DataSource dataSource, MusicObject.DataType dataType, boolean isOfflineModeSimulated,
    boolean isEditable, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // Grid cells get the editable flag, but the auxiliary button is always NONE.
    return new GenresGridAdapter(context, dataSource, dataType, gridViewSpec, mOnItemClickListener, isOfflineModeSimulated, isEditable, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, hasStatusOverlay);
  }
  
  @Override
  public void onMusicServiceDataReceived(ArrayList<Genre> data, int responseCode) {
    super.onMusicServiceDataReceived(data, responseCode);
    // Data is added for any responseCode, not only getLoadDataRequestId(). Each delivered response
    // goes into every adapter.
    for (AbstractGridAndListViewAdapter<Genre> innerAdapter : getAllAdapters()) {
      innerAdapter.add(data);
      innerAdapter.notifyDataSetChanged();
    }
  }
  
}
