// Stand-in for the game's hit result (intermediary class_239).
package net.minecraft;

public abstract class class_239 {
    /** Where the hit is (null for hits the host made without a point). */
    class_243 location;

    public class_243 method_17784() { return location; }

    /** What was hit. */
    public abstract class_240 method_17783();

    /** What a hit result hit. */
    public enum class_240 {
        /** A block. */
        field_1332,
        /** An entity. */
        field_1331
    }
}
