// Stand-in for the game's data tracker (intermediary class_2945): an entity's tracked data slots and their values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<class_2940<?>, Object> values;

    private class_2945(Map<class_2940<?>, Object> values) { this.values = values; }

    /** Registers a tracked data slot for entities of {@code entityClass}; the stand-in numbers slots globally. */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        return new class_2940<>(NEXT_ID.getAndIncrement(), handler);
    }

    /** The slot's value; a slot the entity's builder never added is an error. */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Unknown tracked data " + data);
        return (T) values.get(data);
    }

    /** Sets the slot's value. */
    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Unknown tracked data " + data);
        values.put(data, value);
    }

    /** Collects the slots of one entity with their default values. */
    public static final class class_9222 {
        private final Map<class_2940<?>, Object> values = new HashMap<>();

        class_9222() {}

        public <T> void method_56912(class_2940<T> data, T defaultValue) {
            if (values.containsKey(data)) throw new IllegalArgumentException("Duplicate tracked data " + data);
            values.put(data, defaultValue);
        }

        class_2945 build() { return new class_2945(values); }
    }
}
