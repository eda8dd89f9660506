/*
 * Adds two calls to the platform text field that take or release input focus and show or hide the
 * soft keyboard. Both use an input method manager that is fetched once, in the constructor.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

public class EditText extends android.widget.EditText {

	private final InputMethodManager mIMM;
	
	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIMM = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
	}

	/**
	 * The return value is the focus request's result only when there is no manager; otherwise it
	 * is replaced by the result of showing or hiding the keyboard.
	 */
	public final boolean requestInputFocus( boolean showKeyboard ) {
		boolean rv;
		bringToFront();
		setFocusable( true );
		setFocusableInTouchMode( true );
		rv = requestFocus();
		if( mIMM != null ) {
			if( showKeyboard ) 
				rv = mIMM.showSoftInput( this, InputMethodManager.SHOW_IMPLICIT );
			else
				rv = mIMM.hideSoftInputFromWindow( getWindowToken() , 0);
		}
		return rv;
	}
	
	/**
	 * Returns false unless the keyboard was asked to hide, in which case it returns the hide
	 * call's result.
	 */
	public final boolean releaseInputFocus( boolean hideKeyboard ) {
		boolean rv = false;
		if( hasFocus() ) 
			clearFocus();
		if( hideKeyboard && mIMM != null )
			rv = mIMM.hideSoftInputFromWindow( getWindowToken() , 0);
		return rv;
	}
}
