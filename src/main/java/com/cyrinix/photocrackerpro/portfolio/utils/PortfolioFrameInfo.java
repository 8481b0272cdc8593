/*
 * Extends PhotoFrameInfo with three rectangles, which either constructor fills after the
 * superclass has stored the built-in resource ids or the downloaded file paths.
 */
package com.cyrinix.photocrackerpro.portfolio.utils;

import android.graphics.RectF;

import com.cyrinix.photocrackerpro.photoframe.utils.PhotoFrameInfo;

/**
 * One polaroid back of the frame list: a PhotoFrameInfo (built-in, type 0, with a thumbnail and a
 * frame drawable; or downloaded, type 1, with both as local file paths) with three fixed areas
 * instead of a slot list. The rectangles are in frame units (CommonUtils.POLAROID_WIDTH x
 * POLAROID_HEIGHT): imgRect is the photo's hole, the other two the areas below it.
 */
public class PortfolioFrameInfo extends PhotoFrameInfo {

	/**
	 * The rectangles are held as passed, not copied, so changing one also changes the caller's.
	 */
	public RectF imgRect;
	public RectF rect2;
	public RectF rect3;

	public PortfolioFrameInfo(int thumbid, int resid, RectF imgRect, RectF rect2, RectF rect3) {
		super(thumbid, resid);
		this.imgRect = imgRect;
		this.rect2 = rect2;
		this.rect3 = rect3;
	}

	public PortfolioFrameInfo(String thumbUrl, String imgUrl, RectF imgRect, RectF rect2, RectF rect3) {
		super(thumbUrl, imgUrl);
		this.imgRect = imgRect;
		this.rect2 = rect2;
		this.rect3 = rect3;
	}
}
