package com.cyrinix.photocrackerpro.animation.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its centre and moves it in the first half, then scales it in the second
 * half (a scale of -1 flips it), from the view's values when the animation is built to the given
 * targets.
 */
public class ViewRotateTranslateThenScaleAnimation extends Animation {

	private float mid = 0.5f;

	private View targetView;

	private float originalRotation;
	private float originalScaleX, originalScaleY;
	private float originalTranslationX, originalTranslationY;

	private float targetRotation;
	private float targetScaleX, targetScaleY;
	private float targetTranslationX, targetTranslationY;

	public ViewRotateTranslateThenScaleAnimation(View _target, float _targetRotation,
			float _targetTranslateX, float _targetTranslateY, float _targetScaleX, float _targetScaleY) {
		super();
		targetView = _target;
		originalRotation = targetView.getRotation();
		originalScaleX = targetView.getScaleX();
		originalScaleY = targetView.getScaleY();
		originalTranslationX = targetView.getTranslationX();
		originalTranslationY = targetView.getTranslationY();
		targetRotation = _targetRotation;
		targetScaleX = _targetScaleX;
		targetScaleY = _targetScaleY;
		targetTranslationX = _targetTranslateX;
		targetTranslationY = _targetTranslateY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		targetView.setPivotX(width / 2f);
		targetView.setPivotY(height / 2f);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime <= mid) {
			float inner = interpolatedTime / mid;
			targetView.setRotation(originalRotation + (targetRotation - originalRotation) * inner);
			targetView.setTranslationX(originalTranslationX + (targetTranslationX - originalTranslationX) * inner);
			targetView.setTranslationY(originalTranslationY + (targetTranslationY - originalTranslationY) * inner);
		} else {
			targetView.setRotation(targetRotation);
			targetView.setTranslationX(targetTranslationX);
			targetView.setTranslationY(targetTranslationY);
			float inner = (interpolatedTime - mid) / (1.0f - mid);
			targetView.setScaleX(originalScaleX + (targetScaleX - originalScaleX) * inner);
			targetView.setScaleY(originalScaleY + (targetScaleY - originalScaleY) * inner);
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}
}
