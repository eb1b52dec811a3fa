/*
 * Tests KeyframeAnimation by building animations through its builder, sampling them at ticks and
 * reading the per-bone pose values back. The cases cover linear interpolation, holding values
 * outside the keyframe range, which keyframe's easing shapes a segment, duplicate ticks, untracked
 * channels reading as zero, and a built animation ignoring later changes.
 */
package org.fenbetia.emotes.core.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.fenbetia.emotes.core.Bone;
import org.fenbetia.emotes.core.BoneTransform;
import org.fenbetia.emotes.core.format.KeyframeAnimation.Channel;
import org.fenbetia.emotes.core.format.KeyframeAnimation.Keyframe;
import org.junit.jupiter.api.Test;

class KeyframeAnimationTest {

    @Test
    void samplesKeyframesIntoAPose() {
        KeyframeAnimation animation = KeyframeAnimation.builder()
                .keyframe(Bone.HEAD, Channel.PITCH, 0, 0, Easing.LINEAR)
                .keyframe(Bone.HEAD, Channel.PITCH, 10, 1, Easing.LINEAR)
                .length(10)
                .build();

        // Tick 5 is halfway from 0 at tick 0 to 1 at tick 10, so linear easing gives 0.5.
        assertEquals(0.5f, animation.sample(5).get(Bone.HEAD).orElseThrow().pitch(), 1e-6f);
    }

    @Test
    void holdsTheEndsAndEasesBySegmentStartOrWithEaseBeforeByItsEnd() {
        KeyframeAnimation.Builder builder = KeyframeAnimation.builder()
                .keyframe(Bone.HEAD, Channel.YAW, 10, 1, Easing.INQUAD)
                .keyframe(Bone.HEAD, Channel.YAW, 20, 3, Easing.LINEAR);
        KeyframeAnimation fromStart = builder.build();
        KeyframeAnimation fromEnd = builder.easeBefore(true).build();

        // With no length set, tick 0 holds the first value 1 and tick 30 holds the last value 3.
        assertEquals(1, yaw(fromStart, 0));
        assertEquals(3, yaw(fromStart, 30));
        // Halfway through the segment, INQUAD from the start keyframe turns 0.5 into 0.25, so 1 +
        // 2 * 0.25 = 1.5.
        assertEquals(1.5f, yaw(fromStart, 15), 1e-6f);
        // With easeBefore, the end keyframe's LINEAR applies instead, so 1 + 2 * 0.5 = 2.
        assertEquals(2, yaw(fromEnd, 15), 1e-6f);
    }

    @Test
    void keepsTheLastKeyframeOfATickAndReadsUntrackedChannelsAsZero() {
        KeyframeAnimation animation = KeyframeAnimation.builder()
                .keyframe(Bone.HEAD, Channel.YAW, 5, 1, Easing.LINEAR)
                .keyframe(Bone.HEAD, Channel.YAW, 5, 2, Easing.LINEAR)
                .keyframe(Bone.BODY, Channel.ROLL, 0, 4, Easing.LINEAR)
                .build();

        // Both keyframes sit at tick 5, and the later-added value 2 wins.
        assertEquals(2, yaw(animation, 5));
        // BODY tracks only roll, so every other component is zero.
        assertEquals(new BoneTransform(0, 0, 0, 0, 0, 4, 0, 0),
                animation.sample(5).get(Bone.BODY).orElseThrow());
    }

    @Test
    void aBuiltAnimationKeepsItsSortedKeyframes() {
        KeyframeAnimation.Builder builder = KeyframeAnimation.builder()
                .keyframe(Bone.HEAD, Channel.YAW, 10, 1, Easing.LINEAR)
                .keyframe(Bone.HEAD, Channel.YAW, 0, 0, Easing.LINEAR)
                .length(10);
        KeyframeAnimation animation = builder.build();
        // Neither change may reach the built animation: the asserts below show the array is a
        // copy, the keyframes are sorted by tick, and the tick-5 value 9 is absent.
        builder.keyframe(Bone.HEAD, Channel.YAW, 5, 9, Easing.LINEAR).length(99);
        animation.keyframes(Bone.HEAD, Channel.YAW)[0] = new Keyframe(0, 7, Easing.LINEAR);

        Keyframe[] keyframes = animation.keyframes(Bone.HEAD, Channel.YAW);
        assertEquals(2, keyframes.length);
        assertEquals(new Keyframe(0, 0, Easing.LINEAR), keyframes[0]);
        assertEquals(10, animation.length());
        assertEquals(0.5f, yaw(animation, 5), 1e-6f);
    }

    private static float yaw(KeyframeAnimation animation, float tick) {
        return animation.sample(tick).get(Bone.HEAD).orElseThrow().yaw();
    }
}
