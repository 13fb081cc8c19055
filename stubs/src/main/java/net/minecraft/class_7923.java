// Stand-in for the game's registries (intermediary class_7923): values by id.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_7923 {
    /** The blocks. */
    public static final class_2378<class_2248> field_41175 = registry();
    /** The fluids. */
    public static final class_2378<class_3611> field_41173 = registry();
    /** The sound events. */
    public static final class_2378<class_3414> field_41172 = registry();

    private class_7923() {}

    private static <T> class_2378<T> registry() {
        Map<class_2960, T> values = new ConcurrentHashMap<>();
        return new class_2378<>() {
            @Override public void add(class_2960 id, T value) { values.putIfAbsent(id, value); }
            @Override public T get(class_2960 id) { return values.get(id); }
        };
    }
}
