/*
 * Holds the placement and style of one object that a MultiTouchController moves on a free-style
 * collage. Subclasses draw it and swap its picture. The centre and angle are what gestures change;
 * radius, padding and shadow are style applied at draw time.
 */
package com.cyrinix.photocrackerpro.collage.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Something a MultiTouchController moves on a free-style collage: a centre, a scale per axis and
 * an angle in radians over an unscaled width and height, drawn with rounded corners, a padding
 * and a shadow.
 */
public abstract class MultiTouchEntity {
	protected final Resources mRes;
	/**
	 * -1 until setNumber gives the entity a number.
	 */
	protected int mNumber = -1;
	protected float mCenterX, mCenterY;
	protected float mScaleX = 1, mScaleY = 1;
	/**
	 * In radians; turn to degrees before passing to Canvas.rotate.
	 */
	protected float mAngle = 0;
	/**
	 * Unscaled size in pixels. It stays 0 until a subclass sets it, and ImageEntity draws nothing
	 * while it is 0.
	 */
	protected float mWidth, mHeight;
	/** Corner radius in pixels. */
	protected float mRadius = 0;
	/** Padding as a fraction of the collage's longer side, like WorkSpace.lineThinkness. */
	protected float mPadding = 0;
	/** Shadow strength, 0 (none) to 5, like WorkSpace.shadowSize. */
	protected float mShadow = 0;

	public MultiTouchEntity(Resources res) {
		// Kept for display metrics; ImageEntity scales its shadow by the screen density.
		mRes = res;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public float getAngle() {
		return mAngle;
	}

	public int getNumber() {
		return mNumber;
	}

	public void setNumber(int number) {
		mNumber = number;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setPadding(float padding) {
		mPadding = padding;
	}

	public void setShadow(float shadow) {
		mShadow = shadow;
	}

	/** Replaces the picture; null leaves an empty slot. */
	public abstract void UpdateImage(Bitmap bitmap);

	public abstract void draw(Canvas canvas);
}
