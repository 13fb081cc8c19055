/*
 * Maps mode ids to game definitions in a concurrent map, so registration and lookup may run on
 * different threads.
 */
package net.belrorex.engine.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * Per-server registry of {@link GameDefinition}s. The launcher pulls
 * from here when a request arrives for a mode.
 */
public final class GameRegistry {

    private final Map<class_2960, GameDefinition> defs = new ConcurrentHashMap<>();

    public void register(GameDefinition def) {
        // putIfAbsent makes the check and insert one atomic step; a duplicate id throws and the
        // first definition stays.
        if (defs.putIfAbsent(def.id(), def) != null) {
            throw new IllegalStateException("Game definition already registered: " + def.id());
        }
    }

    public GameDefinition get(class_2960 id) {
        GameDefinition def = defs.get(id);
        // Unknown ids throw instead of returning null; call has first to test.
        if (def == null) throw new NoSuchElementException("Unknown game: " + id);
        return def;
    }

    public boolean has(class_2960 id) {
        return defs.containsKey(id);
    }

    public Collection<GameDefinition> all() {
        // Read-only view backed by the live map, so later registrations appear in it.
        return Collections.unmodifiableCollection(defs.values());
    }
}
