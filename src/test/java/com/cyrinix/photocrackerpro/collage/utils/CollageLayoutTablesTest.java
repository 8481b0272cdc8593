package com.cyrinix.photocrackerpro.collage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The grid layout tables the collage picker offers: numbers 1..60, nothing outside. */
public class CollageLayoutTablesTest {

    @Test
    public void everyGridNumberHasItsCellsAndNoOtherNumberHasAny() {
        for (int n = 1; n <= 60; n++) {
            List<ImageDescription> cells = ImageDescription.getImagesForSimpleGrid(n);
            assertNotNull("layout " + n, cells);
            assertTrue("layout " + n + " cells", cells.size() >= 2 && cells.size() <= 7);
        }
        assertNull(ImageDescription.getImagesForSimpleGrid(0));
        assertNull(ImageDescription.getImagesForSimpleGrid(61));
        assertNull(LineDescription.getVLinesForSimpleGrid(61));
    }

    @Test
    public void outerBorderGetsTheFullMarginAndASharedLineHalfOfIt() {
        ImageDescription left = ImageDescription.getImagesForSimpleGrid(2).get(0);
        List<LineDescription> vertical = LineDescription.getVLinesForSimpleGrid(2);
        assertTrue(left.calcRealMargins(1000, 1000, 0.02f, vertical, null));
        assertEquals(20f, left.fLeftM, 0.001f);
        assertEquals(20f, left.fTopM, 0.001f);
        assertEquals((1f - 0.514f) * 1000 + 10f, left.fRightM, 0.01f);
    }
}
