/*
 * Checks QuadSplitter.split, which cuts a four-corner quad across y at given heights into strips
 * ordered from low y up. Every component of each corner, texture values included, is interpolated
 * at a cut.
 */
package org.fenbetia.emotes.core.bend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class QuadSplitterTest {

    @Test
    void cutsALimbFaceAtTheBendsCuts() {
        float[][] face = {{-2, 0, -2}, {2, 0, -2}, {2, 12, -2}, {-2, 12, -2}};

        // Cuts at 3, 6 and 9 give four strips, and strip 1 spans y 3 to 6.
        List<float[][]> strips = QuadSplitter.split(face, new LimbBend(0, 12, 1, 0, 0, 4).cuts());

        assertEquals(4, strips.size());
        assertArrayEquals(new float[][] {{-2, 3, -2}, {2, 3, -2}, {2, 6, -2}, {-2, 6, -2}}, strips.get(1));
    }

    @Test
    void interpolatesEveryComponentInWindingOrder() {
        // x, y, z, u, v: the bottom edge runs the other way round from the top one.
        float[][] quad = {{0, 8, 0, 0, 1}, {4, 8, 0, 1, 1}, {4, 0, 0, 1, 0}, {0, 0, 0, 0, 0}};

        // The cut at y 2 lies a quarter of the way up from 0 to 8, so v goes from 0 to 0.25.
        List<float[][]> strips = QuadSplitter.split(quad, new float[] {2});

        // Each strip keeps the quad's corner order, so this lower strip starts with its top edge.
        assertArrayEquals(new float[][] {{0, 2, 0, 0, 0.25f}, {4, 2, 0, 1, 0.25f}, {4, 0, 0, 1, 0},
                {0, 0, 0, 0, 0}}, strips.get(0));
        assertArrayEquals(new float[][] {{0, 8, 0, 0, 1}, {4, 8, 0, 1, 1}, {4, 2, 0, 1, 0.25f},
                {0, 2, 0, 0, 0.25f}}, strips.get(1));
    }

    @Test
    void dropsCutsOutsideOrAtTheEdgesAndReturnsAFlatQuadAsIs() {
        float[][] quad = {{0, 0, 0}, {4, 0, 0}, {4, 8, 0}, {0, 8, 0}};
        // Cuts −1 and 9 fall outside, and 0.00005 and 7.99995 fall within a small distance of the
        // edges. Only 4 is left, giving two strips.
        assertEquals(2, QuadSplitter.split(quad, new float[] {-1, 0.00005f, 4, 7.99995f, 9}).size());

        float[][] flat = {{0, 1, 0}, {4, 1, 0}, {4, 1, 4}, {0, 1, 4}};
        // A quad with no extent in y cannot be cut, so the same array comes back as the only
        // strip.
        List<float[][]> strips = QuadSplitter.split(flat, new float[] {1});
        assertEquals(1, strips.size());
        assertSame(flat, strips.get(0));
    }
}
