package org.fenbetia.emotes.core;

/**
 * Plays a single {@link Animation} starting at a given game tick, resolving the current clip time
 * from the world tick plus partial tick.
 */
public final class AnimationPlayer {

    private final Animation animation;
    private final long startTick;

    public AnimationPlayer(Animation animation, long startTick) {
        this.animation = animation;
        this.startTick = startTick;
    }

    public Animation animation() {
        return animation;
    }

    /** Current time within the clip, looping when the animation is set to loop. */
    public float time(long currentTick, float partialTick) {
        // Ticks before startTick clamp to 0, so a player created ahead of time shows the first
        // frame.
        float elapsed = Math.max(0f, (currentTick - startTick) + partialTick);
        float length = animation.length();
        if (!animation.loops()) {
            return Math.min(elapsed, length);
        }
        if (elapsed < length) {
            return elapsed;
        }
        float loopStart = animation.loopStart();
        float loopLength = length - loopStart;
        // There is nothing to repeat, so hold the last frame rather than take a remainder by zero
        // or a negative span.
        if (loopLength <= 0f) {
            return length;
        }
        // After the first pass, time wraps within [loopStart, length): length 20, loopStart 5 and
        // elapsed 27 give 5 + 7 % 15 = 12.
        return loopStart + ((elapsed - length) % loopLength);
    }

    /** Whether the animation has run to completion (never true for a looping animation). */
    public boolean isFinished(long currentTick) {
        // Whole ticks only: a clip of length 20 finishes at startTick + 20, where time() is
        // already clamped to 20.
        return !animation.loops() && (currentTick - startTick) >= animation.length();
    }

    /** Samples the current pose, or {@link Pose#EMPTY} once a non-looping clip has finished. */
    public Pose sample(long currentTick, float partialTick) {
        if (isFinished(currentTick)) {
            return Pose.EMPTY;
        }
        return animation.sample(time(currentTick, partialTick));
    }
}
