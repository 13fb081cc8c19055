// Stand-in for the game's id list (intermediary class_2361): values numbered in the order they were added.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class class_2361<T> {
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    synchronized void add(T value) {
        ids.put(value, byId.size());
        byId.add(value);
    }

    /** The value's id, or -1 when it was never added. */
    public synchronized int method_10206(T value) { return ids.getOrDefault(value, -1); }

    /** The value with this id, or null. */
    public synchronized @Nullable T method_10200(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }
}
