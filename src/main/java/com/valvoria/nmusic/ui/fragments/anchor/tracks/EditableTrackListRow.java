/*
 * Adds an edit mode to the track row, made of a checkbox that reports toggles with the row's
 * position and a drag handle. setEditable switches between these edit views and the normal order
 * number and more button, disables row clicks while editing, and installs the check listener.
 * setChecked lets a caller set the box without the change being echoed back to that listener.
 */
package com.valvoria.nmusic.ui.fragments.anchor.tracks;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.CompoundButton;

import com.valvoria.ui.widgets.CheckBox;

import pt.sapo.mobile.android.musicbox.R;

public abstract class EditableTrackListRow extends AbstractTrackListRow {

	/**
	 * This flag is true only while setChecked runs, so programmatic changes are not reported.
	 */
	private boolean mIgnoreCheckState = false;
	private OnCheckedChangedListener mOnCheckedChangedListener = null;

	protected final CheckBox mCheckBox;
	protected final View mDragHandle;

	public EditableTrackListRow(Context context, int layoutID,
			int listViewTrackOrderTextColorResID, 
			int listViewTrackTitleTextColorResID, 
			int listViewTrackSubtitleTextColorResID, 
			int mobileDetailsMoreButtonBackgroundResID,
			int mobileDetailsMoreButtonIconResID, 
			int currentTrackIconResID, 
			int currentTrackPlayButtonIconResID,
			int noStreamingIconResID, 
			boolean usePositionInsteadOfTrackNumberID, OnClickListener listener) {
		super(context, layoutID, listViewTrackOrderTextColorResID,
				listViewTrackTitleTextColorResID, 
				listViewTrackSubtitleTextColorResID,
				mobileDetailsMoreButtonBackgroundResID,
				mobileDetailsMoreButtonIconResID,
				currentTrackIconResID, 
				currentTrackPlayButtonIconResID, 
				noStreamingIconResID, listener, usePositionInsteadOfTrackNumberID);
		mCheckBox = (CheckBox) mView.findViewById(R.id.list_view_check_box_view_id);
		if (mCheckBox != null) {
			// Reports mPosition, which is the position given to the last recycle call.
			mCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!mIgnoreCheckState) {
						if (mOnCheckedChangedListener != null) {
							mOnCheckedChangedListener.onCheckedChanged(mPosition, isChecked);
						}
					}
				}
			});
		}
		mDragHandle = mView.findViewById(R.id.list_view_drag_handle_view_id);
	}

	public EditableTrackListRow(Context context, int layoutID, boolean usePositionInsteadOfTrackNumberID, OnClickListener listener) {
		this(context, layoutID,
				R.attr.primary_text_color,
				R.attr.primary_text_color, 
				R.attr.secondary_text_color, 
				R.attr.mg_selector_mobile_details_btn_bkg, 
				R.attr.mg_selector_dbi_mobile_details_btn_more_icon, 
				R.attr.li_mobile_details_current_track_icon,
				R.attr.li_mobile_details_current_track_play_icon,
				R.attr.li_mobile_no_streaming_icon, usePositionInsteadOfTrackNumberID, listener);
	}

	public final void setChecked(boolean checked) {
		// CompoundButton calls its change listener synchronously inside setChecked, so the flag
		// must be set before that call and cleared after it.
		mIgnoreCheckState = true;
		if (mCheckBox != null) {
			mCheckBox.setChecked(checked);
		}
		mIgnoreCheckState = false;
	}

	/**
	 * When editable is false, the checkbox and drag handle are hidden, the order number is shown
	 * again, and the more button returns to its first-recycle visibility. The current status is
	 * then reapplied so setRowEnabled decides the background's enabled state.
	 */
	public final void setEditable(OnCheckedChangedListener listener, boolean editable, int backgroundResource) {
		int editViewsVisibility = editable
				? View.VISIBLE
						: View.GONE;
				int nonEditableViewsVisibility = !editable
						? View.VISIBLE
								: View.GONE;
						if (mCheckBox != null) {
							mCheckBox.setVisibility(editViewsVisibility);
							mCheckBox.setBackgroundResource(backgroundResource);
						}
						if (mDragHandle != null) {
							mDragHandle.setVisibility(editViewsVisibility);
							mDragHandle.setBackgroundResource(backgroundResource);
						}
						if (mListRowOrderView != null) {
							mListRowOrderView.setVisibility(nonEditableViewsVisibility);
						}
						if (mListRowButtonMoreOptions != null) {
							// Outside edit mode, the button is not forced visible, because a row
							// without more options must keep it GONE.
							if (nonEditableViewsVisibility == View.VISIBLE) {
								mListRowButtonMoreOptions.setVisibility(mListRowButtonMoreOptionsInitialVisibility);
							}
							else {
								mListRowButtonMoreOptions.setVisibility(nonEditableViewsVisibility);
							}
						}
						mBackgroundView.setEnabled(!editable);
						if (!editable) {
							// Reapplying the status turns a background that setRowEnabled would
							// disable, such as a missing track while offline, back off after the
							// unconditional enable above.
							setTrackStatus(getStatus());
						}
						mOnCheckedChangedListener = listener;
	}

	public final void setDividerResourceId(int resId) {
		// resId is a theme attribute that is resolved to a drawable id, and the layout must
		// contain view_divider.
		TypedArray a = mView.getContext().obtainStyledAttributes(new int[] { resId });
		mView.findViewById(R.id.view_divider).setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
	}
}
