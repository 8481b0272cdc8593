/*
 * Holds placement presets for a set of images and builds fixed lists of them. Each preset carries
 * a rotates value, a scales factor, a moves offset stored as a PointF, and a rules value.
 * getRandomImageDescriptions returns a hard-coded list for sizes 0 to 5; its contents do not vary
 * between calls.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class RandomImageDescription {
	public float rotates;
	public float scales;
	public PointF moves;
	public float rules;

	public RandomImageDescription(float rotates, float scales, float moves_x,
			float moves_y, float rules) {
		super();
		this.rotates = rotates;
		this.scales = scales;
		// The two offsets are wrapped in a new PointF, so moves is never shared with the caller.
		this.moves = new PointF(moves_x, moves_y);
		this.rules = rules;
	}

	/**
	 * Overwrites every field in place. moves is replaced by a new PointF rather than mutated, so a
	 * PointF read from an earlier state keeps its old values.
	 */
	public void setValues(float rotates, float scales, float moves_x,
			float moves_y, float rules) {
		this.rotates = rotates;
		this.scales = scales;
		this.moves = new PointF(moves_x, moves_y);
		this.rules = rules;
	}

	public static List<RandomImageDescription> getRandomImageDescriptions(
			int size) {
		List<RandomImageDescription> descriptions = new ArrayList<RandomImageDescription>();
		// Case n adds n + 2 entries: case 0 gives 2 presets and case 5 gives 7. Any size outside 0
		// to 5 matches no case, and the empty list is returned.
		switch (size) {
		case 0:
			descriptions.add(new RandomImageDescription(15, 0.5f, 0.2f, 0.2f,
					1.5f));
			descriptions.add(new RandomImageDescription(0, 0.6f, -0.2f, -0.15f,
					1.5f));
			break;
		case 1:
			descriptions.add(new RandomImageDescription(-15, 0.5f, 0.2f, -0.2f,
					1.5f));
			descriptions.add(new RandomImageDescription(15, 0.55f, -0.2f,
					-0.15f, 1.5f));
			descriptions.add(new RandomImageDescription(0, 0.6f, 0.05f, 0.15f,
					1.5f));
			break;
		case 2:
			descriptions.add(new RandomImageDescription(-10, 0.45f, -0.3f,
					0.15f, 1.5f));
			descriptions.add(new RandomImageDescription(0, 0.7f, 0.1f, -0.12f,
					1.5f));
			descriptions.add(new RandomImageDescription(0, 0.45f, -0.1f, 0.20f,
					1.5f));
			descriptions.add(new RandomImageDescription(15, 0.45f, 0.3f, 0.17f,
					1.5f));
			break;
		// Every rotates value in this case is 0. All entries use rules 0.65 except the last, which
		// uses 1.5.
		case 3:
			descriptions.add(new RandomImageDescription(0, 0.6f, 0f, -0.3f,
					0.65f));
			descriptions.add(new RandomImageDescription(0, 0.55f, -0.25f,
					-0.1f, 0.65f));
			descriptions.add(new RandomImageDescription(0, 0.5f, 0.27f, -0.13f,
					0.65f));
			descriptions.add(new RandomImageDescription(0, 0.5f, -0.2f, 0.3f,
					0.65f));
			descriptions.add(new RandomImageDescription(0, 0.5f, 0.2f, 0.15f,
					1.5f));
			break;
		case 4:
			descriptions.add(new RandomImageDescription(0f, 0.5f, 0f, -0.3f,
					0.65f));
			descriptions.add(new RandomImageDescription(30, 0.5f, -0.25f,
					-0.1f, 0.65f));
			descriptions.add(new RandomImageDescription(-20, 0.5f, 0.27f,
					-0.13f, 0.65f));
			descriptions.add(new RandomImageDescription(45f, 0.5f, -0.2f, 0.15f,
					0.65f));
			descriptions.add(new RandomImageDescription(-60, 0.5f, 0.2f, 0.15f,
					0.65f));
			descriptions.add(new RandomImageDescription(0f, 0.5f, 0f, 0.3f,
					0.65f));
			break;
		// This case mixes three rules values (1.5, 1.0 and 0.65), and every rotates value is 0.
		case 5:
			descriptions.add(new RandomImageDescription(0, 0.5f, 0.05f, 0.1f,
					1.5f));
			descriptions.add(new RandomImageDescription(0, 0.4f, -0.2f, -0.25f,
					1.5f));
			descriptions.add(new RandomImageDescription(0, 0.5f, 0.25f, -0.25f,
					1.0f));
			descriptions.add(new RandomImageDescription(0, 0.5f, -0.27f, -0.1f,
					0.65f));
			descriptions.add(new RandomImageDescription(0, 0.5f, -0.2f, 0.25f,
					1.0f));
			descriptions.add(new RandomImageDescription(0, 0.4f, 0.15f, 0.25f,
					1.5f));
			descriptions.add(new RandomImageDescription(0, 0.5f, 0.27f, 0.1f,
					0.65f));
			break;
		}
		// A new ArrayList is built on every call, so a caller may change the returned list without
		// affecting later calls.
		return descriptions;
	}

}
