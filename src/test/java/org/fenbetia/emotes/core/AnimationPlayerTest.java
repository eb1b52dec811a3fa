/*
 * Checks how AnimationPlayer turns a game tick plus a partial tick into clip time, counted from
 * the start tick given to its constructor. It covers a clip loaded from JSON, a caller's own
 * Animation and KeyframeAnimation clips that loop or hold. The last test checks that Pose.builder
 * builds poses that later builder changes leave alone.
 */
package org.fenbetia.emotes.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.fenbetia.emotes.core.format.EmotecraftLoader;
import org.fenbetia.emotes.core.format.Easing;
import org.fenbetia.emotes.core.format.KeyframeAnimation;
import org.junit.jupiter.api.Test;

class AnimationPlayerTest {

    @Test
    void playsALoadedEmoteOnTheGameClock() throws IOException {
        Emote emote = EmotecraftLoader.load("nod", """
                {"emote": {"degrees": false, "moves": [
                  {"tick": 0, "head": {"pitch": 0}}, {"tick": 10, "head": {"pitch": 1}}]}}""");
        AnimationPlayer player = new AnimationPlayer(emote.animation(), 100);

        // Started at tick 100, tick 104 with partial 0.5 is clip time 4.5. Pitch runs linearly
        // from 0 to 1 over ticks 0 to 10, so it reads 0.45.
        assertEquals(0.45f, player.sample(104, 0.5f).get(Bone.HEAD).orElseThrow().pitch(), 1e-6f);
        // With no endTick the length is the last move's tick, 10, so the player is finished at
        // tick 100 + 10.
        assertTrue(player.isFinished(110));
    }

    @Test
    void aClipThatDoesNotLoopStopsAtItsLengthThenShowsNothing() {
        // A caller's own Animation, relying on the loops() and loopStart() defaults.
        Animation clip = new Animation() {
            @Override
            public Pose sample(float time) {
                // The pitch equals the time passed in, so each sampled pitch shows the clip time
                // the player used.
                return Pose.builder().set(Bone.HEAD, BoneTransform.rotation(time, 0, 0)).build();
            }

            @Override
            public float length() {
                return 20;
            }
        };
        AnimationPlayer player = new AnimationPlayer(clip, 100);

        // Tick 90 lies 10 ticks before the start, and the pitch of 0 shows the time is held at 0
        // rather than going negative.
        assertEquals(0, player.sample(90, 0).get(Bone.HEAD).orElseThrow().pitch());
        // Tick 130 is 30 ticks in, but the time stops at the length, 20.
        assertEquals(20, player.time(130, 0));
        assertFalse(player.isFinished(119));
        // Finished from tick 120, the start plus the length; from then on sample gives the shared
        // empty pose.
        assertTrue(player.isFinished(120));
        assertSame(Pose.EMPTY, player.sample(120, 0));
    }

    @Test
    void aLoopingClipWrapsIntoItsLoopOrHoldsTheLastFrame() {
        KeyframeAnimation.Builder builder = KeyframeAnimation.builder()
                .keyframe(Bone.HEAD, KeyframeAnimation.Channel.PITCH, 0, 0, Easing.LINEAR)
                .length(20);
        AnimationPlayer looping = new AnimationPlayer(builder.loop(5).build(), 100);
        AnimationPlayer holding = new AnimationPlayer(builder.loop(20).build(), 100);

        // 19.5 ticks in is still before the length of 20, so no wrap happens yet.
        assertEquals(19.5f, looping.time(119, 0.5f));
        // Tick 127 is 27 ticks in, 7 past the length, so it wraps to 5 + 7 = 12.
        assertEquals(12, looping.time(127, 0));
        assertFalse(looping.isFinished(1000));
        // A loop start equal to the length leaves no loop section, so the time holds at 20.
        assertEquals(20, holding.time(137, 0));
    }

    @Test
    void poseBuilderBuildsEmptyOrFixedPoses() {
        assertSame(Pose.EMPTY, Pose.builder().build());

        Pose.Builder builder = Pose.builder().set(Bone.HEAD, BoneTransform.IDENTITY);
        Pose pose = builder.build();
        // Setting the builder after build must not reach the pose already built.
        builder.set(Bone.BODY, BoneTransform.IDENTITY);
        assertEquals(1, pose.bones().size());
    }
}
