// Stand-in for the game's item list (intermediary class_1802).
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");
    public static final class_1792 field_8251 = new class_1792("compass");
    public static final class_1792 field_8543 = new class_1792("snowball");
    public static final class_1792 field_8803 = new class_1792("egg");
    public static final class_1792 field_8639 = new class_1792("firework_rocket");
    public static final class_1792 field_8106 = new class_1792("map");
    public static final class_1792 field_8407 = new class_1792("paper");

    private class_1802() {}
}
