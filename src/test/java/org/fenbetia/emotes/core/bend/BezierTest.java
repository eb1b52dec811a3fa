/*
 * Checks Bezier evaluation and first derivative on a cubic through four points. It also checks the
 * minimum point count and that the curve is cut off from later changes to the caller's list.
 */
package org.fenbetia.emotes.core.bend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BezierTest {

    private static final Vec3 P0 = new Vec3(0, 0, 0);
    private static final Vec3 P1 = new Vec3(0, 1, 0);
    private static final Vec3 P2 = new Vec3(1, 1, 0);
    private static final Vec3 P3 = new Vec3(1, 0, 0);

    @Test
    void evaluatesACubicCurve() {
        Bezier curve = Bezier.of(P0, P1, P2, P3);

        assertEquals(3, curve.degree());
        assertEquals(List.of(P0, P1, P2, P3), curve.controlPoints());
        // At t 0.5 the cubic weights are 1/8, 3/8, 3/8, 1/8. That gives x = 3/8 + 1/8 = 0.5 and y
        // = 3/8 + 3/8 = 0.75.
        assertEquals(new Vec3(0.5f, 0.75f, 0), curve.point(0.5f));
        assertEquals(P3, curve.point(1));
        // At t 0 the derivative is 3 × (P1 − P0) = (0, 3, 0).
        assertEquals(new Vec3(0, 3, 0), curve.derivative(0));
        // At t 0.5 it is 3 × (0.25 × (0,1) + 0.5 × (1,0) + 0.25 × (0,−1)) = (1.5, 0).
        assertEquals(new Vec3(1.5f, 0, 0), curve.derivative(0.5f));
    }

    @Test
    void needsTwoPointsAndKeepsItsOwnCopy() {
        assertThrows(IllegalArgumentException.class, () -> Bezier.of(P0));

        List<Vec3> points = new ArrayList<>(List.of(P0, P3));
        Bezier line = new Bezier(points);
        // Changing the source list afterwards must leave the curve as built.
        points.set(0, P2);
        assertEquals(P0, line.point(0));
    }
}
