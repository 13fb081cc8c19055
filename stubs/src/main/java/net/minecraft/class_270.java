// Stand-in for the game's abstract team (intermediary class_270).
package net.minecraft;

public abstract class class_270 {
    /** Who sees a team member's name tag. */
    public enum class_272 { field_1443 }

    /** Whom a team member pushes. */
    public enum class_271 {
        /** Nobody. */
        field_1435
    }
}
