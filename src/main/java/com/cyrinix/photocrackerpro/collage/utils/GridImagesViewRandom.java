/*
 * Displays a collage in which each photo is a free-floating entity that the user can drag, scale
 * and rotate with multi-touch gestures. The layout chosen in setGridNumber gives each slot an
 * initial transform, and MultiTouchController calls back into this view to hit-test, select and
 * move entities. Style values such as corner radius, padding and shadow are stored in static
 * WorkSpace fields and copied onto every entity, so entities built later pick them up too. A short
 * tap on an entity asks the callback listener for a popup menu, which differs by whether that slot
 * already has a bitmap.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.collage.ui.ImageEntity;
import com.cyrinix.photocrackerpro.collage.ui.MultiTouchController;
import com.cyrinix.photocrackerpro.collage.ui.MultiTouchController.PointInfo;
import com.cyrinix.photocrackerpro.collage.ui.MultiTouchController.PositionAndScale;
import com.cyrinix.photocrackerpro.collage.ui.MultiTouchEntity;
import com.cyrinix.photocrackerpro.collage.ui.RandomGroupView;
import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.util.List;
import java.util.Vector;

public class GridImagesViewRandom extends GridImagesView implements MultiTouchController.MultiTouchObjectCanvas<MultiTouchEntity> {	
	/**
	 * Layout descriptions, one per slot; stays null until setGridNumber runs, so getImageViewCount
	 * needs that call first.
	 */
	List<RandomImageDescription> _images = null;

	/**
	 * Entities in drawing and hit-test order: the last element is topmost, and hit tests walk from
	 * the end so the topmost entity wins.
	 */
	public Vector<MultiTouchEntity> m_vtImageEntities = new Vector<MultiTouchEntity>();
	public ImageEntity m_entitySelected = null;
	private MultiTouchController<MultiTouchEntity> multiTouchController = new MultiTouchController<MultiTouchEntity>(this);
	/**
	 * Copy of the latest touch state from the controller, read by drawMultitouchDebugMarks.
	 */
	private PointInfo currTouchPoint = new PointInfo();
	RandomGroupView mGroupImage;
	private static final float SCREEN_MARGIN_W = 100;
	private static final float SCREEN_MARGIN_H = 160;
	private boolean mShowDebugInfo = false;
	private int mUIMode = UI_MODE_ROTATE;
	private int displayWidth;
	private int displayHeight;
	private Paint mLinePaintTouchPointCircle = new Paint();
	/**
	 * Set only on ACTION_DOWN, so the slop test in ACTION_MOVE measures total distance from the
	 * press point rather than from the last move.
	 */
	private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	private int mTouchSlop;
	private CheckForLongPress mPendingCheckForLongPress;
	private Handler mHandler = new Handler();
	boolean isShowedMenu = false;
	long firstClickTime = 0;
	private Context m_context;
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private boolean mHasPerformedLongPress;

	public GridImagesViewRandom(Context paramContext)
	{
		super(paramContext);
		init(paramContext);
	}

	public GridImagesViewRandom(Context paramContext,
			AttributeSet paramAttributeSet){
		super(paramContext);

		init(paramContext);
	}

	public GridImagesViewRandom(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		m_context = context;
		init(context);
	}

	@Override
	public int getImageViewCount(){
		return _images.size();
	}

	@Override
	int getImageNumberAtPoint(Point touchPoint){
		int res = -1;
		float touchX = touchPoint.x;
		float touchY = touchPoint.y;
		// Walks from the topmost entity down, so where entities overlap the one drawn last is
		// chosen.
		for (int i = m_vtImageEntities.size()-1; i >= 0; i--) {
			ImageEntity entity = (ImageEntity)m_vtImageEntities.elementAt(i);
			if (entity.containsPoint(touchX, touchY)) {
				m_entitySelected = entity;
				// This returns the entity's number, not its position in the vector. The two differ
				// once selectObject has reordered the entities.
				return entity.getNumber();
			}
		}		
		// A miss clears any selection and redraws, then returns -1.
		if (m_entitySelected != null) {
			m_entitySelected = null;			
			invalidate();
		}
		return res;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void setCornerRadious(float cornerRadious) {
		// The radius is stored in WorkSpace before it is applied, so entities created later by
		// setGridNumber use the same value.
		WorkSpace.cornerRadius = cornerRadious;
		for (int i = 0; i < m_vtImageEntities.size() ; i++){
			if (m_vtImageEntities.get(i) != null){
				m_vtImageEntities.get(i).setRadius(WorkSpace.cornerRadius);
			}
		}
		mGroupImage.invalidate();
		invalidate();
	}

	@Override
	public void setGridNumber(int gridNumber) {
		WorkSpace._gridNumber = gridNumber;
		// grid numbers from 256 upwards are shifted down by 256
		_images = RandomImageDescription.getRandomImageDescriptions(WorkSpace._gridNumber>=256?WorkSpace._gridNumber-256:gridNumber);
		m_vtImageEntities.clear();
		// WorkSpace.imageBitmaps must hold at least as many entries as there are descriptions; a
		// slot may hold null. Entities are numbered 0..n-1 in description order, and that number
		// stays with them when they are reordered.
		for(int i = 0; i < _images.size(); i++){
			Bitmap localBitmap = WorkSpace.imageBitmaps[i];					
			ImageEntity localImageEntity = new ImageEntity(localBitmap, getContext().getResources());
			localImageEntity.setImageBitmap(WorkSpace.imageBitmaps[i]);
			localImageEntity.setNumber(i);
			localImageEntity.setRadius(WorkSpace.cornerRadius);
			localImageEntity.setPadding(WorkSpace.lineThinkness);
			localImageEntity.setShadow(WorkSpace.shadowSize);
			// The initial matrix uses WorkSpace.width and height, so setSize should have run
			// before the grid is built.
			localImageEntity.setInitMatrix(_images.get(i), WorkSpace.width, WorkSpace.height);			
			m_vtImageEntities.add(localImageEntity);						
		}
		mGroupImage.invalidate();
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap, int number) {
		for(int i = 0; i < m_vtImageEntities.size(); i++){
			// Matches on the entity's number, not its vector index, because selection moves
			// entities to the end. If no entity carries that number, neither WorkSpace nor any
			// entity is updated.
			if (number == m_vtImageEntities.get(i).getNumber()) {
				WorkSpace.imageBitmaps[number] = bitmap;
				m_vtImageEntities.get(i).UpdateImage(bitmap);

				mGroupImage.invalidate();
				invalidate();
				break;
			}			
		}
	}

	@Override
	public void setLineThickness(float lineThickness) {		
		WorkSpace.lineThinkness = lineThickness;

		for (int i = 0; i < m_vtImageEntities.size() ; i++){
			if (m_vtImageEntities.get(i) != null){
				m_vtImageEntities.get(i).setPadding(WorkSpace.lineThinkness);
			}
		}
		mGroupImage.invalidate();
		invalidate();
	}

	@Override
	public void setShadowSize(float shadowSize) {
		WorkSpace.shadowSize = shadowSize;
		for (int i = 0; i < m_vtImageEntities.size() ; i++){
			if (m_vtImageEntities.get(i) != null){
				m_vtImageEntities.get(i).setShadow(WorkSpace.shadowSize);
			}
		}
		mGroupImage.invalidate();
		invalidate();	
	}

	@Override
	public void setSize(int width, int height) {
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(width, height);        		

		localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		setLayoutParams(localLayoutParams);

		// Only the stored size changes here; existing entity transforms are not recomputed.
		WorkSpace.width = width;
		WorkSpace.height = height;

		invalidate(new Rect(0,0,this.getWidth(),this.getHeight()));
	}

	private void init(Context context) {		
		m_context = context;
		Resources res = context.getResources();

		mLinePaintTouchPointCircle.setColor(0xFFFFFF00);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);

		DisplayMetrics metrics = res.getDisplayMetrics();
		// Orients the screen size to the current orientation: with 1080x1920 metrics in landscape,
		// displayWidth is 1920 and displayHeight 1080.
		displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
		displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);	
		mTouchSlop = ViewConfiguration.get(m_context).getScaledTouchSlop();
		// A full-size child view is added, and each state change below invalidates both it and
		// this view.
		mGroupImage = new RandomGroupView(m_context);		
		mGroupImage.setParentView(this);

		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mGroupImage.setLayoutParams(localLayoutParams);		

		addView(mGroupImage);										
	}
	public void clearSelection() {
		m_entitySelected = null;
		mGroupImage.invalidate();
		invalidate();
	}

	public void trackballClicked() {
		// The divisor works out to 1 | 3 = 3, so the mode cycles 1 (rotate with uniform scale),
		// then 2 (separate x/y scale, no rotation), then 0 (uniform scale only), then back to 1.
		mUIMode = (mUIMode + 1) % (UI_MODE_ROTATE | UI_MODE_ANISOTROPIC_SCALE + 1);
		mGroupImage.invalidate();
		invalidate();
	}

	/**
	 * Draws circles around the current touch points and a line between the first two, for debugging
	 */
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			// The radius grows with pressure: a pressure of 0.5 gives a circle of 90 pixels.
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Masking drops the pointer index, so a second finger's down event arrives as
		// ACTION_POINTER_DOWN.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (!mHasPerformedLongPress) {
				// This is a tap, so remove the longpress check
				removeLongPressCallback();
			}else{
				// do nothing
			}
			break;
		case MotionEvent.ACTION_DOWN:	
			WorkSpace.resetAllStickerActive();
			// If a popup was showing, this press only dismisses it. The flag is left false so the
			// matching ACTION_UP opens no new menu.
			isShowedMenu = WorkSpace.mainActivity.hidePopupMenu();

			mLastMotionX = event.getX();
			mLastMotionY = event.getY();
			if(isShowedMenu){
				mHasPerformedLongPress = false;
			}else{
				// Here the flag means that a tap is still possible. Moving past the slop,
				// cancelling or adding a second finger clears it.
				mHasPerformedLongPress = true;
				firstClickTime = System.currentTimeMillis(); 
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = event.getX();
			final float y = event.getY();
			final int xDiff = (int)Math.abs(mLastMotionX - x);
			final int yDiff = (int)Math.abs(mLastMotionY - y);
			int touchSlop = mTouchSlop;
			if ((xDiff >= touchSlop) || (yDiff >= touchSlop)) {				
				mHasPerformedLongPress = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mHasPerformedLongPress = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mHasPerformedLongPress = false;
			break;
		default:
			break;
		}
		// The controller runs after the flag updates. Through getDraggableObjectAtPoint and
		// selectObject it sets m_entitySelected, which the tap test below reads.
		boolean bool = multiTouchController.onTouchEvent(event);
		if (m_entitySelected != null) {
			long secondClickTime = System.currentTimeMillis(); 
			if (mHasPerformedLongPress){
				// A tap must end within 500 ms of the press. With a press at t=1000 and a release
				// at t=1400 the menu opens; a release at t=1600 does nothing.
				if ((secondClickTime - firstClickTime) < 500){					
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
						Point popupAnchor = new Point((int)mLastMotionX, (int)mLastMotionY);
						touchInNum = m_entitySelected.getNumber();
						if ((touchInNum >= 0)&&(WorkSpace.imageBitmaps.length > touchInNum)) 
						{							
							// An empty slot asks for the image-choosing menu. A filled slot gets
							// the other menu.
							if(WorkSpace.imageBitmaps[touchInNum] == null){
								Log.e("collage", "singletap");
								mCallbackListener.onRequestImagePopupMenu(touchInNum, popupAnchor);
							}
							else{ 
								mCallbackListener.onRequestFreePopupMenu(touchInNum, popupAnchor);
							}
						}
						break;
					}
				}				
			}			
		}		
		return bool;
	}

	private void postCheckForLongClick(int mOriginalPressedState) {
		mHasPerformedLongPress = false;
		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		// The delay is the system long-press timeout minus the argument: with a 500 ms timeout and
		// an argument of 100, the check runs after 400 ms.
		mHandler.postDelayed(mPendingCheckForLongPress,
				ViewConfiguration.getLongPressTimeout() - mOriginalPressedState);
	}
	private void removeLongPressCallback() {
		if (mPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mPendingCheckForLongPress);
		}
	}	
	@Override
	public boolean performLongClick() {
		if(m_entitySelected == null){
			return true;
		}else{					
			return true;
		}			
	}	

	@Override
	public MultiTouchEntity getDraggableObjectAtPoint(PointInfo touchPoint) 
	{
		float x = touchPoint.getX();
		float y = touchPoint.getY();		
		// Same top-down hit test as getImageNumberAtPoint. A hit selects the entity, and the
		// controller then drags it.
		for (int i = m_vtImageEntities.size()-1; i >= 0; i--) {
			ImageEntity entity = (ImageEntity)m_vtImageEntities.elementAt(i);
			if (entity.containsPoint(x, y)) {
				m_entitySelected = entity;				
				return (MultiTouchEntity)entity;
			}
		}

		if (m_entitySelected != null) {
			m_entitySelected = null;			
			mGroupImage.invalidate();
			invalidate();
		}
		return null;		
	}

	@Override
	public void selectObject(MultiTouchEntity obj, PointInfo touchPoint) 
	{
		currTouchPoint.set(touchPoint);
		if (obj != null) {
			// move the selected entity to the top of the drawing order
			m_vtImageEntities.remove(obj);		
			m_vtImageEntities.add(obj);			
		}
		mGroupImage.invalidate();
		invalidate();
	}

	@Override
	public void getPositionAndScale(MultiTouchEntity obj, PositionAndScale objPosAndScaleOut) {
		// The mode bits choose the transform: in mode 1, uniform scale with the mean of scaleX and
		// scaleY and rotation; in mode 2, separate x/y scale and no rotation; in mode 0, uniform
		// scale only.
		objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0 // isScaleXY
				, (obj.getScaleX() + obj.getScaleY())/2	// scaleXY if !isScaleXY
				, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 // isScaleX
				, obj.getScaleX()	// scaleX if isScaleX
				, obj.getScaleY()	// scaleY if anistropic scaling
				, (mUIMode & UI_MODE_ROTATE) != 0 // isRotate
				, obj.getAngle());	// angle if isRotate				
	}

	/**
	 * @param obj
	 * @param objPosAndScaleNew
	 * @param touchPoint
	 * @return true if the position and scale were set.
	 * 
	 *  MultiTouchController tells you which image is selected
	 *  and how they are transformed.
	 */
	@Override
	public boolean setPositionAndScale(MultiTouchEntity obj, PositionAndScale objPosAndScaleNew, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		ImageEntity entity = (ImageEntity) obj;
		// ImageEntity.setPos decides whether the new transform is accepted. The views redraw only
		// when it is, and the result goes back to the controller.
		boolean ok = entity.setPos(objPosAndScaleNew);
		if (ok) {
			mGroupImage.invalidate();
			invalidate();
		}

		return ok;
	}

	public ImageEntity getSelectedEntity()
	{
		return m_entitySelected;
	}

	@Override
	public boolean pointInObjectGrabArea(PointInfo touchPoint, MultiTouchEntity obj) {
		// Returning false means no touch counts as being inside an entity's grab area.
		return false;
	}

	@Override
	public void recalcChilds() {
	}

	// CHECK FOR LONGPRESS
	class CheckForLongPress implements Runnable {
		@Override
		public void run() {
			// performLongClick returns true in both branches, so this block always runs. It marks
			// the press as handled and requests the same popup as the tap path, using the press
			// position as anchor.
			if (performLongClick()) {
				mHasPerformedLongPress = true;
				if(m_entitySelected != null){
					Point popupAnchor = new Point((int)mLastMotionX, (int)mLastMotionY);
					touchInNum = m_entitySelected.getNumber();
					if ((touchInNum >= 0)&&(WorkSpace.imageBitmaps.length > touchInNum)) 
					{							
						if(WorkSpace.imageBitmaps[touchInNum] == null){
							Log.e("collage", "singletap");
							mCallbackListener.onRequestImagePopupMenu(touchInNum, popupAnchor);
						}
						else{ 
							mCallbackListener.onRequestFreePopupMenu(touchInNum, popupAnchor);
						}
					}
				}				
			}			
		}
	}

}
