/*
 * Animates a view's scale and translation together, moving each one linearly from the values it
 * had at construction to the given targets. The animation writes the view's own properties on
 * every frame instead of filling the Transformation, so the view keeps its final values when the
 * animation ends.
 */
package com.cyrinix.photocrackerpro.animation.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Scales a view about its centre and moves it, both at once, from the view's scale and
 * translation when the animation is built to the given targets.
 */
public class ViewScaleTranslateAnimation extends Animation {

	private View targetView;

	private float originalScaleX, originalScaleY;
	private float originalTranslationX, originalTranslationY;

	private float targetScaleX, targetScaleY;
	private float targetTranslationX, targetTranslationY;

	public ViewScaleTranslateAnimation(View _target, float _targetScaleX, float _targetScaleY,
			float _targetTranslateX, float _targetTranslateY) {
		super();
		targetView = _target;
		// All four start values are captured here, not at start, so changes made to the view
		// between construction and start are overwritten.
		originalScaleX = targetView.getScaleX();
		originalScaleY = targetView.getScaleY();
		originalTranslationX = targetView.getTranslationX();
		originalTranslationY = targetView.getTranslationY();
		targetScaleX = _targetScaleX;
		targetScaleY = _targetScaleY;
		targetTranslationX = _targetTranslateX;
		targetTranslationY = _targetTranslateY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Pivot at the centre, set once the size is known, so the scale grows or shrinks evenly
		// around the middle.
		targetView.setPivotX(width / 2f);
		targetView.setPivotY(height / 2f);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Straight-line interpolation: scaling from 1 to 2 gives 1.25 at time 0.25. The
		// Transformation t is left untouched.
		targetView.setScaleX(originalScaleX + (targetScaleX - originalScaleX) * interpolatedTime);
		targetView.setScaleY(originalScaleY + (targetScaleY - originalScaleY) * interpolatedTime);
		targetView.setTranslationX(originalTranslationX + (targetTranslationX - originalTranslationX) * interpolatedTime);
		targetView.setTranslationY(originalTranslationY + (targetTranslationY - originalTranslationY) * interpolatedTime);
	}

	@Override
	public boolean willChangeBounds() {
		// Both flags tell the framework that this animation changes how the view is drawn beyond a
		// plain alpha change.
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}
}
