/*
 * Holds one background choice: the resource-id constructor leaves isUpdate false and the URL
 * constructor sets it true, so callers can tell whether the id pair or the URL pair is filled.
 */
package com.cyrinix.photocrackerpro.collage.utils;

public class BackgroundInfo {
	public int thumbResId = 0;
	public int backResId = 0;
	public boolean isUpdate = false;
	public String thumbUrl;
	public String imageUrl;
	public int type = 0;
	
	public BackgroundInfo(int type, int thumbResId, int backResId) {
		this.thumbResId = thumbResId;
		this.type = type;
		this.backResId = backResId;
		this.isUpdate = false;
	}
	public BackgroundInfo(int type, String thumbUrl, String imageUrl) {
		this.thumbUrl = thumbUrl;
		this.type = type;
		this.imageUrl = imageUrl;
		this.isUpdate = true;
	}
}
