/*
 * Lays out a free-form collage by creating one RandomCollageView per RandomImageDescription in
 * setGridNumber. Each view is sized to fit the screen box by its bitmap's aspect ratio, or by the
 * description's rules ratio when there is no bitmap, and is centred in layerImages. Each cell view
 * carries its index as its tag and its own RandomMultiTouchListener, so cells are moved there.
 * This view's own touch handling only drags stickers. Line thickness, corner radius and shadow are
 * stored in WorkSpace and pushed to every cell view as padding, radius and shadow.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

import java.util.ArrayList;
import java.util.List;

public class GridImagesViewFree extends GridImagesView
{
	List<RandomCollageView> _imageViews=new ArrayList<RandomCollageView>();
	/**
	 * Null until setGridNumber runs; index i matches _imageViews and WorkSpace.imageBitmaps.
	 */
	List<RandomImageDescription> _images=null;

	public GridImagesViewFree(Context context) {
		super(context);
	}
	
	@Override
	int getImageNumberAtPoint(Point p) { return -1; }
	
	@Override
	public boolean onTouch(View v, MotionEvent event){
		return super.onTouchEvent(event);
	}
	
	@Override
	public int getImageViewCount() 
	{ 
		return _imageViews.size(); 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (WorkSpace.currentView!=null) return true; 
		if(mDetector.onTouchEvent(event)) return true ;
		int pc=event.getPointerCount();
		
	    switch( event.getAction() )
	    {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN + (1 << 8):
			{
				WorkSpace.resetAllStickerActive();
				// Any open popup menu is hidden on each new touch-down.
				WorkSpace.mainActivity.hidePopupMenu();
	    		if (pc<2) 
	    		{
		    		mPrevMoveX=(int) event.getX();
		    		mPrevMoveY=(int) event.getY();
		    		Point p=new Point(mPrevMoveX,mPrevMoveY);
		    		int num=getStickerNumberAtPoint(p);
		    		if (num>=0) 
		    		{
		    			touchInWhat=4;
		    			touchInNum=num;
		    		} else
		    		{	
		    				// A touch away from every sticker selects nothing, and touchInNum is
		    				// set to -1.
		    				touchInWhat=0;
		    				touchInNum=-1;
		    		}
	    		} else // 2 finger
	    		{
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
				
				if (touchInWhat==4)
	    	    	initMovingCurrSticker(event);
			}
    		// The down case also reaches this code, because it has no break.
    		case MotionEvent.ACTION_MOVE:    			
	    	    if (touchInWhat==4)
	    	    		movingCurrSticker(event);
	    		mPrevMoveX=(int) event.getX();
	    		mPrevMoveY=(int) event.getY();	    	    
	    		break;
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_POINTER_UP:
	    	case MotionEvent.ACTION_POINTER_UP + (1 << 8):
	    		if (touchInWhat==4)
    	    		movingCurrSticker(event);	    		
	    		touchInWhat=0;
	    		break;
	    }	    
	    return true;
	}
	
	@Override
	public void setGridNumber(int n)
	{
		WorkSpace._gridNumber=n;
		// Codes of 256 and above drop 256 for the lookup, while WorkSpace._gridNumber keeps the
		// full value.
		if (WorkSpace._gridNumber>=256) n-=256;		
		_images=RandomImageDescription.getRandomImageDescriptions(n);
		layerImages.removeAllViews();
		_imageViews.clear();
		// The view is fitted inside a screen-sized box.
		float screenHeight=WorkSpace.screenHeight;
		float screenWidth=WorkSpace.screenWidth;		
		// rule is the screen's height/width ratio; e.g. 1920/1080 = 1.78. A bitmap taller than
		// that gets the full screen height and proportional width; a wider one the full width.
		float rule=(float)WorkSpace.screenHeight/WorkSpace.screenWidth;
		
		for (int i=0; i<_images.size(); i++)
		{
			RandomCollageView rcv=new RandomCollageView(getContext());
			RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);			
			
			Bitmap bmp=WorkSpace.imageBitmaps[i];
			// On a 1080x1920 screen (rule 1.78), a 1000x2000 bitmap (ratio 2.0) gets a 960x1920
			// box, and a 2000x1000 bitmap (ratio 0.5) gets a 1080x540 box.
			if (bmp!=null)
				if (((float)bmp.getHeight()/(float)bmp.getWidth())>rule)
				{
					param.width=(int) (bmp.getWidth()*screenHeight / bmp.getHeight());
					param.height=(int) screenHeight;
				} else
				{
					param.width=(int) screenWidth;
					param.height=(int) (bmp.getHeight() * screenWidth / bmp.getWidth());
				}
			else
				if (_images.get(i).rules>rule)
				{
					param.width=(int) (screenHeight/_images.get(i).rules);
					param.height=(int) (screenHeight);
				} else
				{
					param.width=(int) (screenWidth);
					param.height=(int) (screenWidth*_images.get(i).rules);
				}
			
			param.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			layerImages.addView(rcv,param);
			rcv.setImageBitmap(WorkSpace.imageBitmaps[i]);
			// The tag holds the cell's index.
			rcv.setTag(i);
			rcv.setOnTouchListener(new RandomMultiTouchListener());
			// The initial matrix is built from the description and the computed box size, so this
			// call has to come after the sizing above.
			rcv.setInitMatrix(_images.get(i), param.width, param.height);
			_imageViews.add(rcv);
		}
		
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	@Override
	public void setImageBitmap(Bitmap bmp, int number)
	{ 
		// Numbers at or beyond the cell count are ignored.
		if (number<_imageViews.size())
		{
			WorkSpace.imageBitmaps[number]=bmp;
			// The view's existing params are changed in place and then set back, so it lays out at
			// the new size; the sizing follows the same rules as setGridNumber.
			RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams) _imageViews.get(number).getLayoutParams();
			float screenHeight=WorkSpace.screenHeight;
			float screenWidth=WorkSpace.screenWidth;
			float rule=(float)WorkSpace.screenHeight/WorkSpace.screenWidth;
			
			if (bmp!=null)
				if (((float)bmp.getHeight()/(float)bmp.getWidth())>rule)
				{
					param.width=(int)(bmp.getWidth()*screenHeight/bmp.getHeight());
					param.height=(int)(screenHeight);
				} else 
				{
					param.width=(int)(screenWidth);
					param.height=(int)(screenWidth*bmp.getHeight()/bmp.getWidth());
				}
			else
				if (_images.get(number).rules>rule)
				{
					param.width=(int) (screenHeight/_images.get(number).rules);
					param.height=(int) (screenHeight);
				} else
				{
					param.width=(int) (screenWidth);
					param.height=(int) (screenWidth*_images.get(number).rules);
				}
			_imageViews.get(number).setLayoutParams(param);
			_imageViews.get(number).setImageBitmap(bmp);
			_imageViews.get(number).invalidate();
		}
	}
	
	@Override
	public void setLineThickness(float t) 
	{
		// Thickness is applied as padding on each cell view, and each view is redrawn.
		WorkSpace.lineThinkness=t;
		for (int i=0;i<_imageViews.size(); i++)
			if (_imageViews.get(i)!=null)
			{
				_imageViews.get(i).setPadding(WorkSpace.lineThinkness);
				_imageViews.get(i).invalidate();
			}
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	@Override
	public void setCornerRadious(float w) 
	{
		// Each cell view gets the new radius and is redrawn; the parent itself is not invalidated
		// here.
		WorkSpace.cornerRadius=w;
		for (int i=0;i<_imageViews.size(); i++)
			if (_imageViews.get(i)!=null)
			{
				_imageViews.get(i).setRadius(WorkSpace.cornerRadius);
				_imageViews.get(i).invalidate();
			}
	}
	
	@Override
	public void setShadowSize(float s) 
	{
		// Each cell view draws its own shadow from this size.
		WorkSpace.shadowSize=s;
		for (int i=0;i<_imageViews.size(); i++)
			if (_imageViews.get(i)!=null)
			{
				_imageViews.get(i).setShadow(WorkSpace.shadowSize);
				_imageViews.get(i).invalidate();
			}
		invalidate(new Rect(0,0,getWidth(),getHeight()));
	}
	
	@Override
	public void setSize(int width,int height) 
    {	
	    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width, height);
	    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    this.setLayoutParams(lp);
	    
	    // Only this container's size changes here; the cell boxes stay sized from the screen
	    // dimensions chosen in setGridNumber.
	    WorkSpace.width=width;
	    WorkSpace.height=height;
	    	    
	    this.invalidate(new Rect(0,0,getWidth(),getHeight()));	    
    }

	@Override
	public void recalcChilds() {}
}
