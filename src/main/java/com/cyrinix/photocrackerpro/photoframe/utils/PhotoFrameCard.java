/*
 * An image slot for a photo frame: it fits its picture with its own matrix so the image covers the
 * view, and lets the user drag it with one finger or pinch-zoom it with two. Every touch first
 * goes to a gesture detector. A confirmed single tap either finishes or cancels a pending swap
 * between slots, keyed by WorkSpace.switchSrcNum and this slot's mNumber, or it toggles the parent
 * activity's popup menu. Other touches rebuild the matrix from a snapshot taken when a finger
 * lands, and matrixTurning then clamps it. Each setImage call clears isInit, so the next layout
 * pass refits the new image.
 */
package com.cyrinix.photocrackerpro.photoframe.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.PhotoFrameActivity;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

public class PhotoFrameCard extends ImageView implements View.OnTouchListener {
    
	/**
	 * Every constructor casts the context to PhotoFrameActivity, so the view can only be created
	 * inside that activity; any other context throws ClassCastException.
	 */
	private PhotoFrameActivity mActivityParent;
	
	/**
	 * The live transform shown on screen; the fit methods and the touch handler all write to it.
	 */
	private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when the first or second finger lands; each move resets to it and applies the
     * total offset or scale since then, so changes do not pile up move by move.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix savedMatrix2 = new Matrix();
 
    Context mContext;
    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE until a finger lands, DRAG for one finger, ZOOM once a second finger lands more than 10
     * px from the first; lifting any finger returns to NONE.
     */
    private int mode = NONE;
 
    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    
    private static Drawable tempDrawable = null;
 
    public PhotoFrameCard(Context context) {
        this(context, null);
        mContext = context;
        mActivityParent = (PhotoFrameActivity)context;
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        initGesture();
    }
 
    public PhotoFrameCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        mActivityParent = (PhotoFrameActivity)context;
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        initGesture();
    }
 
    public PhotoFrameCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mActivityParent = (PhotoFrameActivity)context;
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        initGesture();
    }
    
    /**
     * False means the next onLayout must refit the image; it starts false and every setImage
     * override resets it.
     */
    private boolean isInit = false;
    
    GestureDetector mDetector;
    
    private void initGesture() { 
    	mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){	
			
    		@Override
    	    public boolean onDoubleTap(MotionEvent e) {
    			return super.onDoubleTap(e);
    		}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) { 
				// A non-negative switchSrcNum means a swap is pending: tapping the source slot
				// cancels it, and tapping any other slot swaps the two; returning true keeps the
				// menu from opening.
				if(WorkSpace.switchSrcNum>=0){
					Log.e("switch","("+WorkSpace.switchSrcNum+","+mNumber+")");
					if(mNumber==WorkSpace.switchSrcNum){
						mActivityParent.switchCancel();
					}else{
						mActivityParent.switchImage(WorkSpace.switchSrcNum,mNumber);
					}
					return true;
				}					
				
				// With no swap pending, a tap closes the popup if it is open, or opens it with
				// this slot's number, emptiness and the tap point in view coordinates.
				if(mActivityParent.isShowPopupMenu()){		
					mActivityParent.hidePopupMenu();	 
				}else{	
					Point pt = new Point((int)e.getX(),(int)e.getY());
					mActivityParent.showPopuMenu(mNumber, isEmpty, pt);
					return super.onSingleTapConfirmed(e);
				}
				return super.onSingleTapConfirmed(e); 
			} 
			
		});
    }
    
    @Override
    public boolean performClick() {
    	return super.performClick();
    }
    
    @Override
    public boolean performLongClick() {
    	return super.performLongClick();
    }
    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit runs here rather than in setImage, because getWidth and getHeight stay zero
        // until the view has been laid out.
        if (!isInit) {
            init();
            isInit = true;
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        isInit = false;
        // Only setImageBitmap updates isEmpty; setImageDrawable and setImageResource leave it as
        // it was.
        if(bm==null){
        	isEmpty = true;
        }else{
        	isEmpty = false;
        }

    }
 
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        isInit = false;
    }
 
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        isInit = false;
    }
    
    public void init() {
        setImageMatrix(matrix);
        setImagePit();
    }
    
    /**
     * Same cover-and-center fit as setImagePit, but against a caller-given width and height
     * instead of the view's measured size.
     */
    public void fixCurrentSize(int width, int height) {
        float[] values = new float[9];
        matrix.getValues(values);

        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();

        // 画像の短いほうが枠にあうように
        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;

        // Scale first by the view's longer side; if the other side then falls short, scale by that
        // side instead, which ends on the larger ratio, the smallest uniform scale that covers
        // both sides.
        if (width > height) {
            values[Matrix.MSCALE_X] = (width * 1.0f) / w;
            values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
            if ((int) (h * values[Matrix.MSCALE_Y]) < height) {
                // 枠に足りなければもう一方の辺で合わせる
                values[Matrix.MSCALE_Y] = (height * 1.0f) / h;
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y]; 
            }
            
        } else {
            values[Matrix.MSCALE_Y] = (height * 1.0f) / h;
            values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
            if ((int) (w * values[Matrix.MSCALE_X]) < width) {
                // 枠に足りなければもう一方の辺で合わせる
                values[Matrix.MSCALE_X] = (width * 1.0f) / w;
                values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X]; 
            }
        }
        w = (int) (w * values[Matrix.MSCALE_X]);
        h = (int) (h * values[Matrix.MSCALE_Y]);
        // 縦横とも中心合わせ
        values[Matrix.MTRANS_X] = width / 2.0f - w / 2.0f;
        values[Matrix.MTRANS_Y] = height / 2.0f - h / 2.0f;
        
        matrix.setValues(values);
        setImageMatrix(matrix);
     }
    
    /**
     * Example: a 400x300 image in a 200x200 view takes the else branch, scale 200/300 ≈ 0.667,
     * width 266 ≥ 200 so the scale stays, translate X = 100 - 133 = -33, Y = 0.
     */
    public void setImagePit() {
        float[] values = new float[9];
        matrix.getValues(values);

        int width = getWidth();
        int height = getHeight();

        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();

        // 画像の短いほうが枠にあうように
        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;

        if (width > height) {
            values[Matrix.MSCALE_X] = (width * 1.0f) / w;
            values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
            if ((int) (h * values[Matrix.MSCALE_Y]) < height) {
                // 枠に足りなければもう一方の辺で合わせる
                values[Matrix.MSCALE_Y] = (height * 1.0f) / h;
                values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
            }
        } else {
            values[Matrix.MSCALE_Y] = (height * 1.0f) / h;
            values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
            if ((int) (w * values[Matrix.MSCALE_X]) < width) {
                // 枠に足りなければもう一方の辺で合わせる
                values[Matrix.MSCALE_X] = (width * 1.0f) / w;
                values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
            }
        }
        w = (int) (w * values[Matrix.MSCALE_X]);
        h = (int) (h * values[Matrix.MSCALE_Y]);
        // 縦横とも中心合わせ
        values[Matrix.MTRANS_X] = width / 2.0f - w / 2.0f;
        values[Matrix.MTRANS_Y] = height / 2.0f - h / 2.0f;
        
        matrix.setValues(values);
        setImageMatrix(matrix);
     }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	Log.d("View", "onTouch===============");
    	// When the detector reports an event handled, drag and zoom do not see it.
    	if(mDetector.onTouchEvent(event)){	
    		return true;
    	}  	
    	
    	// While a swap is pending, dragging and zooming are blocked so the slot stays still.
    	if(WorkSpace.switchSrcNum>=0){
    		return true;
    	}
    	
		ImageView view = (ImageView) v;
		boolean handled = true;
		// make the image scalable as a matrix
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Example: a finger moving from (50,50) to (80,40) translates the snapshot by
			// (30,-10).
			savedMatrix.set(matrix);
			// set start position of the image
			start.set(event.getX(), event.getY());
			mode = DRAG;	
			// Touching a slot deactivates every sticker in the activity.
			mActivityParent.resetAllStickerActive();		    
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// calculate old distance between two fingers
			oldDist = spacing(event);
			// A second finger within 10 px is ignored, since such a tiny divisor would make the
			// scale jump; mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		// Lifting any finger ends the gesture; the remaining finger does not resume dragging until
		// a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// dragging image
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
			}
			// two finger zoom
			else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at pointer-down and 150 px now give scale 1.5
					// about their first midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		default:
			handled = false;
			break;
		}
		
		// The clamp runs after every event, including ones that left the matrix unchanged.
		matrixTurning(matrix);
	
		view.setImageMatrix(matrix); // display the transformation on
										// screen
		
		return handled;
	}
    
    /**
     * Distance between pointers 0 and 1; it is called only on pointer-down or in ZOOM mode, when
     * two pointers exist.
     */
    private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
 
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
 
    // Keeps the image covering the view: clamps translation and restores a minimum scale
    private void matrixTurning(Matrix matrix)
	{
    	// Example: a 200 px wide view and an image scaled to 266 px keep translate X within [-66,
    	// 0], so no empty strip shows at either edge.
    	float[] values = new float[9];		
		matrix.getValues(values);
		float[] values2 = new float[9];		
    	savedMatrix2.getValues(values2);
    	
		int width = getWidth();
        int height = getHeight();
 
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
 
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
 
        int nowWidth = (int)(w*values[Matrix.MSCALE_X]);
        int nowHeight = (int)(h*values[Matrix.MSCALE_Y]);
        
        if(values[Matrix.MTRANS_X]<width-nowWidth)
        	values[Matrix.MTRANS_X] = width - nowWidth;
        if(values[Matrix.MTRANS_Y]<height-nowHeight)		
        	values[Matrix.MTRANS_Y] = height - nowHeight;
        
        // The upper bound is applied after the lower one, so when the image is narrower than the
        // view and the lower bound is positive, 0 wins.
        if(values[Matrix.MTRANS_X]>0)
        	values[Matrix.MTRANS_X] = 0;
        if(values[Matrix.MTRANS_Y]>0)
        	values[Matrix.MTRANS_Y] = 0;
        
        // Zooming out below the cover scale snaps back to it by the same rule as setImagePit;
        // zooming in has no limit.
        if((nowWidth<width)||(nowHeight<height)){
        	if(width>height)
        	{
        		values[Matrix.MSCALE_X] = (width*1.0f) / w;
        		values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];  
        		if((int)(h*values[Matrix.MSCALE_Y])<height){
        			values[Matrix.MSCALE_Y] = (height*1.0f) / h;
        			values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];  
        		}        		
        	}else{
        		values[Matrix.MSCALE_Y] = (height*1.0f) / h;
        		values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];  
        		if((int)(w*values[Matrix.MSCALE_X])<width){
	        		values[Matrix.MSCALE_X] = (width*1.0f) / w;
	        		values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        		}        		
        	}
        }
        
        matrix.setValues(values);
        savedMatrix2.set(matrix);
	}
    
    /**
     * Slot index, -1 until setNumber is called; it is compared with WorkSpace.switchSrcNum for
     * taps and for the overlay.
     */
    int mNumber = -1;
    public void setNumber(int num)
    {
    	mNumber = num;
    }
    /**
     * True until a non-null bitmap is set; it drives the placeholder drawing and is passed to the
     * popup menu.
     */
    public boolean isEmpty = true;
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// An empty slot gets a dark fill with WorkSpace.mDefaultBitmap centered on it, so that
    	// bitmap must be loaded before any empty slot draws.
    	if(isEmpty)
    	{
    		Paint paint = new Paint();
    		paint.setColor(0xFF3D3B39);
    		canvas.drawRect(new Rect(0,0,getWidth(),getHeight()), paint);
    		
    		canvas.drawBitmap(WorkSpace.mDefaultBitmap, (getWidth()/2-WorkSpace.mDefaultBitmap.getWidth()/2),(getHeight()/2-WorkSpace.mDefaultBitmap.getHeight()/2), new Paint());
    	}
      
    	// The swap source slot is marked with a translucent dark overlay drawn over its image.
    	if(WorkSpace.switchSrcNum==mNumber){
    		Paint paint = new Paint();
        	paint.setColor(0xC0333333);
        	canvas.drawRect(new Rect(0,0,getWidth(),getHeight()), paint);
    	}
    }

	public boolean isEmpty() {
		return false;
	}
   
}
