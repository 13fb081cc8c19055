// Stand-in for the game's camera perspective (intermediary class_5498).
package net.minecraft;

public enum class_5498 {
    /** Host: through the player's eyes (the default). */
    FIRST_PERSON,
    /** Third person, behind the player. */
    field_26665
}
