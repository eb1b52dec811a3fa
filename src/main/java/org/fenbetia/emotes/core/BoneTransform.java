package org.fenbetia.emotes.core;

/**
 * Offset and rotation applied to a single bone for one pose.
 *
 * <p>{@code x}, {@code y} and {@code z} are the position offset; {@code pitch}, {@code yaw} and
 * {@code roll} the rotation.
 *
 * <p>{@code bend} is the bend angle of the limb and {@code bendAxis} the direction it bends in.
 */
public record BoneTransform(float x, float y, float z, float pitch, float yaw, float roll,
        float bend, float bendAxis) {

    /**
     * All zeros: no offset, no rotation and no bend.
     */
    public static final BoneTransform IDENTITY = new BoneTransform(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);

    /** A transform that only changes the bone's orientation. */
    public static BoneTransform rotation(float pitch, float yaw, float roll) {
        // Offset and bend stay zero.
        return new BoneTransform(0f, 0f, 0f, pitch, yaw, roll, 0f, 0f);
    }

    /** Copy of this transform with the given bend angle and bend axis. */
    public BoneTransform withBend(float bend, float bendAxis) {
        // Returns a new record and leaves this one unchanged.
        return new BoneTransform(x, y, z, pitch, yaw, roll, bend, bendAxis);
    }
}
