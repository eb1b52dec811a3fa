/*
 * Turns linear progress into eased progress for keyframe segments: fromName resolves a curve from
 * a text name, with LINEAR as the fallback, and apply clamps its input to [0, 1] before evaluating
 * the chosen constant's formula. The polynomial families share the in, out and inOut helpers and
 * differ only in exponent. The three bounce curves are all built by reflecting or halving the one
 * bounce helper. No state is kept; each result depends only on the constant and the progress
 * value.
 */
package org.fenbetia.emotes.core.format;

import java.util.Locale;

/**
 * Keyframe interpolation curves, named and shaped after the standard easing functions.
 *
 * <p>Each constant maps a linear progress value {@code t} in {@code [0, 1]} to an eased value that
 * also spans {@code [0, 1]} (the elastic and back curves may overshoot the range in between).
 */
public enum Easing {
    LINEAR,
    CONSTANT,
    INSINE, OUTSINE, INOUTSINE,
    INQUAD, OUTQUAD, INOUTQUAD,
    INCUBIC, OUTCUBIC, INOUTCUBIC,
    INQUART, OUTQUART, INOUTQUART,
    INQUINT, OUTQUINT, INOUTQUINT,
    INEXPO, OUTEXPO, INOUTEXPO,
    INCIRC, OUTCIRC, INOUTCIRC,
    INBACK, OUTBACK, INOUTBACK,
    INELASTIC, OUTELASTIC, INOUTELASTIC,
    INBOUNCE, OUTBOUNCE, INOUTBOUNCE;

    // Overshoot constants for the back curves.
    private static final double BACK = 1.70158;
    private static final double BACK_INOUT = 2.5949095;

    /**
     * Resolves a curve from its name; unknown or null names fall back to {@link #LINEAR}. Tolerant of
     * case, underscores, and an {@code ease}/{@code Ease} prefix, so names such as
     * {@code EaseOutCubic} and plain short forms both resolve to the right curve.
     */
    public static Easing fromName(String name) {
        if (name == null) {
            return LINEAR;
        }
        // Upper-casing with Locale.ROOT keeps the key independent of the default locale, and
        // dropping underscores lets ease_in_out_sine become EASEINOUTSINE.
        String key = name.toUpperCase(Locale.ROOT).replace("_", "");
        if (key.startsWith("EASE")) {
            // Stripping the prefix turns EASEOUTCUBIC into OUTCUBIC; a bare "ease" leaves an empty
            // key, which valueOf rejects, so the result is LINEAR.
            key = key.substring(4);
        }
        try {
            return Easing.valueOf(key);
        } catch (IllegalArgumentException ignored) {
            return LINEAR;
        }
    }

    /** Applies the curve to a linear progress value {@code t} clamped to {@code [0, 1]}. */
    public float apply(float progress) {
        double t = Math.max(0.0F, Math.min(1.0F, progress));
        return switch (this) {
            case LINEAR -> (float) t;
            // Jumps only at the very end; inside a keyframe segment progress stays below 1, so
            // this holds the segment's starting value throughout.
            case CONSTANT -> t < 1.0 ? 0.0F : 1.0F;

            case INSINE -> (float) (1 - Math.cos(t * Math.PI / 2));
            case OUTSINE -> (float) Math.sin(t * Math.PI / 2);
            case INOUTSINE -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);

            case INQUAD -> (float) in(t, 2);
            case OUTQUAD -> (float) out(t, 2);
            case INOUTQUAD -> (float) inOut(t, 2);

            case INCUBIC -> (float) in(t, 3);
            case OUTCUBIC -> (float) out(t, 3);
            case INOUTCUBIC -> (float) inOut(t, 3);

            case INQUART -> (float) in(t, 4);
            case OUTQUART -> (float) out(t, 4);
            case INOUTQUART -> (float) inOut(t, 4);

            case INQUINT -> (float) in(t, 5);
            case OUTQUINT -> (float) out(t, 5);
            case INOUTQUINT -> (float) inOut(t, 5);

            // Without the guard t = 0 would give 2^-10, about 0.00098, instead of exactly 0;
            // OUTEXPO pins t = 1 the same way.
            case INEXPO -> t == 0.0 ? 0.0F : (float) Math.pow(2.0, 10.0 * t - 10.0);
            case OUTEXPO -> t == 1.0 ? 1.0F : (float) (1.0 - Math.pow(2.0, -10.0 * t));
            case INOUTEXPO -> t != 0.0 && t != 1.0
                    ? t < 0.5
                    ? (float) (Math.pow(2.0, 20.0 * t - 10.0) / 2.0)
                    : (float) ((2.0 - Math.pow(2.0, -20.0 * t + 10.0)) / 2.0)
                    : (float) t;

            case INCIRC -> (float) (1.0 - Math.sqrt(1.0 - t * t));
            case OUTCIRC -> (float) Math.sqrt(1.0 - (t - 1.0) * (t - 1.0));
            case INOUTCIRC -> t < 0.5
                    ? (float) ((1.0 - Math.sqrt(1.0 - 4.0 * t * t)) / 2.0)
                    : (float) ((Math.sqrt(1.0 - Math.pow(-2.0 * t + 2.0, 2.0)) + 1.0) / 2.0);

            // Dips below zero before rising: at t = 0.5 it gives 2.70158 * 0.125 - 1.70158 * 0.25,
            // about -0.088.
            case INBACK -> (float) ((BACK + 1.0) * t * t * t - BACK * t * t);
            case OUTBACK -> (float) (1.0 + (BACK + 1.0) * Math.pow(t - 1.0, 3.0) + BACK * Math.pow(t - 1.0, 2.0));
            case INOUTBACK -> t < 0.5
                    ? (float) ((Math.pow(2.0 * t, 2.0) *
                            ((BACK_INOUT + 1.0) * 2.0 * t - BACK_INOUT)) / 2.0)
                    : (float) ((Math.pow(2.0 * t - 2.0, 2.0) *
                            ((BACK_INOUT + 1.0) * (t * 2.0 - 2.0) + BACK_INOUT) + 2.0) / 2.0);

            case INELASTIC -> t != 0.0 && t != 1.0
                    ? (float) (-Math.pow(2.0, 10.0 * t - 10.0) * Math.sin((t * 10.0 - 10.75) * 2.0943951023931953))
                    : (float) t;
            case OUTELASTIC -> t != 0.0 && t != 1.0
                    ? (float) (Math.pow(2.0, -10.0 * t) * Math.sin((t * 10.0 - 0.75) * 2.0943951023931953) + 1.0)
                    : (float) t;
            case INOUTELASTIC -> t != 0.0 && t != 1.0
                    ? t < 0.5
                    ? (float) (-(Math.pow(2.0, 20.0 * t - 10.0) * Math.sin((20.0 * t - 11.125) * 1.3962634015954636)) / 2.0)
                    : (float) (Math.pow(2.0, -20.0 * t + 10.0) * Math.sin((20.0 * t - 11.125) * 1.3962634015954636) / 2.0 + 1.0)
                    : (float) t;

            case INBOUNCE -> (float) (1.0 - bounce(1.0 - t));
            case OUTBOUNCE -> (float) bounce(t);
            // Each half runs a bounce over a doubled range squeezed into half the output; at t =
            // 0.5 the second branch gives (1 + bounce(0)) / 2 = 0.5.
            case INOUTBOUNCE -> t < 0.5
                    ? (float) ((1.0 - bounce(1.0 - 2.0 * t)) / 2.0)
                    : (float) ((1.0 + bounce(2.0 * t - 1.0)) / 2.0);
        };
    }

    private static double in(double t, int power) {
        return Math.pow(t, power);
    }

    private static double out(double t, int power) {
        return 1.0 - Math.pow(1.0 - t, power);
    }

    private static double inOut(double t, int power) {
        // Both halves give 0.5 at t = 0.5; with power 2, t = 0.25 yields 2 * 0.0625 = 0.125 and t
        // = 0.75 yields 1 - 0.25 / 2 = 0.875.
        return t < 0.5
                ? Math.pow(2.0, power - 1) * Math.pow(t, power)
                : 1.0 - Math.pow(-2.0 * t + 2.0, power) / 2.0;
    }

    private static double bounce(double t) {
        double n = 7.5625;
        double d = 2.75;
        if (t < 1.0 / d) {
            return n * t * t;
        } else if (t < 2.0 / d) {
            // Java evaluates the left operand first, so the compound assignment shifts t before
            // the second factor reads it, and the product squares the shifted value.
            return n * (t -= 1.5 / d) * t + 0.75;
        } else if (t < 2.5 / d) {
            return n * (t -= 2.25 / d) * t + 0.9375;
        } else {
            // Trace for t = 1: 1 - 2.625 / 2.75 is about 0.04545, squared and times 7.5625 gives
            // 0.015625, plus 0.984375 gives 1.
            return n * (t -= 2.625 / d) * t + 0.984375;
        }
    }
}
