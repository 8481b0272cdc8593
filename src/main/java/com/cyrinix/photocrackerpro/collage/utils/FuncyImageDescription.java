/*
 * Describes one collage cell shape in coordinates normalized to the workspace, built from solid
 * and erase polygons and bitmap masks, and renders it, hit-tests it and bounds it. Each point or
 * mask edge also carries an offset multiplied by a unit equal to WorkSpace.lineThinkness times the
 * longer side, which leaves room for frame lines. drawMask paints the solid shapes first, then
 * clears edge strips and erase shapes with DST_OUT, so erasing overrides filling. isPointInThis
 * renders through drawMask into a shared static bitmap and samples one pixel. getRect caches a
 * bounding box against the workspace width, height and line thickness.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.util.ArrayList;
import java.util.List;

public class FuncyImageDescription {
	
	/**
	 * Points hold x, y as fractions of the cell plus drx, dry offsets in units; the solid polygon
	 * is filled, and the erase polygon is cut out with its offsets subtracted.
	 */
	public List<ScalablePoint> solidPolygon, erasePolygon;
	public List<ScalableMask> solidMasks, eraseMasks;
	/**
	 * Workspace values the cached ret was computed for; -1 marks the cache as not yet computed.
	 */
	private int usedHeight, usedWidth;
	private float usedThick;
	private RectF ret;	
	public FuncyImageDescription(List<ScalablePoint> sP, List<ScalablePoint> eP, List<ScalableMask> sM, List<ScalableMask> eM) {
		solidPolygon = null;
		erasePolygon = null;
		solidMasks = null;
		eraseMasks = null;
		ret = new RectF();
		usedHeight = -1;
		usedThick = -1;
		usedWidth = -1;
		// The lists are stored by reference, so later edits to them change what is drawn, but
		// getRect's cache does not notice such edits.
		solidPolygon = sP;
		erasePolygon = eP;
		solidMasks = sM;
		eraseMasks = eM;
	}	
	static final float root2 = 0.0F;
	static final double root5 = 0.0;
	
	/**
	 * Center is the midpoint and size the extent of the normalized rect. An edge on the outer
	 * border (0 or 1) is inset by a full unit and an inner edge by half, so two cells sharing an
	 * inner edge leave one full unit between them. For left 0 and right 0.5: center 0.25, width
	 * 0.5, srLeft 1, srRight -0.5.
	 */
	static public ScalableMask getSMFromRect(int ResId, float left, float top, float right, float bottom) {
		ScalableMask ret = new ScalableMask(ResId, (left+right)/2, (top+bottom)/2, right-left, bottom-top);
		if (left==0)ret.srLeft=1;else ret.srLeft=0.5f;
		if (top==0)ret.srTop=1;else ret.srTop=0.5f;
		if (right==1)ret.srRight=-1;else ret.srRight=-0.5f;
		if (bottom==1)ret.srBottom=-1;else ret.srBottom=-0.5f;
		return ret;
	}
	
	/**
	 * Same as the overload above but also sets stretchType: 0 scales the mask by the shorter side
	 * of the target, and other values stretch it to width and height separately.
	 */
	static public ScalableMask getSMFromRect(int ResId, float left, float top, float right, float bottom, int stretchType) {
		ScalableMask ret = new ScalableMask(ResId, (left+right)/2, (top+bottom)/2, right-left, bottom-top);
		if (left==0)ret.srLeft=1;else ret.srLeft=0.5f;
		if (top==0)ret.srTop=1;else ret.srTop=0.5f;
		if (right==1)ret.srRight=-1;else ret.srRight=-0.5f;
		if (bottom==1)ret.srBottom=-1;else ret.srBottom=-0.5f;
		ret.stretchType=stretchType;
		return ret;
		
	}
	
	/**
	 * Returns the four corners clockwise from top-left in screen coordinates, with the same inset
	 * rules as getSMFromRect.
	 */
	static public List<ScalablePoint> getSPListfromRect(float left, float top, float right, float bottom) {
		List<ScalablePoint> ret = new ArrayList<ScalablePoint>();
		ScalablePoint sp;
		sp = new ScalablePoint(left, top, (left == 0)?1:0.5, (top == 0)?1:0.5);
		ret.add(sp);
		sp = new ScalablePoint(right, top, (right == 1)?-1:-0.5, (top == 0)?1:0.5);
		ret.add(sp);
		sp = new ScalablePoint(right, bottom, (right == 1)?-1:-0.5, (bottom == 1)?-1:-0.5);
		ret.add(sp);
		sp = new ScalablePoint(left, bottom, (left == 0)?1:0.5, (bottom == 1)?-1:-0.5);
		ret.add(sp);
		return ret;
	}
	
	public static List<FuncyImageDescription> getFuncyImageDescriptions(int iconsize) {
		List<FuncyImageDescription> FuncyImages = new ArrayList<FuncyImageDescription>();
		List<ScalablePoint> solidPolygon =new ArrayList<ScalablePoint>();
		List<ScalablePoint> erasePolygon =new ArrayList<ScalablePoint>();
		List<ScalableMask> solidMasks =new ArrayList<ScalableMask>();
		List<ScalableMask> eraseMasks =new ArrayList<ScalableMask>();
		
		return FuncyImages;		
	}
	
	
	/**
	 * Longer side, in pixels, of the hit-test render.
	 */
	static final int vsz=200;
	/**
	 * Scratch bitmap and canvas shared by every instance and replaced on each isPointInThis call.
	 */
	static Bitmap _bitmap;
	static Canvas _canvas;
	static Paint _paint = new Paint();
	
	/**
	 * Maps workspace coordinates onto a render of the mask whose longer side is 200, keeping the
	 * workspace proportions. Any non-zero pixel counts as a
	 * hit, so anti-aliased edges count as inside.
	 */
	public boolean isPointInThis(Point p) {
		// Render the mask at a small size with the workspace proportions and sample the pixel under the point
		float scale = (float)vsz/Math.max(WorkSpace.width, WorkSpace.height);
		// Math.max keeps each side at least 1 pixel, since a bitmap with a zero side cannot be
		// created.
		int bw = Math.max(1, Math.round(WorkSpace.width*scale)), bh = Math.max(1, Math.round(WorkSpace.height*scale));
		_bitmap =  Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_bitmap);
		_paint.setAntiAlias(true);
		// The transparent fill makes every pixel that drawMask does not touch read as 0.
		_canvas.drawARGB(0, 0, 0, 0);
		_paint.setColor(0xFFFFFFFF);
		drawMask(_canvas,new RectF(0,0,bw,bh),_paint);
		// For a 1000x500 workspace, point (500,250) maps to (100,50).
		int x0 = (int)(p.x*scale);
		int y0 = (int)(p.y*scale);
		// Points to the right of or below the render count as a miss.
		if (x0<_bitmap.getWidth() && y0<_bitmap.getHeight())
			return _bitmap.getPixel(x0, y0)!=0;
		return false;
		
	}
	public void drawMask(Canvas canvas, RectF rect, Paint paint) {
		// Only the rect's width and height are used, so shapes are laid out from the canvas
		// origin. A 400x200 rect with thickness 0.01 gives a unit of 4.
		float unit = WorkSpace.lineThinkness * Math.max(rect.width(), rect.height());
		if (solidPolygon!=null && solidPolygon.size()>0) {
			Path path = new Path();
			path.moveTo((float) (solidPolygon.get(0).x * rect.width() + solidPolygon.get(0).drx * unit),(float)(solidPolygon.get(0).y * rect.height() + solidPolygon.get(0).dry * unit));
			for (int i = 1; i < solidPolygon.size(); i++) {
				path.lineTo((float)(solidPolygon.get(i).x * rect.width() + solidPolygon.get(i).drx * unit),(float)(solidPolygon.get(i).y * rect.height() + solidPolygon.get(i).dry * unit));
			}
			// Returning to the first point closes the outline.
			path.lineTo((float) (solidPolygon.get(0).x * rect.width() + solidPolygon.get(0).drx * unit),(float)  (solidPolygon.get(0).y * rect.height() + solidPolygon.get(0).dry * unit));
			canvas.drawPath(path, paint);			
		}
		
		if (solidMasks!=null && solidMasks.size()>0) {
			for (ScalableMask sm:solidMasks) {				
				RectF tmpRect = new RectF();
				// stretchType 0 sizes both axes by the shorter side, keeping the mask's
				// proportions; for a 400x200 rect and sizew 0.5 the width is 100.
				float mw = (sm.stretchType==0)?Math.min(rect.width(), rect.height()):rect.width(),mh = (sm.stretchType==0)?Math.min(rect.width(), rect.height()):rect.height() ;
				tmpRect.left = sm.centerx*rect.width()-sm.sizew*0.5f*mw+sm.srLeft*unit;
				tmpRect.top = sm.centery*rect.height()-sm.sizeh*0.5f*mh+sm.srTop*unit;
				tmpRect.right = sm.centerx*rect.width()+sm.sizew*0.5f*mw+sm.srRight*unit;
				tmpRect.bottom = sm.centery*rect.height()+sm.sizeh*0.5f*mh+sm.srBottom*unit;
				// A null source rect draws the whole mask bitmap, scaled into tmpRect.
				canvas.drawBitmap(sm.maskBmp,null, tmpRect, paint);
			}
			if (unit>0) {
				// Clear a border of line thickness along all four edges
				Xfermode oldXfermode =paint.getXfermode();
				// DST_OUT removes destination pixels wherever a strip is drawn, leaving them
				// transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				Path tmpPath = new Path();
				tmpPath.moveTo(0, 0);
				tmpPath.lineTo(0, rect.height());
				tmpPath.lineTo(unit, rect.height());
				tmpPath.lineTo(unit, 0);
				tmpPath.lineTo(0, 0);
				canvas.drawPath(tmpPath, paint);
				
				tmpPath = new Path();
				tmpPath.moveTo(0, 0);
				tmpPath.lineTo(rect.width(), 0);
				tmpPath.lineTo(rect.width(), unit);
				tmpPath.lineTo(0, unit);
				tmpPath.lineTo(0, 0);
				canvas.drawPath(tmpPath, paint);
				
				tmpPath = new Path();
				tmpPath.moveTo(rect.width(), 0);
				tmpPath.lineTo(rect.width(), rect.height());
				tmpPath.lineTo(rect.width()-unit, rect.height());
				tmpPath.lineTo(rect.width()-unit, 0);
				tmpPath.lineTo(rect.width(), 0);
				canvas.drawPath(tmpPath, paint);
				
				tmpPath = new Path();
				tmpPath.moveTo(0, rect.height());
				tmpPath.lineTo(rect.width(), rect.height());
				tmpPath.lineTo(rect.width(), rect.height()-unit);
				tmpPath.lineTo(0, rect.height()-unit);
				tmpPath.lineTo(0, rect.height());
				canvas.drawPath(tmpPath, paint);
				
				// Restores the caller's transfer mode before the erase stage saves it again.
				paint.setXfermode(oldXfermode);
			}
		}
		// Erase shapes are drawn after the solid ones with DST_OUT, so they cut holes into
		// whatever was filled.
		Xfermode oldXfermode =paint.getXfermode();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		if (erasePolygon!=null && erasePolygon.size()>0) {
			Path path = new Path();
			// Offsets are subtracted here, the opposite of the solid polygon; for points built by
			// getSPListfromRect this grows the hole outward by the margin.
			path.moveTo((float) (erasePolygon.get(0).x * rect.width() - erasePolygon.get(0).drx * unit),(float)(erasePolygon.get(0).y * rect.height() - erasePolygon.get(0).dry * unit));
			for (int i = 1; i < erasePolygon.size(); i++) {
				path.lineTo((float)(erasePolygon.get(i).x * rect.width() - erasePolygon.get(i).drx * unit),(float)(erasePolygon.get(i).y * rect.height() - erasePolygon.get(i).dry * unit));
			}
			path.lineTo((float) (erasePolygon.get(0).x * rect.width() - erasePolygon.get(0).drx * unit),(float)  (erasePolygon.get(0).y * rect.height() - erasePolygon.get(0).dry * unit));
			canvas.drawPath(path, paint);
		}
		if (eraseMasks!=null && eraseMasks.size()>0) {
			for (ScalableMask sm:eraseMasks) {
				RectF tmpRect = new RectF();
				float mw = (sm.stretchType==0)?Math.min(rect.width(), rect.height()):rect.width(),mh = (sm.stretchType==0)?Math.min(rect.width(), rect.height()):rect.height() ;
				// Subtracting the sr offsets pushes each edge outward, so for srLeft 1 and a unit
				// of 4 the erased area starts 4 pixels left of the mask edge.
				tmpRect.left = sm.centerx*rect.width()-sm.sizew*0.5f*mw-sm.srLeft*unit;
				tmpRect.top = sm.centery*rect.height()-sm.sizeh*0.5f*mh-sm.srTop*unit;
				tmpRect.right = sm.centerx*rect.width()+sm.sizew*0.5f*mw-sm.srRight*unit;
				tmpRect.bottom = sm.centery*rect.height()+sm.sizeh*0.5f*mh-sm.srBottom*unit;
				canvas.drawBitmap(sm.maskBmp, null, tmpRect, paint);
			}			
		}
		// Restores the paint so callers keep their own transfer mode.
		paint.setXfermode(oldXfermode);

	}
	
	public RectF getRect() {
		// Recomputes only when a workspace value differs from the cached ones; changes to the
		// shape lists alone are not detected.
		if (WorkSpace.lineThinkness!=usedThick || usedWidth!=WorkSpace.width || usedHeight!=WorkSpace.height) {
			usedThick = WorkSpace.lineThinkness;
			usedWidth = WorkSpace.width;
			usedHeight = WorkSpace.height;
			// Starts inverted so the first point sets every side; with no solid shapes it stays
			// inverted, with left greater than right, even after clamping.
			ret.left = WorkSpace.width;
			ret.right = 0;
			ret.top = WorkSpace.height;
			ret.bottom = 0;
			float unit = WorkSpace.lineThinkness * Math.max(WorkSpace.width, WorkSpace.height);
			// Erase shapes are not included, so the box covers only the solid shapes and can be
			// larger than the visible area.
			if (solidPolygon!=null && solidPolygon.size()>0) {
				for (ScalablePoint p:solidPolygon) {
					float x = (float) (p.x * WorkSpace.width + p.drx*unit);
					float y = (float) (p.y * WorkSpace.height + p.dry*unit);
					ret.left = Math.min(ret.left, x);
					ret.top=Math.min(ret.top, y);
					ret.right=Math.max(ret.right, x);
					ret.bottom=Math.max(ret.bottom, y);
				}
			}
			if (solidMasks!=null && solidMasks.size()>0) {
				for (ScalableMask sm:solidMasks) {
					RectF tmpRect = new RectF();
					float mw = (sm.stretchType==0)?Math.min(WorkSpace.width, WorkSpace.height):WorkSpace.width,mh = (sm.stretchType==0)?Math.min(WorkSpace.width, WorkSpace.height):WorkSpace.height ;
					tmpRect.left = sm.centerx*WorkSpace.width-sm.sizew*0.5f*mw+sm.srLeft*unit;
					tmpRect.top = sm.centery*WorkSpace.height-sm.sizeh*0.5f*mh+sm.srTop*unit;
					tmpRect.right = sm.centerx*WorkSpace.width+sm.sizew*0.5f*mw+sm.srRight*unit;
					tmpRect.bottom = sm.centery*WorkSpace.height+sm.sizeh*0.5f*mh+sm.srBottom*unit;
					ret.left = Math.min(ret.left, tmpRect.left);
					ret.top=Math.min(ret.top, tmpRect.top);
					ret.right=Math.max(ret.right, tmpRect.right);
					ret.bottom=Math.max(ret.bottom, tmpRect.bottom);
				}
			}
			// Clamps the box to the workspace bounds.
			ret.left = Math.max(0, ret.left);
			ret.top = Math.max(0, ret.top);
			ret.right = Math.min(WorkSpace.width, ret.right);
			ret.bottom = Math.min(WorkSpace.height, ret.bottom);
		}		
		// The same cached instance is returned each time, so a caller that changes it alters later
		// results until a workspace value changes.
		return ret;
	}
}
