package jp.co.cyberagent.android.gpuimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HighPassFilterTest {

    /** The two passes of HighPassFilter's blur, on a copy. */
    private static int[] blur(HighPassFilter filter, int[] pixels, int width, int height) {
        int[] in = pixels.clone();
        int[] out = new int[in.length];
        GaussianFilter.convolveAndTranspose(filter.kernel, in, out, width, height, true, true, false,
                GaussianFilter.CLAMP_EDGES);
        GaussianFilter.convolveAndTranspose(filter.kernel, out, in, height, width, true, false, true,
                GaussianFilter.CLAMP_EDGES);
        return in;
    }

    @Test
    public void blurKeepsFlatImagesFlatUpToClampedEdgesAndSpreadsLinesSidewaysOnly() {
        HighPassFilter filter = new HighPassFilter();
        // A flat image smaller than the radius-10 kernel: only clamped edges keep it flat.
        int[] flat = new int[6 * 4];
        Arrays.fill(flat, 0xff336699);
        assertArrayEquals(flat, blur(filter, flat, 6, 4));

        // A white column on black, 7 wide and 3 tall: every row blurs alike, symmetric about it.
        int[] line = new int[7 * 3];
        Arrays.fill(line, 0xff000000);
        for (int y = 0; y < 3; y++) {
            line[y * 7 + 3] = 0xffffffff;
        }
        int[] blurred = blur(filter, line, 7, 3);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 7; x++) {
                assertEquals(blurred[x], blurred[y * 7 + x]);
                assertEquals(blurred[x], blurred[y * 7 + 6 - x]);
            }
        }
        assertTrue((blurred[3] & 0xff) > (blurred[2] & 0xff));
        assertTrue((blurred[0] & 0xff) > 0);
    }

    @Test
    public void highPassIsOriginalPlusInvertedBlurHalvedKeepingAlpha() {
        int width = 5;
        int height = 4;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = ((0x80 + i) << 24) | ((i * 12) << 16) | ((250 - i * 9) << 8) | (i % 3 * 100);
        }
        HighPassFilter filter = new HighPassFilter();
        int[] blurred = blur(filter, pixels, width, height);
        int[] result = filter.filter(pixels.clone(), width, height);
        for (int i = 0; i < pixels.length; i++) {
            assertEquals(pixels[i] >>> 24, result[i] >>> 24);
            for (int shift = 0; shift <= 16; shift += 8) {
                int original = (pixels[i] >> shift) & 0xff;
                int blur = (blurred[i] >> shift) & 0xff;
                assertEquals((original + 255 - blur) / 2, (result[i] >> shift) & 0xff);
            }
        }

        int[] flat = new int[width * height];
        Arrays.fill(flat, 0xff336699);
        int[] grey = new int[width * height];
        Arrays.fill(grey, 0xff7f7f7f);
        assertArrayEquals(grey, filter.filter(flat, width, height));
    }
}
