/*
 * Checks Easing: one curve value, loose matching of names to constants, and that every curve is
 * clamped to run from 0 to 1.
 */
package org.fenbetia.emotes.core.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EasingTest {

    @Test
    void easesAValueAlongANamedCurve() {
        // easeInOutQuad at 0.25 is in its first half, 2 × 0.25² = 0.125.
        assertEquals(0.125f, Easing.fromName("easeInOutQuad").apply(0.25f), 1e-6f);
    }

    @Test
    void resolvesNamesLooselyAndFallsBackToLinear() {
        // Case, underscores and an "ease" prefix are ignored, while "ease" alone and unknown names
        // give LINEAR.
        assertEquals(Easing.OUTCUBIC, Easing.fromName("EaseOutCubic"));
        assertEquals(Easing.OUTCUBIC, Easing.fromName("ease_out_cubic"));
        assertEquals(Easing.OUTCUBIC, Easing.fromName("outCubic"));
        assertEquals(Easing.LINEAR, Easing.fromName(null));
        assertEquals(Easing.LINEAR, Easing.fromName("wobble"));
        assertEquals(Easing.LINEAR, Easing.fromName("ease"));
    }

    @Test
    void everyCurveRunsFromZeroToOneOnClampedProgress() {
        for (Easing easing : Easing.values()) {
            assertEquals(0, easing.apply(0), 1e-6f, easing.name());
            assertEquals(1, easing.apply(1), 1e-6f, easing.name());
            // Progress below 0 or above 1 is clamped first.
            assertEquals(0, easing.apply(-0.5f), 1e-6f, easing.name());
            assertEquals(1, easing.apply(1.5f), 1e-6f, easing.name());
        }
        // CONSTANT holds 0 until progress reaches 1.
        assertEquals(0, Easing.CONSTANT.apply(0.999f));
    }
}
