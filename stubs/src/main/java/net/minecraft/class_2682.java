// Stand-in for the game's empty block view (intermediary class_2682): a view with no blocks.
package net.minecraft;

public final class class_2682 implements class_1922 {
    public static final class_2682 field_12294 = new class_2682();

    private class_2682() {}
}
