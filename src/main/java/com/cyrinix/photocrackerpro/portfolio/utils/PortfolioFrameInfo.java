package com.cyrinix.photocrackerpro.portfolio.utils;

import android.graphics.RectF;

/**
 * One polaroid back of the frame list. A built-in back (type 0) has a thumbnail and a frame
 * drawable; a downloaded back (type 1) has both as local file paths. The rectangles are in frame
 * units (CommonUtils.POLAROID_WIDTH x POLAROID_HEIGHT): imgRect is the photo's hole, the other two
 * the areas below it.
 */
public class PortfolioFrameInfo {

	public int thumbid;
	public int resid;

	public String thumbUrl;
	public String imgUrl;

	public RectF imgRect;
	public RectF rect2;
	public RectF rect3;

	/**
	 * 0 for backs built from resource ids, 1 for backs built from thumbUrl and imgUrl.
	 */
	public int type = 0;

	public PortfolioFrameInfo(int thumbid, int resid, RectF imgRect, RectF rect2, RectF rect3) {
		this.thumbid = thumbid;
		this.resid = resid;
		this.imgRect = imgRect;
		this.rect2 = rect2;
		this.rect3 = rect3;
		this.type = 0;
	}

	public PortfolioFrameInfo(String thumbUrl, String imgUrl, RectF imgRect, RectF rect2, RectF rect3) {
		this.thumbUrl = thumbUrl;
		this.imgUrl = imgUrl;
		this.imgRect = imgRect;
		this.rect2 = rect2;
		this.rect3 = rect3;
		this.type = 1;
	}
}
