/*
 * Carries one month's list entry: title, image count, year, 0-based month, calendar-shape values
 * and one image path per day.
 */
package com.cyrinix.photocrackerpro.gallery.utils;

public class GalleryMonthData{
	public String strDate;
	public int count;
	public int year;
	public int month;
	public int dayCnt;
	public int weekdays;
	public int prevWeekEnd;
	public int prevWeekStart;
	public String[] thumbFilepaths;
	
	public GalleryMonthData() {
		super();
		
		count = 0;
		// Indexed by day of month minus one, so 31 slots cover any month; days without images stay
		// null.
		thumbFilepaths = new String[31];
	}
}
