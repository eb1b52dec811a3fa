package org.fenbetia.emotes.core.bend;

import java.util.List;

/**
 * A Bézier curve of {@code degree + 1} control points, evaluated with De Casteljau's algorithm.
 */
public final class Bezier {

    private final Vec3[] points;

    public Bezier(List<Vec3> controlPoints) {
        if (controlPoints.size() < 2) {
            throw new IllegalArgumentException("A B\u00e9zier curve needs at least two control points");
        }
        // Copied into an array, so later changes to the caller's list don't change the curve.
        this.points = controlPoints.toArray(Vec3[]::new);
    }

    public static Bezier of(Vec3... controlPoints) {
        return new Bezier(List.of(controlPoints));
    }

    public int degree() {
        return points.length - 1;
    }

    public List<Vec3> controlPoints() {
        return List.of(points);
    }

    /** Point on the curve for {@code t}, from 0 at the first control point to 1 at the last. */
    public Vec3 point(float t) {
        return deCasteljau(points, t);
    }

    /** Tangent of the curve at {@code t}, evaluated with De Casteljau on the hodograph points. */
    public Vec3 derivative(float t) {
        Vec3[] hodograph = new Vec3[points.length - 1];
        for (int i = 0; i < hodograph.length; i++) {
            // The derivative of a degree-n curve is a degree-(n-1) curve with points n(P[i+1] -
            // P[i]); for a cubic at t = 0 it is 3(P1 - P0).
            hodograph[i] = points[i + 1].sub(points[i]).scale(degree());
        }
        return deCasteljau(hodograph, t);
    }

    private static Vec3 deCasteljau(Vec3[] controlPoints, float t) {
        // Cloned because the reduction overwrites its input in place; without it the curve's own
        // control points would be lost.
        Vec3[] work = controlPoints.clone();
        for (int level = work.length - 1; level > 0; level--) {
            for (int i = 0; i < level; i++) {
                work[i] = work[i].lerp(work[i + 1], t);
            }
        }
        return work[0];
    }
}
