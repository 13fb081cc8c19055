// Stand-in for the game's fluid state (intermediary class_3610): a fluid with its property values.
package net.minecraft;

public class class_3610 {
    private final class_3611 fluid;

    /** Host: the state of a fluid standing in a block. */
    public class_3610(class_3611 fluid) { this.fluid = fluid; }

    public class_3611 method_15772() { return fluid; }

    /** Whether no fluid stands here. */
    public boolean method_15769() { return fluid == class_3612.EMPTY; }

    /** A property's value (the stand-in's states keep the property's default). */
    public <T> T method_11654(class_2769<T> property) { return property.defaultValue; }
}
