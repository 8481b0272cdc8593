/*
 * An abstract collage container that stacks four full-size layers (background image, shadow,
 * images, border). Its setters apply a background from a palette colour, bitmap, file path or
 * resource, or a frame from assets, and record each choice in static WorkSpace fields. Subclasses
 * supply the grid geometry through abstract methods for hit-testing images, recalculating children
 * and setting grid number, corner radius, line thickness, shadow, size and per-cell bitmaps. Every
 * constructor casts the Context to OnGridImagesViewListener, and getContentBitmap renders the
 * whole stack into an export bitmap.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class GridImagesView extends RelativeLayout implements View.OnTouchListener {
    OnGridImagesViewListener mCallbackListener = null;
    Context mContext = null;
    List<StickerImageView> stickerImageViews = new ArrayList<StickerImageView>();

    GestureDetector mDetector;

    int touchInNum = 0;
    int touchInWhat = 0;

    final static int TOUCH_IN_NONE = 0;
    final static int TOUCH_IN_VLINE = 1;
    final static int TOUCH_IN_HLINE = 2;
    final static int TOUCH_IN_IMAGE = 3;
    final static int TOUCH_IN_STICKER = 4;

    ImageView layerBackground;
    
    RelativeLayout layerImages;
    RelativeLayout layerShadow;
    RelativeLayout layerBorder;
    
    public GridImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The cast throws ClassCastException if the context does not implement the listener. The
        // two constructors taking an AttributeSet do not call initMe.
        mCallbackListener = (GridImagesView.OnGridImagesViewListener)context;
    }

    public GridImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCallbackListener = (GridImagesView.OnGridImagesViewListener)context;
    }
    
    public GridImagesView(Context context) {
        super(context);
        mContext = context;
        mCallbackListener = (GridImagesView.OnGridImagesViewListener)context;
        initMe();
    }
    
    public void invalidateChilds() {}
    
    /**
     * Needs a laid-out view with non-zero width and height, since both are divisors and set the
     * bitmap size.
     */
    public Bitmap getContentBitmap(int width, int height) {
    	this.invalidate();

    	// One scale for both axes, so the collage keeps its proportions and fits into width x
    	// height: a view 1000x500 asked for 1024x1024 gives 1024x512.
    	float scale = Math.min((float) width / this.getWidth(), (float) height / this.getHeight());
    
    	Bitmap savePhotoBitmap = Bitmap.createBitmap(Math.round(this.getWidth() * scale), Math.round(this.getHeight() * scale), Bitmap.Config.ARGB_8888);
		
    	Canvas sCanvas = new Canvas(savePhotoBitmap);
    	// Scaling the canvas lets draw() work in the view's own coordinates while filling the
    	// smaller or larger bitmap.
    	sCanvas.scale(scale, scale);
    	this.draw(sCanvas);
    	// The scaled render is the bitmap returned.
    	return savePhotoBitmap;
    }
    
    /**
     * Sets this view as its own touch listener. The order of addView sets drawing order:
     * background at the bottom, then shadow, images and border on top. All four layers share one
     * match-parent LayoutParams.
     */
    void initMe() {
    	this.setOnTouchListener(this);
    	
        layerBackground = new ImageView(getContext());
        layerShadow = new RelativeLayout(getContext());
        layerImages = new RelativeLayout(getContext());
        layerBorder = new RelativeLayout(getContext());
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        layerBackground.setLayoutParams(layoutParams);
        this.addView(layerBackground);
        
        layerShadow.setLayoutParams(layoutParams);
        this.addView(layerShadow);
        
        layerImages.setLayoutParams(layoutParams);
        this.addView(layerImages);

        layerBorder.setLayoutParams(layoutParams);
        this.addView(layerBorder);

        // A single tap is declined while WorkSpace.currentView is non-null; double taps keep the
        // default behaviour.
        mDetector = new GestureDetector( new GestureDetector.SimpleOnGestureListener(){
        	@Override
        	public boolean onSingleTapConfirmed(MotionEvent e) {
        		Log.e("collage", "entertap");
        		if (WorkSpace.currentView != null)
        			return false;
                return super.onSingleTapConfirmed(e);
            }
        	@Override
        	public boolean onDoubleTap(MotionEvent e) {
        		return super.onDoubleTap(e);
        	}
        } );

    }
    
    public void setCustomBackgroundColorId(int bgColorId) {
    	// Ids outside the palette are ignored.
    	if ((bgColorId < 0) || (bgColorId >= WorkSpace.selColors.length)) return;
    	
		layerBackground.setBackgroundColor(WorkSpace.selColors[bgColorId]);
		// Clearing the image lets the colour show. Image state is reset to -1 and the stored
		// background bitmap is recycled, since a colour needs none.
		layerBackground.setImageBitmap(null);

		WorkSpace.bgColorNum = bgColorId;
		WorkSpace.bgImageNum = -1;
		WorkSpace.bgImageType = -1;

		if (WorkSpace.mBgBitmap!=null) {
			WorkSpace.mBgBitmap.recycle(); WorkSpace.mBgBitmap = null;
		}
    }

    /**
     * Shows WorkSpace.mBgBitmap again without recycling it and clears the colour and image ids.
     */
    public void setCustomeBackgroundImageBitmapRefresh() {
    	layerBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	layerBackground.setImageBitmap(WorkSpace.mBgBitmap);
    	
		WorkSpace.bgColorNum = -1;
		WorkSpace.bgImageNum = -1;
		WorkSpace.bgImageType = -1;
    }

    /**
     * The previous WorkSpace.mBgBitmap is recycled before the new one is stored, so the argument
     * must not be that same bitmap.
     */
    public void setCustomeBackgroundImageBitmap(Bitmap mBgBitmap) {
        layerBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layerBackground.setImageBitmap(mBgBitmap);

        WorkSpace.bgColorNum = -1;
        WorkSpace.bgImageNum = -1;
        WorkSpace.bgImageType = -1;

        if (WorkSpace.mBgBitmap!=null) {
            WorkSpace.mBgBitmap.recycle(); WorkSpace.mBgBitmap = null;
        }
        WorkSpace.mBgBitmap = mBgBitmap;
    }

	public void setCustomBackgroundImagePath(int bgImageType, String path) {
		// A null or empty path changes nothing.
		if ((path == null) || (path.equals(""))) return;
		
		Bitmap tBitmap;
		
		// Type 0 tiles the decoded image as the background drawable; any other type shows it
		// centre-cropped. Either way bgImageType is recorded as 3 and the bitmap replaces the
		// stored one.
		if (bgImageType == 0) {
			tBitmap = CommonUtils.getBitmapWithDensity(Uri.parse("file://"+path), mContext, 921600);
			BitmapDrawable bgDrawable = new BitmapDrawable(tBitmap);
			bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	
			layerBackground.setImageBitmap(null);
			layerBackground.setBackgroundDrawable(bgDrawable);
		} else {
		    layerBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tBitmap = CommonUtils.getBitmap(Uri.parse("file://"+path), mContext, 921600);
			layerBackground.setImageBitmap(null);
			layerBackground.setImageBitmap(tBitmap);
		}
		
		WorkSpace.bgImageType = 3;
		WorkSpace.bgColorNum = -1;
		WorkSpace.bgImageNum = -1;

		if (WorkSpace.mBgBitmap!=null) {
			WorkSpace.mBgBitmap.recycle(); WorkSpace.mBgBitmap = null;
		}
		WorkSpace.mBgBitmap = tBitmap;
	}
	
    /**
     * bgImageNum is a resource id; negatives are ignored. Type 0 tiles the decoded resource,
     * others centre-crop it. Type and id are recorded and the stored bitmap is recycled, since
     * none is kept for a resource.
     */
    public void setCustomBackgroundImageId(int bgImageType, int bgImageNum) {
    	if (bgImageNum < 0) return;
    	
		if (bgImageType == 0) {
			Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), bgImageNum);
			BitmapDrawable bgDrawable = new BitmapDrawable(bgBitmap);
			bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	
			layerBackground.setImageBitmap(null);
			layerBackground.setBackgroundDrawable(bgDrawable);
		} else {
		    layerBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layerBackground.setImageResource(bgImageNum);
		}
		
		WorkSpace.bgColorNum = -1;
		WorkSpace.bgImageNum = bgImageNum;
		WorkSpace.bgImageType = bgImageType;
		
		if (WorkSpace.mBgBitmap!=null) {
			WorkSpace.mBgBitmap.recycle(); WorkSpace.mBgBitmap = null;
		}
    }
    
    public void setCustomBorderId(int borderImageNum) {
    	// A negative number removes the frame. Otherwise the asset is chosen by number, e.g. 2
    	// loads images/frames/s_frame_2.png. If it cannot be opened, the border and
    	// WorkSpace.borderImageNum stay unchanged.
    	if (borderImageNum < 0) {
    		layerBorder.setBackgroundDrawable(null);
    		WorkSpace.borderImageNum = borderImageNum;
    	} else {
    		try {
    	    	InputStream ims = getContext().getAssets().open(String.format("images/frames/s_frame_%d.png", borderImageNum));
    	    	Drawable d = Drawable.createFromStream(ims, null);
    	    	layerBorder.setBackgroundDrawable(d);
    	    	WorkSpace.borderImageNum = borderImageNum;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    abstract int getImageNumberAtPoint(Point point);
    /**
     * The base has no stickers and returns -1 for any point.
     */
    int getStickerNumberAtPoint(Point point) { return -1; }

    public abstract int getImageViewCount();
    void initMovingCurrSticker(MotionEvent motionEvent) {}
    void movingCurrSticker(MotionEvent motionEvent) {}

    int mPrevMoveX, mPrevMoveY;
    
    public RectF getRectFromPointNumber(int pointNumber) {
    	// The base returns an empty rectangle for every point number.
    	return new RectF(0, 0, 0, 0);
    }
    
    public abstract void recalcChilds();

    public abstract void setCornerRadious(float cornerRadious);
    
    public abstract void setGridNumber(int gridNumber);
    
    public abstract void setImageBitmap(Bitmap bitmap, int i);
    
    public abstract void setLineThickness(float lineThickness);
    
    public abstract void setShadowSize(float shadowSize);
    
    public abstract void setSize(int width, int height);

    /**
     * Callbacks the hosting context receives for popup menus and sticker selection.
     */
    public interface OnGridImagesViewListener {
        void onRequestPopupMenu(int pointNumber, Point point);
        void onRequestFreePopupMenu(int pointNumber, Point point);
        void onRequestImagePopupMenu(int pointNumber, Point point);
        void onSelectedSticker(StickerImageView stickerImageView);
	}

}
