/*
 * An ImageView that shows one bitmap under a matrix the user pans with one finger and zooms with
 * two, keeping the image covering its cell and optionally clipping it to a mask. setFrame and
 * resetRect derive the visible cell size (mWidth, mHeight) and offset (mLeft, mTop) from the view
 * bounds or the imageDescription rect, and compute mMinScale as the smallest scale at which the
 * bitmap still covers that cell. Touch input flows through processTouchEvent into zoomTo or
 * postTranslate, and each change ends in cutting, which pulls the translation back inside the cell
 * and pushes mMatrix to the view. When a description is set, onDraw draws its mask into a layer
 * and composites the image onto it with SRC_IN.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

public class FuncyImageView extends ImageView implements View.OnTouchListener {
	/**
	 * Upper bound on the matrix scale, enforced by zoomTo and zoomToWithoutCentering; maxZoomTo
	 * jumps straight to it.
	 */
	private float MAX_SCALE = 100.0f;
	String TAG = "FuncyImageView";

    public FuncyImageDescription imageDescription = null;

    /**
     * Size of the visible cell in view pixels: the view size, or the smaller of view size and
     * description rect size when a description is set.
     */
    private int mWidth, mHeight;
    private int mIntrinsicWidth, mIntrinsicHeight;
    private Matrix mMatrix;
    private float mMinScale;
    /**
     * Set once the user pinches; while true, scaleImageToFitFrame leaves the matrix alone.
     */
    private Boolean isScaled = false;
    /**
     * True only after a non-null bitmap; touches are ignored while false, and setFrame uses it to
     * pick its layout branch.
     */
    private Boolean isSettedImage = false;
    private Boolean isTouching = true;
    private float mPrevDistance;
    private boolean isScaling;
    private int mPrevMoveX, mPrevMoveY;
    /**
     * Scratch buffer reused by getValue, so each read overwrites the previous values.
     */
    private final float[] mMatrixValues = new float[9];
    
    private int mTop = 0;
    private int mLeft = 0;
    /**
     * -1 marks a bitmap whose fit scale has not been computed yet; setImageBitmap resets it and
     * setFrame's last branch fills it.
     */
    private float mScale = -1.0f;
 
    public FuncyImageView(Context context) {
        super(context);
        initialize();
    }
     
    public FuncyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Diagonal of the cell, used to normalise pinch movement; a 300x400 cell gives 500.
     */
    private float dispDistance() {
        return (float)Math.sqrt(mWidth * mWidth + mHeight * mHeight);
    }
    
    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float)Math.sqrt(x * x + y * y);
    }
     
    /**
     * Switches to MATRIX scaling, starts a fresh identity matrix and reads the drawable's
     * intrinsic size; with no drawable the previous intrinsic size is kept. Running it from
     * setImageBitmap discards any earlier pan and zoom.
     */
    private void initialize() {
        setScaleType(ScaleType.MATRIX);
        mMatrix = new Matrix();
 
        Drawable d = getDrawable();
        if (d != null) {
            mIntrinsicWidth = d.getIntrinsicWidth();
            mIntrinsicHeight = d.getIntrinsicHeight();
        }
    }
 
    /**
     * Clamps the translation so the scaled image covers the cell. Example: mLeft 0, mWidth 300,
     * scaled width 600 and translate x -400: -400 < 0-(600-300), so it shifts by 0-(-400+600-300)
     * = 100, giving -300, where the right edges line up.
     */
    public void cutting() {
        int width = (int)(mIntrinsicWidth * getScale());
        int height = (int)(mIntrinsicHeight * getScale());
     
        if (getTranslateX() < mLeft - (width - mWidth)) {
            mMatrix.postTranslate(mLeft - (getTranslateX() + width - mWidth), 0);
        }
        
        if (getTranslateX() > mLeft) {
            mMatrix.postTranslate(mLeft - getTranslateX(), 0);
        }
     
        if(getTranslateY() < mTop - (height - mHeight)) {
            mMatrix.postTranslate(0, mTop - (getTranslateY() + height - mHeight));
        }
        
        if (getTranslateY() > mTop) {
            mMatrix.postTranslate(0, mTop - getTranslateY());
        }
        
        // An image narrower or shorter than the cell gets half the gap added after clamping; width
        // 200 in a 300 cell moves by 50.
        if (width < mWidth) {
            mMatrix.postTranslate((mWidth - width) / 2 , 0);
        }

        if (height < mHeight) {
            mMatrix.postTranslate(0, (mHeight - height) / 2);
        }

        setImageMatrix(mMatrix);
    }
 
    /**
     * Only MSCALE_X is read; the matrix only ever gets uniform postScale and translations, so it
     * stands for both axes.
     */
    protected float getScale() {
        return getValue(mMatrix, Matrix.MSCALE_X);
    }
    
    public float getTranslateX() {
        return getValue(mMatrix, Matrix.MTRANS_X);
    }
    
    protected float getTranslateY() {
        return getValue(mMatrix, Matrix.MTRANS_Y);
    }
     
    protected float getValue(Matrix matrix, int valueIndex) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[valueIndex];
    }
    
    public boolean isScaled() {
        return isScaled;
    }
     
    /**
     * Toggles between zoom levels: if the scale is more than 0.1 above mMinScale it returns to
     * mMinScale, otherwise it goes to MAX_SCALE. The factor is target/current so zoomTo's multiply
     * lands on the target, e.g. minimum 0.5 and current 2 give 0.25.
     */
    protected void maxZoomTo(int x, int y) {
        if (mMinScale != getScale() && getScale() - mMinScale > 0.1f) {
            zoomTo(mMinScale / getScale(), x, y);
        } else {
            zoomTo(MAX_SCALE / getScale(), x, y);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        RectF mRect = new RectF(0f, 0f, (float)getWidth(), (float)getHeight());
        Drawable image = getDrawable();

        if (imageDescription != null) {
            // The paint belongs to the BitmapDrawable, so the Xfermode set on it below applies
            // when super.onDraw draws the bitmap.
            Paint mPaint = ((BitmapDrawable)image).getPaint();

            // The offscreen layer makes SRC_IN composite against the mask alone, not against what
            // is already on the canvas; restoreToCount merges it back.
            int sc = canvas.saveLayer(mRect, null, Canvas.ALL_SAVE_FLAG);

            mPaint.setAntiAlias(true);
            canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

            // For SRC_IN only the mask's coverage counts; its gray is replaced by the image's
            // pixels.
            mPaint.setColor(0xFF777777);
            imageDescription.drawMask(canvas, mRect, mPaint);

            Xfermode xfermode = mPaint.getXfermode();
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            super.onDraw(canvas);

            // Restores the paint's earlier mode so later draws of this drawable are not clipped.
            mPaint.setXfermode(xfermode);
            canvas.restoreToCount(sc);
        } else {
            super.onDraw(canvas);
        }

    }

	/**
	 * Forwards to the base ImageView handling and skips processTouchEvent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
    /**
     * Returns false in every case, so the event is reported as not consumed; processTouchEvent is
     * public and can also be fed events directly.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(!isTouching)
    	{
    		return false;
    	}
    	else {
    		processTouchEvent(event);
    	}
    	
		return false;
    }
    
    public void processTouchEvent(MotionEvent event) {
        if (!isSettedImage) return;

        // The raw action keeps the pointer-index bits, so the cases with +(1<<8) catch a second
        // finger (index 1) going down or up; higher indexes match no case.
        int action = event.getAction();
        int pointCount = event.getPointerCount();
     
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case (MotionEvent.ACTION_POINTER_DOWN +(1<<8)):
            // Two fingers store the starting pinch distance and enter scaling mode; isScaled stays
            // true until setScaled clears it.
            if (pointCount >= 2) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                mPrevDistance = (float)Math.sqrt(x * x + y * y);
                isScaling = true;
                isScaled = true;
            } else {
                // One finger stores the pan anchor, so the fall-through move computes dx = dy = 0.
                mPrevMoveX = (int)event.getX();
                mPrevMoveY = (int)event.getY();
            }
            // falls through: the move handling is applied right away
             
        case MotionEvent.ACTION_MOVE:
            if (pointCount >= 2 && isScaling) {
                // Zooming and moving
                float distance = this.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                // Convert to base distance
                float add = ((distance - mPrevDistance)) / dispDistance();
                mPrevDistance = distance;
 
                float scale = (1.0f + add) *(1.0f + add);
 
                // Zoom to scale at center of image
                int x = mWidth/2;
                // Zooming at the cell centre makes zoomTo's offset terms zero.
                int y = mHeight/2;
     
                zoomTo(scale, x, y);
                isScaled = true;
                cutting();

            } else if (!isScaling) {
                // Move image
                int x = (int)event.getX();
                int y = (int)event.getY();
                // Delta is previous minus current, so it is negated below and the image follows
                // the finger.
                int dx = mPrevMoveX - x;
                int dy = mPrevMoveY - y;
                mPrevMoveX = x;
                mPrevMoveY = y;
     
                mMatrix.postTranslate(-dx, -dy);
                cutting();
            }
        break;

        case MotionEvent.ACTION_UP:
        case (MotionEvent.ACTION_POINTER_UP + (1<<8)):
        case MotionEvent.ACTION_POINTER_UP:
            // The pointer count still includes the finger being lifted, so scaling mode ends only
            // when the last finger goes up; until then one-finger panning stays off.
            if (event.getPointerCount() > 1) {
                break;
            }
            isScaling = false;
            break;
        }
     
    }
    
    /**
     * Recomputes the cell and mMinScale as setFrame does, without touching the matrix. mMinScale
     * is the larger of width-fit and height-fit: a 300x300 cell and a 600x400 bitmap give 0.5,
     * then 0.5*400 = 200 < 300, so 0.75.
     */
    public void resetRect() {
        int bleft = getLeft();
        int btop = getTop();
        int bright = getRight();
        int bbottom = getBottom();
        
        if (imageDescription != null) {
        	mWidth = (int)Math.min(bright - bleft, imageDescription.getRect().right - imageDescription.getRect().left);
        	mHeight = (int)Math.min(bbottom - btop, imageDescription.getRect().bottom - imageDescription.getRect().top);
            
            mTop = (int)imageDescription.getRect().top;
            mLeft = (int)imageDescription.getRect().left;
        } else {
            mTop = 0;
            mLeft = 0;

            mWidth = bright - bleft;
            mHeight = bbottom - btop;
        }
        
        mMinScale = (float)mWidth / (float)mIntrinsicWidth;
        
        if(mMinScale * mIntrinsicHeight < mHeight) {
        	mMinScale = (float)mHeight / (float)mIntrinsicHeight;
        }
    }
    
    /**
     * A factor of 1 moves nothing unless the scale is outside [mMinScale, MAX_SCALE]; then
     * zoomToWithoutCentering brings it to the limit around the cell centre. No cutting follows.
     */
    public void scaleImageToFitFrame() {
        if (!isScaled) {
        	zoomToWithoutCentering(1.0f, mWidth/2, mHeight/2);
        }
    }

    /**
     * Layout callback. With no image set it fits and centres the placeholder; with an image and
     * mScale >= 0 it only refreshes mMinScale, keeping the user's pan and zoom; with a new bitmap
     * (mScale -1) it fits from scratch.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        int bleft = left;
        int btop = top;
        int bright = right;
        int bbottom = bottom;
        int bwidth = 0;
        int bhight = 0;

        if (imageDescription != null) {
        	mWidth = (int)Math.min(bright - bleft, imageDescription.getRect().right - imageDescription.getRect().left);
        	mHeight = (int)Math.min(bbottom - btop, imageDescription.getRect().bottom - imageDescription.getRect().top);
            
            mTop = (int)imageDescription.getRect().top;
            mLeft = (int)imageDescription.getRect().left;
        } else {
            mTop = 0;
            mLeft = 0;

            mWidth = bright - bleft;
            mHeight = bbottom - btop;
        }

        if (!isSettedImage) {
            mMatrix.reset();

            // Width-fit first; if that leaves the image shorter than the cell, height-fit is used
            // instead.
            mScale = mMinScale = (float)mWidth / (float)mIntrinsicWidth;

            bleft = 0;
            bright = right;

            if(mScale * mIntrinsicHeight < mHeight) {
                mScale = (float)mHeight / (float)mIntrinsicHeight;

                mMatrix.postScale(mScale, mScale);
                bbottom = 0;
                bleft = (bright - mWidth) / 2;
            } else {
                mMatrix.postScale(mScale, mScale);
                bleft = 0;
                bbottom = (bottom - mHeight) / 2;
            }

            mMatrix.postTranslate(bleft, bbottom);
            setImageMatrix(mMatrix);

            mMinScale = mScale;

            // A factor of 1 at the centre only clamps the scale; cutting then pulls the
            // translation into the cell.
            zoomTo(1.0f, mWidth / 2, mHeight / 2);
            cutting();
        } else if (mScale >= 0) {
        	mMinScale = (float)mWidth / (float)mIntrinsicWidth;

            if(mMinScale * mIntrinsicHeight < mHeight) {
            	mMinScale = (float)mHeight / (float)mIntrinsicHeight;
            }
        } else {
            mMatrix.reset();

            mScale = (float)mWidth / (float)mIntrinsicWidth;

            if(mScale * mIntrinsicHeight >= mHeight) {
                mMatrix.postScale(mScale, mScale);
                bwidth = 0;
                bhight = (bottom - mHeight) / 2;
            } else {
                mScale = (float)mHeight / (float)mIntrinsicHeight;

                mMatrix.postScale(mScale, mScale);
                bwidth = (right - mWidth) / 2;
                bhight = 0;
            }

            mMatrix.postTranslate(bwidth, bhight);
            setImageMatrix(mMatrix);

            mMinScale = mScale;

            zoomTo(1.0f, mWidth / 2, mHeight / 2);
        	cutting();
        }

        // The matrix is set up before the base class applies the new bounds.
        return super.setFrame(left, top, right, bottom);
    }
    
    /**
     * A null bitmap shows WorkSpace.bitmapAddImage and leaves isSettedImage false, so touches are
     * ignored. Resetting mScale and the matrix makes the next setFrame refit.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
    	isSettedImage = true;
    	
    	if(bm == null) {
    		isSettedImage = false;
        	bm = WorkSpace.bitmapAddImage;
    	}

        super.setImageBitmap(bm);
        mScale = -1;

    	initialize();
    }
    
    public void setImageDescriptios(FuncyImageDescription funcyImageDescription) {
        imageDescription = funcyImageDescription;
    	
        invalidate();
    }
    
    public void setIsTouching(Boolean touch) {
    	isTouching = touch;
    }
    
    public void setScaled(boolean scaled) {
        isScaled = scaled;
    }

    /**
     * postScale here scales about the matrix origin; the translations then shift by the offset of
     * (x, y) from the cell centre times the factor. The result is raised to mMinScale, e.g. old
     * 0.8, minimum 1 and factor 1 give 1.25. It is capped at MAX_SCALE only when the factor is at
     * least 1.
     */
    public void zoomTo(float scale, int x, int y) {
        float oldScale = getScale();
     
        if (oldScale * scale < mMinScale) {
            scale = mMinScale / oldScale;
        }

        if (scale >= 1 && oldScale * scale > MAX_SCALE) { 
            scale = MAX_SCALE / oldScale;
        }
 
        mMatrix.postScale(scale, scale);

        mMatrix.postTranslate(-(x - mWidth/2) * scale, 0);
        mMatrix.postTranslate(0, -(y - mHeight/2) * scale);
        
        setImageMatrix(mMatrix);
    }
    
    public void zoomToWithoutCentering(float scale, int x, int y) {
        float oldScale = getScale();
     
        if (oldScale * scale < mMinScale) {
            scale = mMinScale / oldScale;
        }

        if (scale >= 1 && oldScale * scale > MAX_SCALE) { 
            scale = MAX_SCALE / oldScale;
        }
 
        mMatrix.postScale(scale, scale);

        // Keeps the cell centre fixed while scaling about the origin: mWidth 300 and factor 2
        // shift x by -150.
        mMatrix.postTranslate(- (mWidth * scale - mWidth)/2, - (mHeight * scale - mHeight)/2);
        mMatrix.postTranslate(-(x - mWidth/2) * scale, 0);
        mMatrix.postTranslate(0, -(y - mHeight/2) * scale);
        
        setImageMatrix(mMatrix);
    }

}
