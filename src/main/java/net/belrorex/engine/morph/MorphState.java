package net.belrorex.engine.morph;

import net.minecraft.class_2680;

/**
 * Immutable snapshot of an active morph, kept in
 * {@link MorphRegistry} and synced to tracking clients.
 *
 * @param blockState the block state the player is disguised as
 * @param teamColor  outline color, or 0 for no outline
 */
public record MorphState(
        class_2680 blockState,
        int        teamColor
) {
    /**
     * Convenience constructor with no team color.
     */
    public MorphState(class_2680 blockState) {
        this(blockState, 0);
    }

    // ── Static factories ──────────────────────────────────────────────────

    /**
     * Create a morph state without team color.
     */
    public static MorphState of(class_2680 blockState) {
        // Same as the one-argument constructor; both default the color to zero.
        return new MorphState(blockState, 0);
    }

    /**
     * Create a morph state WITH a team color.
     *
     * @param blockState disguised block state
     * @param teamColor  outline color
     */
    public static MorphState of(class_2680 blockState, int teamColor) {
        return new MorphState(blockState, teamColor);
    }

    /**
     * Returns {@code true} when a non-zero outline color is set.
     */
    public boolean hasOutline() {
        // Zero is reserved for "no outline", so a color value of exactly 0x00000000 can never show
        // as an outline.
        return teamColor != 0;
    }
}
