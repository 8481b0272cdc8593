/*
 * Draws a zoom indicator while ZOOM_MODE is 10: a square outline centred in the view plus a
 * magnification label under it. Any other mode draws nothing. setZoomLevel derives both the
 * square's size and the label from one level value. No setter invalidates the view, so the caller
 * has to trigger the redraw.
 */
package com.cyrinix.photocrackerpro.filtercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ZoomView extends View {
	
	/**
	 * Starts at 11, which onDraw does not draw, so the indicator is hidden until the mode is set
	 * to 10.
	 */
	private int ZOOM_MODE = 11;

	private Paint zoomPaint;
	
	private int centerX;
	private int centerY;
	private int rectSize = 100;
	
	private Paint textPaint;
	
	private int zoomLevel = 0;
	float zoomText = 0;
	
	public ZoomView(Context context) {
		super(context);
		init();
	}

	public ZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public int getRectSize() {
		return rectSize;
	}

	public int getZOOM_MODE() {
		return ZOOM_MODE;
	}

	public int getZoomLevel(){
		return zoomLevel;
	}
	
	public void init() {

		zoomPaint = new Paint();
		zoomPaint.setAntiAlias(true);
		zoomPaint.setStrokeCap(Paint.Cap.ROUND);
		zoomPaint.setStrokeJoin(Paint.Join.ROUND);
		zoomPaint.setColor(Color.parseColor("#fafafa"));
		zoomPaint.setStyle(Paint.Style.STROKE);
		zoomPaint.setStrokeWidth(3);
		
		centerX = getMeasuredWidth();
		centerY = getMeasuredHeight();
		
		textPaint = new Paint();
		textPaint.setTextSize(30);
		textPaint.setColor(Color.parseColor("#fafafa"));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void onDraw(Canvas canvas) {
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;

		if (ZOOM_MODE == 10) {
		
			canvas.drawRect(centerX - rectSize, centerY - rectSize, centerX + rectSize, centerY + rectSize, zoomPaint);
			
			zoomText = (float)zoomLevel / 10f;
			// The label is zoomLevel / 10 + 1 as a float, so level 0 reads "X 1.0" and level 25
			// reads "X 3.5". It is drawn 30 px below the square's bottom edge.
			canvas.drawText("X " + (zoomText+ 1), centerX, centerY + rectSize + 30, textPaint);
			
		}

	}

	public void setRectSize(int rectSize) {
		this.rectSize = rectSize;
	}

	public void setZOOM_MODE(int zOOM_MODE) {
		ZOOM_MODE = zOOM_MODE;
	}

	/**
	 * rectSize is half the square's side. For example, level 20 gives rectSize 200 (a 400 px
	 * square), and level 0 gives 100. This replaces any value set earlier through setRectSize.
	 */
	public void setZoomLevel(int zoomLevel){
		this.zoomLevel = zoomLevel;
		rectSize = zoomLevel * 5 + 100;
	}
}
