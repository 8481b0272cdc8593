/*
 * One image entry: its thumbnail id, its file path, and a thumbnail path that starts as an empty
 * string rather than null.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

public class GalleryImageData{
	public long thumbid;
	public String filepath;
	public String thumbpath;
	
	public GalleryImageData() {
		super();
		
		thumbpath = "";
	}
}
