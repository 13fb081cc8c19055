// Stand-in for the game's sound list (intermediary class_3417).
package net.minecraft;

public final class class_3417 {
    /** The level-up sound (RewardBroadcast plays it when a reward raises the level). */
    public static final class_3414 field_15195 = new class_3414(class_2960.method_60655("minecraft", "entity.player.levelup"));

    private class_3417() {}
}
