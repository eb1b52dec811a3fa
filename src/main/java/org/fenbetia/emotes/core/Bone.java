package org.fenbetia.emotes.core;

/** Canonical bones an animation can drive. */
public enum Bone {
    /**
     * Pose keys an EnumMap by these, so a pose holds one transform per bone.
     */
    ROOT,
    HEAD,
    BODY,
    RIGHT_ARM,
    LEFT_ARM,
    RIGHT_LEG,
    LEFT_LEG
}
