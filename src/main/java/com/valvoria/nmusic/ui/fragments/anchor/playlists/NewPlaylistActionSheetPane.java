/*
 * Builds a fixed form for a new playlist: editable title and description, a public toggle set off,
 * and a collaborative option, each icon read from theme attributes. Cancel asks the delegate to
 * switch panes, passing the clicked button's id.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Toast;

import com.valvoria.ui.action_sheet.ActionSheetPane;

import pt.sapo.mobile.android.musicbox.R;

public class NewPlaylistActionSheetPane extends ActionSheetPane {

	public NewPlaylistActionSheetPane(final Context context, AttributeSet attrs) {
		super(context, attrs);

		setId(R.id.action_sheet_pane);
		setTitle(R.string.lbl_action_sheet_title_new_playlist);

		loadFooterButtons(context, Buttons.CANCEL_SAVE);
		setFooterLeftButtonProperties(R.layout.action_sheet_pane_add_to_playlist, R.string.lbl_btn_cancel,
				new OnFooterButtonClickListener() {

					@Override
					public void onButtonClicked(int id) {
						if (mDelegate != null) {
							// The button id goes to the delegate unchanged; without a delegate the
							// click does nothing.
							mDelegate.switchPane(id);
						}
					}
				});
		setFooterRightButtonProperties(0, R.string.lbl_btn_save, new OnFooterButtonClickListener() {

			@Override
			public void onButtonClicked(int id) {
				Toast.makeText(context, "TODO - SAVE", Toast.LENGTH_LONG).show();
			}
		});

		// Icons for the public and collaborative options come from entries 0 and 1 of this array;
		// a missing attribute gives resource id 0.
		TypedArray ta = context.obtainStyledAttributes(new int[] { R.attr.asic_mobile_action_sheet_public_icon,
				R.attr.asic_mobile_action_sheet_colaborative_icon, R.attr.asic_mobile_action_sheet_add_btn });

		Option[] options = new Option[4];

		options[0] = new EditableOption(R.string.lbl_action_sheet_title_hint, "TODO",
				R.string.lbl_action_sheet_title_hint);
		options[1] = new EditableOption(R.string.lbl_action_sheet_description_hint, "TODO",
				R.string.lbl_action_sheet_description_hint);
		options[2] = new Option(R.string.lbl_action_sheet_public, R.string.lbl_action_sheet_public, false, true,
				false, true);
		options[2].setLeftIcon(ta.getResourceId(0, 0));
		options[2].setToggleValue(false);
		options[3] = new Option(R.string.lbl_action_sheet_collaborative, R.string.lbl_action_sheet_collaborative,
				false, true, false);
		options[3].setLeftIcon(ta.getResourceId(1, 0));

		// Recycled only after both icon ids have been read; the TypedArray cannot be used after
		// this.
		ta.recycle();

		setOptions(options);
	}

}
