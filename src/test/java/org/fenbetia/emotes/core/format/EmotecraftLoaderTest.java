/*
 * Checks EmotecraftLoader's conversion of Emotecraft JSON into an Emote and its KeyframeAnimation.
 * It covers text fallbacks, part-to-bone mapping, scaling, sign flips and rest-pivot offsets, and
 * degree and turn handling. It also checks string booleans, the torso rule for old files, the
 * length and loop rules, and refusal of input without a moves array.
 */
package org.fenbetia.emotes.core.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.fenbetia.emotes.core.Bone;
import org.fenbetia.emotes.core.Emote;
import org.fenbetia.emotes.core.format.KeyframeAnimation.Channel;
import org.fenbetia.emotes.core.format.KeyframeAnimation.Keyframe;
import org.junit.jupiter.api.Test;

class EmotecraftLoaderTest {

    private static final float HALF_PI = (float) (Math.PI / 2);

    @Test
    void loadsAnEmoteFile() throws IOException {
        // A right-arm x of −4 minus its rest pivot of −5 gives 1, and a pitch of 90 degrees gives
        // half pi.
        Emote emote = EmotecraftLoader.load("wave", """
                {"name": "Wave", "author": "Ann", "version": 3, "emote": {"moves": [
                  {"tick": 2, "easing": "easeOutQuad", "rightArm": {"x": -4, "pitch": 90}}]}}""");

        assertEquals("Wave", emote.name());
        assertEquals("Ann", emote.author());
        assertEquals("", emote.description());
        KeyframeAnimation animation = (KeyframeAnimation) emote.animation();
        assertArrayEquals(new Keyframe[] {new Keyframe(2, 1, Easing.OUTQUAD)},
                animation.keyframes(Bone.RIGHT_ARM, Channel.X));
        assertEquals(HALF_PI, animation.keyframes(Bone.RIGHT_ARM, Channel.PITCH)[0].value(), 1e-6f);
        // With no endTick or stopTick, the length is the largest tick, 2.
        assertEquals(2, animation.length());
    }

    @Test
    void convertsEachPartIntoItsBone() throws IOException {
        // Version 3 keeps torso on BODY, so the two BODY bend keyframes come from body at tick 0
        // and torso at tick 1.
        KeyframeAnimation animation = animation("""
                "moves": [
                  {"tick": 0, "body": {"x": 1, "y": 1, "z": 1, "pitch": 90, "yaw": 90, "roll": 90, "bend": 90},
                   "leftLeg": {"x": 1.9, "y": 13, "z": 0.1, "bend": 90}, "head": {"pitch": "45"}},
                  {"tick": 1, "torso": {"bend": 45}}, {"tick": 2, "turn": 1, "head": {"yaw": 0}}]""", 3);

        // body maps to ROOT. Its translations of 1 become −16, −16 and 16, pitch and yaw are
        // negated, and roll is kept.
        assertEquals(-16, value(animation, Bone.ROOT, Channel.X));
        assertEquals(-16, value(animation, Bone.ROOT, Channel.Y));
        assertEquals(16, value(animation, Bone.ROOT, Channel.Z));
        assertEquals(-HALF_PI, value(animation, Bone.ROOT, Channel.PITCH), 1e-6f);
        assertEquals(-HALF_PI, value(animation, Bone.ROOT, Channel.YAW), 1e-6f);
        assertEquals(HALF_PI, value(animation, Bone.ROOT, Channel.ROLL), 1e-6f);
        assertEquals(0, animation.keyframes(Bone.ROOT, Channel.BEND).length);
        // The root's bend goes to BODY and keeps its sign there; other bends are negated.
        Keyframe[] bodyBend = animation.keyframes(Bone.BODY, Channel.BEND);
        assertEquals(HALF_PI, bodyBend[0].value(), 1e-6f);
        // torso 45 degrees is half of half pi, and it stays positive on BODY.
        assertEquals(HALF_PI / 2, bodyBend[1].value(), 1e-6f);
        assertEquals(-HALF_PI, value(animation, Bone.LEFT_LEG, Channel.BEND), 1e-6f);
        // leftLeg 1.9, 13, 0.1 minus its rest pivot 1.9, 12, 0.1 leaves 0, 1, 0, and its bend is
        // negated.
        assertEquals(0, value(animation, Bone.LEFT_LEG, Channel.X), 1e-6f);
        assertEquals(1, value(animation, Bone.LEFT_LEG, Channel.Y), 1e-6f);
        assertEquals(0, value(animation, Bone.LEFT_LEG, Channel.Z), 1e-6f);
        // The quoted "45" is a string, so no head pitch keyframe is made.
        assertEquals(0, animation.keyframes(Bone.HEAD, Channel.PITCH).length);
        // A turn of 1 adds a full 2 pi to a yaw of 0.
        assertEquals(4 * HALF_PI, value(animation, Bone.HEAD, Channel.YAW), 1e-6f);
    }

    @Test
    void readsOldFilesRadiansStringBooleansAndEasing() throws IOException {
        // No version is given, so it counts as 1.
        Emote emote = EmotecraftLoader.load("old", """
                {"name": 5, "author": true, "emote": {"degrees": "false", "easeBeforeKeyframe": "true",
                  "moves": [{"tick": 0, "torso": {"y": 1, "pitch": 1}},
                            {"tick": 10, "easing": "EASE_IN_QUAD", "torso": {"y": 2}}]}}""");

        // A numeric name falls back to the id, and a boolean author falls back to the empty
        // string.
        assertEquals("old", emote.name());
        assertEquals("", emote.author());
        KeyframeAnimation animation = (KeyframeAnimation) emote.animation();
        // Without a version the torso drives ROOT, and "degrees": "false" leaves angles in radians.
        assertEquals(0, animation.keyframes(Bone.BODY, Channel.Y).length);
        // A torso pitch of 1 radian lands on ROOT and is negated there.
        assertEquals(-1, value(animation, Bone.ROOT, Channel.PITCH), 1e-6f);
        // "EASE_IN_QUAD" resolves to INQUAD. With y −16 at tick 0 and −32 at tick 10, tick 5 is
        // progress 0.5, and 0.5² = 0.25 gives −20.
        assertEquals(Easing.INQUAD, animation.keyframes(Bone.ROOT, Channel.Y)[1].easing());
        // Eased before the keyframe: halfway to tick 10 follows that keyframe's INQUAD curve.
        assertEquals(-16 - 16 * 0.25f, animation.sample(5).get(Bone.ROOT).orElseThrow().y(), 1e-4f);
    }

    @Test
    void takesItsLengthFromLoopStopAndEndTicks() throws IOException {
        // endTick 40 with returnTick 10 gives length 41 and a loop back to 10.
        KeyframeAnimation loop = animation("\"isLoop\": true, \"returnTick\": 10, \"endTick\": 40, \"moves\": []", 3);
        assertEquals(41, loop.length());
        assertTrue(loop.loops());
        assertEquals(10, loop.loopStart());
        // "true" as a string still loops, and a returnTick of 50 past the end restarts at 0.
        assertEquals(0, animation("\"isLoop\": \"true\", \"returnTick\": 50, \"endTick\": 40, \"moves\": []", 3)
                .loopStart());

        // isLoop without returnTick does not loop, so stopTick 30 sets the length.
        KeyframeAnimation stopped = animation("\"isLoop\": true, \"stopTick\": 30, \"endTick\": 40, \"moves\": []", 3);
        assertFalse(stopped.loops());
        assertEquals(30, stopped.length());
        // With no stopTick, endTick gives the length.
        assertEquals(40, animation("\"endTick\": 40, \"moves\": []", 3).length());
        // With neither set, the length is the largest tick, 7, not the last one listed.
        assertEquals(7, animation("\"moves\": [{\"tick\": 7}, {\"tick\": 3}]", 3).length());
        // A negative tick never lowers the length below 0.
        assertEquals(0, animation("\"moves\": [{\"tick\": -3}]", 3).length());
    }

    @Test
    void refusesAFileWithoutMoves() {
        // moves is an object rather than an array, and the error message names the id.
        IOException refused = assertThrows(IOException.class,
                () -> EmotecraftLoader.load("broken", "{\"emote\": {\"moves\": {}}}"));
        assertTrue(refused.getMessage().contains("broken"));
    }

    /**
     * Wraps the given emote fields in a document with a top-level version.
     */
    private static KeyframeAnimation animation(String emoteFields, int version) throws IOException {
        String json = "{\"version\": " + version + ", \"emote\": {" + emoteFields + "}}";
        return (KeyframeAnimation) EmotecraftLoader.load("test", json).animation();
    }

    private static float value(KeyframeAnimation animation, Bone bone, Channel channel) {
        // Reads the first keyframe's value, so the bone and channel must have at least one.
        return animation.keyframes(bone, channel)[0].value();
    }
}
