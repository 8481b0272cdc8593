/*
 * Produces a high-pass image by blurring the pixels with the inherited Gaussian kernel and
 * averaging each original pixel with the inverted blur, so flat areas turn mid grey and edges
 * stand out.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * High pass filter.
 */
public class HighPassFilter extends GaussianFilter {

    public HighPassFilter() {
        setRadius(10);
    }

    public int[] filter(int[] inPixels, int width, int height) {
        int sizePixels = width * height;
        int[] originPixels = new int[sizePixels];
        int[] outPixels = new int[sizePixels];
        for (int i = 0; i < inPixels.length; i++) {
            originPixels[i] = inPixels[i];
        }
        // Two convolveAndTranspose passes blur one way and then the other, leaving the blurred
        // pixels in inPixels. With a radius of 0 or less the blur is skipped and every channel
        // comes out as 127.
        if (radius > 0) {
            convolveAndTranspose(kernel, inPixels, outPixels, width, height, alpha, alpha && premultiplyAlpha, false, CLAMP_EDGES);
            convolveAndTranspose(kernel, outPixels, inPixels, height, width, alpha, false, alpha && premultiplyAlpha, CLAMP_EDGES);
        }
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int origPixel = originPixels[index];
                int outPixel = inPixels[index];
                int a = origPixel & 0xff000000;
                // Each channel is (original + 255 - blurred) / 2 and the original alpha is kept;
                // for example, 200 and 180 give 137. The result overwrites inPixels.
                int r = ((origPixel >> 16) & 0xff) + (255 - ((outPixel >> 16) & 0xff));
                int g = ((origPixel >> 8) & 0xff) + (255 - ((outPixel >> 8) & 0xff));
                int b = (origPixel & 0xff) + (255 - (outPixel & 0xff));
                inPixels[index] = a | (r / 2 << 16) | (g / 2 << 8) | (b / 2);
                index++;
            }
        }
        return inPixels;
    }

    public String toString() {
        return "Blur/High Pass...";
    }
}
