/*
 * An ImageView that draws its bitmap through its own Matrix so the user can pan with one finger
 * and pinch-zoom with two. setFrame computes a cover-fit scale that also becomes the minimum zoom.
 * processTouchEvent applies translations and zoomTo to the shared mMatrix, and cutting then clamps
 * the translation so no gap opens at an edge. onDraw can clip the image to a mask bitmap or a
 * rounded rectangle through an offscreen layer, then draws the placeholder and selection overlays,
 * which depend on WorkSpace static fields. Gestures are ignored until setImageBitmap receives a
 * non-null bitmap.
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
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

public class CustomImageView extends ImageView implements View.OnTouchListener{
	private int mWidth;		
	private int mHeight;
	private int mIntrinsicWidth;
	private int mIntrinsicHeight;
	private Matrix mMatrix;
	private int mTouchSlop;
	/**
	 * Last single-pointer position; each move is applied as the difference from it.
	 */
	private int mPrevMoveX;
	private int mPrevMoveY;
	private boolean isScaling;
	/**
	 * Distance between the first two pointers at the previous event, so each pinch step scales
	 * incrementally.
	 */
	private float mPrevDistance; 
	/**
	 * Cover-fit scale from setFrame; zoomTo never lets the matrix scale fall below it.
	 */
	private float mMinScale;
	private float MAX_SCALE = 100;
	String TAG = "CustomImageView";
	/**
	 * Set when a pinch starts or zooms; while true, scaleImageToFitFrame leaves the matrix alone.
	 */
	private Boolean isScaled = false;
	/**
	 * Stays false for a null bitmap, which makes processTouchEvent return at once and makes
	 * setFrame re-fit on every layout.
	 */
	private Boolean isSettedImage = false;
	private Boolean isTouching = true;
	/**
	 * Compared with WorkSpace.switchSrcNum in onDraw to decide whether to darken this view.
	 */
	public int mNumber;
	private float mCornerRadius = 0;
	Context mContext;
	
	public CustomImageView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}
	
	

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		

	}
	
	
	
	/**
	 * View diagonal, used to make pinch changes relative to view size; a 300x400 view gives 500.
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
	 * Replaces mMatrix with an identity matrix and re-reads the intrinsic size of the current
	 * drawable; the new matrix only takes effect once setFrame or another caller passes it to
	 * setImageMatrix.
	 */
	private void initialize() {
		setScaleType(ScaleType.MATRIX);
		mMatrix = new  Matrix();

		Drawable d = getDrawable();

		if (d != null) {
			mIntrinsicWidth = d.getIntrinsicWidth();
			mIntrinsicHeight = d.getIntrinsicHeight();
		}
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
	}
	
	/**
	 * Edge clamps first, centering last. Example, view width 300, scaled width 600, translateX
	 * -350: -350 < -300, so it shifts by +50 to -300. If scaled width is 200, both clamps leave
	 * translateX at 0 and centering adds 50, so a small image always ends up centered.
	 */
	public void cutting() {
		int width = (int)(mIntrinsicWidth * getScale());
		int height = (int)(mIntrinsicHeight * getScale());
		
		if (getTranslateX() < -(width - mWidth)) {
		    mMatrix.postTranslate(-(getTranslateX() + width - mWidth), 0);
		}
		if (getTranslateX() > 0) {
		    mMatrix.postTranslate(-getTranslateX(), 0);
		}
		if (getTranslateY() < -(height - mHeight)) {
			mMatrix.postTranslate(0, -(getTranslateY() + height - mHeight));
		}
		if (getTranslateY() > 0) {
		    mMatrix.postTranslate(0, -getTranslateY());
		}
		if (width < mWidth) {
		    mMatrix.postTranslate((mWidth - width) / 2, 0);
		}
		if (height < mHeight) {
		    mMatrix.postTranslate(0, (mHeight - height) / 2);
		}
		
		setImageMatrix(mMatrix);
	}
	
	
	/**
	 * Reads only MSCALE_X; every postScale here passes the same factor for both axes.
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
	/**
	 * Copies all nine entries into the shared mMatrixValues buffer, so each call overwrites the
	 * previous result.
	 */
	protected float getValue(Matrix matrix, int whichValue) {
	    matrix.getValues(mMatrixValues);
	    return mMatrixValues[whichValue];
	}
	
	private final float[] mMatrixValues = new float[9];
	
	/**
	 * -1 means no fit has been computed since the last setImageBitmap; setFrame keeps the user's
	 * pan and zoom only when this is 0 or more.
	 */
	private float mScale = -1;
	public boolean isScaled() {
		return isScaled;
	}
	
	/**
	 * zoomTo multiplies, so passing target divided by current reaches the target: with minimum 0.5
	 * and current 2, the factor 0.25 gives 0.5. More than 0.1 above the minimum zooms out to it;
	 * otherwise it zooms to MAX_SCALE.
	 */
	protected void maxZoomTo(int pivotX, int pivotY) {
		if(mMinScale != getScale() && getScale() - mMinScale>0.1f){
			zoomTo(mMinScale / getScale(), pivotX, pivotY);
		}else {
			zoomTo(MAX_SCALE / getScale(), pivotX, pivotY);
		}
	}
	
	/**
	 * When set, it takes precedence over the corner radius in onDraw.
	 */
	private Bitmap maskBitmap = null;
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		 RectF rectF = new RectF(0, 0, getWidth(), getHeight()); 
         	Drawable drawable = getDrawable();
         	
	        if (drawable instanceof BitmapDrawable && maskBitmap != null) {
	        	
	            Paint maskPaint = (((BitmapDrawable) drawable).getPaint());
	            
	            // The offscreen layer keeps SRC_IN limited to the mask drawn here, so pixels
	            // already beneath this view are not cut away.
	            int sc = canvas.saveLayer(rectF, null, Canvas.MATRIX_SAVE_FLAG |
	                    Canvas.CLIP_SAVE_FLAG |
	                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
	                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
	                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	            
	            maskPaint.setAntiAlias(true);
	            
	            canvas.drawARGB(0, 0, 0, 0);
	            
	            maskPaint.setColor(0xff777777);
	            
	            canvas.drawBitmap(maskBitmap, null, rectF, maskPaint);
	            
	            Xfermode mode = maskPaint.getXfermode();
	            // The mask is already in the layer, so SRC_IN keeps the image only where the mask
	            // has alpha.
	            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

	            super.onDraw(canvas);
	            
	            // The paint belongs to the drawable, so the old mode is put back or later draws
	            // would keep SRC_IN.
	            maskPaint.setXfermode(mode);
	            
	            canvas.restoreToCount(sc);
	        } else if (drawable instanceof BitmapDrawable && mCornerRadius > 0) {
	        	
	            Paint maskPaint = (((BitmapDrawable) drawable).getPaint());
	            
	            int sc = canvas.saveLayer(rectF, null, Canvas.MATRIX_SAVE_FLAG |
	                    Canvas.CLIP_SAVE_FLAG |
	                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
	                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
	                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	            
	            maskPaint.setAntiAlias(true);
	            
	            canvas.drawARGB(0, 0, 0, 0);
	            
	            maskPaint.setColor(0xff777777);
	            
	            // The opaque fill makes the rounded rectangle the destination alpha that SRC_IN
	            // clips the image to.
	            canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, maskPaint);
	            Xfermode mode = maskPaint.getXfermode();
	            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

	            super.onDraw(canvas);
	            
	            maskPaint.setXfermode(mode);
	            
	            canvas.restoreToCount(sc);
	        }else {
	            super.onDraw(canvas);  
	        }
	        
	        
	        // Centers the placeholder: in a 300-wide view a 60-wide bitmap is drawn at x = 120.
	        if(isEmpty) {
	        	canvas.drawBitmap(WorkSpace.mDefaultBitmap, (getWidth()/2 -WorkSpace.mDefaultBitmap.getWidth()/2), (getHeight()/2 - WorkSpace.mDefaultBitmap.getHeight()/2), new Paint());
	        	
	        }
	        if(WorkSpace.switchSrcNum == mNumber) {
	        	Paint mPaint = new Paint();
	        	mPaint.setColor(0xc0333333);
	        	// A translucent dark fill using the same corner radius, so it matches the clipped
	        	// shape.
	        	canvas.drawRoundRect(rectF, mCornerRadius, mCornerRadius, mPaint);
	        }
	        
	    
	}
	
	
	/**
	 * Passes the event to the base class, bypassing this class's pan and zoom handling.
	 */
	public boolean onTouch(View arg0, MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Returns false in every case; the gesture work happens in the public processTouchEvent.
	    if(!isTouching)
	    	return false;
	    processTouchEvent(event);
		return false;
	}
	
	public void processTouchEvent(MotionEvent event) {
		if(!isSettedImage)
			return;
		int pointerCount = event.getPointerCount();
		   
		   int action = event.getAction();
		   
		   switch (action) {
		   case MotionEvent.ACTION_DOWN:
		   case MotionEvent.ACTION_POINTER_DOWN:
		   case 0x105:
		       
		       // A pinch start only records the baseline distance; the pan/zoom step below then
		       // sees the same distance and scales by 1.
		       if (pointerCount >= 2) {
		           mPrevDistance = distance(event.getX(0), event.getX(1),
		            event.getY(0), event.getY(1));
		           isScaling = true;
		           isScaled = true;
		       } else {
		           mPrevMoveX = (int)event.getX();
		           mPrevMoveY = (int)event.getY();
		       }
		       
		       break;
		   case MotionEvent.ACTION_UP:
		   case MotionEvent.ACTION_POINTER_UP:
		   case 0x106:
		       
		       // Scaling ends only when the event reports at most one pointer.
		       if (event.getPointerCount() <= 1) {
		            isScaling = false;
		       }
		       
		       return;
		   case MotionEvent.ACTION_MOVE:
		       break;
		   default:
		       return;
		   }
		   
		   // down and move events both go through the pan/zoom handling
		   if (pointerCount >= 2 && isScaling) {
		       float curDistance = distance(event.getX(0), event.getX(1),
		        event.getY(0), event.getY(1));
		       // Example, diagonal 500, finger gap grows from 200 to 250: changedScale 0.1, scale
		       // 1.1, and zoomTo gets 1.21.
		       float changedScale = (curDistance - mPrevDistance) / dispDistance();
		       
		       mPrevDistance = curDistance;
		       
		       float scale = 1 + changedScale;
		       
		       zoomTo(scale * scale, mWidth / 2, mHeight / 2);
		       isScaled = true;
		       cutting();
		   } else if (!isScaling) {
		       // Previous minus current, so the negated delta moves the image with the finger: a
		       // finger going from x=100 to 130 translates the image by +30.
		       int x = mPrevMoveX - (int)event.getX();
		       int y = mPrevMoveY - (int)event.getY();
		       
		       mPrevMoveX = (int)event.getX();
		       mPrevMoveY = (int)event.getY();
		       
		       mMatrix.postTranslate(-x, -y);
		       cutting();
		   }
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		isSettedImage = true;
		// A null bitmap shows WorkSpace.bitmapAddImage and marks the view empty.
		if(bm == null) {
			isSettedImage = false;
			bm = WorkSpace.bitmapAddImage;
			isEmpty = true;
		} else {
			isEmpty = false;
		}
		super.setImageBitmap(bm);
		// Together with initialize's fresh matrix, this makes the next setFrame compute a new fit
		// instead of keeping the old pan and zoom.
		mScale = -1;
		initialize();
		invalidate();
	}

	/**
	 * Clamps the factor so the resulting scale stays in [mMinScale, MAX_SCALE]; the upper clamp
	 * applies only to factors of 1 or more. postScale scales about the origin, and the first
	 * translate makes the view center the fixed point: with width 300 and factor 2 it shifts by
	 * -150. The pivot translates add nothing when the pivot is the view center.
	 */
	public void zoomTo(float scale, int centerX, int centerY) {
		float oriScale = getScale();
		if(oriScale * scale < mMinScale){
			scale = mMinScale / oriScale;
		}
		if(scale >= 1 && oriScale * scale > MAX_SCALE){
			scale = MAX_SCALE / oriScale;
		}
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(-(mWidth * scale - mWidth) / 2, -(mHeight * scale - mHeight) / 2);
		mMatrix.postTranslate(-(centerX - (mWidth / 2) ) * scale, 0);
		mMatrix.postTranslate(0, -(centerY - (mHeight / 2)) * scale);
		setImageMatrix(mMatrix);
	}
	
	/**
	 * Same clamping as zoomTo but without the centering translate, so the scale is about the view
	 * origin plus the pivot offset.
	 */
	public void zoomToWithoutCentering(float scale, int centerX, int centerY) {
		float oriScale = getScale();
		if(oriScale * scale < mMinScale){
			scale = mMinScale / oriScale;
		}
		if(scale >= 1 && oriScale * scale > MAX_SCALE){
			scale = MAX_SCALE / oriScale;
		}
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(-(centerX - (mWidth / 2) ) * scale, 0);
		mMatrix.postTranslate(0, -(centerY - (mHeight / 2)) * scale);
		setImageMatrix(mMatrix);
	}
	
	
	/**
	 * The cover fit uses the larger of the two ratios: for a 300x300 view and a 600x400 image, 0.5
	 * gives a height of 200 < 300, so 300/400 = 0.75 is used.
	 */
	protected boolean setFrame(int l, int t, int r, int b) {
		
		mWidth = r - l;
		mHeight = b - t;
			
			if(!isSettedImage) {
				mMatrix.reset();
				
				mScale = (float)mWidth / mIntrinsicWidth;
				
				if((float)mIntrinsicHeight * mScale < mHeight) {
					
					mScale = (float)mHeight / (float)mIntrinsicHeight;
					
					mMatrix.postScale(mScale, mScale);
					mMatrix.postTranslate((r - mWidth) / 2, 0);
				} else {
					
					mMatrix.postScale(mScale, mScale);
					mMatrix.postTranslate(0, (b - mHeight) / 2);
				}
				setImageMatrix(mMatrix);
				mMinScale = mScale;
				// mScale is already in the matrix and zoomTo multiplies, so only the limits apply.
				zoomTo(1.0f, mWidth / 2, mHeight / 2);
				cutting();
			} else {
					// An existing fit only recomputes the minimum for the new size, then re-clamps
					// with zoomTo(1) and cutting.
					if(mScale >= 0) {
						
					
						mMinScale = (float)mWidth / mIntrinsicWidth;
						if((float)mIntrinsicHeight * mMinScale < mHeight) {
							mMinScale = (float)mHeight / (float)mIntrinsicHeight;
						}
					
						zoomTo(1, mWidth / 2, mHeight / 2);
						
						cutting();
					} else {
	
						mMatrix.reset();
						
						mScale = (float)mWidth / mIntrinsicWidth;
						
						if((float)mIntrinsicHeight * mScale < mHeight) {
							
							mScale = (float)mHeight / (float)mIntrinsicHeight;
							
							mMatrix.postScale(mScale, mScale);
							mMatrix.postTranslate((r - mWidth) / 2, 0);
						} else {
							
							mMatrix.postScale(mScale, mScale);
							mMatrix.postTranslate(0, (b - mHeight) / 2);
						}
						setImageMatrix(mMatrix);
						mMinScale = mScale;
						zoomTo(1, mWidth / 2, mHeight / 2);
						cutting();
					}
			}
		
		return super.setFrame(l, t, r, b);
	}
	
	public void setIsTouching(Boolean flag){
		this.isTouching = flag;
	}
	
	public void setScaled(boolean scaled) {
		this.isScaled = scaled;
	}
	
	public void scaleImageToFitFrameForce() {
	}
	
	/**
	 * A factor of 1 changes nothing unless the current scale is outside the limits, where it is
	 * pulled back to the nearest one.
	 */
	public void scaleImageToFitFrame() {
		if(!isScaled) {		
			zoomToWithoutCentering(1, mWidth / 2, mHeight / 2);
		}
	}
	
	/**
	 * Invalidating redraws both the rounded clip and the selection overlay at the new radius.
	 */
	public void setCornerRadius(float cornerRadius) {
		mCornerRadius = cornerRadius;
		invalidate();
	}
	
	 /**
	  * initialize() replaces mMatrix, so the current matrix is kept and restored to preserve
	  * the pan and zoom.
	  */
	 public void setMaskBitmap(Bitmap maskBitmap) {
		 this.maskBitmap = maskBitmap;
		 Matrix matrix = mMatrix;
		 initialize();
		 mMatrix = matrix;
	   }




	/**
	 * True while the placeholder is shown; onDraw then draws WorkSpace.mDefaultBitmap centered
	 * over it.
	 */
	boolean isEmpty = false;
}
