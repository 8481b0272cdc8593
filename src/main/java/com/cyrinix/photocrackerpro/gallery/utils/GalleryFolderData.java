/*
 * Describes one folder cell: its name, id, image count and thumbnail path; a count of zero makes
 * the grid adapter draw the cell blank.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

public class GalleryFolderData{
	public String name;
	public String folderid;
	public int count;
	public String thumbFilepath;
	
	public GalleryFolderData() {
		super();
		
		count = 0;
	}
}
