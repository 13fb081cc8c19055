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

    // Items the project uses as icons; the stand-in names them by that use.
    public static final class_1792 field_19058 = new class_1792("hunter_choice_icon");
    public static final class_1792 field_19055 = new class_1792("runner_choice_icon");
    public static final class_1792 field_8529 = new class_1792("menu_label_icon");
    public static final class_1792 field_27070 = new class_1792("reveal_pulse_icon");
    public static final class_1792 field_8245 = new class_1792("shrink_icon");
    public static final class_1792 field_20391 = new class_1792("block_morph_icon");
    public static final class_1792 field_8073 = new class_1792("leap_icon");
    public static final class_1792 field_8469 = new class_1792("invisibility_icon");
    public static final class_1792 field_8081 = new class_1792("freeze_pulse_icon");
    public static final class_1792 field_8157 = new class_1792("menu_pane");
    public static final class_1792 field_8581 = new class_1792("confirm_ready_icon");
    public static final class_1792 field_8871 = new class_1792("confirm_waiting_icon");
    /** LavaRising's starter food ("steak"). */
    public static final class_1792 field_8176 = new class_1792("cooked_beef");

    private class_1802() {}
}
