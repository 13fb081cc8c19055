// Stand-in for the game's damage sources of a world (intermediary class_8109).
package net.minecraft;

public final class class_8109 {
    private final class_1282 generic = new class_1282(
            class_5321.method_29179(class_7924.field_42534, class_2960.method_60655("minecraft", "generic")));

    /** Damage with no particular cause. */
    public class_1282 method_48830() { return generic; }
}
