package org.fenbetia.emotes.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.fenbetia.emotes.core.Animation;
import org.fenbetia.emotes.core.AnimationPlayer;
import org.fenbetia.emotes.core.Bone;
import org.fenbetia.emotes.core.BoneTransform;
import org.fenbetia.emotes.core.Emote;
import org.fenbetia.emotes.core.EmoteRegistry;
import org.fenbetia.emotes.core.Pose;
import org.fenbetia.emotes.core.bend.LimbBend;
import org.fenbetia.emotes.core.bend.QuadSplitter;

/**
 * Does a game's part on top of the library: loads one emote file, plays it tick by tick and prints
 * each bone's transform, and for each bent limb where the bend moves the corners of one of its faces.
 */
public final class PlayEmote {

    /** The limbs a pose can bend. */
    private static final List<Bone> LIMBS =
            List.of(Bone.RIGHT_ARM, Bone.LEFT_ARM, Bone.RIGHT_LEG, Bone.LEFT_LEG);

    private PlayEmote() {
    }

    /** Plays the emote file at {@code args[0]}; a file the loader refuses ends the run with its message. */
    public static void main(String[] args) throws IOException {
        Path file = Path.of(args[0]);
        String id = file.getFileName().toString().replaceFirst("\\.json$", "");
        EmoteRegistry registry = new EmoteRegistry();
        try (InputStream json = Files.newInputStream(file)) {
            registry.loadEmotecraft(id, json);
        }
        Emote emote = registry.get(id).orElseThrow();
        Animation animation = emote.animation();
        System.out.printf(Locale.ROOT, "%s by %s, %.0f ticks%s%n", emote.name(), emote.author(),
                animation.length(), animation.loops() ? ", looping" : "");

        // A looping emote never finishes, so it is shown for two passes of its length.
        long lastTick = animation.loops() ? (long) Math.ceil(2 * animation.length()) : Long.MAX_VALUE;
        AnimationPlayer player = new AnimationPlayer(animation, 0L);
        for (long tick = 0; tick < lastTick && !player.isFinished(tick); tick++) {
            System.out.printf(Locale.ROOT, "tick %d, clip time %.1f%n", tick, player.time(tick, 0f));
            Pose pose = player.sample(tick, 0f);
            for (Bone bone : Bone.values()) {
                pose.get(bone).ifPresent(transform -> printTransform(bone, transform));
            }
            for (Bone limb : LIMBS) {
                pose.get(limb).filter(transform -> transform.bend() != 0f)
                        .ifPresent(transform -> printBentFace(limb, transform));
            }
        }
    }

    private static void printTransform(Bone bone, BoneTransform t) {
        System.out.printf(Locale.ROOT,
                "  %-9s x %6.2f y %6.2f z %6.2f  pitch %6.3f yaw %6.3f roll %6.3f  bend %6.3f axis %6.3f%n",
                bone, t.x(), t.y(), t.z(), t.pitch(), t.yaw(), t.roll(), t.bend(), t.bendAxis());
    }

    /** Cuts the limb's 4 x 12 front face at the bend's cuts and prints where each strip's corners go. */
    private static void printBentFace(Bone limb, BoneTransform transform) {
        LimbBend bend = new LimbBend(0f, 12f, transform.bend(), transform.bendAxis(), 0f, 4);
        float[][] face = {{-2f, 0f, -2f}, {2f, 0f, -2f}, {2f, 12f, -2f}, {-2f, 12f, -2f}};
        float[] moved = new float[3];
        System.out.printf("  %s bent face:%n", limb);
        for (float[][] strip : QuadSplitter.split(face, bend.cuts())) {
            StringBuilder line = new StringBuilder("   ");
            for (float[] corner : strip) {
                bend.bendPoint(corner[0], corner[1], corner[2], moved);
                line.append(String.format(Locale.ROOT, " (%.1f, %.1f, %.1f)->(%.2f, %.2f, %.2f)",
                        corner[0], corner[1], corner[2], moved[0], moved[1], moved[2]));
            }
            System.out.println(line);
        }
    }
}
