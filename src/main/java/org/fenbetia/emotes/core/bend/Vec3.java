package org.fenbetia.emotes.core.bend;

/** An immutable three-component vector, used for control points, ring centres and tangents. */
public record Vec3(float x, float y, float z) {

    /** Component-wise sum. */
    public Vec3 add(Vec3 other) {
        return new Vec3(x + other.x, y + other.y, z + other.z);
    }

    /** Component-wise difference, {@code this - other}. */
    public Vec3 sub(Vec3 other) {
        return new Vec3(x - other.x, y - other.y, z - other.z);
    }

    /** This vector times a scalar. */
    public Vec3 scale(float factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    /** The point {@code t} of the way from this vector to {@code other}; 0 gives this, 1 gives other. */
    public Vec3 lerp(Vec3 other, float t) {
        return new Vec3(x + (other.x - x) * t, y + (other.y - y) * t, z + (other.z - z) * t);
    }

    /** Dot product. */
    public float dot(Vec3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    /** Euclidean length. */
    public float length() {
        return (float) Math.sqrt(dot(this));
    }
}
