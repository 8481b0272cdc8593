/*
 * Describes a mask bitmap decoded from a drawable resource id, together with its placement values.
 * These are a center, a size, four sr edge values and a stretch type. Each constructor decodes the
 * bitmap through the resources of the static WorkSpace.workLayer, so that field must be set before
 * any mask is built. Values a constructor does not take keep their field defaults.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrinix.photocrackerpro.collage.ui.WorkSpace;

public class ScalableMask {
	public static final int STRETCH_BOTH = 1;
	public static final int STRETCH_SHORT = 0;
	/**
	 * The defaults are a center of 0.5, 0.5 and a size of 1 by 1.
	 */
	public float centerx = 0.5f;
	public float centery = 0.5f;
	public Bitmap maskBmp = null;
	public int maskId = 0;
	public float sizeh = 1.0f;
	public float sizew = 1.0f;
	/**
	 * The defaults are srLeft and srTop of 1 and srRight and srBottom of -1.
	 */
	public float srBottom = -1f;
	public float srLeft = 1f;
	public float srRight = -1f;
	public float srTop = 1f;
	/**
	 * The default is STRETCH_BOTH, which every constructor without an stype argument keeps.
	 */
	public int stretchType = STRETCH_BOTH;

	public ScalableMask(int id) {
		super();
		maskId = id;
		// The bitmap is decoded eagerly and anew for each instance, even when several masks use
		// the same id.
		maskBmp = BitmapFactory.decodeResource(WorkSpace.workLayer
				.getResources(), maskId);
	}

	public ScalableMask(int id, float cx, float cy, float sw, float sh) {
		super();
		maskId = id;
		maskBmp = BitmapFactory.decodeResource(WorkSpace.workLayer
				.getResources(), maskId);
		this.centerx = cx;
		this.centery = cy;
		sizew = sw;
		sizeh = sh;
	}

	public ScalableMask(int id, float cx, float cy, float sw, float sh,
			float sl, float st, float sr, float sb) {
		super();
		maskId = id;
		maskBmp = BitmapFactory.decodeResource(WorkSpace.workLayer
				.getResources(), maskId);
		this.centerx = cx;
		this.centery = cy;
		sizew = sw;
		sizeh = sh;
		srLeft = sl;
		srTop = st;
		srRight = sr;
		srBottom = sb;
	}

	/**
	 * This is the only constructor that sets the center, the size, all four sr edges and the
	 * stretch type together.
	 */
	public ScalableMask(int id, float cx, float cy, float sw, float sh,
			float sl, float st, float sr, float sb, int stype) {
		super();
		maskId = id;
		maskBmp = BitmapFactory.decodeResource(WorkSpace.workLayer
				.getResources(), maskId);
		this.centerx = cx;
		this.centery = cy;
		sizew = sw;
		sizeh = sh;
		srLeft = sl;
		srTop = st;
		srRight = sr;
		srBottom = sb;
		stretchType = stype;
	}

	public ScalableMask(int id, float cx, float cy, float sw, float sh,
			int stype) {
		super();
		maskId = id;
		maskBmp = BitmapFactory.decodeResource(WorkSpace.workLayer
				.getResources(), maskId);
		this.centerx = cx;
		this.centery = cy;
		sizew = sw;
		sizeh = sh;
		stretchType = stype;
	}
}
