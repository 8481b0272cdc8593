package jp.co.cyberagent.android.gpuimage;

/**
 * Brightens or darkens the image
 */
public class GPUImageBrightnessFilter2 extends GPUImageColorMatrixFilter {

    /**
     * @param brightness The offset added to each color channel
     */
    public GPUImageBrightnessFilter2(final float brightness) {
        // Row-major 4x4 matrix whose last column adds brightness to red, green and blue; an
        // intensity of 1 applies the matrix in full.
        super(1.0f,
            new float[] {
                1f,0f,0f,brightness,
                0f,1f,0f,brightness,
                0f,0f,1f,brightness,
                0f,0f,0f,1f
            });
    }
}
