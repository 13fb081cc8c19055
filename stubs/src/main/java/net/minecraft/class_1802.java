// Stand-in for the game's item list (intermediary class_1802).
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");
    public static final class_1792 field_8251 = new class_1792("compass");
    /** The menus' "choose a map" icon. */
    public static final class_1792 field_8106 = new class_1792("map");
    /** The map selector's entry for each map. */
    public static final class_1792 field_8407 = new class_1792("map_entry");
    /** LavaRising's starter food ("steak"). */
    public static final class_1792 field_8176 = new class_1792("cooked_beef");

    private class_1802() {}
}
