package org.fenbetia.emotes.core;

/**
 * A clip that can be sampled at any point in time. {@link Emote} doesn't care how a pose is
 * produced.
 */
public interface Animation {

    /** Samples the pose at the given time in ticks. */
    Pose sample(float time);

    /** Length of the clip in ticks. */
    float length();

    /** Whether the clip loops back to {@link #loopStart()} once it reaches {@link #length()}. */
    default boolean loops() {
        return false;
    }

    /** Time in ticks a looping clip returns to. */
    default float loopStart() {
        // Only used once a looping clip reaches length(); a loopStart at or past length() makes
        // the player hold the last frame.
        return 0f;
    }
}
