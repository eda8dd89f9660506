package com.valvoria.nmusic.ui.fragments.anchor.user.playlists.online;

import android.content.Context;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.nmusic.ui.fragments.anchor.user_data.UserDataPlaylistsGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * This view represents online user playlist's data, displaying the user
 * playlists in a grid or list format, with the possibility to have a
 * cell displayed as non-interactive (e.g. loading).
 */
public class OnlineUserPlaylistsGridAndListView extends UserDataPlaylistsGridAndListView {

  /**
   * A delegate that must implemented in order to receive information from
   * the online user playlists view in regards to editable status changes.
   */
  public interface EditionAwareDelegate extends AbstractGridAndListView.EditionAwareDelegate<Playlist> {}

  /**
   * Creates a new <code>OnlineUserPlaylistsGridAndListView<code> to display
   * the current user's playlists.
   * 
   * @param context The context to hold this view.
   * @param onItemClickListener The listener to receive event for playlist
   *          selection.
   * @param viewMaxWidth The maximum width for this view, 0 for unrestricted.
   * @param isOfflineModeSimulated Whether or not offline mode is simulated.
   * @param editionAwareDelegate A delegate that will receive events every time
   *          this view edition status changes.
   */
  public OnlineUserPlaylistsGridAndListView(Context context,
      AbstractGridAndListViewAdapter.OnCellItemClickListener<Playlist> onItemClickListener, int viewMaxWidth, boolean isOfflineModeSimulated, EditionAwareDelegate editionAwareDelegate) {
    // The instance name is the simple class name. Cells get a MORE_OPTIONS button and may show a
    // status overlay. In the inherited playlist adapters only the list layout uses the button
    // type, because grid cells always get NONE.
    super(context, OnlineUserPlaylistsGridAndListView.class.getSimpleName(), onItemClickListener, viewMaxWidth, isOfflineModeSimulated, AbstractGridAndListViewAdapter.EAuxButtonType.MORE_OPTIONS, true);

    // This view is STATE-FULL.
    this.setStateless(false);
    this.setEditionAwareDelegate(editionAwareDelegate);
  }

  @Override
  protected boolean onStartLoadingData(MusicObject id, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
    // The request is tagged with this view's hashCode-based id. The playlist base class only adds
    // responses carrying that id. The returned flag is whatever getUserPlaylists reports.
    return MusicService.getUserPlaylists(this, this.getLoadDataRequestId());
  }

  /**
   * Inner code for received user playlists. Used to determine if editing mode
   * is available or not.
   */
  @Override
  public void onMusicServiceDataReceived(ArrayList<Playlist> data, int responseCode) {
    super.onMusicServiceDataReceived(data, responseCode);
    // The base class only ever switches the edit button on. This also switches it off when an
    // empty list arrives. A null list leaves the button as set when the task started, which is
    // off. Unlike the adapter update, this check ignores responseCode.
    if (mEditionAwareDelegate != null && data != null) {
      mEditionAwareDelegate.setEditButtonState(data.size() > 0);
    }
  }

  @Override
  protected boolean shouldDisplayOfflineContentDisclaimer() {
    // This view never shows the offline footer, even when mOffline is set.
    return false;
  }
  
  @Override
  protected String getEmptyContentCallToAction(Context context) {
    // This is the same string as getPlaceholderStringId, so the empty-list call to action and the
    // blank-slate text match.
    return context.getString(R.string.lbl_disclaimer_no_user_playlists);
  }

  @Override
  public int getPlaceholderImageResourceId() {
    return R.attr.bsib_mobile_blank_slate_playlists_icon;
  }
  
  @Override
  public int getPlaceholderStringId() {
    return R.string.lbl_disclaimer_no_user_playlists;
  }
  
  @Override
  protected String getEmptyMessage(Context context) {
    return context.getString(R.string.lbl_filter_no_results);
  }
  
}
