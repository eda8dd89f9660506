/*
 * Wraps a view in a new proxy on each wrap() call, and each setter passes its value straight to
 * the view's own translation or alpha property.
 */
package com.valvoria.common.views.animations;

import android.view.View;

/**
 * Sets animation properties on a view.
 */
public final class AnimatorProxy {

	private final View mView;

	private AnimatorProxy(View view) {
		mView = view;
	}

	public static AnimatorProxy wrap(View view) {
		return new AnimatorProxy(view);
	}

	public void setTranslationX(float translationX) {
		mView.setTranslationX(translationX);
	}

	public void setAlpha(float alpha) {
		mView.setAlpha(alpha);
	}
}
