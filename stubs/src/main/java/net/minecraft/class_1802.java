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
    /** The hunter's sword. */
    public static final class_1792 field_8371 = new class_1792("sword");
    /** The item the hunter's distance radar is made of. */
    public static final class_1792 field_49098 = new class_1792("radar");
    /** The item of the "leave the match" button. */
    public static final class_1792 field_8077 = new class_1792("leave");
    public static final class_1792 field_8894 = new class_1792("blaze_rod");
    /** The item the prop's taunt is made of. */
    public static final class_1792 field_16315 = new class_1792("taunt");
    public static final class_1792 field_8575 = new class_1792("player_head");

    private class_1802() {}
}
