/*
 * A plain record of public fields for one update item, with no methods or checks of its own.
 */
package com.cyrinix.photocrackerpro.update;

public class UpdateData {
	public int type;
	public int count;
	public String name;
	public String imageUrl;
	public String thumbnailUrl;
	public String point;
	public String sampleimg;
	public int pidx;
	public boolean isCheck;
	public float sx, sy, ex, ey;
	/**
	 * String forms of the four coordinates. Nothing here keeps them in step with the floats.
	 */
	public String sxs, sys, exs, eys;
	public String buygb, newgb, paygb, progb;
}
