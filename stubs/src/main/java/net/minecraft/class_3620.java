// Stand-in for the game's map colour (intermediary class_3620).
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_15997 = new class_3620();

    private class_3620() {}
}
