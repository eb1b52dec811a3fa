package org.fenbetia.emotes.core.format;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.fenbetia.emotes.core.Bone;
import org.fenbetia.emotes.core.Emote;

/**
 * Reads emotes in Emotecraft's JSON format into an {@link Emote}.
 *
 * <p>Rotations are converted to radians (from degrees unless the emote says otherwise), limb
 * positions are made relative to each limb's rest pivot, and root translations are scaled to model
 * pixels. Input without an {@code emote.moves} array is rejected.
 */
public final class EmotecraftLoader {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Emotecraft part names and the bones they drive. */
    private static final Map<String, Bone> PARTS = Map.of(
            "body", Bone.ROOT,
            "head", Bone.HEAD,
            "torso", Bone.BODY,
            "rightArm", Bone.RIGHT_ARM,
            "leftArm", Bone.LEFT_ARM,
            "rightLeg", Bone.RIGHT_LEG,
            "leftLeg", Bone.LEFT_LEG);

    private static final Map<String, KeyframeAnimation.Channel> AXES = Map.of(
            "x", KeyframeAnimation.Channel.X,
            "y", KeyframeAnimation.Channel.Y,
            "z", KeyframeAnimation.Channel.Z,
            "pitch", KeyframeAnimation.Channel.PITCH,
            "yaw", KeyframeAnimation.Channel.YAW,
            "roll", KeyframeAnimation.Channel.ROLL,
            "bend", KeyframeAnimation.Channel.BEND,
            "axis", KeyframeAnimation.Channel.BEND_AXIS);

    /**
     * Rest pivot of each limb in model pixels; it is subtracted from the limb positions Emotecraft
     * stores.
     */
    private static final Map<Bone, float[]> REST_PIVOTS = Map.of(
            Bone.RIGHT_ARM, new float[] { -5, 2, 0 },
            Bone.LEFT_ARM, new float[] { 5, 2, 0 },
            Bone.RIGHT_LEG, new float[] { -1.9f, 12, 0.1f },
            Bone.LEFT_LEG, new float[] { 1.9f, 12, 0.1f });

    /** Emotecraft stores {@code turn} in full turns; this converts it to radians. */
    private static final float FULL_TURN = (float) (2 * Math.PI);

    private EmotecraftLoader() {
    }

    public static Emote load(String id, InputStream json) throws IOException {
        return read(id, MAPPER.readTree(json));
    }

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

        // A missing version counts as 1, so torso keys then go to ROOT.
        int version = root.path("version").asInt(1);
        boolean degrees = bool(emote.path("degrees"), true);
        KeyframeAnimation.Builder animation = KeyframeAnimation.builder()
                .easeBefore(bool(emote.path("easeBeforeKeyframe"), false));

        float lastTick = 0;
        for (JsonNode move : moves) {
            float tick = (float) move.path("tick").asDouble();
            // Starting at 0 means negative ticks never lower the default endTick below 0.
            lastTick = Math.max(lastTick, tick);
            Easing easing = Easing.fromName(move.path("easing").asText(null));
            // The turn offset is added to every angle, including bend and bend axis. For example,
            // a turn of 0.5 adds π.
            float turn = (float) move.path("turn").asDouble(0) * FULL_TURN;

            // Map.of iterates in no fixed order, so the order in which one move's keyframes reach
            // the builder must not matter.
            for (Map.Entry<String, Bone> part : PARTS.entrySet()) {
                JsonNode axes = move.get(part.getKey());
                if (axes == null || !axes.isObject()) {
                    continue;
                }
                // Before format 3, torso keys move the whole body.
                Bone bone = part.getKey().equals("torso") && version < 3 ? Bone.ROOT : part.getValue();
                for (Map.Entry<String, KeyframeAnimation.Channel> axis : AXES.entrySet()) {
                    JsonNode value = axes.get(axis.getKey());
                    // Quoted numbers are not numbers here and are skipped.
                    if (value == null || !value.isNumber()) {
                        continue;
                    }
                    float converted = convert(bone, axis.getValue(), value.floatValue(), degrees, turn);
                    animation.keyframe(bone, axis.getValue(), tick, converted, easing);
                }
            }
        }

        // A loop jumps from endTick back to returnTick; otherwise the emote plays until stopTick.
        float endTick = (float) emote.path("endTick").asDouble(lastTick);
        // With isLoop set but no returnTick, the emote ends at stopTick instead of looping.
        if (bool(emote.path("isLoop"), false) && emote.has("returnTick")) {
            float returnTick = (float) emote.path("returnTick").asDouble();
            // The loop length includes endTick itself. For example, endTick 40 and returnTick 10
            // give length 41, looping back to tick 10. A returnTick past endTick, such as 50,
            // loops back to 0.
            animation.length(endTick + 1).loop(returnTick <= endTick ? returnTick : 0);
        } else {
            animation.length((float) emote.path("stopTick").asDouble(endTick));
        }

        return new Emote(id,
                text(root.path("name"), id),
                text(root.path("description"), ""),
                text(root.path("author"), ""),
                animation.build());
    }

    /** Converts a value from Emotecraft's units and frame into the bone's. */
    private static float convert(Bone bone, KeyframeAnimation.Channel channel, float value,
            boolean degrees, float turn) {
        return switch (channel) {
            case X, Y, Z -> {
                if (bone == Bone.ROOT) {
                    // Root translation is scaled by 16, with x and y flipped.
                    yield channel == KeyframeAnimation.Channel.Z ? value * 16 : -value * 16;
                }
                float[] rest = REST_PIVOTS.get(bone);
                // Indexing by ordinal assumes X, Y and Z are the first three Channel constants,
                // matching the x, y, z order of each rest pivot. For example, a left arm x of 5
                // becomes 0.
                yield rest == null ? value : value - rest[channel.ordinal()];
            }
            case PITCH, YAW, ROLL -> {
                float radians = angle(value, degrees, turn);
                // Root pitch and yaw are mirrored; roll is kept as is.
                yield bone == Bone.ROOT && channel != KeyframeAnimation.Channel.ROLL ? -radians : radians;
            }
            // Bend direction is inverted.
            case BEND -> -angle(value, degrees, turn);
            case BEND_AXIS -> angle(value, degrees, turn);
        };
    }

    private static float angle(float value, boolean degrees, float turn) {
        return (degrees ? (float) Math.toRadians(value) : value) + turn;
    }

    private static boolean bool(JsonNode node, boolean fallback) {
        // Accepts both JSON booleans and quoted strings.
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isTextual()) {
            // Any string other than "true", in any case, reads as false, not as the fallback.
            return Boolean.parseBoolean(node.textValue());
        }
        return fallback;
    }

    private static String text(JsonNode node, String fallback) {
        return node.isTextual() ? node.textValue() : fallback;
    }
}
