/*
 * Compound text-entry widget: it inflates a layout holding an autocomplete text field, an optional
 * left icon, a right-hand button and a warning area, and keeps them in step with the text. Every
 * edit passes through one TextWatcher. The watcher resets an invalid status, refreshes the icon
 * and right button, records the text in mLastText and, once a change listener is set, schedules a
 * delayed notification so a burst of typing yields one callback. Focus changes and the
 * right-button setters also feed updateRightButton, which picks the button's icon and visibility
 * from text, focus and stored flags. setContentStatus shows or clears a warning and swaps bottom
 * paddings between stored originals and a theme value.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvoria.nmusic.AndroidLayoutLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.sapo.mobile.android.musicbox.R;

public class InputBox extends LinearLayout {
	public interface SpecialKeyListener {
		boolean onBackKeyPressed();
	}

	public interface OnTextChangedListener {
		void onTextChanged(String newText);
	}

	public interface OnRightButtonClickListener {
		void onButtonClick();
	}

	public enum ContentStatus {
		NOT_SET, VALID, INVALID
	}
	/**
	 * Delay between the last recorded text change and the OnTextChangedListener call; each new
	 * change restarts it.
	 */
	private static final int DEFAULT_TEXT_CHANGED_NOTIFICATION_TIMEOUT_MILLISECONDS = 500;

	private AutoCompleteTextView mAutoCompleteTextView = null;
	private RelativeLayout mIconLayout = null;
	private android.widget.ImageView mImageViewIcon = null;
	private RelativeLayout mRightButtonLayout = null;
	/**
	 * The caller's wish for the right button; updateRightButton may still hide it, for example
	 * when the field holds text but has no focus.
	 */
	private boolean mRightButtonVisible = false;
	private android.widget.ImageView mRightButtonImageView = null;
	/**
	 * Whether the icon layout was visible when last configured, from the inflated layout or from
	 * setIcon; text-driven icon updates show the icon only when this is true.
	 */
	private boolean mHasIcon = false;
	private boolean mHideIconWhenHasText = false;
	/**
	 * When true, updateRightButton treats the field as focused even when it has no real focus.
	 */
	private boolean mFakeFocus = false;
	private InputMethodManager mIMM = null;
	private Handler mTextChangedHandler = null;
	private Runnable mTextChangedRunnable = null;
	private OnTextChangedListener mOnTextChangedListener = null;
	private SpecialKeyListener mSpecialKeyListener = null;
	private OnRightButtonClickListener mRightButtonClickListener = null;
	/**
	 * Last text seen by the TextWatcher; getText returns it, and the delayed notification passes
	 * whatever value it holds when the runnable runs.
	 */
	private String mLastText = null;
	private ContentStatus mContentStatus = ContentStatus.VALID;
	/**
	 * Index 0 holds the icon for an empty field and index 1 the icon once text is present; null
	 * turns this mode off.
	 */
	private int[] mEmptyAwareIcons = null;
	private int mStatusPaddingBottom = 0;
	private int mNegativeWarningsColor = 0;
	/**
	 * Bottom paddings captured in the constructor so setContentStatus can restore them after a
	 * warning is cleared.
	 */
	private int mOriginalIconLayoutPaddingBottom = 0;
	private int mOriginalRightButtonLayoutPaddingBottom = 0;
	private int mAutoCompleteTextViewOriginalPaddingBottom = 0;
	/**
	 * Index 0 is the icon shown while the field has text and index 1 the icon shown while it is
	 * empty; 0 means none.
	 */
	private final int[] mRightButtonIcons = { 0, 0 };

	public InputBox(final Context inContext, final AttributeSet inAttrs) {
		super(inContext, inAttrs);

		final LayoutInflater aLayoutInflater = (LayoutInflater) inContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation must come first, since every findViewById below looks up views in this layout.
		aLayoutInflater.inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.INPUT_BOX), this);

		mIMM = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.auto_complete_text_view_input_box);
		mAutoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Default input setup; an inputType attribute from XML replaces it further down.
		mAutoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		mRightButtonLayout = (RelativeLayout) findViewById(R.id.relative_layout_right_button);
		mRightButtonImageView = (android.widget.ImageView) mRightButtonLayout.findViewById(R.id.image_view_right_button);
		// Captured before any status change alters it.
		mOriginalRightButtonLayoutPaddingBottom = mRightButtonLayout.getPaddingBottom();
		mRightButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Editable text = mAutoCompleteTextView.getText();

				// With text present the button clears the field; with an empty field it forwards
				// the click to the listener, so one button serves as both clear and action.
				if ((text != null) && (text.length() != 0)) {
					mAutoCompleteTextView.setText(null);
				} else if (mRightButtonClickListener != null) {
					mRightButtonClickListener.onButtonClick();
				}
			}
		});

		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence inS, final int inStart, final int inBefore, final int inCount) {
				// Any edit after an error clears the warning and restores the layout, through
				// setContentStatus with string id 0.
				if (mContentStatus != ContentStatus.VALID) {
					setContentStatus(ContentStatus.VALID, 0);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence inS, final int inStart, final int inCount, final int inAfter) {
			}

			@Override
			public void afterTextChanged(final Editable inS) {
				if (mEmptyAwareIcons != null) {
					updateEmptyAwareIcons();
				} else if (mHideIconWhenHasText) {
					// Any non-empty text, or empty text with no drawable set, hides the icon
					// layout; empty text with a drawable shows it again only if mHasIcon is true.
					if ((inS == null) || ((inS.length() == 0) && (mImageViewIcon.getDrawable() != null))) {
						if (mHasIcon) {
							mIconLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mIconLayout.setVisibility(View.GONE);
					}
				}

				updateRightButton();

				// Notifies only when the string differs from mLastText: typing "a" then "ab"
				// notifies twice, while setting the same text again does not.
				boolean toNotify = false;
				if (inS != null) {
					final String aAuxText = String.valueOf(inS);

					if ((aAuxText != null) && (mLastText != null) && (mLastText.compareTo(aAuxText) != 0)) {
						mLastText = aAuxText;
						toNotify = true;
					} else if ((mLastText == null) && (aAuxText != null)) {
						toNotify = true;
						mLastText = aAuxText;
					} else if ((mLastText != null) && (aAuxText == null)) {
						toNotify = true;
						mLastText = aAuxText;
					}
				} else if (mLastText != null) {
					mLastText = null;
					toNotify = true;
				}

				if ((toNotify) && (mTextChangedHandler != null)) {
					// Removing the pending runnable first debounces the calls: typing "a", "b",
					// "c" within 500 ms produces one callback carrying "abc". With no handler,
					// because no listener was ever set, nothing is scheduled, but mLastText still
					// updates.
					mTextChangedHandler.removeCallbacks(mTextChangedRunnable);
					mTextChangedHandler.postDelayed(mTextChangedRunnable, DEFAULT_TEXT_CHANGED_NOTIFICATION_TIMEOUT_MILLISECONDS);
				}
			}
		});

		mAutoCompleteTextView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int inKeyCode, final KeyEvent inEvent) {
				// Only the key-up of Back goes to the SpecialKeyListener, and its return value
				// decides whether the event is consumed.
				if ((inEvent.getAction() == KeyEvent.ACTION_UP) && (inKeyCode == KeyEvent.KEYCODE_BACK) && (mSpecialKeyListener != null)) {
					return mSpecialKeyListener.onBackKeyPressed();
				}

				return false;
			}
		});
		mAutoCompleteTextView.setTypeface(Typeface.DEFAULT_BOLD);
		mAutoCompleteTextViewOriginalPaddingBottom = mAutoCompleteTextView.getPaddingBottom();

		mIconLayout = (RelativeLayout) findViewById(R.id.relative_layout_icon);
		mOriginalIconLayoutPaddingBottom = mIconLayout.getPaddingBottom();
		mImageViewIcon = (android.widget.ImageView) mIconLayout.findViewById(R.id.image_view_icon);

		final TypedArray aTheme = inContext.obtainStyledAttributes(new int[] { R.attr.input_box_margin, R.attr.input_box_warning_message_margin });
		// Falls back to 3 px when the theme lacks input_box_margin.
		mStatusPaddingBottom = aTheme.getDimensionPixelSize(0, 3);
		// Background used for the input box and the warning area when the status is INVALID.
		mNegativeWarningsColor = Color.RED;
		aTheme.recycle();

		final TypedArray aAttributeTypedArray = inContext.obtainStyledAttributes(inAttrs, new int[] { android.R.attr.hint, android.R.attr.inputType });

		if (aAttributeTypedArray != null) {
			// Hint
			final String aAuxHint = aAttributeTypedArray.getString(0);

			mAutoCompleteTextView.setHint(aAuxHint);

			// Input type
			final int aAuxInputType = aAttributeTypedArray.getInt(1, mAutoCompleteTextView.getInputType());

			mAutoCompleteTextView.setInputType(aAuxInputType);
			// Right-to-left layouts right-align the text at construction; setContentStatus applies
			// the same rule again when a warning is cleared.
			if (AndroidLayoutLoader.getInstance().isRTL()) {
				mAutoCompleteTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			aAttributeTypedArray.recycle();
		}

		// Taken from the inflated layout's initial visibility until setIcon changes it.
		mHasIcon = (mIconLayout.getVisibility() == View.VISIBLE);

		mAutoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				// Focus decides whether a non-empty field shows its right button.
				updateRightButton();
			}
		});
	}

	public final void setHint(final String inHint) {
		mAutoCompleteTextView.setHint(inHint);
	}

	public final void setHint(final int inHint) {
		mAutoCompleteTextView.setHint(inHint);
	}

	public final void setTextColor(final int inNormalTextColor, final int inFocusedTextColor) {
		// ColorStateList uses the first state set that matches: selected or focused gets
		// inFocusedTextColor, and the empty set catches every other state with inNormalTextColor.
		mAutoCompleteTextView.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_selected }, new int[] { android.R.attr.state_focused }, new int[] {} }, new int[] { inFocusedTextColor, inFocusedTextColor, inNormalTextColor }));
	}

	public final void setText(final String inText) {
		mAutoCompleteTextView.setText(inText);
		// Places the cursor after the new text, or at 0 when the text is null.
		mAutoCompleteTextView.setSelection((inText != null) ? inText.length() : 0);
		// Closes any suggestion list the programmatic change may have opened.
		mAutoCompleteTextView.dismissDropDown();

		// Brings the left icon in line with the new text.
		if ((mEmptyAwareIcons != null) || (mHideIconWhenHasText == false)) {
			updateEmptyAwareIcons();
		}

		if (mIMM != null) {
			// Makes the soft keyboard pick up the replaced content.
			mIMM.restartInput(mAutoCompleteTextView);
		}
	}

	public final String getText() {
		// Returns the watcher's copy, which stays null until the first text change is observed.
		return mLastText;
	}

	public final void setSelection(final int inStart, final int inStop) {
		mAutoCompleteTextView.setSelection(inStart, inStop);
	}

	public final void setIcon(final int inIconTheme, final int inDefaultIcon, final boolean inHideIconWhenHasText) {
		// A zero theme attribute or default id hides the icon; otherwise the themed resource is
		// used, with inDefaultIcon as the fallback.
		if ((inIconTheme == 0) || (inDefaultIcon == 0)) {
			mIconLayout.setVisibility(View.GONE);
		} else {
			final TypedArray aTheme = getContext().obtainStyledAttributes(new int[] { inIconTheme });

			if (aTheme != null) {
				mImageViewIcon.setImageResource(aTheme.getResourceId(0, inDefaultIcon));
				aTheme.recycle();
			}

			mIconLayout.setVisibility(View.VISIBLE);
		}
		mHasIcon = (mIconLayout.getVisibility() == View.VISIBLE);

		// Takes effect on the next text change, when the watcher hides or shows the icon.
		mHideIconWhenHasText = inHideIconWhenHasText;
	}
	
	
	public final void setFakeFocusEnabled(final boolean inEnabled) {
		// Read by updateRightButton on the next text or focus change; nothing is refreshed here.
		mFakeFocus = inEnabled;
	}

	public final void setIcon(final int inIconTheme, final int inDefaultIcon, final int inFilledIconTheme, final int inFilledDefaultIcon) {
		// All four ids must be non-zero. Any zero turns empty-aware mode off, and
		// updateEmptyAwareIcons then only shows or hides the icon according to mHasIcon.
		if ((inIconTheme == 0) || (inDefaultIcon == 0) || (inFilledIconTheme == 0) || (inFilledDefaultIcon == 0)) {
			mEmptyAwareIcons = null;
		} else {
			final TypedArray aTheme = getContext().obtainStyledAttributes(new int[] { inIconTheme, inFilledIconTheme });

			mEmptyAwareIcons = new int[] { 0, 0 };
			mEmptyAwareIcons[0] = aTheme.getResourceId(0, inDefaultIcon);
			mEmptyAwareIcons[1] = aTheme.getResourceId(1, inFilledDefaultIcon);
			aTheme.recycle();
		}

		// Applies the pair at once; with text "x", for example, the filled icon at index 1 is
		// shown.
		updateEmptyAwareIcons();
	}

	public final void setAutoCompleteAdapter(final ArrayAdapter<String> inAutoCompleteAdapter) {
		mAutoCompleteTextView.setAdapter(inAutoCompleteAdapter);
	}

	public final InputBox setOnTextChangedListener(final OnTextChangedListener inListener) {
		mOnTextChangedListener = inListener;
		// The handler and runnable are created once, on the first call; new Handler() binds to the
		// calling thread's Looper, so that thread must have one. The runnable reads the listener
		// field when it runs, so a later call swaps the listener, and passing null silences
		// pending callbacks.
		if (mTextChangedHandler == null) {
			mTextChangedHandler = new Handler();
			mTextChangedRunnable = new Runnable() {

				@Override
				public void run() {
					if (mOnTextChangedListener != null) {
						mOnTextChangedListener.onTextChanged(mLastText);
					}
				}
			};
		}
		return this;
	}

	public final boolean hasOnTextChangedListener() {
		return (mOnTextChangedListener != null);
	}

	public final void setInputType(final int inDesiredInputType) {
		mAutoCompleteTextView.setInputType(inDesiredInputType);
		mAutoCompleteTextView.setTypeface(Typeface.DEFAULT_BOLD); /* Restore bold font */
	}

	public final void setIMEOptions(final int inImeOptions) {
		mAutoCompleteTextView.setImeOptions(inImeOptions);
	}

	public final boolean requestInputFocus(final boolean inShowKeyboard) {
		mAutoCompleteTextView.bringToFront();
		mAutoCompleteTextView.setFocusable(true);
		mAutoCompleteTextView.setFocusableInTouchMode(true);

		// When an InputMethodManager exists, its result replaces the focus result, so the return
		// value reports the keyboard call.
		boolean ret = mAutoCompleteTextView.requestFocus();

		if (mIMM != null) {
			if (inShowKeyboard) {
				ret = mIMM.showSoftInput(mAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT, null);
			} else {
				// With inShowKeyboard false the field still takes focus, but the keyboard is
				// hidden.
				ret = mIMM.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
			}
		}

		return ret;
	}

	public final boolean releaseInputFocus(final boolean inHideKeyboard) {
		// Returns true only when hiding the keyboard was requested and the manager reports that it
		// did.
		boolean ret = false;

		if (mAutoCompleteTextView.hasFocus()) {
			mAutoCompleteTextView.clearFocus();
		}

		if ((inHideKeyboard) && (mIMM != null)) {
			ret = mIMM.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
		}

		return ret;
	}

	@Override
	public void setOnClickListener(final OnClickListener inListener) {
		// The listener goes on the inner text field, not on this layout.
		mAutoCompleteTextView.setOnClickListener(inListener);
	}

	@Override
	public void setOnKeyListener(final OnKeyListener inListener) {
		// Replaces the key listener set in the constructor, so the SpecialKeyListener is no longer
		// called afterwards.
		mAutoCompleteTextView.setOnKeyListener(inListener);
	}

	@Override
	public void setEnabled(final boolean inEnabled) {
		// Enables or disables both the text field and the right button; isEnabled reports only the
		// text field.
		mAutoCompleteTextView.setEnabled(inEnabled);
		mRightButtonLayout.setEnabled(inEnabled);
	}

	@Override
	public boolean isEnabled() {
		return mAutoCompleteTextView.isEnabled();
	}

	public final void removeBottomPadding() {
		final RelativeLayout aAuxRelativeLayout = (RelativeLayout) InputBox.this.findViewById(R.id.relative_layout_input_box_container);

		// Keeps the left, top and right padding and sets only the bottom to zero.
		aAuxRelativeLayout.setPadding(aAuxRelativeLayout.getPaddingLeft(), aAuxRelativeLayout.getPaddingTop(), aAuxRelativeLayout.getPaddingRight(), 0);
	}

	public final void setSpecialKeyPressedListener(final SpecialKeyListener inSpecialKeyListener) {
		mSpecialKeyListener = inSpecialKeyListener;
	}

	public final ContentStatus getContentStatus() {
		return mContentStatus;
	}

	public void setContentStatus(final ContentStatus inContentStatus, final int inStringId) {
		// If the container is absent the call does nothing, and the status is not changed either.
		final RelativeLayout aInputBoxContainer = (RelativeLayout) findViewById(R.id.relative_layout_input_box_container);

		if (aInputBoxContainer != null) {
			mContentStatus = inContentStatus;

			// Only INVALID paints the warning colour; VALID and NOT_SET use transparent.
			final int aBackgroundColor = mContentStatus == ContentStatus.INVALID ? mNegativeWarningsColor : Color.TRANSPARENT;
			final FrameLayout aWarningLayout = (FrameLayout) findViewById(R.id.frame_layout_warning_message_container);

			if (aWarningLayout != null) {
				final android.widget.TextView aWarningMessage = (android.widget.TextView) aWarningLayout.findViewById(R.id.text_view_warning_message);

				if (aWarningMessage != null) {
					// A non-zero string id shows the message and bottom-aligns the text, button
					// and icon with mStatusPaddingBottom below them. An id of 0 hides the message
					// and restores centring and the paddings captured at construction.
					if (inStringId != 0) {
						aWarningMessage.setText(getContext().getResources().getString(inStringId));
						aWarningLayout.setVisibility(View.VISIBLE);
						aWarningLayout.setBackgroundColor(aBackgroundColor);
						mAutoCompleteTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
						mAutoCompleteTextView.setPadding(mAutoCompleteTextView.getPaddingLeft(), mAutoCompleteTextView.getPaddingTop(), mAutoCompleteTextView.getPaddingRight(), mStatusPaddingBottom);
						mRightButtonLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
						mRightButtonLayout.setPadding(mRightButtonLayout.getPaddingLeft(), mRightButtonLayout.getPaddingTop(), mRightButtonLayout.getPaddingRight(), mStatusPaddingBottom);
						mIconLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
						mIconLayout.setPadding(mIconLayout.getPaddingLeft(), mIconLayout.getPaddingTop(), mIconLayout.getPaddingRight(), mStatusPaddingBottom);
					} else {
						aWarningMessage.setText("");
						aWarningLayout.setVisibility(View.GONE);
						mAutoCompleteTextView.setGravity((AndroidLayoutLoader.getInstance().isRTL() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
						mAutoCompleteTextView.setPadding(mAutoCompleteTextView.getPaddingLeft(), mAutoCompleteTextView.getPaddingTop(), mAutoCompleteTextView.getPaddingRight(), mAutoCompleteTextViewOriginalPaddingBottom);
						mRightButtonLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						mRightButtonLayout.setPadding(mRightButtonLayout.getPaddingLeft(), mRightButtonLayout.getPaddingTop(), mRightButtonLayout.getPaddingRight(), mOriginalRightButtonLayoutPaddingBottom);
						mIconLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						mIconLayout.setPadding(mIconLayout.getPaddingLeft(), mIconLayout.getPaddingTop(), mIconLayout.getPaddingRight(), mOriginalIconLayoutPaddingBottom);
					}
					aWarningLayout.invalidate();
				}
			}

			// The container background follows the status even when the warning views are missing.
			aInputBoxContainer.setBackgroundColor(aBackgroundColor);
			aInputBoxContainer.invalidate();
		}
	}

	public final void setRightButtonsIcons(final int inResourceIcon1, final int inResourceIcon2, final OnRightButtonClickListener inClickListener) {
		mRightButtonIcons[0] = inResourceIcon1;
		mRightButtonIcons[1] = inResourceIcon2;
		mRightButtonClickListener = inClickListener;
		// The button becomes visible if either icon is set; (0, someIcon) still shows it while the
		// field is empty. The listener is replaced on every call, null included.
		setRightButtonVisibility((inResourceIcon1 != 0) || (inResourceIcon2 != 0));
		updateRightButton();
	}

	public final void setRightButtonVisibility(final boolean inVisible) {
		mRightButtonLayout.setVisibility(inVisible ? View.VISIBLE : View.GONE);
		// Stored so updateRightButton can apply it again; the call below may hide the button,
		// depending on text and focus.
		mRightButtonVisible = inVisible;
		updateRightButton();
	}

	public final View getInputView() {
		return mAutoCompleteTextView;
	}

	public static boolean isEmailValid(final String inEmail) {
		boolean ret = false;

		try {
			final CharSequence aInputStr = inEmail;

			final Pattern pattern = Pattern.compile("^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
			final Matcher matcher = pattern.matcher(aInputStr);

			// A null argument makes matcher throw, and the catch turns that into false.
			ret = matcher.matches();
		} catch (final Exception e) {
			// Nothing to do
		}

		return ret;
	}
	
	private final void updateEmptyAwareIcons() {
		if (mEmptyAwareIcons != null) {
			// Index 1 is used for non-empty text and index 0 otherwise; the layout is shown only
			// if mHasIcon is true.
			if ((mAutoCompleteTextView.getText() != null) && (mAutoCompleteTextView.getText().length() != 0)) {
				mImageViewIcon.setImageResource(mEmptyAwareIcons[1]);
			} else {
				mImageViewIcon.setImageResource(mEmptyAwareIcons[0]);
			}

			if (mHasIcon) {
				mIconLayout.setVisibility(View.VISIBLE);
			}
		} else if (mHasIcon == false) {
			mIconLayout.setVisibility(View.GONE);
		} else {
			mIconLayout.setVisibility(View.VISIBLE);
		}
	}

	private final void updateRightButton() {
		final Editable text = mAutoCompleteTextView.getText();
		final boolean hasFocus = mAutoCompleteTextView.hasFocus() || mFakeFocus;
		// Empty text shows icon 1, when it is set and the button is wanted; without icon 1, icon 0
		// is loaded in advance and the button is hidden. Non-empty text shows icon 0 only while
		// the field is focused, really or by fake focus, and otherwise hides the button. With
		// icons (clear, search), for example, search shows while the field is empty and clear
		// shows while typing.
		if ((text != null) && (text.length() <= 0)) {
			if (mRightButtonIcons[1] != 0) {
				mRightButtonImageView.setImageResource(mRightButtonIcons[1]);

				if (mRightButtonVisible) {
					mRightButtonLayout.setVisibility(View.VISIBLE);
				} else {
					mRightButtonLayout.setVisibility(View.GONE);
				}
			} else {
				if (mRightButtonIcons[0] != 0) {
					mRightButtonImageView.setImageResource(mRightButtonIcons[0]);
				}

				mRightButtonLayout.setVisibility(View.GONE);
			}
		} else if (hasFocus) {
			if (mRightButtonIcons[0] != 0) {
				mRightButtonImageView.setImageResource(mRightButtonIcons[0]);
			}

			if (mRightButtonVisible) {
				mRightButtonLayout.setVisibility(View.VISIBLE);
			} else {
				mRightButtonLayout.setVisibility(View.GONE);
			}
		} else {
			mRightButtonLayout.setVisibility(View.GONE);
		}
	}

	public final void setTypeface(final Typeface inTypeface) {
		// Sets any typeface; a later setInputType switches the field back to bold.
		mAutoCompleteTextView.setTypeface(inTypeface);
	}
}
