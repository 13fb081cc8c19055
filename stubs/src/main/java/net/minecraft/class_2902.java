// Stand-in for the game's heightmap (intermediary class_2902): only its kinds, which the world's
// top-Y lookup takes.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    /** A heightmap kind. The stand-in world counts every block that is not air for each kind. */
    public enum class_2903 { field_13203 }
}
