/*
 * One selection slot's image (thumbnail id or path; -1 and empty mean none) and its state.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

public class GallerySelectData {
	public long thumbid;
	public String filepath;
	public boolean isSelected;
	public int pos;

	public GallerySelectData() {
		thumbid = -1;
		filepath = "";
		isSelected = false;
	}	
}
