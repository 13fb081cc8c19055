// Stand-in for the game's player abilities (intermediary class_1656): whether the player may fly and is flying.
package net.minecraft;

public class class_1656 {
    /** Whether the player may fly. */
    public boolean field_7478;
    /** Whether the player is flying. */
    public boolean field_7479;
}
