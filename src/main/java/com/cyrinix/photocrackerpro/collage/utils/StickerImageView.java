/*
 * A RelativeLayout that draws one sticker, which is either an image loaded from assets or text
 * over a background image. While active, it also draws a frame, a delete button at the top left
 * and a scale-and-rotate handle at the bottom right. On touch down, onTouchEvent classifies the
 * touch into touchIn: the body means move, the handle means scale and rotate, and the delete
 * corner means delete. Later moves and releases go to moveTo or scaleAndRotateTo. The view reads
 * and writes static WorkSpace state, including screen and workspace sizes, layerStickers,
 * mainActivity and fontNames. Those must exist before any instance is created.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.R;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("DrawAllocation")
public class StickerImageView extends RelativeLayout implements View.OnTouchListener {
	public static final int STICKER_IMAGE = 0;
	public static final int STICKER_NONE = -1;
	public static final int STICKER_TEXT = 1;
	String text;

	boolean _isActive = true;
	boolean _isResponse = true;
	Bitmap bcontrol;
	Bitmap bdelete;

	Bitmap bsticker;
	float alpha = 1f;
	/**
	 * Scaled from a 480-pixel-wide reference and capped at 100. On a 1080-wide screen, 1080*50/480
	 * = 112, so the result is capped to 100.
	 */
	int controlSize = Math.min(100, WorkSpace.screenWidth * 50 / 480);
	// 0: system font, otherwise an index into WorkSpace.fontNames
	private int fontNum = 0;
	GestureDetector mDetector = null;
	private float mFirstX = 0;
	private float mFirstY = 0;
	private float mPrevMoveX = 0;
	private float mPrevMoveY = 0;
	public int myHeight;
	public int myWidth;
	/**
	 * Inset on every side between the view bounds and the sticker content. On a 1080-wide screen,
	 * 1080*25/480 = 56 after integer division.
	 */
	int margin = WorkSpace.screenWidth * 25 / 480;
	private float mscale = 1;
	float shadowAlpha = 1f;
	int shadowColor = Color.WHITE;
	float shadowSize = 0;

	public int stickerType = STICKER_NONE;

	float textAlpha = 1f;
	private int textBackground = 0;
	int textColor = Color.WHITE;
	/**
	 * 0 means the touch is dragging the body, 1 means it is on the scale and rotate handle, and 2
	 * means it is on the delete button.
	 */
	private int touchIn = 0;

	Typeface typeface = Typeface.create("System", Typeface.BOLD);

	public StickerImageView(Context context) {
		super(context);
	}

	public StickerImageView(Context context, int folderid, int imageid) {
		super(context);
		stickerType = STICKER_IMAGE;
		// Sticker imageid of the set folderid.
		String path = String.format("images/stickers/s%d/s%d.png", folderid,
				imageid);
		try {
			bsticker = BitmapFactory.decodeStream(context.getAssets().open(
					path));

		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);
		float imgWidth = bsticker.getWidth();
		float imgHeight = bsticker.getHeight();
		// Fits the image inside WorkSpace.width by WorkSpace.height while keeping its aspect
		// ratio. For example, a 200x100 image in an 800x600 workspace gives min(4, 6) = 4, so the
		// content is 800x400 plus twice the margin on each axis.
		float dScale = Math.min(WorkSpace.width / imgWidth, WorkSpace.height
				/ imgHeight);
		myWidth = (int) (imgWidth * dScale) + margin * 2;
		myHeight = (int) (imgHeight * dScale) + margin * 2;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
		// Image stickers start at half scale. mFirstX and mFirstY are read here before the view is
		// laid out.
		mscale = 0.5f;

		setWillNotDraw(false);
		mFirstX = getLeft();
		mFirstY = getTop();
		setScaleX(mscale);
		setScaleY(mscale);

	}

	public StickerImageView(Context context, String str, int textGround) {
		super(context);
		stickerType = STICKER_TEXT;
		String path = String.format("images/ground/ground_%d.png", textGround);
		try {
			bsticker = BitmapFactory.decodeStream(context.getAssets().open(
					path));

		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}

		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);

		setWillNotDraw(false);

		setText(str);

		// Only text stickers create a detector. A double tap records this view as
		// WorkSpace.currentStickerImageView and then asks the main activity to open the text
		// editor.
		mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				WorkSpace.currentStickerImageView = StickerImageView.this;
				WorkSpace.mainActivity.openTextFragment();
				return super.onDoubleTap(e);
			};

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return super.onSingleTapConfirmed(e);
			};
		});
	}

	public int getFontNum() {
		return fontNum;
	}

	public float getMyAlpha() {
		return alpha;
	}

	public float getShadowAlpha() {
		return shadowAlpha;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public float getShadowSize() {
		return shadowSize;
	}

	public String getText() {
		return text;
	}

	public float getTextAlpha() {
		return textAlpha;
	}

	public int getTextBackground() {
		return textBackground;
	}

	public int getTextColor() {
		return textColor;
	}

	public boolean isActive() {
		return _isActive;
	}

	/**
	 * Touch coordinates are local to the view, which is scaled and rotated. The delta from the
	 * down point is therefore multiplied by mscale and rotated by the view's rotation to get
	 * parent units. Example: with a rotation of 90 degrees, mscale 0.5 and a local delta of (10,
	 * 0), the delta becomes (5, 0), cos is 0 and sin is 1, so mFirstY grows by 5.
	 */
	void moveTo(float x, float y) {
		x = (x - mPrevMoveX) * mscale;
		y = (y - mPrevMoveY) * mscale;
		float cos = (float) Math.cos(getRotation() * Math.PI / 180);
		float sin = (float) Math.sin(getRotation() * Math.PI / 180);

		mFirstX += (cos * x) - (sin * y);
		mFirstY += (sin * x) + (cos * y);
		setX(mFirstX);
		setY(mFirstY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int l = margin;

		Paint p = new Paint();
		p.setAlpha((int) (alpha * 255));
		float width = getWidth();
		float height = getHeight();
		if (stickerType == STICKER_IMAGE) {
			// If the laid-out size no longer has the expected ratio to myWidth and myHeight, the
			// size is corrected and this frame is skipped.
			if (width / myWidth != height / myHeight) {
				resetSize();
				return;
			}
			// draw image
			if (bsticker != null) {
				canvas.drawBitmap(bsticker, null, new RectF(l, l, width - l,
						height - l), p);

			}
		} else if (stickerType == STICKER_TEXT) {
			// draw background image
			if (bsticker != null) {
				canvas.drawBitmap(bsticker, null, new RectF(l, l, width - l,
						height - l), p);
			}

			// draw text
			float textsize = (getHeight() - l * 2) * 0.6f;
			p.setTypeface(typeface);
			p.setTextSize(textsize);
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.CENTER);
			if (text != null && text.length() > 0) {
				if (shadowSize != 0) {
					p.setColor(shadowColor);
					p.setAlpha((int) (shadowAlpha * 255));

					// The shadow is the same text drawn shadowSize*8 pixels up and to the left of
					// the main text.
					canvas.drawText(text, width / 2 * 0.9f - shadowSize * 8,
							height * 1f * 2 / 3 - (l / 2) - shadowSize * 8, p);
				}
				p.setColor(textColor);
				p.setAlpha((int) (textAlpha * 255));
				canvas.drawText(text, width / 2 * 0.9f, height * 1f * 2 / 3
						- (l / 2), p);
			}
		}

		// Full opacity is restored so the frame and buttons ignore the sticker's own alpha.
		p.setAlpha(255);

		if (!_isActive) {
			return;
		}
		p.setColor(0xff4c4c4c);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);
		canvas.drawRoundRect(new RectF(l, l, width - l, height - l), 5, 5, p);

		// draw editcontrol
		canvas.drawBitmap(
				bcontrol,
				null,
				new RectF(width - controlSize / mscale, height - controlSize
						/ mscale, width, height), p);

		canvas.drawBitmap(
				bdelete,
				null,
				new RectF(0, 0, controlSize / mscale, controlSize / mscale), p);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Delegates to RelativeLayout's touch handling, which bypasses this class's onTouchEvent
		// override.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_isResponse) {
			return false;
		}
		// When the gesture detector consumes the event, no drag handling runs for it.
		if (mDetector != null && mDetector.onTouchEvent(event)) {
			return true;
		}
		float currentX = event.getX();
		float currentY = event.getY();

		// getAction() is compared without masking.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case 0x105:
			// Every sticker is deactivated first; setActive(true) below then reactivates only this
			// one and brings it to the front.
			WorkSpace.resetAllStickerActive();
			WorkSpace.mainActivity.hidePopupMenu();

			// The corner tests use the same controlSize/mscale extent that onDraw uses for the
			// buttons.
			if (event.getX() < controlSize / mscale
					&& event.getY() < controlSize / mscale) {
				touchIn = 2;
			} else if (event.getX() > getWidth() - controlSize / mscale
					&& event.getY() > getHeight() - controlSize / mscale) {
				touchIn = 1;
			} else {
				touchIn = 0;
			}
			mFirstX = getX();
			mFirstY = getY();
			mPrevMoveX = currentX;
			mPrevMoveY = currentY;
			setActive(true);
			// falls through to the move handling
		case MotionEvent.ACTION_MOVE:
			// On the down event this runs with the down point itself. moveTo then applies a zero
			// delta, and scaleAndRotateTo keeps the current scale and adds no rotation.
			if (touchIn == 0) {
				moveTo(currentX, currentY);
			} else if (touchIn == 1) {
				scaleAndRotateTo(currentX, currentY);
			}
			break;
		case 0x106:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			if (touchIn == 0) {
				moveTo(currentX, currentY);
				break;
			}
			if (touchIn == 1) {
				scaleAndRotateTo(currentX, currentY);
				break;
			}
			// The sticker is removed only if the release is still inside the delete button, so
			// sliding off the button cancels the delete.
			if (touchIn == 2) {
				if (event.getX() < controlSize / mscale
						&& event.getY() < controlSize / mscale) {
					WorkSpace.layerStickers.removeView(this);
				}
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Shrinks the stored size by the smaller of the actual-to-expected ratios. For example, a
	 * stored 400x200 laid out at 300x200 gives min(0.75, 1) = 0.75, so the stored size becomes
	 * 300x150. The new params carry no CENTER_IN_PARENT rule.
	 */
	void resetSize() {
		float dscale = Math.min((float) getWidth() / myWidth,
				(float) getHeight() / myHeight);
		myWidth = (int) (myWidth * dscale);
		myHeight = (int) (myHeight * dscale);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		setLayoutParams(params);

	}

	/**
	 * Restores scale 1 and rotation 0, and moves the view back to its layout position.
	 */
	public void resetView() {
		mscale = 1f;
		mFirstX = getLeft();
		mFirstY = getTop();
		setScaleX(mscale);
		setScaleY(mscale);
		setX(mFirstX);
		setY(mFirstY);
		setRotation(0f);
	}

	/**
	 * The new scale is the current scale times the ratio of the touch's distance from the center
	 * to the down point's distance. For example, going from 100 to 150 pixels gives a factor of
	 * 1.5, and the result is then clamped to the range 0.01 to 1.1. Rotation grows by the angle
	 * swept between the two points, converted to degrees.
	 */
	void scaleAndRotateTo(float x, float y) {
		float centerX = myWidth / 2;
		float centerY = myHeight / 2;

		// The angles are taken from the view center, so rotation follows the touch around the
		// center.
		double angle0 = Math.atan2(mPrevMoveY - centerY, mPrevMoveX - centerX);
		double angle1 = Math.atan2(y - centerY, x - centerX);
		float length0 = (float) Math.sqrt((mPrevMoveX - centerX)
				* (mPrevMoveX - centerX) + (mPrevMoveY - centerY)
				* (mPrevMoveY - centerY));

		float rx = x - centerX;
		float ry = y - centerY;
		float length1 = (float) (Math.sqrt(rx * rx + ry * ry));

		// This avoids dividing by zero when the down point was exactly at the center.
		if (length0 == 0)
			return;

		mscale = length1 * getScaleX() / length0;
		mscale = Math.min(1.1f, Math.max(mscale, 0.01f));
		setScaleX(mscale);
		setScaleY(mscale);
		setRotation((float) (getRotation() + (angle1 - angle0) * 180 / Math.PI));

		invalidate();
	}

	public void setActive(boolean sel) {
		_isActive = sel;
		if (_isActive) {
			WorkSpace.layerStickers.bringChildToFront(this);
		}
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	/**
	 * The alpha is stored for onDraw's paint instead of being passed to View, so the frame and
	 * buttons stay opaque.
	 */
	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	/**
	 * Index 0 selects bold System. Any other index loads fonts/<name> from assets. setText is then
	 * called again because the measured width depends on the typeface.
	 */
	public void setFont(int num) {
		fontNum = num;
		if (fontNum == 0) {
			typeface = Typeface.create("System", Typeface.BOLD);
		} else {
			typeface = Typeface.createFromAsset(getContext().getAssets(),
					String.format("fonts/%s", WorkSpace.fontNames[num]));
		}
		setText(text);
	}

	/**
	 * A non-responsive sticker ignores all touches and hides its frame and buttons.
	 */
	public void setIsResponse(boolean isResponse) {
		this._isResponse = isResponse;
		if (!isResponse) {
			setActive(false);
		}
	}

	public void setShadowAlpha(float alpha) {
		this.shadowAlpha = alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setShadowSize(float shadowSize) {
		this.shadowSize = shadowSize;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	/**
	 * The text is measured at size 100 and then fitted to the workspace. For example, a width of
	 * 500 in an 800x600 workspace gives min(1.6, 6) = 1.6, so the content is 800x160 plus twice
	 * the margin on each axis. The layout is re-centered each time.
	 */
	public void setText(String text) {
		this.text = text;
		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setTextSize(100);
		float textwidth = p.measureText(text);
		float ratio = Math.min(WorkSpace.width / textwidth,
				WorkSpace.height / 100f);
		myWidth = (int) (textwidth * ratio) + margin * 2;
		myHeight = (int) (100 * ratio) + margin * 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
		mFirstX = getLeft();
		mFirstY = getTop();
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setTextAlpha(float alpha) {
		this.textAlpha = alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	/**
	 * If the asset cannot be opened, bsticker becomes null and onDraw skips the background.
	 */
	public void setTextBackground(int textGround) {
		this.textBackground = textGround;
		String path = String.format("images/ground/ground_%d.png", textGround);
		try {
			bsticker = BitmapFactory.decodeStream(getContext().getAssets()
					.open(path));

		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
}
