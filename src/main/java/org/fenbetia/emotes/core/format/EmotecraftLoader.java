package org.fenbetia.emotes.core.format;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.fenbetia.emotes.core.Bone;
import org.fenbetia.emotes.core.Emote;

/**
 * Loads emote files in the Emotecraft JSON format, converting them into a {@link Emote} backed by a
 * {@link KeyframeAnimation}.
 *
 * <p>Values are converted into the internal coordinate conventions: root translations are scaled by
 * 16 (X and Y negated), root pitch and yaw are negated, non-body bend is negated, and degree units
 * are converted to radians. Files below version 3 apply their {@code torso} part to the root bone.
 * Limb positions are made relative to each limb's rest pivot. Input without an {@code emote.moves}
 * array is rejected.
 */
public final class EmotecraftLoader {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private EmotecraftLoader() {
    }

    /** Parses an Emotecraft file, reading the JSON from the stream. */
    public static Emote load(String id, InputStream json) throws IOException {
        return read(id, MAPPER.readTree(json));
    }

    /** Parses an Emotecraft file from a JSON string. */
    public static Emote load(String id, String json) throws IOException {
        return read(id, MAPPER.readTree(json));
    }

    private static Emote read(String id, JsonNode root) throws IOException {
        JsonNode emote = root.path("emote");
        JsonNode moves = emote.path("moves");
        // This also rejects input with no "emote" object at all, since path() then yields a
        // missing node.
        if (!moves.isArray()) {
            throw new IOException("Emote " + id + " has no \"emote.moves\" array");
        }
        // A missing version counts as 1, so the torso-to-root rule below applies to such files.
        int version = root.path("version").asInt(1);
        // Angles are read as degrees unless the file sets degrees to false.
        boolean degrees = bool(emote.path("degrees"), true);
        KeyframeAnimation.Builder animation = KeyframeAnimation.builder()
                .easeBefore(bool(emote.path("easeBeforeKeyframe"), false));

        // lastTick starts at 0, so negative ticks never lower the default endTick.
        float lastTick = 0.0F;
        for (JsonNode move : moves) {
            // A move without a tick is placed at tick 0.
            float tick = (float) move.path("tick").asDouble();
            lastTick = Math.max(lastTick, tick);
            // A missing, null or unknown easing name yields LINEAR.
            Easing easing = Easing.fromName(move.path("easing").asText(null));
            // "turn" is a whole-rotation count folded into every angle of this move.
            float turn = (float) move.path("turn").asDouble(0.0) * FULL_TURN;

            // Map.of iterates in no fixed order, so the order in which one move's keyframes reach
            // the builder must not matter.
            for (Map.Entry<String, Bone> part : PARTS.entrySet()) {
                JsonNode axes = move.get(part.getKey());
                if (axes == null || !axes.isObject()) {
                    continue;
                }
                // Before version 3, "torso" drives the root bone, so its values are converted as
                // root motion.
                Bone bone = part.getKey().equals("torso") && version < 3 ? Bone.ROOT : part.getValue();
                for (Map.Entry<String, KeyframeAnimation.Channel> axis : AXES.entrySet()) {
                    JsonNode value = axes.get(axis.getKey());
                    // Quoted numbers are not numbers here and are skipped.
                    if (value != null && value.isNumber()) {
                        KeyframeAnimation.Channel channel = axis.getValue();
                        boolean bend = channel == KeyframeAnimation.Channel.BEND
                                || channel == KeyframeAnimation.Channel.BEND_AXIS;
                        // Bend on the root bone is applied to the body bone instead.
                        Bone target = bone == Bone.ROOT && bend ? Bone.BODY : bone;
                        float converted = convert(target, channel, value.floatValue(), degrees, turn);
                        animation.keyframe(target, channel, tick, converted, easing);
                    }
                }
            }
        }

        // Looping emotes run one tick past endTick and restart at returnTick (or 0 if it lies past
        // the end); others stop at stopTick, defaulting to endTick.
        float endTick = (float) emote.path("endTick").asDouble(lastTick);
        // isLoop without a returnTick plays once and stops at stopTick.
        if (bool(emote.path("isLoop"), false) && emote.has("returnTick")) {
            float returnTick = (float) emote.path("returnTick").asDouble();
            // For example, endTick 40 with returnTick 10 gives length 41 and a loop back to 10.
            // With returnTick 50 the loop restarts at 0.
            animation.length(endTick + 1.0F).loop(returnTick <= endTick ? returnTick : 0.0F);
        } else {
            animation.length((float) emote.path("stopTick").asDouble(endTick));
        }

        return new Emote(id,
                text(root.path("name"), id),
                text(root.path("description"), ""),
                text(root.path("author"), ""),
                animation.build());
    }

    /**
     * Maps one Emotecraft value into the per-bone convention: the root bone carries body-level
     * motion; limb offsets are deltas from the rest pose, so the rest pivots are subtracted out.
     */
    private static float convert(Bone bone, KeyframeAnimation.Channel channel, float value,
                                 boolean degrees, float turn) {
        return switch (channel) {
            case X, Y, Z -> {
                if (bone == Bone.ROOT) {
                    // Root translation is scaled by 16, with X and Y negated.
                    float scale = channel == KeyframeAnimation.Channel.Z ? 16.0F : -16.0F;
                    // For example, a root y of 1 becomes -16 and a root z of 1 becomes 16.
                    yield value * scale;
                }
                // Cancel the rest pivot of limbs that have one.
                float[] rest = REST_PIVOTS.get(bone);
                // Indexing by ordinal relies on X, Y and Z being the first three channels. For
                // example, a right-arm x of -5 becomes 0.
                yield rest == null ? value : value - rest[channel.ordinal()];
            }
            case PITCH, YAW, ROLL -> {
                float radians = angle(value, degrees, turn);
                // Root pitch and yaw are negated; roll keeps its sign.
                if (bone == Bone.ROOT && channel != KeyframeAnimation.Channel.ROLL) {
                    yield -radians;
                }
                yield radians;
            }
            // Bend is negated on every bone except the body.
            case BEND -> bone == Bone.BODY
                    ? angle(value, degrees, turn)
                    : -angle(value, degrees, turn);
            case BEND_AXIS -> angle(value, degrees, turn);
        };
    }

    private static float angle(float value, boolean degrees, float turn) {
        // For example, 90 degrees with a turn of 1 gives about 1.571 + 6.283 = 7.854 radians.
        float radians = degrees ? (float) Math.toRadians(value) : value;
        return radians + turn;
    }

    private static boolean bool(JsonNode node, boolean fallback) {
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isTextual()) {
            // Boolean.parseBoolean accepts only "true", ignoring case, so any other string reads
            // as false rather than the fallback. Numbers and missing values get the fallback.
            return Boolean.parseBoolean(node.textValue());
        }
        return fallback;
    }

    private static String text(JsonNode node, String fallback) {
        // Non-text values, numbers included, get the fallback.
        return node.isTextual() ? node.textValue() : fallback;
    }

    // Emotecraft part key -> bone.
    private static final Map<String, Bone> PARTS = Map.of(
            "body", Bone.ROOT,
            "head", Bone.HEAD,
            "torso", Bone.BODY,
            "rightArm", Bone.RIGHT_ARM,
            "leftArm", Bone.LEFT_ARM,
            "rightLeg", Bone.RIGHT_LEG,
            "leftLeg", Bone.LEFT_LEG);

    // Emotecraft axis key -> channel.
    private static final Map<String, KeyframeAnimation.Channel> AXES = Map.of(
            "x", KeyframeAnimation.Channel.X,
            "y", KeyframeAnimation.Channel.Y,
            "z", KeyframeAnimation.Channel.Z,
            "pitch", KeyframeAnimation.Channel.PITCH,
            "yaw", KeyframeAnimation.Channel.YAW,
            "roll", KeyframeAnimation.Channel.ROLL,
            "bend", KeyframeAnimation.Channel.BEND,
            "axis", KeyframeAnimation.Channel.BEND_AXIS);

    // Rest pivots of the limbs in model pixels, which the limb offsets are relative to.
    private static final Map<Bone, float[]> REST_PIVOTS = Map.of(
            Bone.RIGHT_ARM, new float[]{-5.0F, 2.0F, 0.0F},
            Bone.LEFT_ARM, new float[]{5.0F, 2.0F, 0.0F},
            Bone.RIGHT_LEG, new float[]{-1.9F, 12.0F, 0.1F},
            Bone.LEFT_LEG, new float[]{1.9F, 12.0F, 0.1F});

    // 2*PI, one full rotation.
    private static final float FULL_TURN = (float) (Math.PI * 2.0);
}
