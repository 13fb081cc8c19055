// Stand-in for the game's status effects (intermediary class_1294).
package net.minecraft;

/**
 * Only these eight effects exist here, unlike the game's full set.
 */
public final class class_1294 {
    public static final class_6880<class_1291> field_5901 = effect("poison");
    public static final class_6880<class_1291> field_5905 = effect("invisibility");
    public static final class_6880<class_1291> field_5906 = effect("slow_falling");
    public static final class_6880<class_1291> field_5909 = effect("slowness");
    public static final class_6880<class_1291> field_5912 = effect("glowing");
    public static final class_6880<class_1291> field_5913 = effect("jump_boost");
    public static final class_6880<class_1291> field_5919 = effect("blindness");
    public static final class_6880<class_1291> field_5923 = effect("weakness");

    private class_1294() {}

    private static class_6880<class_1291> effect(String name) { return class_6880.of(new class_1291(name)); }
}
