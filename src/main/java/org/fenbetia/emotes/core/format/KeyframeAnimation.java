/*
 * Stores per-bone, per-channel keyframe tracks and samples them into a Pose at any tick. The
 * Builder collects keyframes in call order into per-track lists; the constructor sorts each list
 * by tick and collapses duplicate ticks into a new array, so a built animation does not see later
 * builder calls. sample walks every bone that has at least one keyframe, evaluates each of its
 * tracks through valueAt, and leaves that bone's untracked channels at 0.
 */
package org.fenbetia.emotes.core.format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.fenbetia.emotes.core.Animation;
import org.fenbetia.emotes.core.Bone;
import org.fenbetia.emotes.core.BoneTransform;
import org.fenbetia.emotes.core.Pose;

/**
 * An {@link Animation} defined by per-bone, per-channel keyframe tracks.
 */
public final class KeyframeAnimation implements Animation {
    /** Which degree of freedom of a bone a keyframe track drives. */
    public enum Channel {
        /**
         * Declaration order matters: sample passes values to BoneTransform by ordinal, and the
         * Emotecraft loader indexes rest pivots with the ordinals of X, Y and Z.
         */
        X, Y, Z, PITCH, YAW, ROLL, BEND, BEND_AXIS
    }

    /** A value at a time (in ticks), with the easing used for an adjacent segment. */
    public record Keyframe(float tick, float value, Easing easing) {
    }

    /**
     * A track list is only created when a keyframe is added to it, so every stored array is
     * non-empty, which valueAt relies on when it reads the first element.
     */
    private final Map<Bone, Map<Channel, Keyframe[]>> tracks = new EnumMap<>(Bone.class);
    private final float length;
    private final boolean loops;
    private final float loopStart;
    private final boolean easeBefore;

    private KeyframeAnimation(Builder builder) {
        builder.keyframes.forEach((bone, channels) -> {
            Map<Channel, Keyframe[]> sorted = new EnumMap<>(Channel.class);
            channels.forEach((channel, keyframes) -> sorted.put(channel, sortedUnique(keyframes)));
            tracks.put(bone, sorted);
        });
        this.length = builder.length;
        this.loops = builder.loops;
        this.loopStart = builder.loopStart;
        this.easeBefore = builder.easeBefore;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public float length() {
        return length;
    }

    @Override
    public boolean loops() {
        return loops;
    }

    @Override
    public float loopStart() {
        return loopStart;
    }

    /** The (sorted, de-duplicated) keyframes of one track, or empty if that channel is untracked. */
    public Keyframe[] keyframes(Bone bone, Channel channel) {
        Map<Channel, Keyframe[]> channels = tracks.get(bone);
        Keyframe[] keyframes = channels == null ? null : channels.get(channel);
        // Returns a copy so callers cannot reorder or replace entries of the stored track.
        return keyframes == null ? new Keyframe[0] : keyframes.clone();
    }

    @Override
    public Pose sample(float tick) {
        Pose.Builder pose = Pose.builder();
        float[] values = new float[Channel.values().length];
        for (Map.Entry<Bone, Map<Channel, Keyframe[]>> track : tracks.entrySet()) {
            // The buffer is shared across bones, so it is cleared for each one; otherwise a
            // channel this bone lacks would inherit the previous bone's value.
            Arrays.fill(values, 0.0F);
            for (Map.Entry<Channel, Keyframe[]> channel : track.getValue().entrySet()) {
                values[channel.getKey().ordinal()] = valueAt(channel.getValue(), tick);
            }
            pose.set(track.getKey(), new BoneTransform(values[0], values[1], values[2],
                    values[3], values[4], values[5], values[6], values[7]));
        }
        return pose.build();
    }

    /**
     * Evaluates one track at {@code tick}: holds the first/last value outside the keyed range and
     * eases between the surrounding keyframes otherwise - the <em>next</em> keyframe's easing shapes
     * the segment when {@code easeBefore} is set, else the current one's.
     */
    private float valueAt(Keyframe[] keyframes, float tick) {
        if (tick <= keyframes[0].tick()) {
            return keyframes[0].value();
        }
        for (int i = 0; i + 1 < keyframes.length; i++) {
            Keyframe from = keyframes[i];
            Keyframe to = keyframes[i + 1];
            if (tick < to.tick()) {
                // The divisor is never zero because ticks are strictly increasing after
                // sortedUnique. Example: keyframes at ticks 0 and 10 with values 0 and 4, sampled
                // at 5, give progress 0.5; with a LINEAR first keyframe the result is 2, while
                // with easeBefore and an OUTQUAD second keyframe it is 0 + 4 * 0.75 = 3.
                float progress = (tick - from.tick()) / (to.tick() - from.tick());
                Easing easing = easeBefore ? to.easing() : from.easing();
                return from.value() + (to.value() - from.value()) * easing.apply(progress);
            }
        }
        // Reached at or after the last tick; a tick equal to an interior keyframe's tick instead
        // falls into the following segment with progress 0.
        return keyframes[keyframes.length - 1].value();
    }

    /** Sorts by tick and drops a duplicate tick, keeping the last definition. */
    private static Keyframe[] sortedUnique(List<Keyframe> keyframes) {
        List<Keyframe> sorted = new ArrayList<>(keyframes);
        // List.sort is stable, so keyframes with equal ticks keep their insertion order and the
        // last one added replaces the earlier ones below.
        sorted.sort(Comparator.comparingDouble(Keyframe::tick));
        List<Keyframe> unique = new ArrayList<>(sorted.size());
        for (Keyframe keyframe : sorted) {
            if (!unique.isEmpty() && unique.get(unique.size() - 1).tick() == keyframe.tick()) {
                unique.set(unique.size() - 1, keyframe);
            } else {
                unique.add(keyframe);
            }
        }
        return unique.toArray(Keyframe[]::new);
    }

    public static final class Builder {
        private final Map<Bone, Map<Channel, List<Keyframe>>> keyframes = new EnumMap<>(Bone.class);
        private float length;
        private boolean loops;
        private float loopStart;
        private boolean easeBefore;

        private Builder() {
        }

        public Builder keyframe(Bone bone, Channel channel, float tick, float value, Easing easing) {
            keyframes.computeIfAbsent(bone, b -> new EnumMap<>(Channel.class))
                    .computeIfAbsent(channel, c -> new ArrayList<>())
                    .add(new Keyframe(tick, value, easing));
            return this;
        }

        public Builder length(float length) {
            this.length = length;
            return this;
        }

        /**
         * Only this method sets loops, and only to true; if it is never called the animation does
         * not loop and loopStart stays 0.
         */
        public Builder loop(float loopStart) {
            this.loops = true;
            this.loopStart = loopStart;
            return this;
        }

        public Builder easeBefore(boolean easeBefore) {
            this.easeBefore = easeBefore;
            return this;
        }

        public KeyframeAnimation build() {
            return new KeyframeAnimation(this);
        }
    }
}
