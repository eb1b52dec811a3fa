/*
 * Keeps emotes keyed by id in a map that every other method reads or changes under the instance
 * lock. Loading an Emotecraft file parses outside that lock and then registers the result.
 */
package org.fenbetia.emotes.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.fenbetia.emotes.core.format.EmotecraftLoader;

/** Holds available emotes by id. Callers fill it via {@link #register(Emote)} or the loaders. */
public final class EmoteRegistry {

    /**
     * Insertion-ordered, so all() and ids() list emotes in first-registration order;
     * re-registering an id keeps its original position.
     */
    private final Map<String, Emote> emotes = new LinkedHashMap<>();

    public synchronized Emote register(Emote emote) {
        // A duplicate id silently replaces the earlier emote.
        emotes.put(emote.id(), emote);
        return emote;
    }

    /** Parses an Emotecraft file and registers the resulting emote. */
    public Emote loadEmotecraft(String id, InputStream json) throws IOException {
        return register(EmotecraftLoader.load(id, json));
    }

    public synchronized Optional<Emote> get(String id) {
        return Optional.ofNullable(emotes.get(id));
    }

    public synchronized List<Emote> all() {
        return List.copyOf(emotes.values());
    }

    public synchronized List<String> ids() {
        // Returns a separate copy, so callers may modify it without touching the registry.
        return new ArrayList<>(emotes.keySet());
    }

    public synchronized boolean remove(String id) {
        return emotes.remove(id) != null;
    }

    public synchronized void clear() {
        emotes.clear();
    }
}
