// Stand-in for the game's sound events (intermediary class_3417).
package net.minecraft;

public final class class_3417 {
    /** A firework rocket's launch. */
    public static final class_3414 field_14702 = new class_3414(class_2960.method_60655("minecraft", "entity.firework_rocket.launch"));
    /** A player's level-up. */
    public static final class_3414 field_15195 = new class_3414(class_2960.method_60655("minecraft", "entity.player.levelup"));

    private class_3417() {}
}
