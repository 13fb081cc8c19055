// Stand-in for the game's entity attribute instance (intermediary class_1324): an entity's value of an attribute.
package net.minecraft;

public class class_1324 {
    private double base;

    class_1324(class_1320 attribute) { this.base = attribute.defaultValue; }

    /** Sets the base value. */
    public void method_6192(double base) { this.base = base; }

    /** Host: the value (the stand-in has no modifiers). */
    public double value() { return base; }
}
