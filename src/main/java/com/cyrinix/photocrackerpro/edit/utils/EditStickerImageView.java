/*
 * Shows a movable sticker inside the activity's sticker layout: either a bitmap from assets or a
 * file, or a line of text drawn over a background asset. The constructors load the bitmaps, size
 * the view so its content fits the screen with a margin on every side, and start it at half scale.
 * A press picks a region: the top-left delete icon, the bottom-right control icon for scaling and
 * rotating, or the body for dragging. Later move and release events act on that region. The view
 * works through its context, cast to BaseStickerActivity: it sets itself as the current sticker
 * and calls the activity's menu and reset methods.
 */
package com.cyrinix.photocrackerpro.edit.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.BaseStickerActivity;
import com.cyrinix.photocrackerpro.CommonUtils;
import com.cyrinix.photocrackerpro.R;

import java.io.IOException;

@SuppressLint("DrawAllocation")
@TargetApi(11)
public class EditStickerImageView extends RelativeLayout
	implements View.OnTouchListener {
	
	String	text;
	
	/**
	 * Values for stickerType; onDraw draws only the bitmap for STICKER_IMAGE, and the background
	 * plus text for STICKER_TEXT.
	 */
	public static final int STICKER_IMAGE = 0;
	public static final int STICKER_NONE = -1;
	public static final int STICKER_TEXT = 1;
	
	/**
	 * Layout size in pixels, content plus a margin on both sides; onDraw compares the real size
	 * against it to detect a changed aspect ratio.
	 */
	public int	myHeight;
	public int	myWidth;
	Bitmap	bcontrol;
	Bitmap	bdelete;
	Bitmap	bsticker;
	
	
	/**
	 * _isActive draws the backdrop, border and icons; when _isResponse is false, onTouchEvent
	 * ignores every event.
	 */
	boolean	_isActive = true;
	boolean	_isResponse = true;
	
	float alpha = 1.0f;
	/**
	 * Default until a constructor sets it from the screen width: 100*50/480 is 10 by integer
	 * division, while a 1080 px screen gives min(100, 112) = 100.
	 */
	int	controlSize = Math.min(100, 100*50/480);  //控制图标的大小
	private int fontNum = 0;
	
	
	GestureDetector mDetector= null;
	private BaseStickerActivity mActivityParent;
	
	/**
	 * Current X and Y of the view in its parent, accumulated by moveTo and applied with setX and
	 * setY.
	 */
	private float	mFirstX = 0; // 按下时view的X值，和Y值
	
	private float	mFirstY = 0;
	
	/**
	 * Press position in view coordinates, kept for the whole gesture; since the view follows the
	 * finger, the finger's offset from this point is the move still to apply.
	 */
	private float	mPrevMoveX = 0; // 按下时的触摸位置
	
	private float	mPrevMoveY = 0;
	
	private RelativeLayout	mLayoutParent;
	
	int	margin =100*25/480;
	
	
	
	/**
	 * Scale applied to the view; icon sizes and border width are divided by it so they keep a
	 * constant size on screen, e.g. a controlSize of 50 at scale 0.5 is drawn 100 px wide.
	 */
	private float mscale = 1.0f;
	
	int	screenHeight = 100;
	int	screenWidth = 100;
	
	float	shadowAlpha = 1.0f;
	int	shadowColor = Color.WHITE;
	
	float	shadowSize = 0;
	public int	stickerType = STICKER_NONE;
	
	float	textAlpha = 1.0f;
	
	private int	textBackground = 0;
	
	int	textColor = Color.WHITE;
	
	/**
	 * Region chosen on press: 0 drags the body, 1 scales and rotates from the bottom-right icon, 2
	 * is the top-left delete icon.
	 */
	private int	touchIn = 0;
	
	Typeface	typeface = Typeface.create("System", Typeface.BOLD);
	
	
	public EditStickerImageView(Context context) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		
		mLayoutParent = mActivityParent.mLayoutSticker;
		
	}
	
	

	
	/**
	 * Loads sticker s<type>/s<item>.png from assets; with a 1080x1920 screen and a 200x100 image,
	 * the fit scale is min(5.4, 19.2) / 1.5 = 3.6, giving 720 + 2*56 by 360 + 2*56 pixels before
	 * the half scale below.
	 */
	public EditStickerImageView(Context context, int _typeNum, int _itemNum, int screenWeight, int screenHeight) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		
		screenWidth = screenWeight; 
		this.screenHeight = screenHeight;
		
		
		controlSize = Math.min(100, this.screenWidth * 50 / 480); // 控制图标的大小
		margin = this.screenWidth * 25 / 480;
		stickerType = STICKER_IMAGE;
		
		String hImagePath = String.format("images/stickers/s%d/s%d.png", _typeNum, _itemNum);
		try {
			bsticker = BitmapFactory.decodeStream(context.getAssets().open(hImagePath));
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}

		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);

		float w = bsticker.getWidth(), h = bsticker.getHeight();

		// 根据贴图的原始大小来设置view 的size.
		float scale = Math.min(this.screenWidth / w, this.screenHeight / h);
		scale = scale / (float) 1.5;

		myWidth = (int) (w * scale) + margin * 2;
		myHeight = (int) (h * scale) + margin * 2;

		RelativeLayout.LayoutParams hRELParam = new RelativeLayout.LayoutParams(myWidth,
				myHeight);
		hRELParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(hRELParam);
		
		// Starts at half size; later scaling in scaleAndRotateTo multiplies from this value.
		mscale = 0.5f;
		
		setWillNotDraw(false);
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		
		setScaleX(mscale);
		
		setScaleY(mscale);
		
	}
	
	
	/**
	 * Same sizing as the asset constructor, but the bitmap comes from a file path through
	 * CommonUtils.getBitmapWithSize.
	 */
	public EditStickerImageView(Context context, String _imagePath, int screenWeight, int screenHeight) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		screenWidth = screenWeight; 
		this.screenHeight = screenHeight;
		
		
		controlSize = Math.min(100, this.screenWidth * 50 / 480); // 控制图标的大小
		margin = this.screenWidth * 25 / 480;
		stickerType = STICKER_IMAGE;
		
		
		Point hImageSize = new Point();
		bsticker = CommonUtils.getBitmapWithSize (Uri.parse("file://"+_imagePath), context, 192*480, hImageSize);
		
		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);

		float w = bsticker.getWidth(), h = bsticker.getHeight();

		// 根据贴图的原始大小来设置view 的size.
		float scale = Math.min(this.screenWidth / w, this.screenHeight / h);
		scale = scale / (float) 1.5;

		myWidth = (int) (w * scale) + margin * 2;
		myHeight = (int) (h * scale) + margin * 2;

		RelativeLayout.LayoutParams hRELParam = new RelativeLayout.LayoutParams(myWidth,
				myHeight);
		hRELParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(hRELParam);

		mscale = 0.5f;
		
		setWillNotDraw(false);
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		setScaleX(mscale);
		
		setScaleY(mscale);
		
	}
	
	
	/**
	 * Text sticker: the background asset ground_<n>.png is drawn behind the text, and setText sets
	 * the view size from the measured text.
	 */
	public EditStickerImageView(Context context, String _text, int _textBackground, int screenWeight, int screenHeight) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		
		screenWidth = screenWeight; 
		this.screenHeight = screenHeight;
		
		
		controlSize = Math.min(100, this.screenWidth * 50 / 480); // 控制图标的大小
		margin = this.screenWidth * 25 / 480;
		stickerType = STICKER_TEXT;
		
		String hImagePath = String.format("images/ground/ground_%d.png", _textBackground);
		try {
			bsticker = BitmapFactory.decodeStream(context.getAssets().open(hImagePath));
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		bcontrol = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_delete_button);

		setWillNotDraw(false);
		
		
		setText(_text);
		
		
		// Only text stickers get a gesture detector; a double tap marks this view as the
		// activity's current sticker.
		mDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					
					// event when double tap occurs双击
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						mActivityParent.currentStickerImageView = EditStickerImageView.this;
						return super.onDoubleTap(e);
					}
					
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return super.onSingleTapConfirmed(e);
					}
					
				});
		
	}
	

	public void setParentView (RelativeLayout _parent)
	{   
		mLayoutParent = _parent;
	}
	
	public int getFontNum ()
	{
		return fontNum;
	}
	
	public float getMyAlpha ()
	{
		return alpha;
	}
	
	public float getShadowAlpha ()
	{
		return  shadowAlpha;
	}
	
	public int getShadowColor ()
	{
		return shadowColor;
	}
	
	public float getShadowSize ()
	{
		return shadowSize;
	}
	
	public String getText()
	{
		return this.text;
	}
	

	public float getTextAlpha ()
	{
		return textAlpha;
	}
	
	public int getTextBackground ()
	{
		return textBackground;
	}
	
	public int getTextColor ()
	{
		return textColor;
	}
	
	
	public boolean isActive ()
	{
		return _isActive;
	}
	
	void moveTo(float x, float y) {
		
		
		 // The local offset is scaled by mscale and rotated by the view's angle to turn it into
		 // parent coordinates; at 90 degrees and scale 0.5, a 10 px offset along the view's x
		 // moves the view 5 px down.
		 float hScaleOffX = (x - mPrevMoveX);
		 float hScaleOffY = (y - mPrevMoveY);

		 hScaleOffX *= mscale;
		 hScaleOffY *= mscale;
		 
		 float  hCurrentAngle = getRotation();
		 float	hTranX = (float)Math.cos (hCurrentAngle*Math.PI/180.0)*hScaleOffX - (float)Math.sin (hCurrentAngle*Math.PI/180.0)*hScaleOffY;
		 float	hTranY = (float)Math.sin (hCurrentAngle*Math.PI/180.0)*hScaleOffX + (float)Math.cos (hCurrentAngle*Math.PI/180.0)*hScaleOffY;
		 

		 mFirstX = mFirstX + hTranX;
		 mFirstY = mFirstY + hTranY;
		 
		 setX (mFirstX);
		 setY (mFirstY);
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint hPaint = new Paint();
		
		
		hPaint.setAlpha((int)(alpha*255));
		
		
		// 在顺时针和逆时针的角落画上两个control button
		float w = getWidth();
		float h = getHeight();

		
		// Layers go backdrop, content, then border and icons, so the outline and icons sit on top;
		// backdrop, border and icons are skipped when inactive.
		if (_isActive) {
			Paint hBackPaint = new Paint();
			hBackPaint.setColor(0x55ffffff);
			hBackPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF (margin,  margin,  w - margin, h - margin), 5.0f, 5.0f, hBackPaint);
		}
		
	
		if (stickerType != STICKER_IMAGE)
		{
			if (stickerType == STICKER_TEXT)
			{
				if (bsticker != null)
				{
					canvas.drawBitmap (bsticker, null, new RectF (margin, margin, w - margin, h - margin), hPaint);
				}
				
				//drawing text
				float  fontSize = (getHeight()-margin*2)*0.60f;
				
				hPaint.setTypeface(typeface);
				hPaint.setTextSize(fontSize);  //设置字体大小
				hPaint.setStyle(Paint.Style.FILL);
				hPaint.setAntiAlias(true);
				hPaint.setTextAlign(Paint.Align.CENTER);
				
				
				if (text != null && text.length() > 0)
				{
					//先画shadow
					if (shadowSize != 0)
					{
						hPaint.setColor (shadowColor);
						hPaint.setAlpha ((int) (shadowAlpha*255f));
						canvas.drawText(text, w/2f*0.9f-shadowSize*8, 2f*getHeight()/3f-margin/2-shadowSize*8, hPaint);
					}
					
					
					hPaint.setColor(textColor);
					hPaint.setAlpha ((int) (textAlpha*255f));
					canvas.drawText(text, w/2f*0.9f, 2f*getHeight()/3f-margin/2, hPaint);
				}
				
			}
		}
		else
		{
			// If layout changed the aspect ratio, resetSize shrinks the stored size to match and
			// this frame is not drawn; e.g. stored 832x472 but laid out 832x400 gives ratios 1.0
			// and about 0.85, so the size becomes about 705x400.
			if (w/myWidth != h/myHeight)
			{   
				resetSize();
				return;
			}
			if (bsticker != null)
			{
				canvas.drawBitmap (bsticker, null, new RectF (margin, margin, w - margin, h - margin), hPaint);
			}
			
		}
		
		hPaint.setAlpha(255);
		
		if (!_isActive) {
			return;
		}
		hPaint.setColor(Color.WHITE);
		hPaint.setStyle(Paint.Style.STROKE);
		// Stroke width and icon rectangles are divided by mscale so they keep their size on screen
		// while the view is scaled.
		hPaint.setStrokeWidth(3.0f / mscale);

		
		canvas.drawRoundRect(new RectF (margin,  margin,  w - margin, h - margin), 5.0f, 5.0f, hPaint);
		canvas.drawBitmap(bcontrol, null,
				new RectF(w - controlSize / mscale, h - controlSize / mscale, w, h), hPaint);
		canvas.drawBitmap(bdelete, null,
				new RectF(0, 0, controlSize / mscale, controlSize / mscale), hPaint);
	}
	
	
	@Override
	public boolean onTouch (View arg0, MotionEvent arg1)
	{   
		
		// Passes the event to the RelativeLayout handling, not to this class's onTouchEvent
		// override.
		return super.onTouchEvent (arg1);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (!_isResponse)
		{
			return false;
		}
		
		// The detector, present only for text stickers, can consume an event before the region
		// logic runs.
		if (mDetector != null && mDetector.onTouchEvent(event)) {
				return true;
		}
		
		
		float x = event.getX();
		float y = event.getY();
		
		// /
		// 按下
		//
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		{
			
			if (!_isActive)
			{
				// Pressing an inactive sticker opens the activity's menu and shows the alpha seek
				// bar at this sticker's alpha.
				mActivityParent.showMenu ();
				mActivityParent.showAlphaSeek(alpha);
			}
			
			// Runs before setActive(true) below, so this sticker's active state is set last.
			mActivityParent.resetAllStickerActiveKeepingAlphaBar();
			
			// Corner hit tests use view coordinates, so the icon size is divided by mscale to
			// match the drawn icons.
			if (event.getX() < controlSize / mscale
					&& event.getY() < controlSize / mscale) {
				touchIn = 2;
			}
			else if(event.getX() > getWidth() - controlSize / mscale
					&& event.getY() > getHeight() - controlSize / mscale) {
				touchIn = 1;
			} else {
				touchIn = 0;
			}
			mFirstX = this.getX();
			mFirstY = this.getY();
			mPrevMoveX = x;
			mPrevMoveY = y;
			setActive (true);
			
			mActivityParent.currentStickerImageView = this;
		}
			// 按下后继续执行移动的处理
		// /
		// 放在目标上移动
		//
		case MotionEvent.ACTION_MOVE:
			// The press case has no break and falls through here; with x and y equal to the press
			// point, the offset is zero, so the drag or scale-rotate leaves the view unchanged.
			if (touchIn == 0) {
				moveTo(x, y);
			} else if (touchIn == 1) {
				scaleAndRotateTo(x, y);
			}
			break;
		// /
		// 弹起
		//
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		 {
			 
			
			 if (touchIn == 0) {
				 moveTo(x, y);
			 } else if(touchIn == 1) {
				 scaleAndRotateTo(x, y);
			 } else if (touchIn == 2) {
				 {
					 // Removal needs the release to land inside the delete icon, so sliding off it
					 // before lifting cancels the delete.
					 if (event.getX() < controlSize / mscale
								&& event.getY() < controlSize / mscale) 
						{
						 mLayoutParent.removeView(this);
						}
				 }
			 }
		  }
			break;
		}
		
		// Returning true keeps the gesture's later events coming to this view.
		return true;
	}
	
	
	
	/**
	 * Shrinks myWidth and myHeight by the smaller of the real-to-stored ratios; the new layout
	 * params carry no CENTER_IN_PARENT rule.
	 */
	void resetSize() {

		
		
		float w = getWidth();
		float h = getHeight();

		float scaleW = w / (float) myWidth;
		float scaleH = h / (float) myHeight;
		
		float scale = Math.min (scaleW, scaleH);

		// Compound assignment truncates the float product back to an int.
		myWidth *= scale;
		myHeight *= scale;

		RelativeLayout.LayoutParams hRELParam = new RelativeLayout.LayoutParams(myWidth,
				myHeight);
		
		setLayoutParams (hRELParam);
		
	}
	
	/**
	 * Returns the view to scale 1, no rotation, and the layout position given by getLeft and
	 * getTop.
	 */
	public void resetView ()
	{   
		// 重置几个变量
		
		mscale = 1.0f;
		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		
		setScaleX(mscale);
		
		setScaleY(mscale);
		
		setX (mFirstX);
		
		setY (mFirstY);
		
		setRotation(0);
		
	
	}
	

	void scaleAndRotateTo(float x, float y) {
		// The centre uses the stored layout size, with integer division.
		float center_x = myWidth / 2, center_y = myHeight / 2;
		
		// / calculate the degree of startPoint and endPoint
		double hStartX = mPrevMoveX;
		double hStartY = mPrevMoveY;
		
		// Angles are measured about the view's centre, which is the pivot it rotates around.
		double hPrevAngle = Math.atan2 (hStartY - center_y, hStartX - center_x);
		double hCurrentAngle = Math.atan2(y - center_y, x - center_x);
		
		
		// 计算中心点的运动或缩放形变
		
		float pre_len = (float) Math.sqrt((mPrevMoveX - center_x)
				* (mPrevMoveX - center_x) + (mPrevMoveY - center_y)
				* (mPrevMoveY - center_y));
		float cur_len = (float) Math.sqrt((x - center_x) * (x - center_x)
				+ (y - center_y) * (y - center_y));
		// A press exactly on the centre has no radius to compare, so nothing changes.
		if (pre_len == 0) {
			return;
		}
		// Scale follows the ratio of finger distances from the centre: a press 100 px out, dragged
		// to 150 px at scale 0.5, gives 0.75, which is then clamped to the range 0.01 to 1.1; the
		// rotation adds the change in angle, in degrees.
		mscale = cur_len * getScaleX() / pre_len;
		mscale = Math.min(1.1f, Math.max(mscale, 0.01f));

		
		setScaleX(mscale);
		
		setScaleY(mscale);
		
		setRotation((float)(getRotation()+ (hCurrentAngle-hPrevAngle)*180.0/Math.PI));
		
		invalidate();
	}
	
	
	
	
	public void setActive(boolean s) {
		_isActive = s;
		
		if (_isActive)
		{
			// Activating raises the view above its sibling stickers.
			mLayoutParent.bringChildToFront(this); 
		}
		
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setMyAlpha (float alpha)
	{
		this.alpha = alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	
	public void setFont (int _fontnum)
	{
		fontNum = _fontnum;
		
		
		// Only font 0 assigns a typeface; other numbers keep the current one, and setText then
		// re-measures with it.
		if (fontNum == 0)
			{
				typeface = Typeface.create("System", Typeface.BOLD);
			}
		
		
		setText(text);
	}
	
	public void setIsResponse(boolean s) {
		_isResponse = s;
		// A view that stops responding is also shown inactive.
		if (!_isResponse){
			setActive(false);
		}
	}
	
	public void setShadowAlpha (float _alpha)
	{
		shadowAlpha = _alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setShadowColor (int a)
	{
		shadowColor = a;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setShadowSize (float p)
	{
		shadowSize = p;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setText(String s) {
		this.text = s;
		
		// Text is measured at a 100 px size and scaled to the screen: 400 px of text on a
		// 1080x1920 screen scales by min(2.7, 19.2), giving 1080 + 2*56 by 270 + 2*56; for empty
		// text fw is 0, so the width ratio is infinite, the height ratio wins, and the width is
		// just the margins.
		float h = 100;
		Paint hPaint = new Paint();

		hPaint.setTypeface(typeface);
		hPaint.setTextSize(h);  //设置字体大小
		float fw = hPaint.measureText(s);

		// 根据文字的宽度来设置view 的size.
		float scale = Math.min(screenWidth / fw, screenHeight / h);

		myWidth = (int) (fw * scale) + margin * 2;
		myHeight = (int) (h * scale) + margin * 2;



		RelativeLayout.LayoutParams hRELParam = new RelativeLayout.LayoutParams(myWidth,
				myHeight);
		hRELParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(hRELParam);




		mFirstX = this.getLeft();
		mFirstY = this.getTop();
		
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setTextAlpha (float _alpha)
	{
		textAlpha = _alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setTextBackground (int a)
	{
		textBackground = a;
		String hImagePath = String.format("images/ground/ground_%d.png", a);
		try {
			// On a missing asset, bsticker becomes null and onDraw draws the text without a
			// background.
			bsticker = BitmapFactory.decodeStream(getContext().getAssets().open(hImagePath));
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setTextColor (int a)
	{
		textColor = a;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
}
