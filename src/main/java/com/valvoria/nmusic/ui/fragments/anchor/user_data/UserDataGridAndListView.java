package com.valvoria.nmusic.ui.fragments.anchor.user_data;

import android.content.Context;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * This view represents any online user's data, displaying one of a user's data
 * in a grid or list format, with the possibility to have a cell displayed as
 * non-interactive (e.g. loading).
 * 
 * @param <D> The data class.
 */
public abstract class UserDataGridAndListView<D extends MusicObject> extends AbstractGridAndListView<D> {
  
  /** The offline mode disclamer's text to be displayed. */
  private final String mOfflineDisclaimerText;

  /**
   * Creates a new <code>UserDataGridAndListView<code> to display any of the
   * current user's data sets.
   * 
   * @param context The context to hold this view.
   * @param data A data identifier for any item where the data is being loaded
   *          from.
   * @param dataSource The data set source.
   * @param dataType The data set type.
   * @param instanceName A string that uniquely identifies this instance.
   * @param onItemClickListener The listener to receive event for item
   *          selection.
   * @param viewMaxWidth The maximum width for this view, 0 for unrestricted.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param auxButtonType The type of auxiliary button to display in newly
   *          created adapters.
   * @param hasStatusOverlay Whether this view's cell items can have status
   *          overlay (e.g. unplayable items).
   */
  public UserDataGridAndListView(Context context, MusicObject data, MusicObject.DataSource dataSource, MusicObject.DataType dataType, String instanceName, AbstractGridAndListViewAdapter.OnCellItemClickListener<D> onItemClickListener,
    int viewMaxWidth, boolean isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean hasStatusOverlay) {
    // Creates an editable view by default.
    super(context, data, dataSource, dataType, instanceName, onItemClickListener, viewMaxWidth, isOfflineModeSimulated, auxButtonType, true, hasStatusOverlay);
    // The text is resolved once here, so onStarted can add the footer without needing a Context.
    mOfflineDisclaimerText = context.getString(R.string.lbl_disclaimer_offline);
  }

  /**
   * Creates a new <code>UserDataGridAndListView<code> to display any of the
   * current user's data sets.
   * 
   * @param context The context to hold this view.
   * @param data A data identifier for any item where the data is being loaded
   *          from.
   * @param dataSource The data set source.
   * @param dataType The data set type.
   * @param instanceName A string that uniquely identifies this instance.
   * @param onItemClickListener The listener to receive event for item
   *          selection.
   * @param viewMaxWidth The maximum width for this view, 0 for unrestricted.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param auxButtonType The type of auxiliary button to display in newly
   *          created adapters.
   * @param editable Whether or not this view is editable.
   * @param hasStatusOverlay Whether this view's cell items can have status
   *          overlay (e.g. unplayable items).
   */
  public UserDataGridAndListView(Context context, MusicObject data, MusicObject.DataSource dataSource, MusicObject.DataType dataType, String instanceName, AbstractGridAndListViewAdapter.OnCellItemClickListener<D> onItemClickListener,
    int viewMaxWidth, boolean isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType auxButtonType, boolean editable, boolean hasStatusOverlay) {
    super(context, data, dataSource, dataType, instanceName, onItemClickListener, viewMaxWidth, isOfflineModeSimulated, auxButtonType, editable, hasStatusOverlay);
    mOfflineDisclaimerText = context.getString(R.string.lbl_disclaimer_offline);
  }

  @Override
  public final int getLoadDataRequestId() {
    // The request id is this instance's hashCode, so responses can be matched to the view that
    // asked for them. The method is final so the id a subclass filters on always equals the id it
    // sends.
    return this.hashCode();
  }
  
  @Override
  public void onStarted(Bundle savedInstanceState) {
    // The footer is added on every start, after the base start-up handling.
    super.onStarted(savedInstanceState);
    
    // If this view should display the offline disclaimer, add it as a
    // footer for the adapters in this specific view.
    if (shouldDisplayOfflineContentDisclaimer()) {
      for (AbstractGridAndListViewAdapter<D> innerAdapter : this.getAllAdapters()) {
        // Each adapter gets its own footer, so the disclaimer shows in both grid and list layouts.
        innerAdapter.addFooterDisclaimerView(mOfflineDisclaimerText);
        innerAdapter.notifyDataSetChanged();
      }
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public void onMusicServiceTaskStarted(int responseCode) {
    super.onMusicServiceTaskStarted(responseCode);
    // The edit button goes off whenever a task starts. It comes back only when a non-empty list
    // arrives.
    if (mEditionAwareDelegate != null) {
      mEditionAwareDelegate.setEditButtonState(false);
    }
  }
  
  @Override
  public void onMusicServiceDataReceived(ArrayList<D> data, int responseCode) {
    super.onMusicServiceDataReceived(data, responseCode);
    // A null or empty list leaves the button off, as set when the task started.
    if (data != null && data.size() > 0 && mEditionAwareDelegate != null) {
      mEditionAwareDelegate.setEditButtonState(true);
      
    }
  }
  
  @Override
  public void onMusicServiceTaskCompleted(int responseCode) {
    // Nothing changes the edit state on completion, so a failed or empty load keeps the button
    // off.
    super.onMusicServiceTaskCompleted(responseCode);
  }

  /**
   * Tests whether this view should display a disclaimer advising the user of
   * the simulated offline mode or not.
   * 
   * @return <code>true</code> if an offline content disclamer should be
   *         displayed, <code>false</code> otherwise.
   */
  protected boolean shouldDisplayOfflineContentDisclaimer() {
    // By default the disclaimer shows exactly when mOffline is set. Subclasses may override this
    // and return false to never show it.
    return mOffline;
  }
  
  @Override
  protected String getEmptyMessage(Context context) {
    return context.getString(R.string.lbl_filter_no_results);
  }
  
  /** User data view adapter cells do not disable unplayable rows. */
  @Override
  public boolean shouldDisableRowsForUnavailableItems() {
    // Cells stay enabled even for items that cannot be played.
    return false;
  }

  @Override
  public int getPlaceholderImageResourceId() {
    // These are generic blank-slate resources. The type-specific subclasses override them.
    return R.attr.bsi_mobile_blank_slate_more_options_icon;
  }
  
  @Override
  public int getPlaceholderStringId() {
    return R.string.lbl_tracks_blank_slate_msg;
  }
  
}
