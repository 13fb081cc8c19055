// Stand-in for the game's item stack (intermediary class_1799).
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() { return count <= 0 ? class_1802.field_8162 : item; }

    @Override public String toString() { return count + " " + item; }
}
