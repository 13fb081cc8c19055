/*
 * Immutable per-player, per-mode totals of kills, deaths, wins, losses, XP and elo.
 */
package net.belrorex.engine.storage.entity;

import java.util.UUID;

/** Per-mode aggregate stats. */
public record PlayerStatsRecord(
        UUID uuid,
        String modeId,
        int kills,
        int deaths,
        int wins,
        int losses,
        long xp,
        int elo
) {
    /**
     * Starting stats for a player with no history: every counter zero and elo 1000.
     */
    public static PlayerStatsRecord empty(UUID uuid, String modeId) {
        return new PlayerStatsRecord(uuid, modeId, 0, 0, 0, 0, 0L, 1000);
    }
}
