/*
 * Concrete action bar built on CommonActionBar that passes the host delegate up unchanged and
 * offers no search box, returning null.
 */
package com.valvoria.ui.bar.action;

import com.valvoria.ui.widgets.InputBox;

public class ActionBar extends CommonActionBar {
	// Construction 

	public ActionBar(ConstructDelegate constructDelegate) {
		super(constructDelegate);
	}

    @Override
    public InputBox setSearchEnabled(InputBox.OnTextChangedListener onTextChangedListener) {
        return null;
    }
}
