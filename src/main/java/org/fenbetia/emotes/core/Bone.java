package org.fenbetia.emotes.core;

/**
 * Canonical bones an animation can drive.
 *
 * <p>Pose keys an EnumMap by these, so a pose holds one transform per bone.
 */
public enum Bone {
    ROOT,
    HEAD,
    BODY,
    RIGHT_ARM,
    LEFT_ARM,
    RIGHT_LEG,
    LEFT_LEG
}
