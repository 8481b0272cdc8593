/*
 * Turns a view and moves it during the first part of an animation, then scales it during the
 * second part. It reuses the parent animation's move and scale steps and adds the turn in the same
 * applyTransformation call. The turn starts from the view's rotation at construction and reaches
 * the target at getMid().
 */
package com.cyrinix.photocrackerpro.animation.util;

import android.view.View;
import android.view.animation.Transformation;

import com.cyrinix.photocrackerpro.collage.utils.ViewTranslateThenScaleAnimation;

/**
 * Turns a view about its centre and moves it in the first half, then scales it in the second
 * half (a scale of -1 flips it), from the view's values when the animation is built to the given
 * targets: the collage's ViewTranslateThenScaleAnimation with the turn added to its first half.
 */
public class ViewRotateTranslateThenScaleAnimation extends ViewTranslateThenScaleAnimation {

	private View targetView;

	private float originalRotation;
	private float targetRotation;

	public ViewRotateTranslateThenScaleAnimation(View _target, float _targetRotation,
			float _targetTranslateX, float _targetTranslateY, float _targetScaleX, float _targetScaleY) {
		super(_target, _targetTranslateX, _targetTranslateY, _targetScaleX, _targetScaleY);
		targetView = _target;
		// The start angle is read when the animation is built, not when it starts, so a rotation
		// set on the view in between is overwritten.
		originalRotation = targetView.getRotation();
		targetRotation = _targetRotation;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The pivot is set here because the view's size is known only now; it makes the turn
		// happen about the view's centre.
		targetView.setPivotX(width / 2f);
		targetView.setPivotY(height / 2f);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The fraction of the first part that has passed, held at 1 afterwards. If getMid() is
		// 0.5, a time of 0.25 gives 0.5 (half the turn), and 0.8 gives 1, so the angle stays at
		// the target.
		float inner = Math.min(1f, interpolatedTime / getMid());
		targetView.setRotation(originalRotation + (targetRotation - originalRotation) * inner);
	}
}
