/*
 * Builds a normalised Gaussian kernel and runs one blur pass over packed ARGB ints. setRadius
 * stores the radius and rebuilds kernel together, and the constructor starts at radius 0, so
 * kernel is never null. The static pass uses only its arguments, so a caller hands it the kernel
 * and the alpha, premultiply and edge flags for each pass, and clamp turns each summed channel
 * back into a byte.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Gaussian blur of ARGB pixel arrays on the CPU, in two one-dimensional passes. A pass blurs each
 * row with the kernel and writes the rows out as columns, so a second pass with width and height
 * swapped blurs the other way and gives the image back upright.
 */
public class GaussianFilter {

    /** Pixels beyond an edge take the value of the edge pixel. */
    public static final int CLAMP_EDGES = 1;

    /** The blur radius in pixels; 0 leaves the image as it is. */
    protected float radius;
    /** Weights of the pixels from -ceil(radius) to +ceil(radius) around a pixel, summing to 1. */
    protected float[] kernel;
    /** Whether alpha is blurred too; otherwise the result is opaque. */
    protected boolean alpha = true;
    /** Whether colours are weighted by their alpha while blurred, so clear pixels add no colour. */
    protected boolean premultiplyAlpha = true;

    /**
     * Radius 0 yields the one-weight kernel [1], so a pass copies every pixel unchanged.
     */
    public GaussianFilter() {
        setRadius(0);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        kernel = makeKernel(radius);
    }

    /** A normal curve whose standard deviation is a third of the radius, cut off at the radius. */
    private static float[] makeKernel(float radius) {
        // Example: radius 1.5 gives r = 2, five weights and sigma 0.5, raw weights about 0.0003,
        // 0.135, 1, 0.135, 0.0003 with total 1.271, normalised to about 0.0003, 0.106, 0.787,
        // 0.106, 0.0003.
        int r = (int) Math.ceil(radius);
        float[] weights = new float[2 * r + 1];
        float sigma = radius / 3;
        float total = 0;
        for (int i = -r; i <= r; i++) {
            // sigma is 0 only at radius 0, where the formula would be 0 / 0, so that single weight
            // is set to 1 instead.
            weights[i + r] = sigma > 0 ? (float) Math.exp(-(i * i) / (2 * sigma * sigma)) : 1;
            total += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= total;
        }
        return weights;
    }

    /**
     * Blurs each of the height rows of inPixels (width pixels each) with kernel and writes pixel
     * (x, y) to outPixels[x * height + y]. premultiply weights the colours by alpha before the
     * blur and unpremultiply divides them by the blurred alpha after it. With an edgeAction other
     * than CLAMP_EDGES, pixels beyond the edges count as transparent black.
     */
    public static void convolveAndTranspose(float[] kernel, int[] inPixels, int[] outPixels, int width,
            int height, boolean alpha, boolean premultiply, boolean unpremultiply, int edgeAction) {
        int r = kernel.length / 2;
        for (int y = 0; y < height; y++) {
            int rowStart = y * width;
            for (int x = 0; x < width; x++) {
                float a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int ix = x + k;
                    // Without CLAMP_EDGES the outside pixel is skipped and its weight is not made
                    // up elsewhere, so near an edge the sums fall short and alpha and colour fade
                    // toward 0.
                    if (ix < 0 || ix >= width) {
                        if (edgeAction != CLAMP_EDGES) {
                            continue;
                        }
                        ix = ix < 0 ? 0 : width - 1;
                    }
                    int pixel = inPixels[rowStart + ix];
                    // The unsigned shift keeps alpha in 0..255, where a signed shift would make it
                    // negative for alpha 128 and above.
                    float pa = (pixel >>> 24);
                    float colourWeight = kernel[k + r] * (premultiply ? pa / 255 : 1);
                    a += kernel[k + r] * pa;
                    red += colourWeight * ((pixel >> 16) & 0xff);
                    green += colourWeight * ((pixel >> 8) & 0xff);
                    blue += colourWeight * (pixel & 0xff);
                }
                // Example: an opaque red pixel and a clear one, weights 0.5 each, premultiplied,
                // give a = 127.5 and red = 127.5, so f = 2 and red returns to 255, and the clear
                // neighbour adds no dark fringe. The a > 0 test skips the division where every
                // pixel read was clear.
                if (unpremultiply && a > 0) {
                    float f = 255 / a;
                    red *= f;
                    green *= f;
                    blue *= f;
                }
                int ia = alpha ? clamp(a) : 0xff;
                // Pixel (x, y) goes to x * height + y. With width 3 and height 2, pixel (2, 1)
                // lands at 5, which is row 2 of an output 2 wide and 3 tall.
                outPixels[x * height + y] = (ia << 24) | (clamp(red) << 16) | (clamp(green) << 8)
                        | clamp(blue);
            }
        }
    }

    private static int clamp(float value) {
        // Adding 0.5 before truncating rounds the value, so 127.6 becomes 128, and the result is
        // then pinned to 0..255.
        int v = (int) (value + 0.5f);
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
