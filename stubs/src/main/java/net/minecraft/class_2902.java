// Stand-in for the game's heightmap (intermediary class_2902): its kinds.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    /** Which blocks a heightmap counts; the stand-in counts every block that is not air. */
    public enum class_2903 { field_13202, field_13203 }
}
