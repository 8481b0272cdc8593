/*
 * Stand-in for GPUImage's GPUImageSobelThresholdFilter (an OpenGL renderer, not run here): a
 * filter without parameters that draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Base shaders, not GPUImage's edge shader.
 */
public class GPUImageSobelThresholdFilter extends GPUImageFilter {
}
