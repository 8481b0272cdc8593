/*
 * Checks the grid layout tables that ImageDescription and LineDescription give for layouts 1 to
 * 60. Every divider must end on a line of the other direction. Every cell must keep a positive
 * width and height after margins on a 1000 x 1000 collage. The cells, rebuilt on a unit square
 * from their dividers, must cover it with no overlap and no gap.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The grid layout tables the collage picker offers, numbers 1..60. */
public class CollageLayoutTablesTest {

    @Test
    public void outerBorderGetsTheFullMarginAndASharedLineHalfOfIt() {
        ImageDescription left = ImageDescription.getImagesForSimpleGrid(2).get(0);
        List<LineDescription> vertical = LineDescription.getVLinesForSimpleGrid(2);
        assertTrue(left.calcRealMargins(1000, 1000, 0.02f, vertical, null));
        assertEquals(20f, left.fLeftM, 0.001f);
        assertEquals(20f, left.fTopM, 0.001f);
        // A margin of 0.02 on 1000 px gives 20 px at the border. The right edge sits on the
        // divider at 0.514, so its margin is the 486 px beyond that divider plus half of 20, which
        // makes 496 in all.
        assertEquals((1f - 0.514f) * 1000 + 10f, left.fRightM, 0.01f);
    }

    @Test
    public void everyLayoutsCellsTileTheCollageAndItsDividersEndOnLinesThatExist() {
        for (int n = 1; n <= 60; n++) {
            List<LineDescription> vertical = LineDescription.getVLinesForSimpleGrid(n);
            // The horizontal list may be null for a layout with no horizontal dividers, and
            // assertLinesEndOn skips a null list.
            List<LineDescription> horizontal = LineDescription.getHLinesForGrid(n);
            assertLinesEndOn(n, vertical, horizontal);
            assertLinesEndOn(n, horizontal, vertical);
            List<ImageDescription> cells = ImageDescription.getImagesForSimpleGrid(n);
            float[][] rects = new float[cells.size()][];
            float area = 0;
            for (int i = 0; i < cells.size(); i++) {
                ImageDescription c = cells.get(i);
                assertTrue("layout " + n + " cell " + i, c.calcRealMargins(1000, 1000, 0.02f, vertical, horizontal));
                assertTrue("layout " + n + " cell " + i + " area",
                        1000 - c.fLeftM - c.fRightM > 0 && 1000 - c.fTopM - c.fBottomM > 0);
                // An index of -1 means the collage border, which is 0 for left and top and 1 for
                // right and bottom.
                rects[i] = new float[] {edge(c.iLeft, vertical, 0), edge(c.iTop, horizontal, 0),
                        edge(c.iRight, vertical, 1), edge(c.iBottom, horizontal, 1)};
                area += (rects[i][2] - rects[i][0]) * (rects[i][3] - rects[i][1]);
                for (int j = 0; j < i; j++) {
                    float w = Math.min(rects[i][2], rects[j][2]) - Math.max(rects[i][0], rects[j][0]);
                    float h = Math.min(rects[i][3], rects[j][3]) - Math.max(rects[i][1], rects[j][1]);
                    // Cells that only share an edge give zero overlap, so a pair fails only when
                    // the width and the height of the overlap are both positive.
                    assertFalse("layout " + n + " cells " + j + " and " + i + " overlap", w > 1e-4f && h > 1e-4f);
                }
            }
            assertEquals("layout " + n + " covered area", 1f, area, 1e-4f);
        }
    }

    /** Every line's non-negative startp/endp names a line of the other direction. */
    private static void assertLinesEndOn(int n, List<LineDescription> lines, List<LineDescription> others) {
        if (lines == null) return;
        assertFalse("layout " + n + " empty list", lines.isEmpty());
        for (LineDescription l : lines) {
            for (int p : new int[] {l.startp, l.endp}) {
                // -1 marks a line that runs all the way to the collage border.
                assertTrue("layout " + n + " index " + p, p == -1 || (others != null && p < others.size()));
            }
            assertTrue("layout " + n + " varp " + l.varp, l.varp > 0 && l.varp < 1);
        }
    }

    private static float edge(int index, List<LineDescription> lines, float border) {
        return index == -1 ? border : lines.get(index).varp;
    }
}
