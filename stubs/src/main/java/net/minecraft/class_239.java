// Stand-in for the game's hit result (intermediary class_239).
package net.minecraft;

public abstract class class_239 {
    /** Where the hit is (null for hits the host made without a point). */
    class_243 location;

    public class_243 method_17784() { return location; }
}
