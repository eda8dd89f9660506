/*
 * Lets the user add one music item, taken from the pane's parent data, to an existing user
 * playlist picked from a filterable list, or to a new playlist named in a dialog. On attach it
 * registers a cache listener and requests the user's playlists, with its own hashCode as the
 * reference. When the task starts, the list is cleared, and each playlist received becomes an
 * option. An invalidated cache entry with the same id triggers a fresh request. A successful add
 * sets mWillDismiss and asks the delegate to dismiss, which blocks any later reload on reattach or
 * invalidation.
 */
package com.valvoria.nmusic.ui.fragments.anchor.playlists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.ui.action_sheet.ActionSheetPane;
import com.valvoria.ui.widgets.TextView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class AddToPlaylistActionSheetPane extends ActionSheetPane implements
		ActionSheetPane.OnOptionClickListener, MusicService.PlaylistsContentDelegate,
		UserDataAPI.JSONCacheListener {

	/**
	 * Set only after an add succeeds; once true, onAttachedToWindow and onCacheEntryInvalidated
	 * stop requesting playlists for a pane that is closing.
	 */
	private boolean mWillDismiss = false;

	private final EditText mFilterInputBox;

	public AddToPlaylistActionSheetPane(final Context context,
			AttributeSet attrs) {
		super(context, attrs);

		setId(R.id.action_sheet_pane);
		setTitle(R.string.lbl_action_sheet_title_add_to_playlist);

		// Every edit in the filter box is pushed to the adapter as the filter text; the results
		// come back through the FilterCallback set at the end of the constructor.
		mFilterInputBox = setFilterEnabled(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				getAdapter().setFilter(s.toString());
			}
		}, true);
		// Not focusable by key navigation but focusable on touch, so the box takes focus, and the
		// keyboard, only when the user taps it.
		mFilterInputBox.setFocusable(false);
		mFilterInputBox.setFocusableInTouchMode(true);
		getAdapter().setCanFilter(true);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard as soon as the user starts dragging or flinging the list, so
				// it does not cover the options being scrolled.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
						|| (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
					clearFocusAndDismissKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		loadFooterButtons(context, Buttons.NEW);
		setFooterLeftButtonProperties(R.layout.action_sheet_pane_new_playlist,
				R.string.lbl_btn_new_playlist,
				new OnFooterButtonClickListener() {

					@Override
					public void onButtonClicked(int id) {
						final AlertDialog alertDialog = new AlertDialog.Builder(
								context).create();

						alertDialog.setTitle(R.string.lbl_action_sheet_title_new_playlist);

						// Set up the input
						final EditText editTextName = new EditText(context);
						final EditText editTextDescription = new EditText(
								context);

						editTextName.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
						editTextName
								.setHint(R.string.lbl_action_sheet_title_hint);
						editTextDescription.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
						editTextDescription
								.setHint(R.string.lbl_action_sheet_description_hint);
						// Kept hidden, so only the name field is shown; its text is still read and
						// passed as the description when saving.
						editTextDescription.setVisibility(View.GONE);

						alertDialog
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

						LinearLayout ll = new LinearLayout(context);
						ll.setOrientation(LinearLayout.VERTICAL);
						ll.addView(editTextName);
						editTextName.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Save is enabled only for a name with non-whitespace text: "  "
								// leaves it disabled, " Road " enables it.
								if (s == null || s.toString().trim().length() <= 0) {
									alertDialog.getButton(
											AlertDialog.BUTTON_POSITIVE)
											.setEnabled(false);
								} else {
									alertDialog.getButton(
											AlertDialog.BUTTON_POSITIVE)
											.setEnabled(true);
								}
							}
						});
						ll.addView(editTextDescription);
						alertDialog.setView(ll);
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						// The no-op listener only makes the dialog create the Save button; its
						// real handler is installed after show().
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								context.getString(R.string.lbl_btn_save),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								context.getString(R.string.lbl_btn_cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// The keyboard may belong to the filter box or to either
										// dialog field, so it is hidden for each of their window
										// tokens before cancelling.
										InputMethodManager imm = (InputMethodManager) context
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												mFilterInputBox
														.getWindowToken(), 0);
										imm.hideSoftInputFromWindow(
												editTextName.getWindowToken(), 0);
										imm.hideSoftInputFromWindow(
												editTextDescription
														.getWindowToken(), 0);

										alertDialog.cancel();
									}
								});
						// The dialog's buttons exist only after show(), so disabling Save and
						// replacing its click handler must come after this call.
						alertDialog.show();

						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(false);
						// Setting the View listener replaces AlertDialog's own handler, so a click
						// no longer closes the dialog automatically; it stays open until the add
						// succeeds.
						alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mDelegate != null) {
											final String name = editTextName
													.getText().toString();
											final String description = editTextDescription
													.getText().toString();

											// Builds a new playlist from the typed name and
											// description plus the parent item; if this returns
											// false, the dialog stays open for another try.
											if (addToPlaylist(
													name,
													description,
													getItemFromParentData())) {
												InputMethodManager imm = (InputMethodManager) context
														.getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(
														mFilterInputBox
																.getWindowToken(),
														0);
												imm.hideSoftInputFromWindow(
														editTextName
																.getWindowToken(),
														0);
												imm.hideSoftInputFromWindow(
														editTextDescription
																.getWindowToken(),
														0);
												alertDialog.cancel();
												mWillDismiss = true;
												mDelegate.onDismiss();
											}
										}
									}
								});
					}
				});

		context.obtainStyledAttributes(new int[] {
				R.attr.action_sheet_footer_height,
				R.attr.content_horizontal_margin }).recycle();

		// Centered in the container and kept INVISIBLE until a filter returns no matches.
		mNoResultsTextView = new TextView(context);
		mNoResultsTextView.setVisibility(View.INVISIBLE);
		final RelativeLayout.LayoutParams lazyListViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lazyListViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mNoResultsTextView.setLayoutParams(lazyListViewLayoutParams);
		mContainer.addView(mNoResultsTextView);

		mAdapter.setFilterCallback(new ActionSheetPane.ActionSheetAdapter.FilterCallback() {

			@Override
			public void onFilterEndedWithResults(int results) {
				// With zero results the message is formatted with the current filter text; any
				// other count hides it again.
				if (results == 0) {
					final String text = String.format(
							context.getString(R.string.lbl_no_filter_result),
							mFilterInputBox.getText());
					mNoResultsTextView.setText(text);
					mNoResultsTextView.setVisibility(View.VISIBLE);
				} else {
					mNoResultsTextView.setVisibility(View.INVISIBLE);
				}
			}

		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// hashCode() serves as this pane's id, both for cache invalidation callbacks and as the
		// reference of the playlist request.
		MusicService.registerJSONCacheListener(this, hashCode());
		if (!mWillDismiss) {
			MusicService.getUserPlaylists(this, hashCode());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		MusicService.unregisterJSONCacheListener(this, hashCode());
		// Cancels pending playlist requests so no result reaches a detached pane.
		MusicService.cancelAllRequestFor(AddToPlaylistActionSheetPane.this);
		clearFocusAndDismissKeyboard();
		super.onDetachedFromWindow();
	}

	@Override
	public void setOnOptionClickListener(OnOptionClickListener listener) {
		// Whatever listener is passed, this pane installs itself, so option taps always reach
		// onClick below.
		super.setOnOptionClickListener(AddToPlaylistActionSheetPane.this);
	}

	@Override
	public boolean onClick(Option option) {
		clearFocusAndDismissKeyboard();

		if (mDelegate != null
				&& option instanceof ActionSheetPane.ObjectSelectionOption) {
			final Playlist obtainedPlaylist = (Playlist) ((ActionSheetPane.ObjectSelectionOption) option)
					.getData();
			// The tapped option's data is the Playlist attached in onMusicServiceDataReceived; the
			// add fails, leaving the pane open, when either argument is null.
			if (addToPlaylist(obtainedPlaylist, getItemFromParentData())) {
				mWillDismiss = true;
				mDelegate.onDismiss();
			}
		}

		return false;
	}

	private void clearFocusAndDismissKeyboard() {
		if (hasFocus()) {
			clearFocus();
		}
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mFilterInputBox.getWindowToken(), 0);
		}
	}

	/*
	 * MusicService.PlaylistsContentDelegate implementation
	 */
	@Override
	public void onMusicServiceTaskStarted(int reference) {
		// Clears the list while a request runs, so the new results are not appended after stale
		// options.
		setOptions(null);
	}

	@Override
	public void onMusicServiceTaskCancelled(int reference) {
	}

	@Override
	public void onMusicServiceTaskCompleted(int reference) {
	}

	@Override
	public void onMusicServiceNoMoreData(int reference) {
	}

	@Override
	final public void onMusicServiceDataReceived(ArrayList<Playlist> result,
			int reference) {
		try {
			ArrayList<Option> options = getOptions();
			// New options continue from the current count: with 2 existing options and 3
			// playlists, indexes run 2, 3, 4.
			int optionIndex = options.size();

			for (Playlist current : result) {
				try {
					final int totalNumberOfTracks = current.getTotalTracks();
					options.add(new ActionSheetPane.ObjectSelectionOption(
							optionIndex, current.getName(), Formatter
									.getQuantityString(getContext(),
											R.string.lbl_number_of_track,
											R.string.lbl_number_of_tracks,
											totalNumberOfTracks))
							.setData(current));
				} catch (Exception e) {
				}

				// Incremented outside the inner try, so a playlist that fails to build still uses
				// up its index: if the second of three fails, the options have indexes 0 and 2.
				++optionIndex;
			}

			setOptions(options.toArray(new Option[options.size()]));
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	@Override
	public boolean acceptsCacheEntryInvalidated(final String uri) {
		return true;
	}

	@Override
	public void onCacheEntryInvalidated(final int id) {
		// Only an invalidation for this pane's own id cancels pending requests and, unless it is
		// closing, requests the playlists again.
		if (id == hashCode()) {
			MusicService
					.cancelAllRequestFor(AddToPlaylistActionSheetPane.this);
			if (!mWillDismiss) {
				MusicService.getUserPlaylists(this, hashCode());
			}
		}
	}

	private final boolean addToPlaylist(final Playlist sourcePlaylist,
			final MusicObject itemToAdd) {
		if (sourcePlaylist == null || itemToAdd == null) {
			return false;
		}

		return MusicService.addToUserPlaylist(sourcePlaylist, itemToAdd);
	}

	private final boolean addToPlaylist(final String name,
			final String description, final MusicObject itemToAdd) {
		// Rejects a null or blank name; the description and item are passed on unchecked.
		if (name == null || name.trim().length() == 0) {
			return false;
		}

		return MusicService.addToNewUserPlaylist(name, description, itemToAdd);
	}

	public final MusicObject getItemFromParentData() {
		Object[] parentData = getParentData();
		// Parent data must have exactly two entries; entry 1 wins over entry 0, so [album, track]
		// yields the track and [album, null] yields the album. Any other length, or two nulls,
		// gives null, and a non-MusicObject entry throws ClassCastException.
		if (parentData != null && parentData.length == 2) {
			if (parentData[1] != null) {
				return (MusicObject) parentData[1];
			} else if (parentData[0] != null) {
				return (MusicObject) parentData[0];
			}

			return null;
		}

		return null;
	}

}
