/*
 * Lays out a collage whose cells come from FuncyImageDescription shapes. Each cell gets a
 * full-size FuncyImageView in layerImages, and an optional shared shadow is painted into
 * layerShadow. setGridNumber builds the descriptions and views, and it must run before any method
 * that reads _images. The setters write their value into WorkSpace statics and then redraw. A
 * touch-down picks a target: a sticker (touchInWhat 4), the cell under the finger (3) or nothing
 * (0). That target is kept in touchInWhat/touchInNum until the up event.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.util.ArrayList;
import java.util.List;

public class GridImagesViewFancy extends GridImagesView
{	
	/**
	 * Kept in step with _images: index i in both lists is the same cell, and it is also the index
	 * into WorkSpace.imageBitmaps.
	 */
	List<FuncyImageView> _imageViews=new ArrayList<FuncyImageView>();
	/**
	 * Null until setGridNumber runs, and until then getImageNumberAtPoint returns -1.
	 */
	List<FuncyImageDescription> _images=null;

	public GridImagesViewFancy(Context context) {
		super(context);
	}

	@Override
	int getImageNumberAtPoint(Point p) {
		// The first description whose shape contains p wins, so where shapes overlap the lower
		// index is chosen.
		int num=-1;
		if (_images==null) return num;
		for (int i=0; i<_images.size(); i++)
		{
			if (_images.get(i).isPointInThis(p))
			{
				num=i;
				break;
			}
		}
		return num;
	}
	
	/**
	 * Paints every cell's mask in light gray onto one bitmap and passes it to
	 * WorkSpace.highlightImage with the shadow size; a size of 0 only clears the layer. Expects
	 * _images to have been set by setGridNumber.
	 */
	void resetShadow() 
	{
		if (WorkSpace.shadowSize==0)
		{
			layerShadow.setBackgroundDrawable(null);
			return;
		}
		
		// Masks are drawn in a fixed 200x200 space, and the resulting drawable is stretched over
		// layerShadow as its background.
		RectF rect = new RectF(0, 0, 200, 200);
		boolean isErased=false;
		for (int i=0;i<_images.size(); i++)
			if (_images.get(i).eraseMasks!=null || _images.get(i).erasePolygon!=null)
			{
				isErased=true;
				break;
			}
		
		Bitmap bMap=Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(bMap);
		Paint paint=new Paint();		
		paint.setAntiAlias(true);
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
		
		if (!isErased)
			for (int i=0; i<_images.size(); i++)
				_images.get(i).drawMask(c, rect, paint);
		else
			// erased masks are drawn on separate bitmaps before being combined
			for (int i=0;i<_images.size(); i++)
			{
				Bitmap bMapTmp=Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
				Canvas cTmp=new Canvas(bMapTmp);
				_images.get(i).drawMask(cTmp, rect, paint);
				
				c.drawBitmap(bMapTmp, null, rect, paint);
			}
		
		Bitmap bImg=WorkSpace.highlightImage(bMap, WorkSpace.shadowSize);
		layerShadow.setBackgroundDrawable(new BitmapDrawable(getResources(), bImg));
	}
	
	@Override
	public int getImageViewCount() 
	{ 
		return _imageViews.size(); 
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// While WorkSpace.currentView is set, every touch is consumed without action; after that
		// the gesture detector gets the first chance at the event.
		if (WorkSpace.currentView!=null) return true;
		if(mDetector.onTouchEvent(event)) return true ;
		int pc=event.getPointerCount();
		
	    switch( event.getAction() )
	    {
	    	case MotionEvent.ACTION_DOWN:
    		case MotionEvent.ACTION_POINTER_DOWN:
    		// (1 << 8) puts pointer index 1 into the action's index bits, so a second finger going
    		// down also lands here; the up cases below use the same form.
    		case MotionEvent.ACTION_POINTER_DOWN + (1 << 8):
	    	{
	    		WorkSpace.resetAllStickerActive(); 
	    		if (pc<2) 
	    		{
		    		mPrevMoveX=(int) event.getX();
		    		mPrevMoveY=(int) event.getY();
		    		Point p=new Point(mPrevMoveX,mPrevMoveY);
		    		// Stickers are tested before cells, so a sticker lying over a cell takes the
		    		// touch.
		    		int num=getStickerNumberAtPoint(p);
		    		if (num>=0) 
		    		{
		    			touchInWhat=4;
		    			touchInNum=num;
		    		} else
		    		{
		    			num=getImageNumberAtPoint(p);
		    			if (num>=0) 
		    			{
		    				touchInWhat=3;
		    				touchInNum=num;
		    			} else 
		    			{
		    				touchInWhat=0;
		    				touchInNum=num;
		    			}
		    		}
	    		} else // 2 finger
	    		{
	    			// Two fingers select a cell only when both lie in the same one; otherwise
	    			// touchInWhat keeps its previous value.
	    			Point p1=new Point((int)event.getX(0),(int)event.getY(0));
	    			Point p2=new Point((int)event.getX(1),(int)event.getY(1));
	    			int num=getImageNumberAtPoint(p1);
	    			if (num>=0)
	    			{
	    				if (num==getImageNumberAtPoint(p2)) 
	    				{
	    					touchInWhat=3;
	    					touchInNum=num;
	    				}
	    			}
	    		}
	    		if (touchInWhat==3) 
	    			_imageViews.get(touchInNum).processTouchEvent(event);
	    	    else if (touchInWhat==4)
	    	    	initMovingCurrSticker(event);
	    	}
	    	// The down case has no break, so control continues here and the position is stored in
	    	// mPrevMoveX/Y for the next move.
	    	case MotionEvent.ACTION_MOVE:
	    		if (touchInWhat==3) 
	    			_imageViews.get(touchInNum).processTouchEvent(event);
	    	    else if (touchInWhat==4)
	    	    	movingCurrSticker(event);
	    		mPrevMoveX=(int) event.getX();
	    		mPrevMoveY=(int) event.getY();	    	    
	    		return true;
	    		
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_POINTER_UP:
	    	case MotionEvent.ACTION_POINTER_UP + (1 << 8):
	    		if (touchInWhat==3) 
	    			_imageViews.get(touchInNum).processTouchEvent(event);
	    	    else if (touchInWhat==4)
	    	    {
	    	    	movingCurrSticker(event);
	    	    }
	    		// Cleared after the event is forwarded, so later moves go nowhere until a new down
	    		// picks a target.
	    		touchInWhat=0;
	    		return true;	    		
	    }	    
	    return true;
	}
	
	@Override
	public void setGridNumber(int n) 
	{
		WorkSpace._gridNumber=n;		
		// Codes of 256 and above drop 256 for the lookup while WorkSpace keeps the full code; for
		// example, 258 loads the same layout as 2.
		if (WorkSpace._gridNumber>=256) n-=256;		
		_images=FuncyImageDescription.getFuncyImageDescriptions(n);
		layerImages.removeAllViews();
		_imageViews.clear();
		for (int i=0; i<_images.size(); i++)
		{
			FuncyImageView iv=new FuncyImageView(getContext());
			// Cell i takes WorkSpace.imageBitmaps[i], so that array needs at least as many entries
			// as there are descriptions.
			iv.setImageBitmap(WorkSpace.imageBitmaps[i]);
			iv.setImageDescriptios(_images.get(i));
			_imageViews.add(iv);
			layerImages.addView(iv);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		if (WorkSpace.shadowSize>0)
			resetShadow();
		invalidate(new Rect(0,0,getWidth(),getHeight()));
	}
	
	@Override
	public void setImageBitmap(Bitmap bmp, int number){
		// Numbers at or beyond the cell count are ignored, and WorkSpace.imageBitmaps is left
		// unchanged.
		if (number<_imageViews.size())
		{
			WorkSpace.imageBitmaps[number]=bmp;
			_imageViews.get(number).setImageBitmap(bmp);
		}
	}	
	
	@Override
	public void setLineThickness(float t) 
	{  
		WorkSpace.lineThinkness=t;
		if (WorkSpace.shadowSize>0)
		resetShadow();
		// Every frame rect is reset in this loop first; rescaling runs in a second pass, only
		// after all the rects are reset.
		for (FuncyImageView imageView: _imageViews)
		{
			imageView.resetRect();
			imageView.postInvalidate(0, 0, this.getWidth(), this.getHeight());
		}
		
		for (FuncyImageView imageView: _imageViews)
			imageView.scaleImageToFitFrame();		
	}
	@Override
	public void setCornerRadious(float w) {}
	
	@Override
	public void setShadowSize(float s) 
	{ 
		WorkSpace.shadowSize=s;
		resetShadow();
		invalidate(new Rect(0,0,getWidth(),getHeight()));
	}
	
	@Override
	public void setSize(int width,int height) 
    {
	    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width,height);
	    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    this.setLayoutParams(lp);
	    
	    WorkSpace.width=width;
	    WorkSpace.height=height;
	    
	    // The shadow is rebuilt after WorkSpace.width/height are updated.
	    if (WorkSpace.shadowSize>0)
	    	resetShadow();
	    this.invalidate(new Rect(0,0,getWidth(),getHeight()));
    }

	@Override
	public void recalcChilds() {}
}
