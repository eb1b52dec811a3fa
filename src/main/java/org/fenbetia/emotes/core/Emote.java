package org.fenbetia.emotes.core;

/** Metadata for a loaded emote: its display info plus the {@link Animation} that drives it. */
public record Emote(String id, String name, String description, String author, Animation animation) {
}
