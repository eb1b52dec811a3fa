/*
 * Checks that EmoteRegistry loads Emotecraft JSON under a given id, and keeps ids in
 * first-registered order. It also checks replacement, removal and clearing, and that all() cannot
 * be changed from outside.
 */
package org.fenbetia.emotes.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class EmoteRegistryTest {

    @Test
    void keepsLoadedEmotesOnOffer() throws IOException {
        EmoteRegistry registry = new EmoteRegistry();
        // An empty moves array is enough for the loader to accept the file.
        byte[] json = "{\"name\": \"Wave\", \"emote\": {\"moves\": []}}".getBytes(StandardCharsets.UTF_8);

        registry.loadEmotecraft("wave", new ByteArrayInputStream(json));

        assertEquals("Wave", registry.get("wave").orElseThrow().name());
        assertEquals(List.of("wave"), registry.ids());
    }

    @Test
    void keepsFirstRegisteredOrderReplacesInPlaceAndRemoves() {
        EmoteRegistry registry = new EmoteRegistry();
        Emote first = emote("a");
        Emote replacement = emote("a");
        registry.register(first);
        registry.register(emote("b"));
        // Same id as first: it takes first's slot, so the order stays a, b.
        registry.register(replacement);

        assertEquals(List.of("a", "b"), registry.ids());
        assertSame(replacement, registry.all().get(0));
        // all() hands out a list that refuses changes.
        assertThrows(UnsupportedOperationException.class, () -> registry.all().add(first));
        assertTrue(registry.remove("a"));
        // A second remove finds nothing and reports false.
        assertFalse(registry.remove("a"));
        registry.clear();
        assertTrue(registry.all().isEmpty());
    }

    private static Emote emote(String id) {
        // The animation is null, since these registry calls only need the id.
        return new Emote(id, id, "", "", null);
    }
}
