package net.belrorex.engine.profile;

/**
 * XP table: {@code level = floor(sqrt(totalXp / 100))}.
 *
 * <p>Level 1 takes 100 XP, level 2 needs 400 (total), level
 * 5 needs 2500, level 10 needs 10000 — a quadratic curve.</p>
 *
 * <p>Pure static helpers; no allocation, safe to call from any thread.</p>
 */
public final class LevelMath {

    private LevelMath() {}

    /** Current level for {@code totalXp}. {@code 0} when no XP earned. */
    public static int levelOf(long totalXp) {
        if (totalXp <= 0) return 0;
        // Example: 450 XP gives sqrt(4.5) ≈ 2.12, which floors to level 2.
        return (int) Math.floor(Math.sqrt(totalXp / 100.0));
    }

    /** Lifetime XP required to reach {@code level} (level-N's start). */
    public static long xpForLevel(int level) {
        if (level <= 0) return 0L;
        // The multiplication is done in long, so large levels do not overflow int. Level 3 gives
        // 900.
        return (long) level * level * 100L;
    }

    /** XP needed to go from current level to the next one, given total. */
    public static long xpUntilNextLevel(long totalXp) {
        int next = levelOf(totalXp) + 1;
        // Example: 450 XP is level 2, and level 3 starts at 900, so 450 remain.
        return Math.max(0, xpForLevel(next) - totalXp);
    }

    /** Progress fraction in [0, 1) through the current level. */
    public static double progressInLevel(long totalXp) {
        int current = levelOf(totalXp);
        long base = xpForLevel(current);
        // Example: at 450 XP, base is 400 and span is 900 - 400 = 500, so progress is 50 / 500 =
        // 0.1.
        long span = xpForLevel(current + 1) - base;
        // Level 0 spans 0 to 100, so the span is always positive for non-negative totals. This
        // guard only returns 0 instead of dividing by zero.
        if (span <= 0) return 0D;
        return (double) (totalXp - base) / (double) span;
    }
}
