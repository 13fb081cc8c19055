// Stand-in for the game's entity attributes (intermediary class_5134).
package net.minecraft;

public final class class_5134 {
    /** The entity's size factor. */
    public static final class_6880<class_1320> field_47760 = class_6880.of(new class_1320("scale", 1.0));

    private class_5134() {}
}
