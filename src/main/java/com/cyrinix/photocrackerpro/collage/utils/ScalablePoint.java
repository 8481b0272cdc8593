/*
 * Represents a point by x and y plus a pair drx and dry, all held as doubles. getSpecialPoint maps
 * an index from 0 to 27 to a fixed preset. Any other index falls back to the point (0, 0) with drx
 * and dry of 1.
 */
package com.cyrinix.photocrackerpro.collage.utils;

public class ScalablePoint {
	public double drx = 1;
	public double dry = 1;

	public double x = 0;
	public double y = 0;

	public ScalablePoint(double x, double y, double drx, double dry) {
		this.x = x;
		this.y = y;
		this.drx = drx;
		this.dry = dry;
	}

	/**
	 * Calls whose four arguments are all float or int choose this overload, and the values are
	 * widened to double. For example, 0.5f widens to exactly 0.5.
	 */
	public ScalablePoint(float x, float y, float drx, float dry) {
		this.x = (double) x;
		this.y = (double) y;
		this.drx = (double) drx;
		this.dry = (double) dry;
	}

	/**
	 * Cases 0 to 3 are the corners (0,0), (1,0), (1,1) and (0,1); drx or dry is negative wherever
	 * the matching coordinate is 1. Cases 4 to 15 use 1 + 0.5·√2 ≈ 1.707 or 0.5·√2 ≈ 0.707. Cases
	 * 16 to 23 sit at edge midpoints, and cases 24 to 27 sit at the center with ±0.5 for both drx
	 * and dry.
	 */
	public static ScalablePoint getSpecialPoint(int pos) {
		// This fallback is what an index outside 0 to 27 returns; case 0 builds the same point
		// again.
		ScalablePoint point = new ScalablePoint(0, 0, 1, 1);
		double sqrt2 = Math.sqrt(2);

		switch (pos) {
		case 0:
			point = new ScalablePoint(0, 0, 1, 1);
			break;
		case 1:
			point = new ScalablePoint(1, 0, -1, 1);
			break;
		case 2:
			point = new ScalablePoint(1, 1, -1, -1);
			break;
		case 3:
			point = new ScalablePoint(0, 1, 1, -1);
			break;
		case 4:
			point = new ScalablePoint(0, 0, 1 + 0.5 * sqrt2, 1);
			break;
		case 5:
			// The factor 0.5f is multiplied by a double, so the sum is a double (about -1.707) and
			// goes to the double constructor.
			point = new ScalablePoint(1, 0, -1 - 0.5f * sqrt2, 1f);
			break;
		case 6:
			point = new ScalablePoint(0.5, 0.5, 0, -0.5 * sqrt2);
			break;
		case 7:
			point = new ScalablePoint(1, 0, -1f, 1 + 0.5f * sqrt2);
			break;
		case 8:
			point = new ScalablePoint(1, 1, -1f, -1 - 0.5f * sqrt2);
			break;
		case 9:
			point = new ScalablePoint(0.5, 0.5, 0.5 * sqrt2, 0);
			break;
		case 10:
			point = new ScalablePoint(1, 1, -1 - 0.5f * sqrt2, -1f);
			break;
		case 11:
			point = new ScalablePoint(0, 1, 1 + 0.5f * sqrt2, -1f);
			break;
		case 12:
			point = new ScalablePoint(0.5f, 0.5f, 0f, 0.5f * sqrt2);
			break;
		case 13:
			point = new ScalablePoint(0, 0, 1f, 1 + 0.5f * sqrt2);
			break;
		case 14:
			point = new ScalablePoint(0, 1, 1f, -1 - 0.5f * sqrt2);
			break;
		case 15:
			point = new ScalablePoint(0.5f, 0.5f, -0.5f * sqrt2, 0);
			break;
		case 16:
			point = new ScalablePoint(0.5f, 0, -0.5f, 1f);
			break;
		case 17:
			point = new ScalablePoint(0.5f, 0, 0.5f, 1f);
			break;
		case 18:
			point = new ScalablePoint(1, 0.5f, -1f, -0.5f);
			break;
		case 19:
			point = new ScalablePoint(1, 0.5f, -1f, 0.5f);
			break;
		case 20:
			point = new ScalablePoint(0.5f, 1, 0.5f, -1f);
			break;
		case 21:
			point = new ScalablePoint(0.5f, 1, -0.5f, -1f);
			break;
		case 22:
			point = new ScalablePoint(0, 0.5f, 1f, 0.5f);
			break;
		case 23:
			point = new ScalablePoint(0.0, 0.50, 1.0, -0.5);
			break;
		case 24:
			point = new ScalablePoint(0.5f, 0.5f, -0.5f, -0.5f);
			break;
		case 25:
			point = new ScalablePoint(0.5f, 0.5f, 0.5f, -0.5f);
			break;
		case 26:
			point = new ScalablePoint(0.5f, 0.5f, 0.5f, 0.5f);
			break;
		case 27:
			point = new ScalablePoint(0.5f, 0.5f, -0.5f, 0.5f);
			break;
		}
		return point;
	}
}
