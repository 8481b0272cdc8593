/*
 * Drives a sticker picker with three parts: a horizontal list of sticker sets, a grid of stickers
 * for the chosen set, and a transparency seek bar. The view fields are never assigned in this
 * class, so a subclass must set them before it calls initStickerSetList and initStickerGrid. The
 * set list's listener uses mAdapterStickers, so initStickerGrid must have run before a set is
 * tapped. Tapping a grid cell adds a new sticker view to mLayoutSticker and makes it current. It
 * then starts a four-second timer that fades the menus out through mTabHideHandler.
 */
package com.cyrinix.photocrackerpro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyrinix.photocrackerpro.edit.utils.EditStickerImageView;
import com.cyrinix.photocrackerpro.edit.utils.EditStickerTextImageView;
import com.cyrinix.photocrackerpro.edit.utils.StickerAdapter;
import com.cyrinix.photocrackerpro.edit.utils.StickerGridAdapter;
import com.cyrinix.photocrackerpro.utills.SMLog;

import it.sephiroth.android.library.widget.HListView;

public class BaseStickerActivity extends BaseActivity {
	
	/**
	 * Holds every placed sticker as a child view; both reset methods walk its children to
	 * deactivate them.
	 */
	public RelativeLayout mLayoutSticker;
			
	/**
	 * Shown when a set is chosen and hidden again once a sticker from it is placed.
	 */
	public LinearLayout mLayoutGridViews;
	StickerAdapter mAdapterStickerSet; 
	HListView mListStickerSet;
	
	GridView mGridStickers; 
	StickerGridAdapter mAdapterStickers;
	
	public LinearLayout mLayoutAlpha;
	public SeekBar mSeekAlpha;
	
	/**
	 * The sticker most recently added from the grid; the hide handler checks whether it is active.
	 */
	public EditStickerImageView currentStickerImageView;
	
	/**
	 * Compared with the tapped set position; while it is -1 it never equals a real position, so
	 * every tap on a set reloads the grid.
	 */
	int mSelType = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		SMLog.e("DEBUG",String.format("BaseStickerActivity"));
		
	}
	
	/**
	 * Empty hook that both click listeners call first; subclasses can override it to close their
	 * own menus.
	 */
	public void cancelAllMenu()
	{
		
	}
	
	
	/**
	 * Alpha runs from 0 to 1 and maps to progress 0 to 100, so 0.35 shows as 35; -1 means no alpha
	 * and hides the bar.
	 */
	public void showAlphaSeek(float alpha)
	{
		if(alpha != -1)
		{
			mSeekAlpha.setProgress((int)(alpha * 100));
			mLayoutAlpha.setVisibility(View.VISIBLE);
		}else
		{
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}
	
	
	public void hideAlphabar()
	{
		mLayoutAlpha.setVisibility(View.GONE);
	}
	
	public void initStickerSetList()
	{
		mAdapterStickerSet = new StickerAdapter(this);

		mListStickerSet.setAdapter(mAdapterStickerSet);
		
		
		mListStickerSet.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view,
                    int position, long id) {
            	cancelAllMenu();
            	// the first entry opens the sticker download screen
            	if(position == 0)
            	{
            		Intent intent = new Intent(BaseStickerActivity.this,ActivityUpdateSticker.class);
            		startActivityForResult(intent,1235);
            		
            	}else
            	{
            		if(mSelType != position)
            		{
	            		mLayoutGridViews.setVisibility(View.VISIBLE);
	            		mLayoutAlpha.setVisibility(View.GONE);
	            		// Position is shifted down by one because entry 0 is the download entry;
	            		// tapping position 3 asks for category index 2.
	            		mAdapterStickers.setType(CommonUtils.getRealCategoryType(BaseStickerActivity.this, position - 1));
	            		mAdapterStickers.notifyDataSetChanged();
	            		
	            		// Highlights the tapped set in the list.
	            		mAdapterStickerSet.setSelectPos(position);
	            		mAdapterStickerSet.notifyDataSetChanged();
            		}
            	}
                
            }
        });
		
	}
	
	
	/**
	 * The width and height are handed to every sticker view this grid creates, and the adapter
	 * starts on type 0.
	 */
	public void initStickerGrid(int bg_type, final int width, final int height)
	{
		
		
		mAdapterStickers = new StickerGridAdapter(this,0,bg_type);
		mGridStickers.setAdapter(mAdapterStickers);
		
		mGridStickers.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{
	        @Override
	        public void onItemClick(android.widget.AdapterView<?> parent, View v,int position, long id) 
	        {    
	        	cancelAllMenu();
	        	
	        	resetAllStickerActive();
	        	// built-in stickers come first, downloaded ones follow
	        	int count = 0;
	        	// Types past the end of STICKER_SET_COUNT have no built-in stickers, so count
	        	// stays 0 and every position reads update_thumbs.
	        	if(mAdapterStickers.getType() < CommonUtils.STICKER_SET_COUNT.length )
	        	{
	        		count = CommonUtils.STICKER_SET_COUNT[mAdapterStickers.getType()];
	        	}
	        	EditStickerImageView imgView;
	        	if(position < count)
	        	{
		        	imgView = new EditStickerImageView(BaseStickerActivity.this,mAdapterStickers.getType(),position,width,height);
	        	}else
	        	{
	        		// Downloaded entries are indexed after the built-in ones: with count 20,
	        		// position 22 reads update_thumbs[2].
	        		String file = mAdapterStickers.update_thumbs[position - count];
	        		imgView = new EditStickerImageView(BaseStickerActivity.this,file,width,height);
	        	}
	        	
	        	// Appended last, so the new sticker is drawn above earlier ones.
	        	mLayoutSticker.addView(imgView);
	        	
	        	mLayoutGridViews.setVisibility(View.GONE);
	        	mLayoutAlpha.setVisibility(View.VISIBLE);
	        			
	        	// -1 clears the set highlight, since the grid has just been closed.
	        	mAdapterStickerSet.setSelectPos(-1);
	    		mAdapterStickerSet.notifyDataSetChanged();
	    		
	    		
	    		
	    		// A new sticker starts fully opaque.
	    		mSeekAlpha.setProgress(100);
	    		
	    		currentStickerImageView = imgView;
	    		
	    		
	    		
	    		setTimeForHideMenu();
	        }
	    });
		
	}
	
	/**
	 * Deactivates all image and text stickers and also hides the alpha bar;
	 * resetAllStickerActiveKeepingAlphaBar does the same but leaves the bar as it is.
	 */
	public void resetAllStickerActive()
	{
		mLayoutAlpha.setVisibility(View.GONE);
		
		for(int i=0;i<mLayoutSticker.getChildCount();i++)
		{
			View v = mLayoutSticker.getChildAt(i);
			if(v instanceof EditStickerImageView)
			{
				((EditStickerImageView)v).setActive(false);
			}else if(v instanceof EditStickerTextImageView)
			{
				((EditStickerTextImageView)v).setActive(false);
				
			}
		}
	}
	
	public void resetAllStickerActiveKeepingAlphaBar()
	{
		for(int i=0;i<mLayoutSticker.getChildCount();i++)
		{
			View v = mLayoutSticker.getChildAt(i);
			if(v instanceof EditStickerImageView)
			{
				((EditStickerImageView)v).setActive(false);
			}else if(v instanceof EditStickerTextImageView)
			{
				((EditStickerTextImageView)v).setActive(false);
				
			}
		}
	}
	
	
	
	/**
	 * Removing pending messages first makes repeated calls restart a single 4000 ms countdown
	 * instead of stacking several hides.
	 */
	public void setTimeForHideMenu()
	{
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 1000*4);
	}
	
	
	public void showMenu()
	{
		mLayoutAlpha.setVisibility(View.VISIBLE);
		mListStickerSet.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fades the alpha bar out whenever it is visible. It hides the set list only while the current
	 * sticker is active, so the list stays up when no sticker is selected.
	 */
	Handler mTabHideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(mLayoutAlpha.getVisibility() == View.VISIBLE)
	    	{
				mLayoutAlpha.setAnimation(AnimationUtils.loadAnimation(BaseStickerActivity.this,R.anim.alpha_disappear));
				mLayoutAlpha.setVisibility(View.GONE);
	    	}
			
			if(mListStickerSet.getVisibility() == View.VISIBLE)
	    	{
				if(currentStickerImageView != null && currentStickerImageView.isActive())
				{
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(BaseStickerActivity.this,R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
	    		
	    	}
		}
	};
	
	/**
	 * 1235 matches the request started for the download screen. On return, the downloaded
	 * thumbnails are reloaded and both adapters are redrawn; any other request code goes to the
	 * base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1235) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}else
		{
			mAdapterStickers.updateRefresh();
			mAdapterStickers.notifyDataSetChanged();
			
			mAdapterStickerSet.notifyDataSetChanged();
		}
	}	

}
