package org.fenbetia.emotes.core.bend;

/**
 * A single bend placed on a limb, built from one cubic Bézier arc.
 *
 * <p>The arc runs from the top of the bent range down to a joint halfway along it, and from there
 * the lower half swings off in the requested direction. The arc is split into rings, which give
 * where a point travels with the bend ({@link #bendPoint}), how a direction rotates with it
 * ({@link #bendDirection}), and where to cut geometry ({@link #cuts()}).
 *
 * <p>With {@code anchoredAtEnd}, the bend is mirrored so it is anchored at the far end of the range.
 */
public final class LimbBend {

    /**
     * Chords used to measure the arc; a chord sum never exceeds the true curve length.
     */
    private static final int ARC_SAMPLES = 64;

    private final float start;
    private final float length;
    private final boolean anchoredAtEnd;
    private final int segments;
    private final float angle;

    /** Horizontal direction the bend swings in. */
    private final float dirX, dirZ;
    /**
     * Perpendicular to the swing direction in the horizontal plane; both are unit vectors since
     * sin² + cos² = 1.
     */
    private final float axisX, axisZ;

    // One ring per boundary: where the arc crosses that height, and which way it leans there.
    private final float[] ringX, ringY, ringZ;
    /**
     * Lean from +y toward the swing direction: the first ring is 0, and the last equals angle
     * while |angle| < π.
     */
    private final float[] ringAngle;

    /**
     * @param start start height of the bent range
     * @param end end height of the bent range; greater than {@code start}
     * @param angle how far the lower piece swings away from straight
     * @param direction compass direction it swings in, in radians
     * @param sharpness {@code 0} for a smooth curve, {@code 1} for a hard edge
     * @param segments number of pieces the bent range is divided into
     */
    public LimbBend(float start, float end, float angle, float direction,
            float sharpness, int segments) {
        this(start, end, angle, direction, sharpness, segments, false);
    }

    public static LimbBend anchoredAtEnd(float start, float end, float angle, float direction,
            float sharpness, int segments) {
        return new LimbBend(start, end, angle, direction, sharpness, segments, true);
    }

    private LimbBend(float start, float end, float angle, float direction,
            float sharpness, int segments, boolean anchoredAtEnd) {
        if (end <= start) {
            throw new IllegalArgumentException("end must be below start");
        }
        if (segments < 1) {
            throw new IllegalArgumentException("segments must be at least 1");
        }
        this.start = start;
        this.length = end - start;
        this.anchoredAtEnd = anchoredAtEnd;
        this.segments = segments;
        this.angle = angle;
        // Direction 0 swings toward -z, and π/2 toward +x.
        this.dirX = (float) Math.sin(direction);
        this.dirZ = (float) -Math.cos(direction);
        this.axisX = dirZ;
        this.axisZ = -dirX;
        this.ringX = new float[segments + 1];
        this.ringY = new float[segments + 1];
        this.ringZ = new float[segments + 1];
        this.ringAngle = new float[segments + 1];

        // Straight bends keep ringX, ringZ and ringAngle at zero with evenly spaced ringY, so
        // bendPoint returns points unchanged.
        if (isStraight()) {
            for (int i = 0; i <= segments; i++) {
                ringY[i] = start + length * i / segments;
            }
            return;
        }
        buildRings(spine(Math.max(0f, Math.min(1f, sharpness))));
    }

    /** Whether the angle is too small to bend anything. */
    public boolean isStraight() {
        return Math.abs(angle) < 1e-4f;
    }

    public int segments() {
        return segments;
    }

    public float start() {
        return start;
    }

    public float end() {
        return start + length;
    }

    /** Vertical positions to cut geometry at so the bent part becomes {@code segments} pieces. */
    public float[] cuts() {
        // Segments - 1 interior heights, so one segment gives no cuts. Even spacing is symmetric,
        // so the same cuts fit a bend anchored at the end.
        float[] cuts = new float[segments - 1];
        for (int i = 1; i < segments; i++) {
            cuts[i - 1] = start + length * i / segments;
        }
        return cuts;
    }

    /** The cubic curve the bend follows. */
    private Bezier spine(float sharpness) {
        // Both halves are half the range long: the upper runs along +y to the joint, the lower
        // along a unit vector tilted by angle toward dir.
        float half = length / 2f;
        Vec3 top = new Vec3(0f, start, 0f);
        Vec3 joint = new Vec3(0f, start + half, 0f);
        Vec3 lower = new Vec3(
                dirX * (float) Math.sin(angle), (float) Math.cos(angle), dirZ * (float) Math.sin(angle));
        Vec3 bottom = joint.add(lower.scale(half));
        // Ranges from 2/3 at sharpness 0 to 1, where both inner points sit on the joint and the
        // curve has a corner. With start 0 and length 12, the joint is at y 6 and the upper inner
        // point at y 4.
        float pull = 2f / 3f + sharpness / 3f;
        return Bezier.of(
                top, top.lerp(joint, pull),
                bottom.lerp(joint, pull), bottom);
    }

    /**
     * Walks the curve by arc length and lays one ring at every boundary, so the rings are evenly
     * spaced along the curve rather than along its parameter.
     */
    private void buildRings(Bezier curve) {
        float[] ts = new float[ARC_SAMPLES + 1];
        float[] lengths = new float[ARC_SAMPLES + 1];
        Vec3 previous = curve.point(0f);
        for (int i = 1; i <= ARC_SAMPLES; i++) {
            ts[i] = i / (float) ARC_SAMPLES;
            Vec3 point = curve.point(ts[i]);
            lengths[i] = lengths[i - 1] + point.sub(previous).length();
            previous = point;
        }
        // The curve is never longer than the two straight halves it rounds off; scaling about top
        // stretches it back to length so the bent limb keeps its size.
        float scale = length / lengths[ARC_SAMPLES];
        Vec3 top = curve.point(0f);
        Vec3 dir = new Vec3(dirX, 0f, dirZ);

        int sample = 0;
        for (int i = 0; i <= segments; i++) {
            float target = (lengths[ARC_SAMPLES] * i) / segments;
            // Targets only grow, so the search resumes from the last sample; stopping at
            // ARC_SAMPLES - 1 keeps sample + 1 in range.
            while (sample < ARC_SAMPLES - 1 && lengths[sample + 1] < target) {
                sample++;
            }
            float span = lengths[sample + 1] - lengths[sample];
            // A zero-length chord takes its start instead of dividing by zero.
            float f = span > 0 ? (target - lengths[sample]) / span : 0f;
            float t = ts[sample] + (ts[sample + 1] - ts[sample]) * f;

            Vec3 center = top.add(curve.point(t).sub(top).scale(scale));
            Vec3 tangent = curve.derivative(t);
            ringX[i] = center.x();
            ringY[i] = center.y();
            ringZ[i] = center.z();
            // At t = 0 the tangent points along +y, so the first ring's angle is 0.
            ringAngle[i] = (float) Math.atan2(tangent.dot(dir), tangent.y());
        }
    }

    /** Where a point travels with the bend, written into {@code out}. */
    public void bendPoint(float x, float y, float z, float[] out) {
        if (anchoredAtEnd) {
            // Mirror about the middle of the range (start 0, length 12: y 3 maps to 9), bend from
            // the start, then mirror the height back.
            bendPointFromStart(x, mirror(y), z, out);
            out[1] = mirror(out[1]);
        } else {
            bendPointFromStart(x, y, z, out);
        }
    }

    /** The bend's rotation at {@code y}, applied to a direction vector, written into {@code out}. */
    public void bendDirection(float y, float x, float dy, float z, float[] out) {
        if (anchoredAtEnd) {
            rotate(x, -dy, z, angleFromStart(mirror(y)), out);
            out[1] = -out[1];
        } else {
            rotate(x, dy, z, angleFromStart(y), out);
        }
    }

    /** The bend's angle at {@code y}, for callers that rotate something themselves. */
    public float angleAt(float y) {
        // Reflecting in y, rotating and reflecting back equals rotating by the negated angle about
        // the same horizontal axis, so this matches bendDirection.
        return anchoredAtEnd ? -angleFromStart(mirror(y)) : angleFromStart(y);
    }

    /** Axis the bend rotates around. */
    public Vec3 axis() {
        return new Vec3(axisX, 0f, axisZ);
    }

    private float mirror(float y) {
        return 2f * start + length - y;
    }

    /**
     * Rotates a point by the interpolated ring angle and moves it onto the interpolated ring
     * center; points outside the bent range keep their offset past its ends.
     */
    private void bendPointFromStart(float x, float y, float z, float[] out) {
        // Height fraction equals arc-length fraction because rings are evenly spaced along the
        // scaled arc. Start 0, length 8, 4 segments: y 3 gives along 1.5, halfway between rings 1
        // and 2.
        float along = (y - start) / length * segments;
        float extra = 0f;
        int ring;
        float f;
        // Outside the range the distance past the end is kept as a y offset and turned with the
        // end ring, so the rest of the limb continues straight.
        if (along <= 0f) {
            ring = 0;
            f = 0f;
            extra = y - start;
        } else if (along >= segments) {
            ring = segments - 1;
            f = 1f;
            extra = y - (start + length);
        } else {
            ring = Math.min((int) along, segments - 1);
            f = along - ring;
        }
        float cx = lerp(ringX[ring], ringX[ring + 1], f);
        float cy = lerp(ringY[ring], ringY[ring + 1], f);
        float cz = lerp(ringZ[ring], ringZ[ring + 1], f);
        float a = lerp(ringAngle[ring], ringAngle[ring + 1], f);
        rotate(x, extra, z, a, out);
        out[0] += cx;
        out[1] += cy;
        out[2] += cz;
    }

    /** Bend angle at {@code y}, interpolated between rings and clamped to the bent range. */
    private float angleFromStart(float y) {
        // Clamped, so heights outside the range get the end rings' angles.
        float along = Math.max(0f, Math.min(segments, (y - start) / length * segments));
        int ring = Math.min((int) along, segments - 1);
        return lerp(ringAngle[ring], ringAngle[ring + 1], along - ring);
    }

    /** Rodrigues' rotation of a vector around {@link #axis()}. */
    private void rotate(float x, float y, float z, float a, float[] out) {
        // The axis is a unit vector with no y part, so the y terms of k × v and k(k · v) drop out.
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        // k x v
        float crossX = -axisZ * y;
        float crossY = axisZ * x - axisX * z;
        float crossZ = axisX * y;
        float dot = axisX * x + axisZ * z;
        out[0] = x * cos + crossX * sin + axisX * dot * (1f - cos);
        out[1] = y * cos + crossY * sin;
        out[2] = z * cos + crossZ * sin + axisZ * dot * (1f - cos);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
