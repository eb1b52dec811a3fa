package org.fenbetia.emotes.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * Immutable set of {@link BoneTransform}s produced by sampling an {@link Animation} at one instant.
 */
public final class Pose {

    /**
     * Shared instance for poses that drive no bone; Builder.build() returns it for an empty
     * builder.
     */
    public static final Pose EMPTY = new Pose(new EnumMap<>(Bone.class));

    private final EnumMap<Bone, BoneTransform> bones;

    private Pose(EnumMap<Bone, BoneTransform> bones) {
        this.bones = bones;
    }

    /** Transform for the given bone, if this pose drives it. */
    public Optional<BoneTransform> get(Bone bone) {
        return Optional.ofNullable(bones.get(bone));
    }

    public Map<Bone, BoneTransform> bones() {
        // Unmodifiable copy, so callers cannot change the pose; its iteration order is not Bone
        // order.
        return Map.copyOf(bones);
    }

    public boolean isEmpty() {
        return bones.isEmpty();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final EnumMap<Bone, BoneTransform> bones = new EnumMap<>(Bone.class);

        private Builder() {
        }

        public Builder set(Bone bone, BoneTransform transform) {
            bones.put(bone, transform);
            return this;
        }

        public Pose build() {
            // The map is copied, so later set calls on this builder don't change poses already
            // built.
            return bones.isEmpty() ? EMPTY : new Pose(new EnumMap<>(bones));
        }
    }
}
