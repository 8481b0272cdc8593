/*
 * Stand-in for GPUImage's GPUImageOverlayBlendFilter (an OpenGL renderer, not run here): it keeps
 * its second image (setBitmap) and draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * No blend shader of its own, unlike GPUImage's.
 */
public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
}
