/*
 * Draws and places one photo of a free-style collage. setInitMatrix fixes the collage size, fits
 * an unscaled frame to the picture's shape (or to mRule when empty) and sets the start scale,
 * angle and centre. A MultiTouchController then drives setPos, which accepts or refuses each
 * gesture position. draw paints the framed photo turned about its centre, and containsPoint
 * hit-tests the same turned rectangle.
 */
package com.cyrinix.photocrackerpro.collage.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.cyrinix.photocrackerpro.collage.utils.RandomImageDescription;

/**
 * One photo of a free-style collage: a white-framed picture (the frame is the padding) with
 * rounded corners and a drop shadow, placed, turned and scaled freely. An empty slot shows a grey
 * card with a plus.
 */
public class ImageEntity extends MultiTouchEntity {
	/** On-screen size limits of the photo's longer side, as fractions of the collage's longer side. */
	private static final float MIN_SIZE = 0.1f;
	private static final float MAX_SIZE = 2f;

	private Bitmap mBitmap;
	// the collage the photo was placed on, and the height/width ratio of an empty slot
	private float mWorkWidth, mWorkHeight;
	/**
	 * A square slot until setInitMatrix supplies a ratio.
	 */
	private float mRule = 1;

	/**
	 * The paints, matrix and rectangles are reused on every draw, so no objects are allocated per
	 * frame apart from the shader.
	 */
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPhotoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPlusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mOuter = new RectF();
	private final RectF mInner = new RectF();

	/**
	 * Width and height stay 0 until setInitMatrix runs, so the entity draws nothing before that.
	 */
	public ImageEntity(Bitmap bitmap, Resources res) {
		super(res);
		mBitmap = bitmap;
		mFramePaint.setColor(0xFFFFFFFF);
		mEmptyPaint.setColor(0xFFE0E0E0);
		mPlusPaint.setColor(0xFF9E9E9E);
		mPlusPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		// Refits the frame to the new picture's shape. Scale, angle and centre are kept, so the
		// on-screen size can change.
		fitFrame();
	}

	@Override
	public void UpdateImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	/**
	 * Places the photo on a collage of the given size: its frame takes the picture's shape (or
	 * rid.rules, height/width, when empty) fitted into the collage, then is scaled by rid.scales,
	 * turned by rid.rotates degrees and moved from the centre by rid.moves (fractions of the
	 * collage's width and height).
	 */
	public void setInitMatrix(RandomImageDescription rid, int width, int height) {
		mWorkWidth = width;
		mWorkHeight = height;
		mRule = rid.rules;
		// Must come after the collage size and mRule are set, since fitFrame reads both.
		fitFrame();
		mScaleX = mScaleY = rid.scales;
		mAngle = (float) Math.toRadians(rid.rotates);
		// moves is an offset in fractions of the collage size: width 1000 and moves.x 0.1 put the
		// centre at x 600.
		mCenterX = width / 2f + rid.moves.x * width;
		mCenterY = height / 2f + rid.moves.y * height;
	}

	private void fitFrame() {
		// Before setInitMatrix the collage size is 0, so there is nothing to fit against yet.
		if (mWorkWidth <= 0 || mWorkHeight <= 0) return;
		float ratio = (mBitmap != null) ? (float) mBitmap.getHeight() / mBitmap.getWidth() : mRule;
		// Fills whichever side binds first. On a 1000×800 collage (ratio 0.8), a 600×900 picture
		// has ratio 1.5, which is greater, so the frame is 800 high and about 533 wide.
		if (ratio > mWorkHeight / mWorkWidth) {
			mHeight = mWorkHeight;
			mWidth = mWorkHeight / ratio;
		} else {
			mWidth = mWorkWidth;
			mHeight = mWorkWidth * ratio;
		}
	}

	/** Whether the point lies on the photo as it is turned and scaled. */
	public boolean containsPoint(float x, float y) {
		// Turns the point back by the photo's angle about its centre, then tests it against the
		// scaled, unturned rectangle. The shadow does not count as part of the photo.
		float dx = x - mCenterX, dy = y - mCenterY;
		double cos = Math.cos(mAngle), sin = Math.sin(mAngle);
		// the point in the photo's own, unturned frame
		double lx = dx * cos + dy * sin, ly = -dx * sin + dy * cos;
		return Math.abs(lx) <= mWidth * mScaleX / 2 && Math.abs(ly) <= mHeight * mScaleY / 2;
	}

	/**
	 * Moves the photo to a gesture's new centre, scales and angle. Refused (false, nothing
	 * changes) when the centre would leave the collage or the photo would get smaller or larger
	 * than the limits.
	 */
	public boolean setPos(MultiTouchController.PositionAndScale pos) {
		// Checked against the unscaled frame times the proposed scales: with a longer side of
		// 1000, the larger scaled side must lie between 100 and 2000.
		float longer = Math.max(mWorkWidth, mWorkHeight);
		float size = Math.max(mWidth * pos.getScaleX(), mHeight * pos.getScaleY());
		if (size < MIN_SIZE * longer || size > MAX_SIZE * longer) return false;
		// A centre outside the collage refuses the whole gesture step rather than clamping it, so
		// the photo stays where it was.
		if (pos.getXOff() < 0 || pos.getXOff() > mWorkWidth || pos.getYOff() < 0 || pos.getYOff() > mWorkHeight)
			return false;
		mCenterX = pos.getXOff();
		mCenterY = pos.getYOff();
		mScaleX = pos.getScaleX();
		mScaleY = pos.getScaleY();
		mAngle = pos.getAngle();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing to draw until the frame has a size.
		if (mWidth <= 0 || mHeight <= 0) return;
		float w = mWidth * mScaleX, h = mHeight * mScaleY;
		// The corner radius is capped at half the shorter side, so a large radius turns the frame
		// into a pill shape instead of overlapping itself.
		float half = Math.min(w, h) / 2;
		float radius = Math.min(mRadius, half);
		// Padding is a fraction of the collage's longer side: 0.01 on 1000 px gives 10 px. It is
		// capped at 90% of the half side, so the opening never collapses to nothing.
		float padding = Math.min(mPadding * Math.max(mWorkWidth, mWorkHeight), half * 0.9f);

		canvas.save();
		canvas.translate(mCenterX, mCenterY);
		// The canvas takes degrees, while mAngle is in radians.
		canvas.rotate((float) Math.toDegrees(mAngle));
		mOuter.set(-w / 2, -h / 2, w / 2, h / 2);
		// The frame carries the shadow: 3 px of blur per unit of strength, on the screen's scale.
		if (mShadow > 0) {
			// Strength 2 at density 2 gives a 12 px blur offset by 4 px down and to the right.
			float blur = mShadow * 3 * mRes.getDisplayMetrics().density;
			mFramePaint.setShadowLayer(blur, blur / 3, blur / 3, 0x80000000);
		} else {
			mFramePaint.clearShadowLayer();
		}
		canvas.drawRoundRect(mOuter, radius, radius, mFramePaint);

		mInner.set(mOuter);
		mInner.inset(padding, padding);
		// The inner corners follow the outer ones, less the padding, but never go below 0.
		float innerRadius = Math.max(0, radius - padding);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// centre-crop the picture into the frame's opening
			float scale = Math.max(mInner.width() / mBitmap.getWidth(), mInner.height() / mBitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(mInner.centerX() - mBitmap.getWidth() * scale / 2,
					mInner.centerY() - mBitmap.getHeight() * scale / 2);
			// A new shader is made on each draw because the opening's size and the picture can
			// change between frames.
			BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mPhotoPaint.setShader(shader);
			canvas.drawRoundRect(mInner, innerRadius, innerRadius, mPhotoPaint);
			// The shader is removed after drawing, so the paint does not keep the picture between
			// draws.
			mPhotoPaint.setShader(null);
		} else {
			canvas.drawRoundRect(mInner, innerRadius, innerRadius, mEmptyPaint);
			// Each arm of the plus is a sixth of the opening's shorter side, and the stroke is a
			// third of an arm.
			float arm = Math.min(mInner.width(), mInner.height()) / 6;
			mPlusPaint.setStrokeWidth(arm / 3);
			float cx = mInner.centerX(), cy = mInner.centerY();
			canvas.drawLine(cx - arm, cy, cx + arm, cy, mPlusPaint);
			canvas.drawLine(cx, cy - arm, cx, cy + arm, mPlusPaint);
		}
		// Undoes the translate and rotate so the next entity draws in collage coordinates.
		canvas.restore();
	}
}
