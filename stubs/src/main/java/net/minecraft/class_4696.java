// Stand-in for the game's render layers lookup (intermediary class_4696).
package net.minecraft;

public final class class_4696 {
    private class_4696() {}

    /** The layer a block is drawn in. */
    public static class_1921 method_23683(class_2680 state) { return new class_1921("solid"); }
}
