// Stand-in for the game's render pipelines (intermediary class_10799), named.
package net.minecraft;

public final class class_10799 {
    /** The pipeline for textured GUI quads. */
    public static final String field_56883 = "gui_textured";

    private class_10799() {}
}
