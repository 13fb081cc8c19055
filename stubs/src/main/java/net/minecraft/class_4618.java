// Stand-in for the game's outline vertex consumer provider (intermediary class_4618): its tint colour.
package net.minecraft;

public class class_4618 {
    private int color;

    /** Sets the outline colour. */
    public void method_23286(int argb) { this.color = argb; }

    /** Host: the outline colour. */
    public int color() { return color; }
}
