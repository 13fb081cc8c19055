// Stand-in for the game's item stack (intermediary class_1799).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1799(class_1792 item) { this(item, 1); }

    private final Map<class_9331<?>, Object> components = new HashMap<>();

    /** A copy of this stack, components included. */
    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** Sets a component of this stack. */
    public <T> void method_57379(class_9331<T> type, T value) { components.put(type, value); }

    /** Host: the name a player sees: the custom name, else the item's. */
    public String name() {
        Object custom = components.get(class_9334.field_49631);
        return custom != null ? ((class_2561) custom).getString() : method_7909().name;
    }

    public boolean method_7960() { return method_7909() == class_1802.field_8162; }

    /** The stack's value of a component, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) { return (T) components.get(type); }

    public class_1792 method_7909() { return count <= 0 ? class_1802.field_8162 : item; }

    /** Whether the stack holds the item. */
    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    public int method_7947() { return count <= 0 ? 0 : count; }

    /** Host: takes {@code amount} items off the stack. */
    public void shrink(int amount) { count -= amount; }

    @Override public String toString() { return count + " " + item; }
}
