/*
 * Draws its children scaled by a factor around a pivot point. scale stores factor and pivot and
 * invalidates; restore resets only the factor to 1, keeping the last pivot, which has no visible
 * effect at that factor.
 */
package com.valvoria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvoria.nmusic.APIDependency;

public class ScalableRelativeLayout extends RelativeLayout {
    private float mFactor = 1.0f;
    private float mPivotX, mPivotY;

    public ScalableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        APIDependency.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
    }

    public void scale(float factor, float pivotX, float pivotY) {
        mFactor = factor;
        mPivotX = pivotX;
        mPivotY = pivotY;

        invalidate();
    }

    public void restore() {
        mFactor = 1.0f;

        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring the matrix confines the scale to the children's drawing, so nothing
        // drawn afterwards is scaled.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(mFactor, mFactor, mPivotX, mPivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
