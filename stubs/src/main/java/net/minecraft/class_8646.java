// Stand-in for the game's scoreboard display slot (intermediary class_8646).
package net.minecraft;

public enum class_8646 {
    /** The sidebar. */
    field_45157
}
