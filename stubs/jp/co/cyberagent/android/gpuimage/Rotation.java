/*
 * Stand-in for GPUImage's Rotation (an OpenGL renderer, not run here): the four turns an image can
 * be shown at, in quarter turns clockwise.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Lacks GPUImage's asInt and fromInt conversions.
 */
public enum Rotation {
	NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
