// Stand-in for the game's text style (intermediary class_2583): only the font is kept.
package net.minecraft;

public final class class_2583 {
    private final class_11719 font;

    class_2583(class_11719 font) { this.font = font; }

    /** This style with another font. */
    public class_2583 method_27704(class_11719 font) { return new class_2583(font); }
}
