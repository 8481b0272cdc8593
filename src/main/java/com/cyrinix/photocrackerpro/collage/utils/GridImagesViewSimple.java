/*
 * Shows a collage as a grid of cells, with one CustomImageView per cell. The cells are built from
 * ImageDescription lists, and their edges are divider lines held as LineDescription lists. Touches
 * pick a target in a fixed order: sticker, vertical line, horizontal line, then image. Dragging a
 * line resizes the cells beside it, touches inside a cell go to that cell's view, stickers move,
 * taps open popup menus or finish a pending image swap, and an optional shadow bitmap is drawn
 * behind the cells. Layout and image data live in static WorkSpace fields that other code also
 * reads and writes. setGridNumber must run first, because until then _images is null and refreshMe
 * or the hit tests would fail.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.animation.util.ViewScaleTranslateAnimation;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.util.ArrayList;
import java.util.List;

public class GridImagesViewSimple extends GridImagesView {

	/**
	 * Each line's varp is its position as a fraction of canvas height or width. startp and endp
	 * index the perpendicular list, and a negative value means the line runs to the canvas edge.
	 */
	List<LineDescription> _hLines = null, _vLines = null; 
	/**
	 * Index i here matches _imageViews index i and slot i of WorkSpace.imageBitmaps, because
	 * setGridNumber builds them together.
	 */
	List<ImageDescription> _images = null;
	List<CustomImageView> _imageViews = new ArrayList<CustomImageView>();
		
	/**
	 * A finger that moves more than this many pixels from its down point counts as a drag, which
	 * clears mCanHasLong.
	 */
	int mTouchSlop;
	long mDownTime;
    float mDownX, mDownY;
    /**
     * Stays true while a tap on an image may still open a popup menu.
     */
    boolean mCanHasLong = true;
    Context mContext;
		
	public GridImagesViewSimple(Context context) {
		super(context);
		mContext = context;
	    ViewConfiguration config = ViewConfiguration.get(context);
	    mTouchSlop = config.getScaledTouchSlop();
		// onTouchEvent asks this detector first, and any event it consumes skips the manual touch
		// switch.
		mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			
			@Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
			
			@Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
				// touchInWhat 3 = image
				if (WorkSpace.switchSrcNum >= 0 && touchInWhat == 3){
					if (WorkSpace.switchSrcNum != touchInNum){
						switchImages(WorkSpace.switchSrcNum, touchInNum);
					}
					else {
						// Tapping the swap source itself cancels the swap and only redraws the
						// cells.
						invalidateChilds();
					}
					WorkSpace.switchSrcNum = -1;
					return true;					
				}
				else {
					WorkSpace.switchSrcNum = -1;
				}
				
            	// mCanHasLong is cleared by multi-touch, by moving past the touch slop, by a
            	// down event that closed a popup, or by a down outside every cell, so a tap in
            	// those cases opens no menu.
            	if (mCanHasLong) {
            		Point p = new Point((int)e.getX(), (int)e.getY());
        			// An empty cell (no bitmap) gets the image popup menu, and a filled cell gets
        			// the other menu. Both are placed at the tap point.
        			if (WorkSpace.imageBitmaps[touchInNum] == null){
        				Log.e("collage", "singletap");
        				mCallbackListener.onRequestImagePopupMenu(touchInNum, p);
        			}
        			else {
        				mCallbackListener.onRequestPopupMenu(touchInNum, p);
        			}
            		mCanHasLong = false;
            	}
				return true;
            }
		});		
	}

	@Override
    public int getImageViewCount() {
    	return  _imageViews.size();
    }
    
	/**
	 * Lays two temporary ImageViews over the two cells and animates each one to the other cell's
	 * centre and size. When the second animation ends, it swaps the bitmaps and URIs through
	 * WorkSpace.workLayer.
	 */
	public void switchImages(int from, int to){
		final float xFrom = _imageViews.get(from).getLeft();
		final float yFrom = _imageViews.get(from).getTop();
		float widFrom = _imageViews.get(from).getWidth();
		float heiFrom = _imageViews.get(from).getHeight();
		float xTo = _imageViews.get(to).getLeft();
		float yTo = _imageViews.get(to).getTop();
		float widTo = _imageViews.get(to).getWidth();
		float heiTo = _imageViews.get(to).getHeight();
		
		final int num1 = from;
		final int num2 = to;
		// These are centre-to-centre offsets. For a 100x200 cell at (0,0) and a 100x200 cell at
		// (100,0): moveX1 = 100+50-0-50 = 100 and moveY1 = 0+100-0-100 = 0.
		final float moveX1 = xTo + widTo/2 - xFrom - widFrom/2;
		final float moveY1 = yTo + heiTo/2 - yFrom - heiFrom/2;
		final float moveX2 = xFrom + widFrom/2 - xTo - widTo/2;
		final float moveY2 = yFrom + heiFrom/2 - yTo - heiTo/2;
		
		// Each zoom is the target size over the source size, so a cell of zero width or height
		// gives an infinite float factor.
		final float zoomX1 = widTo/widFrom;
		final float zoomY1 = heiTo/heiFrom;
		final float zoomX2 = widFrom/widTo;
		final float zoomY2 = heiFrom/heiTo;

		final ImageView img1 = new ImageView(mContext);
		img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams param =  new RelativeLayout.LayoutParams((int)widFrom, (int)heiFrom);
		param.leftMargin = (int)xFrom;
		param.topMargin = (int)yFrom;
		// The overlay shows the same drawable object the cell view uses.
		img1.setImageDrawable(_imageViews.get(from).getDrawable());
		img1.setLayoutParams(param);

		final ImageView img2 = new ImageView(mContext);
		img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		param =  new RelativeLayout.LayoutParams((int)widTo, (int)heiTo);
		param.leftMargin = (int)xTo;
		param.topMargin = (int)yTo;
		img2.setImageDrawable(_imageViews.get(to).getDrawable());
		img2.setLayoutParams(param);
		
		// The overlays are added to this view so they draw above the cells while they move.
		addView(img1);
		addView(img2);
		
		final ViewScaleTranslateAnimation sa1 = new ViewScaleTranslateAnimation(img1, zoomX1, zoomY1, moveX1, moveY1);
		sa1.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// This listener only removes the first overlay. The data swap waits for the second
				// animation.
				removeView(img1);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}});
		
		final ViewScaleTranslateAnimation sa2 = new ViewScaleTranslateAnimation(img2, zoomX2, zoomY2, moveX2, moveY2);
		sa2.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				removeView(img2);

				// Both bitmaps and URIs are read into locals before either slot is written, so the
				// second write still uses the original value.
				Bitmap tmpBitmap1 = WorkSpace.imageBitmaps[num1];
				Bitmap tmpBitmap2 = WorkSpace.imageBitmaps[num2];
				Uri tmpUri1 = WorkSpace.imageUris[num1];
				Uri tmpUri2 = WorkSpace.imageUris[num2];

				WorkSpace.workLayer.setImageBitmap(tmpBitmap2, num1);
				WorkSpace.imageUris[num1] = tmpUri2;
				WorkSpace.workLayer.setImageBitmap(tmpBitmap1, num2);
				WorkSpace.imageUris[num2] = tmpUri1;
			}

			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
			
		});
		
		sa1.setInterpolator(
				AnimationUtils.loadInterpolator(mContext.getApplicationContext(),
						android.R.anim.decelerate_interpolator));
		// Both animations use the same 700 ms duration and decelerate interpolator, so the two
		// overlays land together.
		sa1.setDuration(700);
		img1.startAnimation(sa1);
		
		sa2.setInterpolator(
				AnimationUtils.loadInterpolator(mContext.getApplicationContext(),
						android.R.anim.decelerate_interpolator));
		sa2.setDuration(700);
		img2.startAnimation(sa2);
	}
	
	/**
	 * Hit-tests horizontal lines against a band of ±offset around each line. The band is bounded
	 * sideways by the vertical lines at startp and endp, or by the canvas edges. For example, with
	 * lineThinkness 0.01 and maxWorkWidhtHeight 1000, offset is max(0.01, 0.02)*1000 = 20, so a
	 * line at varp 0.5 on an 800-pixel height catches y strictly between 380 and 420. The first
	 * match in list order wins, and -1 means no line was hit.
	 */
	private int getHLineNumberAtPoint(Point point) {
		int res = -1;
		float offset = Math.max(WorkSpace.lineThinkness, 0.02f) * WorkSpace.maxWorkWidhtHeight;
		if (_hLines != null){
			for (int i = 0; i < _hLines.size(); i++){
				LineDescription line = _hLines.get(i);
				int yLine = (int)(line.varp * WorkSpace.height - offset);
				int xStart = (line.startp >= 0)?(int)(_vLines.get(line.startp).varp * WorkSpace.width):0;
				int yLine2 = (int)(line.varp * WorkSpace.height + offset);
				int xEnd = (line.endp >= 0)?(int)(_vLines.get(line.endp).varp * WorkSpace.width):WorkSpace.width; 
				if (point.x > xStart && point.x < xEnd &&
						point.y >  yLine && point.y < yLine2)
				{
					res = i;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Works like getHLineNumberAtPoint with the axes swapped. The band is around x = varp*width
	 * and spans between the horizontal lines at startp and endp.
	 */
	private int getVLineNumberAtPoint(Point point) {
		int res = -1;
		float offset = Math.max(WorkSpace.lineThinkness, 0.02f) * WorkSpace.maxWorkWidhtHeight;
		if (_vLines != null){
			for (int i = 0; i < _vLines.size(); i++){
				LineDescription line = _vLines.get(i);
				int xLine = (int)(line.varp * WorkSpace.width - offset);
				int yStart = (line.startp >= 0)?(int)(_hLines.get(line.startp).varp * WorkSpace.height):0;
				int xLine2 = (int)(line.varp * WorkSpace.width + offset);
				int yEnd = (line.endp >= 0)?(int)(_hLines.get(line.endp).varp * WorkSpace.height):WorkSpace.height; 
				if (point.x > xLine && point.x < xLine2 &&
						point.y >  yStart && point.y < yEnd)
				{
					res = i;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Moves the line by the drag step as a fraction of height. For example, a 8-pixel step on an
	 * 800-pixel canvas adds 0.01. If any cell's calcRealMargins rejects the new layout, varp goes
	 * back to its old value. refreshMe then recomputes every cell in either case.
	 */
	private void resetCurrHLine(float X, float Y) {
		float prev = _hLines.get(touchInNum).varp;
		_hLines.get(touchInNum).varp += (Y - mPrevMoveY)/WorkSpace.height;
		boolean isOk = true;
		for (int i = 0; i < _images.size(); i++){
			if (!_images.get(i).calcRealMargins(WorkSpace.width, WorkSpace.height,
					WorkSpace.lineThinkness, _vLines, _hLines)){
				isOk = false;
				break;
			}
		}
		if (!isOk){
			_hLines.get(touchInNum).varp = prev;
		}
		refreshMe();
	}
	
	/**
	 * Works like resetCurrHLine but moves a vertical line by the horizontal step divided by the
	 * width.
	 */
	private void resetCurrVLine(float X, float Y) {
		float prev = _vLines.get(touchInNum).varp;
		_vLines.get(touchInNum).varp += (X - mPrevMoveX)/WorkSpace.width;
		boolean isOk = true;
		for (int i = 0; i < _images.size(); i++){
			if (!_images.get(i).calcRealMargins(WorkSpace.width, WorkSpace.height,
					WorkSpace.lineThinkness, _vLines, _hLines)){
				isOk = false;
				break;
			}
		}
		if (!isOk){
			_vLines.get(touchInNum).varp = prev;
		}
		refreshMe();
	}
	
	@Override
	int getImageNumberAtPoint(Point point){
		int res = -1;
		if (_images != null){
			for (int i = 0; i < _images.size(); i++){
				ImageDescription img = _images.get(i);
				if (point.x > img.fLeftM && point.x < WorkSpace.width - img.fRightM &&
					point.y > img.fTopM && point.y < WorkSpace.height - img.fBottomM)
				{
					res = i;
					break;
				}
			}
		}
		return res;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return super.onTouchEvent(motionEvent);
	}	

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// While WorkSpace.currentView is set, every touch is consumed and ignored.
		if (WorkSpace.currentView != null)
			return true;
	    if (mDetector.onTouchEvent(motionEvent))
	        return true;
		// touchInWhat: 0 = nothing, 1 = vertical line, 2 = horizontal line, 3 = image, 4 = sticker
		int touchC = motionEvent.getPointerCount();
		switch (motionEvent.getAction()) {			
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case 261:{
				// Every down clears the active stickers and hides any popup. menu_closed records
				// whether a menu was hidden, so that this same touch does not reopen one.
				WorkSpace.resetAllStickerActive();
				boolean menu_closed = WorkSpace.mainActivity.hidePopupMenu();
				mDownX = motionEvent.getX(); mDownY = motionEvent.getY();
				// With a single finger, the checks run in priority order. A point inside a line's
				// band is therefore taken as a line drag even when it also lies inside a cell.
				if (touchC < 2)
				{
					mPrevMoveX = (int)motionEvent.getX();
					mPrevMoveY = (int)motionEvent.getY();
					
					Point point = new Point(mPrevMoveX, mPrevMoveY);
					int num = getStickerNumberAtPoint(point);
					if (num >= 0) {
						touchInWhat = 4;
						touchInNum = num;
					}
					else {
						num = getVLineNumberAtPoint(point);
						if (num >= 0){
							touchInWhat = 1;
							touchInNum = num;
							// Grabbing a line lays out the cells again and refits every image to
							// its frame before the drag starts.
							refreshMe();
							for (CustomImageView img : _imageViews){
								img.scaleImageToFitFrame();
							}
						}
						else {
							num = getHLineNumberAtPoint(point);
							if (num >= 0){
								touchInWhat = 2;
								touchInNum = num;
								refreshMe();
								for (CustomImageView img : _imageViews){
									img.scaleImageToFitFrame();
								}
							}
							else {
								num = getImageNumberAtPoint(point);
								if (num >= 0){
									touchInWhat = 3;
									touchInNum = num;
								}
								else {
									touchInWhat = 0;
									touchInNum = num;
								}
							}
						}
					}
				}
				else {			
					// With two fingers, image mode is set only when both pointers fall in the same
					// cell. Otherwise touchInWhat and touchInNum keep their previous values.
					Point point1 = new Point((int)motionEvent.getX(0), (int)motionEvent.getY(0));				
					Point point2 = new Point((int)motionEvent.getX(1), (int)motionEvent.getY(1));
					int num1 = getImageNumberAtPoint(point1);
					int num2 = -1;
					if (num1 >= 0){
						num2 = getImageNumberAtPoint(point2);
						if (num1 == num2){
							touchInWhat = 3;
							touchInNum = num1;
						}
					}
				}
				// A multi-finger touch on an image rules out the menu. A single finger arms the
				// menu unless this down closed one. The event is then forwarded to the cell's
				// view.
				if (touchInWhat == 3){
					if (touchC > 1){
						mCanHasLong = false;
					}
					else {
						mDownTime = System.currentTimeMillis();
						if (!menu_closed) mCanHasLong = true;				
					}
					_imageViews.get(touchInNum).processTouchEvent(motionEvent);
				}
				else {
					mCanHasLong = false;
					if (touchInWhat == 1
							|| touchInWhat == 2){
						// lines were already laid out above
					}
					else if (touchInWhat == 4){
						initMovingCurrSticker(motionEvent);
					}
				}
			}
			// falls through: the down event is handled as a move as well
			case MotionEvent.ACTION_MOVE:
				// While a swap is pending, moves do nothing and the previous-move point is not
				// updated.
				if (WorkSpace.switchSrcNum > -1){
					
				}
				else {
					if (touchInWhat == 3){
						// The slop is measured from the down point, not from the last move, so
						// many small moves still add up to a drag.
						float deltaX = Math.abs(motionEvent.getX() - mDownX), deltaY = Math.abs(motionEvent.getY() - mDownY);
						if (deltaX > mTouchSlop || deltaY > mTouchSlop){
							mCanHasLong = false;
						}
						_imageViews.get(touchInNum).processTouchEvent(motionEvent);
					}
					else if (touchInWhat == 1){
						// The line moves by the distance from mPrevMoveX/Y, which is updated below
						// after each event, so each move applies only its own step.
						resetCurrVLine(motionEvent.getX(), motionEvent.getY());
						
						refreshMe();
						for (CustomImageView img : _imageViews){
							img.scaleImageToFitFrame();
						}
					}
					else if (touchInWhat == 2){
						resetCurrHLine(motionEvent.getX(), motionEvent.getY());
						
						refreshMe();
						for (CustomImageView img : _imageViews){
							img.scaleImageToFitFrame();
						}
					}
					else if (touchInWhat == 4){
						movingCurrSticker(motionEvent);
					}

					mPrevMoveX = (int)motionEvent.getX();
					mPrevMoveY = (int)motionEvent.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case 262:{
				if (WorkSpace.switchSrcNum > -1){
					
				}
				else {
					if (touchInWhat == 3){
						float deltaX = Math.abs(motionEvent.getX() - mPrevMoveX), deltaY = Math.abs(motionEvent.getY() - mPrevMoveY);
						long deltaT = System.currentTimeMillis() - mDownTime;
						_imageViews.get(touchInNum).processTouchEvent(motionEvent);
					}
					else if (touchInWhat == 1){
						resetCurrVLine(motionEvent.getX(), motionEvent.getY());
						
						refreshMe();
						for (CustomImageView img : _imageViews){
							img.scaleImageToFitFrame();
						}
					}
					else if (touchInWhat == 2){
						resetCurrHLine(motionEvent.getX(), motionEvent.getY());
						
						refreshMe();
						for (CustomImageView img : _imageViews){
							img.scaleImageToFitFrame();
						}
					}
					else if (touchInWhat == 4){
						movingCurrSticker(motionEvent);
					}
					// Clearing the target means later moves do nothing until the next down picks a
					// target again. This reset is skipped while a swap is pending.
					touchInWhat = 0;
				}
			}break;
		}
		
		return true;
	}
	
	/**
	 * Recomputes each cell's pixel margins and applies them as MATCH_PARENT params, so every view
	 * fills the canvas minus its margins. _images and _imageViews must both be set and of equal
	 * size, which setGridNumber ensures. The shadow is rebuilt only when shadowSize is positive.
	 */
	void refreshMe(){
		for (int i = 0; i < _images.size(); i++){
			ImageDescription img = _images.get(i);
			CustomImageView imgv = _imageViews.get(i);
			img.calcRealMargins(WorkSpace.width, WorkSpace.height,
					WorkSpace.lineThinkness, _vLines, _hLines);
			RelativeLayout.LayoutParams param =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			param.setMargins((int)img.fLeftM, (int)img.fTopM, (int)img.fRightM, (int)img.fBottomM);
			imgv.setLayoutParams(param);
		}
		if (WorkSpace.shadowSize > 0){
			resetShadow();
		}
	}
	
	void resetShadow(){
		// The shadow is drawn at a fixed 200x200 size and scaled from the canvas. For example, on
		// a 1000-pixel-wide canvas rateW is 0.2, so a 50-pixel left margin becomes 10.
		final int size = 200;
		float rateW = (float)size/WorkSpace.width, rateH = (float)size/WorkSpace.height;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The bitmap is cleared to transparent so only the cell shapes carry the grey fill before
		// highlightImage processes it.
		c.drawARGB(0x0, 0, 0, 0);
		paint.setColor(0xff777777);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < _images.size(); i++){
			RectF rect = new RectF();
			rect.left = _images.get(i).fLeftM*rateW;
			rect.top = _images.get(i).fTopM*rateH;
			rect.right = size - _images.get(i).fRightM*rateW;
			rect.bottom = size - _images.get(i).fBottomM*rateH;
			c.drawRoundRect(rect, WorkSpace.cornerRadius*rateW, WorkSpace.cornerRadius*rateH, paint);
		}
		bitmap = WorkSpace.highlightImage(bitmap, WorkSpace.shadowSize);
		// As a view background, the 200x200 bitmap is stretched back over the shadow layer's
		// bounds.
		layerShadow.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}
	
	@Override
	public void setCornerRadious(float radious) {
		WorkSpace.cornerRadius = radious;
		if (_imageViews != null){
			for (CustomImageView img : _imageViews){
				img.setCornerRadius(WorkSpace.cornerRadius);
			}
		}
		if (WorkSpace.shadowSize > 0){
			resetShadow();
		}
	}
	
	@Override
	public void setGridNumber(int gridNumber) {
		WorkSpace._gridNumber = gridNumber;
		_images = ImageDescription.getImagesForSimpleGrid(WorkSpace._gridNumber);
		_vLines = LineDescription.getVLinesForSimpleGrid(WorkSpace._gridNumber);
		_hLines = LineDescription.getHLinesForGrid(WorkSpace._gridNumber);
		
		// Old views are removed first, so layerImages and _imageViews hold only the new cells and
		// their indices match.
		layerImages.removeAllViews();
		_imageViews.clear();

		for (int j = 0; j < _images.size(); j++){
			CustomImageView oneImage = new CustomImageView(getContext());
			oneImage.setImageBitmap(WorkSpace.imageBitmaps[j]);
			oneImage.mNumber = j;						
			_imageViews.add(oneImage);
			layerImages.addView(oneImage);
		}
		// Margins must exist before the corner radius is applied and the shadow is drawn from
		// them.
		refreshMe();
		setCornerRadious(WorkSpace.cornerRadius);
	}
	
	@Override
	public void setSize(int wid, int hei) {
		RelativeLayout.LayoutParams theLayout = 
				new RelativeLayout.LayoutParams(wid, hei);
		theLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.setLayoutParams(theLayout);
		WorkSpace.width = wid;
		WorkSpace.height = hei;
		refreshMe();
		recalcChilds();
	}

	@Override
	public void setShadowSize(float shadowSize) {
		// A size of zero or less turns the shadow off and removes the shadow layer's background.
		if (shadowSize <= 0){
			WorkSpace.shadowSize = 0;
			layerShadow.setBackgroundDrawable(null);
		}
		else {
			WorkSpace.shadowSize = shadowSize;
			resetShadow();
		}
	}
	
	@Override
	public void setLineThickness(float lineThickness) {
		// The new thickness changes every cell's margins, so the layout is recomputed and every
		// image is refitted.
		WorkSpace.lineThinkness = lineThickness;
		refreshMe();

		for (CustomImageView img : _imageViews){
			img.scaleImageToFitFrame();
		}
	}
	
	@Override
	public void invalidateChilds(){
		if (_imageViews != null){
			for (CustomImageView img : _imageViews){
				img.invalidate();
			}
		}
	}
	
	@Override
	public void recalcChilds() {
		if (_imageViews != null){
			for (CustomImageView img : _imageViews){
				img.scaleImageToFitFrameForce();
				img.invalidate();
			}
		}
	}

	@Override
	public RectF getRectFromPointNumber(int num) {
		RectF res = new RectF();
		ImageDescription img = _images.get(num);
		if (img.iLeft == -1){
			res.left = 0.0f;
		}
		else {
			res.left = _vLines.get(img.iLeft).varp;
		}
		if (img.iTop == -1){
			res.top = 0.0f;
		}
		else {
			res.top = _hLines.get(img.iTop).varp;
		}
		if (img.iRight == -1){
			res.right = 1.0f;
		}
		else {
			res.right = _vLines.get(img.iRight).varp;
		}
		if (img.iBottom == -1){
			res.bottom = 1.0f;
		}
		else {
			res.bottom = _hLines.get(img.iBottom).varp;
		}
		return res;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap, int num) {
		if (num < _imageViews.size()){
			WorkSpace.imageBitmaps[num] = bitmap;			
			_imageViews.get(num).setImageBitmap(bitmap);
		}
	}
	
}
