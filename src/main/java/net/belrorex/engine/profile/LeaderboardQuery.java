/*
 * Reads the top ten rows of two leaderboards from SQL: coin balances and global XP. Both public
 * methods return an empty list when the database is unavailable. Otherwise they pass their
 * statement to query, which binds the row limit and maps each row to an Entry of player name and
 * value. A failed query is logged and returns whatever rows were read before the error, possibly
 * none.
 */
package net.belrorex.engine.profile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.belrorex.engine.storage.DatabaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL wrapper for top-coin / top-xp leaderboards.
 */
public final class LeaderboardQuery {

    private static final Logger LOG = LoggerFactory.getLogger(LeaderboardQuery.class);

    /** Maximum number of rows returned. */
    private static final int LIMIT = 10;

    /** A single leaderboard row. */
    public record Entry(String name, long value) {}

    private LeaderboardQuery() {}

    /** Top {@link #LIMIT} coin balances, descending. */
    public static List<Entry> topCoins(DatabaseService db) {
        if (!db.isAvailable()) return List.of();
        return query(db,
                "SELECT p.name, c.balance FROM belrorex_coins c "
                + "JOIN players p ON p.uuid = c.uuid "
                + "ORDER BY c.balance DESC LIMIT ?");
    }

    /** Top {@link #LIMIT} global XP totals, descending. */
    public static List<Entry> topXp(DatabaseService db) {
        if (!db.isAvailable()) return List.of();
        // Only the '__global__' mode rows are ranked, so per-mode XP rows do not take part in this
        // list.
        return query(db,
                "SELECT p.name, s.xp FROM player_stats s "
                + "JOIN players p ON p.uuid = s.uuid "
                + "WHERE s.mode_id = '__global__' "
                + "ORDER BY s.xp DESC LIMIT ?");
    }

    private static List<Entry> query(DatabaseService db, String sql) {
        List<Entry> out = new ArrayList<>();
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            // Both statements have exactly one placeholder, the LIMIT value. Any statement passed
            // here must follow that shape, or this bind fails.
            ps.setInt(1, LIMIT);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Column 1 is the name and column 2 the numeric value, in SELECT order; a SQL
                    // NULL value reads as 0 through getLong.
                    out.add(new Entry(rs.getString(1), rs.getLong(2)));
                }
            }
        } catch (SQLException e) {
            LOG.warn("Leaderboard query failed", e);
        }
        return out;
    }
}
