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
