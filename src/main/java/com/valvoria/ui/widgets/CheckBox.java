/*
 * Wraps a platform check box in a FrameLayout so that a larger touch area can drive a smaller box
 * centered inside it. The constructor sizes the inner box from XML attributes, points a touch
 * delegate covering the frame's declared size at it, and gives it a themed state-list button
 * drawable. The remaining methods pass clicks, checked state and listeners straight to that inner
 * box, which holds the checked state.
 */
package com.valvoria.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import pt.sapo.mobile.android.musicbox.R;

public class CheckBox extends FrameLayout {
	
	private final android.widget.CheckBox mCheckBox;
	
	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Created in code and added before its layout params are set below; as built here it is
		// the frame's only child.
		this.mCheckBox = new android.widget.CheckBox(context);
		this.addView(this.mCheckBox);
		
		TypedArray checkBoxArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
		// Index 1 supplies the width and index 0 the height, each defaulting to 0 px, and
		// Gravity.CENTER keeps the box in the middle of the larger frame.
		this.mCheckBox.setLayoutParams(new LayoutParams(
				checkBoxArray.getDimensionPixelSize(1, 0), 
				checkBoxArray.getDimensionPixelSize(0, 0),
				Gravity.CENTER));
		checkBoxArray.recycle();

		/*
		 * set touch delegate
		 */
		TypedArray viewArray = context.obtainStyledAttributes(attrs, 
				new int[] { android.R.attr.layout_width, android.R.attr.layout_height });
		// Touches inside the rect from (0,0) to the frame's layout_width by layout_height, read as
		// pixel offsets, are forwarded to the inner box, so tapping the space around it toggles it
		// too.
		this.setTouchDelegate(new TouchDelegate(
				new Rect(0, 0, viewArray.getDimensionPixelOffset(0, 0), viewArray.getDimensionPixelOffset(1, 0)), 
				this.mCheckBox));
		viewArray.recycle();
		
		TypedArray typedArray = context.obtainStyledAttributes(
				new int[] {
						R.attr.lcbb_mobile_check_box_btn,
						R.attr.lcbb_mobile_check_box_btn_pressed,
						R.attr.lcbb_mobile_check_box_btn_checked,
						R.attr.lcbb_mobile_check_box_btn_checked_pressed,
				});
        Drawable buttonDrawable = context.getResources().getDrawable(typedArray.getResourceId(0, 0));
        Drawable buttonPressedDrawable = context.getResources().getDrawable(typedArray.getResourceId(1, 0));
        Drawable buttonCheckedDrawable = context.getResources().getDrawable(typedArray.getResourceId(2, 0));
        Drawable buttonCheckedPressedDrawable = context.getResources().getDrawable(typedArray.getResourceId(3, 0));
        
        // StateListDrawable uses the first state set that matches, so the specific sets come
        // before the checked-only fallbacks. For example, a checked, pressed, enabled box whose
        // window has focus skips the first two sets, which need an unfocused window, and matches
        // the third, giving the checked-pressed image.
        StateListDrawable buttonStateListDrawable = new StateListDrawable();
		
        final int STATE_ENABLED = android.R.attr.state_enabled;
		final int STATE_CHECKED = android.R.attr.state_checked;
		final int STATE_PRESSED = android.R.attr.state_pressed;
		final int STATE_FOCUSED = android.R.attr.state_focused;
		final int STATE_WINDOW_FOCUSED = android.R.attr.state_window_focused;
		
		// Enabled, window not focused.
		buttonStateListDrawable.addState(new int[] { STATE_CHECKED, -STATE_WINDOW_FOCUSED, STATE_ENABLED }, buttonCheckedDrawable);
		buttonStateListDrawable.addState(new int[] { -STATE_CHECKED, -STATE_WINDOW_FOCUSED, STATE_ENABLED }, buttonDrawable);
		
		// Enabled and pressed.
		buttonStateListDrawable.addState(new int[] { STATE_CHECKED, STATE_PRESSED, STATE_ENABLED }, buttonCheckedPressedDrawable);
		buttonStateListDrawable.addState(new int[] { -STATE_CHECKED, STATE_PRESSED, STATE_ENABLED }, buttonPressedDrawable);
		
		// Enabled and focused.
		buttonStateListDrawable.addState(new int[] { STATE_CHECKED, STATE_FOCUSED, STATE_ENABLED }, buttonCheckedDrawable);
		buttonStateListDrawable.addState(new int[] { -STATE_CHECKED, STATE_FOCUSED, STATE_ENABLED }, buttonDrawable);
		
		// Enabled.
		buttonStateListDrawable.addState(new int[] { -STATE_CHECKED, STATE_ENABLED }, buttonDrawable);
		buttonStateListDrawable.addState(new int[] { STATE_CHECKED, STATE_ENABLED }, buttonCheckedDrawable);
		
		// Window not focused.
		buttonStateListDrawable.addState(new int[] { STATE_CHECKED, -STATE_WINDOW_FOCUSED }, buttonCheckedDrawable);
		buttonStateListDrawable.addState(new int[] { -STATE_CHECKED, -STATE_WINDOW_FOCUSED }, buttonDrawable);
		
		// Focused.
		buttonStateListDrawable.addState(new int[] { STATE_CHECKED, STATE_FOCUSED }, buttonCheckedDrawable);
		buttonStateListDrawable.addState(new int[] { -STATE_CHECKED, STATE_FOCUSED }, buttonDrawable);
		
		// Fallback by checked state only.
		buttonStateListDrawable.addState(new int[] { -STATE_CHECKED }, buttonDrawable);
		buttonStateListDrawable.addState(new int[] { STATE_CHECKED }, buttonCheckedDrawable);
		
	    // Recycled only after all four resource ids have been read.
	    typedArray.recycle();
        
	    this.mCheckBox.setButtonDrawable(buttonStateListDrawable);
	    
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The frame itself gets no listener, so clicks that arrive through the touch delegate land
		// on the inner box and reach this listener.
		this.mCheckBox.setOnClickListener(listener);
	}
	
	public final void setChecked(boolean checked) {
		this.mCheckBox.setChecked(checked);
	}
	
	public final boolean isChecked() {
		return this.mCheckBox.isChecked();
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.mCheckBox.setOnCheckedChangeListener(listener);
	}
	
}
