/*
 * Animates a view in two phases: it first moves the view from its starting translation to a target
 * translation, then scales it from its starting scale to a target scale. When reversed, the
 * scaling comes first and the move second. The constructor records the view's current scale and
 * translation as the starting point. applyTransformation then writes interpolated values straight
 * onto the view through its setters, so the view's own properties change. The switch between
 * phases happens at the mid fraction, which setMid can change before the animation runs.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.annotation.TargetApi;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

@TargetApi(11)
public class ViewTranslateThenScaleAnimation extends Animation {

	/**
	 * When true, the scale phase runs before mid and the translation phase after it; both still go
	 * from the recorded start values to the targets.
	 */
	private boolean	 isReverse	= false;

	/**
	 * Fraction of the animation time at which the first phase ends; the phases divide by mid and
	 * by 1 - mid, so it must lie strictly between 0 and 1.
	 */
	private float	 mid		= 0.5f;

	private float	 originalScaleX		= 1.0f;
	private float	 originalScaleY		= 1.0f;
	private float	 originalTranslationX	= 0.0f;
	private float	 originalTranslationY	= 0.0f;

	private float	 targetScaleX	= 1.0f;
	private float	 targetScaleY	= 1.0f;
	private float	 targetTranslationX		= 0.0f;
	private float	 targetTranslationY		= 0.0f;

	private View	 targetView = null;

	public ViewTranslateThenScaleAnimation(View _target, float _targetTranslateX, float _targetTranslateY,
			float _targetScaleX, float _targetScaleY) {
		super();
		targetView = _target;
		originalScaleX = targetView.getScaleX();
		originalScaleY = targetView.getScaleY();
		originalTranslationX = targetView.getTranslationX();
		originalTranslationY = targetView.getTranslationY();
		targetScaleX = _targetScaleX;
		targetScaleY = _targetScaleY;
		targetTranslationX = _targetTranslateX;
		targetTranslationY = _targetTranslateY;
	}

	// 输入是0~1之间的比例: mid之前和之后分别插值平移和缩放, reverse时顺序相反
	@Override
	@TargetApi(11)
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		if (!isReverse) {
			if (interpolatedTime <= mid) {
				// With mid 0.5, a time of 0.25 gives phaseFraction 0.5, so the view sits halfway
				// between its start and target translation.
				float phaseFraction = interpolatedTime / mid;
				float hResultTransX = originalTranslationX + (targetTranslationX - originalTranslationX)
						* phaseFraction;
				float hResultTransY = originalTranslationY + (targetTranslationY - originalTranslationY)
						* phaseFraction;

				targetView.setTranslationX(hResultTransX);
				targetView.setTranslationY(hResultTransY);
			} else if (interpolatedTime >= mid) {
				// Pins translation to its target so the move ends exactly, even when no frame fell
				// on mid.
				targetView.setTranslationX(targetTranslationX);
				targetView.setTranslationY(targetTranslationY);

				float phaseFraction = (interpolatedTime - mid) / (1.0f - mid);
				float hResultScaleX = originalScaleX + (targetScaleX - originalScaleX) * phaseFraction;
				float hResultScaleY = originalScaleY + (targetScaleY - originalScaleY) * phaseFraction;
				targetView.setScaleX(hResultScaleX);
				targetView.setScaleY(hResultScaleY);
			}
		} else {
			if (interpolatedTime > mid) {
				
				if (interpolatedTime >= mid) {

					// Likewise pins scale to its target before the translation phase.
					targetView.setScaleX(targetScaleX);
					targetView.setScaleY(targetScaleY);

					float phaseFraction = (interpolatedTime - mid) / (1.0f - mid);
					
					float hResultTransX = originalTranslationX + (targetTranslationX - originalTranslationX)
							* phaseFraction;
					float hResultTransY = originalTranslationY + (targetTranslationY - originalTranslationY)
							* phaseFraction;

					targetView.setTranslationX(hResultTransX);
					targetView.setTranslationY(hResultTransY);
				}
				
			} else {
				
				float phaseFraction = interpolatedTime / mid;
				float hResultScaleX = originalScaleX + (targetScaleX - originalScaleX) * phaseFraction;
				float hResultScaleY = originalScaleY + (targetScaleY - originalScaleY) * phaseFraction;

				targetView.setScaleX(hResultScaleX);
				targetView.setScaleY(hResultScaleY);
			}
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

	public float getMid() {
		return mid;
	}

	@Override
	public void initialize(int hWidth, int hHeight, int hParentWidth, int hParentHeight) {
		super.initialize(hWidth, hHeight, hParentWidth, hParentHeight);
	}

	public void setMid(float mid) {
		this.mid = mid;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

}
