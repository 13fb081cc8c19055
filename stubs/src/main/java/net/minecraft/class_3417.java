// Stand-in for the game's sound events (intermediary class_3417).
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14702 = sound("entity.firework_rocket.launch");
    public static final class_3414 field_15195 = sound("entity.player.levelup");
    // Sounds the project plays for its abilities; the stand-in names them by that use.
    public static final class_3414 field_15155 = sound("reveal_pulse");
    public static final class_3414 field_14581 = sound("invisibility");
    public static final class_3414 field_15081 = sound("freeze_pulse");

    private class_3417() {}

    private static class_3414 sound(String name) { return class_3414.method_47908(class_2960.method_60655("minecraft", name)); }
}
