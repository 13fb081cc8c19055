/*
 * Reads and writes one player_stats row per (uuid, mode_id) through AbstractRepository. Reads map
 * the columns into PlayerStatsRecord. upsert writes absolute values for every counter. Each record
 * method instead adds 1 to a single counter inside the database, creating the row with that
 * counter at 1 if it is missing. Because upsert overwrites the counters, an increment made between
 * a find and an upsert on the same row is replaced by the record's values.
 */
package net.belrorex.engine.storage;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.belrorex.engine.storage.entity.PlayerStatsRecord;

/** Repository for {@code player_stats}. */
public final class PlayerStatsRepository extends AbstractRepository {

    public PlayerStatsRepository(DatabaseService db) { super(db); }

    public Optional<PlayerStatsRecord> find(UUID uuid, String modeId) {
        String sql = "SELECT uuid, mode_id, kills, deaths, wins, losses, xp, elo "
                + "FROM player_stats WHERE uuid = ? AND mode_id = ?";
        // At most one row can match when (uuid, mode_id) is unique, which the ON CONFLICT target
        // in upsert relies on.
        return queryOne(sql, ps -> { ps.setObject(1, uuid); ps.setString(2, modeId); }, rs ->
                new PlayerStatsRecord(
                        (UUID) rs.getObject("uuid"), rs.getString("mode_id"),
                        rs.getInt("kills"), rs.getInt("deaths"),
                        rs.getInt("wins"), rs.getInt("losses"),
                        rs.getLong("xp"), rs.getInt("elo")));
    }

    public List<PlayerStatsRecord> topByElo(String modeId, int limit) {
        String sql = "SELECT uuid, mode_id, kills, deaths, wins, losses, xp, elo "
                + "FROM player_stats WHERE mode_id = ? ORDER BY elo DESC LIMIT ?";
        // Rows are ordered highest elo first, and limit caps the count.
        return queryList(sql, ps -> { ps.setString(1, modeId); ps.setInt(2, limit); }, rs ->
                new PlayerStatsRecord(
                        (UUID) rs.getObject("uuid"), rs.getString("mode_id"),
                        rs.getInt("kills"), rs.getInt("deaths"),
                        rs.getInt("wins"), rs.getInt("losses"),
                        rs.getLong("xp"), rs.getInt("elo")));
    }

    /** Insert or update stats for (uuid, mode_id). */
    public void upsert(PlayerStatsRecord rec) {
        // Postgres needs a unique constraint or index on (uuid, mode_id) for this conflict target.
        // EXCLUDED holds the values proposed by the failed insert.
        String sql = "INSERT INTO player_stats(uuid, mode_id, kills, deaths, wins, losses, xp, elo) "
                + "VALUES (?,?,?,?,?,?,?,?) "
                + "ON CONFLICT (uuid, mode_id) DO UPDATE SET kills = EXCLUDED.kills, "
                + "deaths = EXCLUDED.deaths, wins = EXCLUDED.wins, losses = EXCLUDED.losses, "
                + "xp = EXCLUDED.xp, elo = EXCLUDED.elo";
        update(sql, ps -> {
            ps.setObject(1, rec.uuid());
            ps.setString(2, rec.modeId());
            ps.setInt(3, rec.kills());
            ps.setInt(4, rec.deaths());
            ps.setInt(5, rec.wins());
            ps.setInt(6, rec.losses());
            ps.setLong(7, rec.xp());
            ps.setInt(8, rec.elo());
        });
    }

    /** Convenience: increment kills/deaths/wins/losses by 1. */
    public void recordKill(UUID uuid, String modeId) {
        // The increment reads player_stats.kills, the existing row's value, in the same statement.
        // For example, 4 becomes 5 with no separate read. A new row gets kills = 1, and its other
        // columns get their table defaults.
        update("INSERT INTO player_stats(uuid, mode_id, kills) VALUES (?,?,1) "
                        + "ON CONFLICT (uuid, mode_id) DO UPDATE SET kills = player_stats.kills + 1",
                ps -> { ps.setObject(1, uuid); ps.setString(2, modeId); });
    }

    public void recordDeath(UUID uuid, String modeId) {
        // Same pattern as recordKill, applied to deaths.
        update("INSERT INTO player_stats(uuid, mode_id, deaths) VALUES (?,?,1) "
                        + "ON CONFLICT (uuid, mode_id) DO UPDATE SET deaths = player_stats.deaths + 1",
                ps -> { ps.setObject(1, uuid); ps.setString(2, modeId); });
    }

    public void recordWin(UUID uuid, String modeId) {
        // Same pattern as recordKill, applied to wins.
        update("INSERT INTO player_stats(uuid, mode_id, wins) VALUES (?,?,1) "
                        + "ON CONFLICT (uuid, mode_id) DO UPDATE SET wins = player_stats.wins + 1",
                ps -> { ps.setObject(1, uuid); ps.setString(2, modeId); });
    }

    public void recordLoss(UUID uuid, String modeId) {
        // Same pattern as recordKill, applied to losses.
        update("INSERT INTO player_stats(uuid, mode_id, losses) VALUES (?,?,1) "
                        + "ON CONFLICT (uuid, mode_id) DO UPDATE SET losses = player_stats.losses + 1",
                ps -> { ps.setObject(1, uuid); ps.setString(2, modeId); });
    }
}
