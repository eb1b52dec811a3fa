/*
 * Checks how LimbBend moves points given along the limb's y axis. The first two constructor values
 * are the bent range in y, then the angle, the direction and, last, the piece count that sets
 * cuts(). Points before the range stay put, and points past it carry on along the final direction.
 * anchoredAtEnd fixes the far end instead of the start.
 */
package org.fenbetia.emotes.core.bend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LimbBendTest {

    private static final float HALF_PI = (float) (Math.PI / 2);
    private static final float TOLERANCE = 1e-3f;

    @Test
    void bendsALimb() {
        LimbBend bend = new LimbBend(0, 12, HALF_PI, 0, 0, 4);

        // A quarter turn with direction 0 sends the end toward −z.
        float[] end = bendPoint(bend, 0, 12, 0);
        // The far end swings forward (toward -z) and up.
        assertTrue(end[2] < -3 && end[1] < 10, () -> end[1] + ", " + end[2]);
        // A point before the range, at y −2, is not moved.
        assertArrayEquals(new float[] {0, -2, 0}, bendPoint(bend, 0, -2, 0), TOLERANCE);
        // Four pieces over 0 to 12 give three cuts at steps of 3.
        assertArrayEquals(new float[] {3, 6, 9}, bend.cuts());
    }

    @Test
    void aStraightBendLeavesPointsWhereTheyAre() {
        // An angle of 0 counts as straight even with a nonzero direction.
        LimbBend bend = new LimbBend(0, 12, 0, 1, 0, 4);

        assertTrue(bend.isStraight());
        assertArrayEquals(new float[] {1, 5, 2}, bendPoint(bend, 1, 5, 2), TOLERANCE);
        // y 15 lies past the range and still does not move.
        assertArrayEquals(new float[] {1, 15, 2}, bendPoint(bend, 1, 15, 2), TOLERANCE);
    }

    @Test
    void theFarEndLeansByTheAngleTowardTheDirectionAndGoesOnStraight() {
        LimbBend forward = new LimbBend(0, 12, HALF_PI, 0, 0, 4);
        LimbBend sideways = new LimbBend(0, 12, HALF_PI, HALF_PI, 0, 4);

        // At the far end a quarter turn takes +y to −z for direction 0, and to +x for direction a
        // quarter turn round.
        assertArrayEquals(new float[] {0, 0, -1}, bendDirection(forward, 12), TOLERANCE);
        assertArrayEquals(new float[] {1, 0, 0}, bendDirection(sideways, 12), TOLERANCE);
        assertEquals(HALF_PI, sideways.angleAt(12), TOLERANCE);
        float[] end = bendPoint(sideways, 0, 12, 0);
        float[] past = bendPoint(sideways, 0, 16, 0);
        // Four units past the end in y go four units further along the final direction, +x.
        assertArrayEquals(new float[] {end[0] + 4, end[1], end[2]}, past, TOLERANCE);
    }

    @Test
    void anchoredAtEndKeepsTheFarEndAndSwingsTheStart() {
        LimbBend bend = LimbBend.anchoredAtEnd(0, 12, HALF_PI, 0, 0, 4);

        // The far end stays where it is, so the swing shows up at the start.
        assertArrayEquals(new float[] {0, 12, 0}, bendPoint(bend, 0, 12, 0), TOLERANCE);
        float[] start = bendPoint(bend, 0, 0, 0);
        // The start rises above y 2 and moves toward −z.
        assertTrue(start[2] < -3 && start[1] > 2, () -> start[1] + ", " + start[2]);
    }

    @Test
    void angleAtAgreesWithBendDirection() {
        // Direction 0 bends about -x, which turns +y by an angle a into (0, cos a, -sin a).
        for (LimbBend bend : new LimbBend[] {new LimbBend(0, 12, 1, 0, 0, 4),
                LimbBend.anchoredAtEnd(0, 12, 1, 0, 0, 4)}) {
            // y 4 is inside the range, so both anchors are checked partway through the bend.
            float angle = bend.angleAt(4);
            assertArrayEquals(new float[] {0, (float) Math.cos(angle), (float) -Math.sin(angle)},
                    bendDirection(bend, 4), TOLERANCE);
        }
    }

    @Test
    void cutsEvenlyAndRefusesAnEmptyRange() {
        // The range 2 to 10 in four pieces steps by 2, giving cuts 4, 6 and 8.
        assertArrayEquals(new float[] {4, 6, 8}, new LimbBend(2, 10, 1, 0, 0, 4).cuts());
        // One piece needs no cut.
        assertEquals(0, new LimbBend(2, 10, 1, 0, 0, 1).cuts().length);
        // An empty range is refused, and so is a piece count of zero on the next line.
        assertThrows(IllegalArgumentException.class, () -> new LimbBend(2, 2, 1, 0, 0, 4));
        assertThrows(IllegalArgumentException.class, () -> new LimbBend(0, 12, 1, 0, 0, 0));
    }

    private static float[] bendPoint(LimbBend bend, float x, float y, float z) {
        float[] out = new float[3];
        bend.bendPoint(x, y, z, out);
        return out;
    }

    private static float[] bendDirection(LimbBend bend, float y) {
        float[] out = new float[3];
        // The vector turned is +y, the limb's own axis.
        bend.bendDirection(y, 0, 1, 0, out);
        return out;
    }
}
