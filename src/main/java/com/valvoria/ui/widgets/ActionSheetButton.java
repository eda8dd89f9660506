/*
 * Styles a text button from theme attributes: the constructor reads a pixel text size, then builds
 * an enabled/disabled text color through setTextColorByAttrId, which can also be called later to
 * swap colors.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import pt.sapo.mobile.android.musicbox.R;

public class ActionSheetButton extends TextView {

	public ActionSheetButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Font size
        TypedArray themeArray = context.obtainStyledAttributes(new int[] { R.attr.action_sheet_button_text_size });
        // Falls back to a text size of 0 px when the theme does not define the attribute.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, themeArray.getDimensionPixelSize(0, 0));
        themeArray.recycle();
        
        this.setTextColorByAttrId(R.attr.action_sheet_button_text_color, R.attr.action_sheet_button_text_disabled_color);
	}
	
	public final void setTextColorByAttrId(int attrIdEnabled, int attrIdDisabled) {
		
		TypedArray themeArray = this.getContext().obtainStyledAttributes(
				new int[] { attrIdEnabled, attrIdDisabled });
		
		// The first matching state set wins and the empty set matches every state, so the disabled
		// entry must come first or it would never be used.
		ColorStateList stateList = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_enabled },
				new int[] { },
			}, new int[]                {
				themeArray.getColor(1, 0x000000),
				themeArray.getColor(0, 0x000000),
	        });
		
		this.setTextColor(stateList);
        themeArray.recycle();
		
	}

}
