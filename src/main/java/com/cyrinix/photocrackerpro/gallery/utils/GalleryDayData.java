/*
 * Holds one day-list row: a header when type is 0, or up to four thumbnails whose ids and paths
 * fill the first count slots.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

public class GalleryDayData{
	public String strDate;
	public String strYear;
	public String strNumber;
	public long[] thumbids;
	public String[] filepaths;
	public int count;
	public int type;
	
	public GalleryDayData() {
		super();
		
		count = 0;
		type = 0;
		thumbids = new long[4];
		filepaths = new String[4];
	}
}
