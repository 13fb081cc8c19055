// Stand-in for the game's mutable text (intermediary class_5250).
package net.minecraft;

public class class_5250 implements class_2561 {
    private final StringBuilder text = new StringBuilder();

    class_5250(String text) { this.text.append(text); }

    @Override public String getString() { return text.toString(); }

    private class_2583 style = new class_2583(null);

    /** Appends a text (its string joins this one's). */
    public class_5250 method_10852(class_2561 sibling) {
        text.append(sibling.getString());
        return this;
    }

    /** Changes this text's style. */
    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> change) {
        style = change.apply(style);
        return this;
    }

    /** Appends a plain string. */
    public class_5250 method_27693(String string) {
        text.append(string);
        return this;
    }

    /** Formats the text; the stand-in keeps only the string. */
    public class_5250 method_27692(class_124 format) { return this; }

    /** Styles the text; the stand-in keeps only the string. */
    public class_5250 method_27695(class_124... formats) { return this; }

    @Override public String toString() { return getString(); }
}
