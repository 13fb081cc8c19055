// Stand-in for the game's block state properties (intermediary class_2741).
package net.minecraft;

public final class class_2741 {
    /** A fluid block's level. */
    public static final class_2769<Integer> field_12538 = new class_2769<>("level", 0);

    private class_2741() {}
}
