/*
 * Draws a small collage-layout preview: a set of cells around the view's centre, with the one at
 * selPosition filled in the highlight paint and the others in the plain cell paint. COLLAGEMODE
 * picks the layout: 1 is a 2×2 grid, 2 is two cells side by side, 3 is three squares stacked
 * vertically, 4 is four narrow cells in a row. Any other mode draws nothing. Modes 3 and 4 also
 * paint opaque bands over the view's edges. A caller sets the mode and selection through the
 * setters and must then trigger a redraw itself, because neither setter invalidates the view.
 */
package com.cyrinix.photocrackerpro.filtercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrinix.photocrackerpro.filtercamera.utils.DispalyUtil;

public class CollagueView extends View {
	
	/**
	 * Starts at 0, a value onDraw has no case for, so the view stays blank until setCOLLAGEMODE is
	 * called with 1 to 4.
	 */
	private int COLLAGEMODE = 0;
	
	private int centerX;
	private int centerY;
	private int width;
	private int height;
	private Paint rectPaint;
	private Paint selPaint;
	
	private Paint paddingPaint;
	
	/**
	 * Each cell edge sits this far from the centre lines, so neighbouring cells in modes 1 and 2
	 * end up 2 * rectPadding apart.
	 */
	private int rectPadding = 5;
	private int rectSizeX = 60;
	private int rectSizeY = 80;
	
	/**
	 * Index of the highlighted cell. In modes 1 to 3 a value with no matching case draws no cells
	 * at all; in mode 4 it falls to the default branch and highlights the first cell.
	 */
	private int selPosition = 0;

	private int zoomLevel = 0;
	float zoomText = 0;
	
	public CollagueView(Context context) {
		super(context);
		init(context);
	}

	public CollagueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CollagueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public int getCOLLAGEMODE() {
		return COLLAGEMODE;
	}

	public int getSelPosition(){
		return selPosition;
	}
	
	
	public void init(Context context){
		
		// These overwrite the 60 and 80 field defaults, so those defaults are never used for
		// drawing.
		rectSizeX = DispalyUtil.DPFromPixel(context, 24);
		rectSizeY = DispalyUtil.DPFromPixel(context, 32);
		
		rectPaint = new Paint();
		rectPaint.setColor(Color.parseColor("#90fafafa"));
		rectPaint.setStyle(Paint.Style.FILL);
		
		// Same colour as rectPaint but without the leading alpha byte, so the edge bands come out
		// opaque while cells stay see-through.
		paddingPaint = new Paint();
		paddingPaint.setColor(Color.parseColor("#fafafa"));
		paddingPaint.setStyle(Paint.Style.FILL);
		
		
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		selPaint = new Paint();
		selPaint.setStyle(Paint.Style.FILL);
		selPaint.setStrokeWidth(5);
		selPaint.setColor(Color.parseColor("#9068c5c1"));
	}
	
	
	@Override
    public void onDraw(Canvas canvas) {
		// Size and centre are re-read on every draw, so the layout follows the current measured
		// size rather than the values cached in init.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		centerX = width / 2;
		centerY = height / 2;
		
		switch (COLLAGEMODE) {
		// 2×2 grid of rectSizeX by rectSizeY cells, one in each quadrant around the centre.
		// Example with centre (100,100), rectSizeX 48, rectSizeY 64, padding 5: the top-left cell
		// spans x 47..95 and y 31..95.
		case 1:
			switch (selPosition) {
			case 0:
				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						- rectSizeY - rectPadding, centerX - rectPadding,
						centerY - rectPadding, selPaint);

				canvas.drawRect(centerX + rectPadding, centerY - rectSizeY
						- rectPadding, centerX + rectSizeX + rectPadding,
						centerY - rectPadding, rectPaint);

				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						+ rectPadding, centerX - rectPadding, centerY
						+ rectSizeY + rectPadding, rectPaint);

				canvas.drawRect(centerX + rectPadding, centerY + rectPadding,
						centerX + rectSizeX + rectPadding, centerY + rectSizeY
								+ rectPadding, rectPaint);
				break;
			case 1:
				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						- rectSizeY - rectPadding, centerX - rectPadding,
						centerY - rectPadding, rectPaint);

				canvas.drawRect(centerX + rectPadding, centerY - rectSizeY
						- rectPadding, centerX + rectSizeX + rectPadding,
						centerY - rectPadding, selPaint);

				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						+ rectPadding, centerX - rectPadding, centerY
						+ rectSizeY + rectPadding, rectPaint);

				canvas.drawRect(centerX + rectPadding, centerY + rectPadding,
						centerX + rectSizeX + rectPadding, centerY + rectSizeY
								+ rectPadding, rectPaint);
				break;
			case 2:
				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						- rectSizeY - rectPadding, centerX - rectPadding,
						centerY - rectPadding, rectPaint);

				canvas.drawRect(centerX + rectPadding, centerY - rectSizeY
						- rectPadding, centerX + rectSizeX + rectPadding,
						centerY - rectPadding, rectPaint);

				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						+ rectPadding, centerX - rectPadding, centerY
						+ rectSizeY + rectPadding, selPaint);

				canvas.drawRect(centerX + rectPadding, centerY + rectPadding,
						centerX + rectSizeX + rectPadding, centerY + rectSizeY
								+ rectPadding, rectPaint);
				break;
			case 3:
				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						- rectSizeY - rectPadding, centerX - rectPadding,
						centerY - rectPadding, rectPaint);

				canvas.drawRect(centerX + rectPadding, centerY - rectSizeY
						- rectPadding, centerX + rectSizeX + rectPadding,
						centerY - rectPadding, rectPaint);

				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						+ rectPadding, centerX - rectPadding, centerY
						+ rectSizeY + rectPadding, rectPaint);

				canvas.drawRect(centerX + rectPadding, centerY + rectPadding,
						centerX + rectSizeX + rectPadding, centerY + rectSizeY
								+ rectPadding, selPaint);
				break;
			default:
				break;
			}
			break;
		// Two cells the same size as in mode 1, split left and right of centre and centred
		// vertically. With centerY 100 and rectSizeY 64 both span y 68..132.
		case 2:
			switch (selPosition) {
			case 0:
				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						- rectSizeY / 2, centerX - rectPadding, centerY
						+ rectSizeY / 2, selPaint);

				canvas.drawRect(centerX + rectPadding, centerY - rectSizeY / 2,
						centerX + rectSizeX + rectPadding, centerY + rectSizeY
								/ 2, rectPaint);
				break;
			case 1:
				canvas.drawRect(centerX - rectSizeX - rectPadding, centerY
						- rectSizeY / 2, centerX - rectPadding, centerY
						+ rectSizeY / 2, rectPaint);

				canvas.drawRect(centerX + rectPadding, centerY - rectSizeY / 2,
						centerX + rectSizeX + rectPadding, centerY + rectSizeY
								/ 2, selPaint);
				break;
			default:
				break;
			}
			break;
		// Three squares with side rectSizeX; rectSizeY is not used here. The middle square is
		// centred on the view, and the other two sit 2 * rectPadding above and below it.
		case 3:
			switch (selPosition) {
			case 0:
				canvas.drawRect(centerX - rectSizeX / 2, centerY - rectSizeX / 2
						- rectPadding * 2 - rectSizeX, centerX + rectSizeX / 2,
						centerY - rectSizeX / 2 - rectPadding * 2, selPaint);

				canvas.drawRect(centerX - rectSizeX / 2,
						centerY - rectSizeX / 2, centerX + rectSizeX / 2,
						centerY + rectSizeX / 2, rectPaint);

				canvas.drawRect(centerX - rectSizeX / 2, centerY + rectSizeX / 2
						+ rectPadding * 2, centerX + rectSizeX / 2, centerY
						+ rectSizeX / 2 + rectPadding * 2 + rectSizeX,
						rectPaint);
				break;
			case 1:
				canvas.drawRect(centerX - rectSizeX / 2, centerY - rectSizeX / 2
						- rectPadding * 2 - rectSizeX, centerX + rectSizeX / 2,
						centerY - rectSizeX / 2 - rectPadding * 2, rectPaint);

				canvas.drawRect(centerX - rectSizeX / 2,
						centerY - rectSizeX / 2, centerX + rectSizeX / 2,
						centerY + rectSizeX / 2, selPaint);

				canvas.drawRect(centerX - rectSizeX / 2, centerY + rectSizeX / 2
						+ rectPadding * 2, centerX + rectSizeX / 2, centerY
						+ rectSizeX / 2 + rectPadding * 2 + rectSizeX,
						rectPaint);

				break;
			case 2:
				canvas.drawRect(centerX - rectSizeX / 2, centerY - rectSizeX / 2
						- rectPadding * 2 - rectSizeX, centerX + rectSizeX / 2,
						centerY - rectSizeX / 2 - rectPadding * 2, rectPaint);

				canvas.drawRect(centerX - rectSizeX / 2,
						centerY - rectSizeX / 2, centerX + rectSizeX / 2,
						centerY + rectSizeX / 2, rectPaint);

				canvas.drawRect(centerX - rectSizeX / 2, centerY + rectSizeX / 2
						+ rectPadding * 2, centerX + rectSizeX / 2, centerY
						+ rectSizeX / 2 + rectPadding * 2 + rectSizeX,
						selPaint);
				break;
			default:
				break;
			}

			// Covers the top and bottom so an area as tall as the view is wide is left in the
			// middle. For 480×800 this gives padding 160, bands y 0..160 and 640..800, and a
			// 480×480 square left open. When height is less than width, padding goes negative.
			int padding = (height - width) / 2;
			Rect r1 = new Rect(0, 0, width, padding);
			canvas.drawRect(r1, paddingPaint);

			Rect r2 = new Rect(0, height - padding, width, height);
			canvas.drawRect(r2, paddingPaint);

			break;
		// Four cells, each rectSizeX / 2 wide and rectSizeY tall, in a row around centerX. The two
		// left cells end at centerX - hRectSize - 3 * padding and centerX - padding; the two right
		// cells start at centerX + padding / 2 and centerX + hRectSize + 2 * padding.
		case 4:
			int hRectSize = rectSizeX / 2;
			switch (selPosition) {
			case 1:
				canvas.drawRect(centerX - hRectSize * 2 - rectPadding * 3,
						centerY - rectSizeY / 2, centerX - hRectSize - rectPadding
								* 3, centerY + rectSizeY / 2, rectPaint);
				canvas.drawRect(centerX - hRectSize - rectPadding, centerY
						- rectSizeY / 2, centerX - rectPadding, centerY
						+ rectSizeY / 2, selPaint);

				canvas.drawRect(centerX + rectPadding / 2, centerY - rectSizeY
						/ 2, centerX + hRectSize + rectPadding / 2, centerY
						+ rectSizeY / 2, rectPaint);
				canvas.drawRect(centerX + hRectSize + rectPadding * 2, centerY
						- rectSizeY / 2, centerX + hRectSize * 2 + rectPadding
						* 2, centerY + rectSizeY / 2, rectPaint);

				break;
			case 2:
				canvas.drawRect(centerX - hRectSize * 2 - rectPadding * 3,
						centerY - rectSizeY / 2, centerX - hRectSize - rectPadding
								* 3, centerY + rectSizeY / 2, rectPaint);
				canvas.drawRect(centerX - hRectSize - rectPadding, centerY
						- rectSizeY / 2, centerX - rectPadding, centerY
						+ rectSizeY / 2, rectPaint);

				canvas.drawRect(centerX + rectPadding / 2, centerY - rectSizeY
						/ 2, centerX + hRectSize + rectPadding / 2, centerY
						+ rectSizeY / 2, selPaint);
				canvas.drawRect(centerX + hRectSize + rectPadding * 2, centerY
						- rectSizeY / 2, centerX + hRectSize * 2 + rectPadding
						* 2, centerY + rectSizeY / 2, rectPaint);

				break;
			case 3:
				canvas.drawRect(centerX - hRectSize * 2 - rectPadding * 3,
						centerY - rectSizeY / 2, centerX - hRectSize - rectPadding
								* 3, centerY + rectSizeY / 2, rectPaint);
				canvas.drawRect(centerX - hRectSize - rectPadding, centerY
						- rectSizeY / 2, centerX - rectPadding, centerY
						+ rectSizeY / 2, rectPaint);

				canvas.drawRect(centerX + rectPadding / 2, centerY - rectSizeY
						/ 2, centerX + hRectSize + rectPadding / 2, centerY
						+ rectSizeY / 2, rectPaint);
				canvas.drawRect(centerX + hRectSize + rectPadding * 2, centerY
						- rectSizeY / 2, centerX + hRectSize * 2 + rectPadding
						* 2, centerY + rectSizeY / 2, selPaint);

				break;

			// Handles selPosition 0 and also any value outside 1..3, so one cell is always
			// highlighted in this mode.
			default:
				canvas.drawRect(centerX - hRectSize * 2 - rectPadding * 3,
						centerY - rectSizeY / 2, centerX - hRectSize - rectPadding
								* 3, centerY + rectSizeY / 2, selPaint);

				canvas.drawRect(centerX - hRectSize - rectPadding, centerY
						- rectSizeY / 2, centerX - rectPadding, centerY
						+ rectSizeY / 2, rectPaint);

				canvas.drawRect(centerX + rectPadding / 2, centerY - rectSizeY
						/ 2, centerX + hRectSize + rectPadding / 2, centerY
						+ rectSizeY / 2, rectPaint);
				canvas.drawRect(centerX + hRectSize + rectPadding * 2, centerY
						- rectSizeY / 2, centerX + hRectSize * 2 + rectPadding
						* 2, centerY + rectSizeY / 2, rectPaint);

				break;
			}

			// Leaves the middle 45% of the width uncovered. For width 480: (480 - 216) / 2 = 132,
			// so bands cover x 0..132 and 348..480.
			int padding1 = (int) ((width - width * 0.45) / 2);

			Rect r3 = new Rect(0, 0, padding1, height);
			canvas.drawRect(r3, paddingPaint);

			Rect r4 = new Rect(width - padding1, 0, width, height);
			canvas.drawRect(r4, paddingPaint);
			break;

		default:
			break;
		}

	}

	/**
	 * Clears the selection first, because an index left over from a layout with more cells could
	 * match no cell in the new one.
	 */
	public void setCOLLAGEMODE(int arg){
		selPosition = 0;
		COLLAGEMODE = arg;
	}
	
	/**
	 * Takes the value without a range check and does not invalidate; onDraw decides what an
	 * out-of-range index shows.
	 */
	public void setSelPosition(int selPosition) {
		this.selPosition = selPosition;
	}

}
