// Stand-in for the game's dimension type keys (intermediary class_7134).
package net.minecraft;

/**
 * Builds the three dimension type keys, each interned.
 */
public final class class_7134 {
    public static final class_5321<class_2874> field_37666 = key("overworld");
    public static final class_5321<class_2874> field_37667 = key("the_nether");
    public static final class_5321<class_2874> field_37668 = key("the_end");

    private class_7134() {}

    private static class_5321<class_2874> key(String name) {
        return class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("minecraft", name));
    }
}
