// Stand-in for the game's blank score number format (intermediary class_9020): no numbers drawn.
package net.minecraft;

public final class class_9020 {
    public static final class_9020 field_47557 = new class_9020();

    private class_9020() {}
}
