// Stand-in for the game's item list (intermediary class_1802).
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");
    public static final class_1792 field_8251 = new class_1792("compass");

    private class_1802() {}
}
