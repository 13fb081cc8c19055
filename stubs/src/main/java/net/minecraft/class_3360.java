// Stand-in for the game's legacy structure-data updater (intermediary class_3360): one is made per
// dimension when old world data is upgraded. The project's mixin swaps the dimension it is made for.
package net.minecraft;

public class class_3360 {
    private final class_5321<class_1937> dimension;

    private class_3360(class_5321<class_1937> dimension) { this.dimension = dimension; }

    /** The updater for a dimension's data. */
    public static class_3360 method_14745(class_5321<class_1937> dimension) { return new class_3360(dimension); }

    /** Host: the dimension the updater works for. */
    public class_5321<class_1937> dimension() { return dimension; }
}
