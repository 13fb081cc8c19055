// Stand-in for the game's slot action type (intermediary class_1713): the kind of click on a screen slot.
package net.minecraft;

public enum class_1713 {
    /** A plain click: picks the slot's stack up onto the cursor, or puts the cursor's stack down. */
    field_7790
}
