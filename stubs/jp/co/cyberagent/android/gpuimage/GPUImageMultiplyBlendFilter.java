/*
 * Stand-in for GPUImage's GPUImageMultiplyBlendFilter (an OpenGL renderer, not run here): it keeps
 * its second image (setBitmap) and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * No blend shader of its own, unlike GPUImage's.
 */
public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {
}
