/*
 * Describes one frame template: either local, by thumbnail and frame resource ids (type 0), or
 * remote, by thumbnail and image URLs (type 1), with the rectangles where photos are placed.
 */
package com.cyrinix.photocrackerpro.photoframe.utils;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PhotoFrameInfo {
	
	public int thumbid;
	public int resid;
	
	public String thumbUrl;
	public String imgUrl;
			
	public List<RectF> imgRects;
	
	/**
	 * The caller's list is stored as is, so later addFrame calls also change that list.
	 */
	public PhotoFrameInfo(int thumbid, int resid, List<RectF> list){
		this.thumbid = thumbid;
		this.resid = resid;
		imgRects = list;
		this.type = 0;
	}

	public PhotoFrameInfo(int thumbid, int resid){
		this.thumbid = thumbid;
		this.resid = resid;
		imgRects = new ArrayList<RectF>();	
		this.type = 0;
	}
	public void addFrame(RectF r){
		imgRects.add(r);
	}
	
	public int type = 0;
	
	public PhotoFrameInfo(String thumbUrl, String imgUrl){
		this.thumbUrl = thumbUrl;
		this.imgUrl = imgUrl;
		imgRects = new ArrayList<RectF>();
		
		this.type = 1;
	}
}
