/*
 * Draws the view's image clipped to a rounded rectangle inset from its edges. The corner radius,
 * gap and shadow sizes are read from WorkSpace static settings on every draw. setInitMatrix
 * positions the view from a RandomImageDescription. onDraw then divides the sizes by the X scale
 * set there, so they keep a constant on-screen size.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

public class RandomCollageView extends ImageView {
	/**
	 * 圆角
	 */
	private float mRadius=20;
	/**
	 * 阴影半径
	 */
	private float mShadow=10;
	/**
	 * 预留空隙
	 */
	private float mPadding=10;
	public float getRadius(){
		return mRadius;
	}
	
	public float getShadow(){
		return mShadow;
	}
	
	public float getPadding(){
		return mPadding;
	}
	
	public void setRadius(float val){
		mRadius=val;
	}
	
	public void setShadow(float val){
		mShadow=val;
	}
	
	public void setPadding(float val){
		mPadding=val;
	}
	
	public RandomCollageView(Context context){
		this(context,null);
	}
	
	public RandomCollageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public RandomCollageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}
	
	/**
	 * The pivot uses integer division, so width 301 gives a pivot of 150. The translation scales
	 * moves by WorkSpace.width and WorkSpace.height, not by this view's size.
	 */
	public void setInitMatrix(RandomImageDescription rid,int width,int height){
		setPivotX(width/2);
		setPivotY(height/2);
		setScaleX(rid.scales);
		setScaleY(rid.scales);
		setRotation(rid.rotates);
		setTranslationX(rid.moves.x*WorkSpace.width);
		setTranslationY(rid.moves.y*WorkSpace.height);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	  protected void onDraw(Canvas canvas) {
		// These assignments overwrite the fields on every draw, so values passed to the setters
		// last only until the next draw.
		mRadius=WorkSpace.cornerRadius;
		mPadding=WorkSpace.lineThinkness*WorkSpace.maxWorkWidhtHeight;
		mShadow=WorkSpace.shadowSize;
		// sizes are divided by the view scale so they stay constant on screen
		float mPaddingP=mPadding/getScaleX();
		// Worked example at scale 2 with padding 10 and shadow 10: mPaddingP is 5 and mShadowP is
		// 15, so each side is inset by 20.
		float mShadowP=mShadow/getScaleX()*3;
		float mRadiusP=mRadius/getScaleX();
		float postx=mShadowP+mPaddingP;
		float posty=mShadowP+mPaddingP;
		Log.e("test","width="+mShadowP);
		RectF dst=new RectF(postx,posty, getWidth()-mShadowP-mPaddingP, getHeight()-mShadowP-mPaddingP);
	      // The image is drawn before the path because DST_OUT clears existing pixels wherever the
	      // inverse of the rounded rectangle is painted.
	      if(getDrawable() != null) {
	        // The offscreen layer keeps DST_OUT from erasing pixels beneath this view. When there
	        // is no drawable, nothing at all is drawn.
	        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
	    	super.onDraw(canvas);
	        Path path = new Path();
	        path.addRoundRect(dst, mRadiusP, mRadiusP, Path.Direction.CCW);
	        path.setFillType(Path.FillType.INVERSE_WINDING);
	        Paint pFront = new Paint(Paint.ANTI_ALIAS_FLAG);
	        pFront.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	        canvas.drawPath(path, pFront);      
	        canvas.restoreToCount(saveCount);
	      }
	  }
}
