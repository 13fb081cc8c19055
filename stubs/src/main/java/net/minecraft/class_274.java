// Stand-in for the game's scoreboard criterion (intermediary class_274).
package net.minecraft;

public final class class_274 {
    /** Scores change only when set. */
    public static final class_274 field_1468 = new class_274();

    private class_274() {}

    /** How an objective's scores are drawn. */
    public enum class_275 {
        /** As numbers. */
        field_1472
    }
}
