// Stand-in for the game's screen handler type (intermediary class_3917): the chest types by row count.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    /** Chest, 1 row. */
    public static final class_3917<class_1707> field_18664 = new class_3917<>();
    /** Chest, 2 rows. */
    public static final class_3917<class_1707> field_18665 = new class_3917<>();
    /** Chest, 3 rows. */
    public static final class_3917<class_1707> field_17326 = new class_3917<>();
    /** Chest, 4 rows. */
    public static final class_3917<class_1707> field_18666 = new class_3917<>();
    /** Chest, 5 rows. */
    public static final class_3917<class_1707> field_18667 = new class_3917<>();
    /** Chest, 6 rows. */
    public static final class_3917<class_1707> field_17327 = new class_3917<>();

    private class_3917() {}
}
