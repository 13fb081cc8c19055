/*
 * Keeps each player's coin balance, lifetime earnings and global XP in SQL, with a cache in front
 * for reads. ensureRegistered upserts the player, coin and global stats rows in one transaction,
 * then drops the cached entry. snapshot serves from the cache and, on a miss, reads SQL and stores
 * the result. awardMatchReward takes a before snapshot, then applies coin and XP deltas and writes
 * a ledger row in one transaction. It then caches the returned totals and publishes a before/after
 * event on the bus. SQL failures are logged rather than thrown, so callers always get a snapshot
 * or a silent no-op.
 */
package net.belrorex.engine.profile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import net.belrorex.engine.storage.DatabaseService;
import net.belrorex.engine.storage.RedisService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default {@link ProfileService} implementation backed by SQL storage
 * and a Redis-backed {@link ProfileCache}.
 *
 * <p>Read path: {@code cache hit → return; cache miss → SQL → populate
 * cache → return}.
 *
 * <p>Write path: single {@code setAutoCommit(false)} transaction
 * touching {@code belrorex_coins}, {@code belrorex_transactions} and
 * {@code player_stats}, atomically. The ledger records the mode and
 * match IDs alongside the delta and reason.
 */
public final class ProfileServiceImpl implements ProfileService {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileServiceImpl.class);

    /** Reserved mode_id for the global XP track. */
    public static final String GLOBAL_MODE = "__global__";

    private final DatabaseService   db;
    private final ProfileCache      cache;
    private final RewardConfig      rewards;
    /**
     * Each service instance owns its own bus; listeners attach through bus() and are invoked from
     * awardMatchReward on the calling thread.
     */
    private final ProfileUpdateBus  bus = new ProfileUpdateBus();

    public ProfileServiceImpl(@NotNull DatabaseService db,
                               @NotNull RedisService   redis,
                               @NotNull RewardConfig   rewards) {
        this.db       = db;
        // The cache is built here from the Redis service, so this instance alone decides when
        // entries are put or invalidated.
        this.cache    = new ProfileCache(redis);
        this.rewards  = rewards;
    }

    @Override public @NotNull RewardConfig      rewards() { return rewards; }
    @Override public @NotNull ProfileUpdateBus  bus()     { return bus; }

    // ─── Ensure-registered ────────────────────────────────────────────

    @Override
    public void ensureRegistered(@NotNull UUID uuid, @NotNull String name) {
        try (Connection c = db.getConnection()) {
            // Auto-commit is turned off so the three inserts below commit together or not at all.
            c.setAutoCommit(false);
            try {
                // One timestamp is used for both first_seen and last_seen, so a brand-new player
                // gets equal values.
                Timestamp now = Timestamp.from(Instant.now());

                // players
                try (PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO players(uuid, name, first_seen, last_seen) VALUES (?,?,?,?) "
                      + "ON CONFLICT (uuid) DO UPDATE SET name = EXCLUDED.name, last_seen = EXCLUDED.last_seen")) {
                    ps.setObject(1, uuid);
                    ps.setString(2, name);
                    ps.setTimestamp(3, now);
                    ps.setTimestamp(4, now);
                    ps.executeUpdate();
                }

                // belrorex_coins row so the balance exists right away.
                try (PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO belrorex_coins(uuid) VALUES (?) ON CONFLICT (uuid) DO NOTHING")) {
                    ps.setObject(1, uuid);
                    ps.executeUpdate();
                }

                // __global__ stats row so the XP track exists right away.
                try (PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO player_stats(uuid, mode_id) VALUES (?, ?) "
                      + "ON CONFLICT (uuid, mode_id) DO NOTHING")) {
                    ps.setObject(1, uuid);
                    ps.setString(2, GLOBAL_MODE);
                    ps.executeUpdate();
                }

                c.commit();
            } catch (SQLException e) {
                // Rollback comes before the rethrow so no partial insert survives; the rethrow
                // skips the cache invalidation and reaches the outer catch, which logs it.
                safeRollback(c);
                throw e;
            } finally {
                // Restoring auto-commit in finally returns the connection to its default mode
                // whether the commit or the rollback path ran.
                c.setAutoCommit(true);
            }

            // The cache entry is dropped only after a successful commit, so the next snapshot
            // re-reads the fresh rows from SQL.
            cache.invalidate(uuid);
        } catch (SQLException e) {
            // Registration failures are only logged; the caller cannot tell whether the rows
            // exist.
            LOG.warn("ensureRegistered({}, {}) failed: {}", uuid, name, e.getMessage());
        }
    }

    // ─── Snapshot ─────────────────────────────────────────────────────

    @Override
    public @NotNull ProfileSnapshot snapshot(@NotNull UUID uuid) {
        Optional<ProfileSnapshot> cached = cache.get(uuid);
        if (cached.isPresent()) return cached.get();

        // readFromDb never throws, so whatever it returns, including the all-zero fallback, is put
        // in the cache.
        ProfileSnapshot fresh = readFromDb(uuid);
        cache.put(fresh);
        return fresh;
    }

    private ProfileSnapshot readFromDb(UUID uuid) {
        // Zero defaults stand in for missing rows: a player with no coin row reads as balance 0,
        // and one with no global stats row reads as XP 0.
        long balance = 0L;
        long lifetime = 0L;
        long xp = 0L;
        try (Connection c = db.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT balance, lifetime_earned FROM belrorex_coins WHERE uuid = ?")) {
                ps.setObject(1, uuid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        balance  = rs.getLong(1);
                        lifetime = rs.getLong(2);
                    }
                }
            }
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT xp FROM player_stats WHERE uuid = ? AND mode_id = ?")) {
                ps.setObject(1, uuid);
                ps.setString(2, GLOBAL_MODE);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) xp = rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            LOG.warn("snapshot({}) read failed: {}", uuid, e.getMessage());
            // Any SQL error yields an all-zero snapshot instead of an exception.
            return ProfileSnapshot.empty(uuid);
        }
        return ProfileSnapshot.of(uuid, balance, lifetime, xp);
    }

    // ─── Write path ───────────────────────────────────────────────────

    @Override
    public @NotNull ProfileSnapshot awardMatchReward(@NotNull UUID uuid,
                                                       long    deltaCoins,
                                                       long    deltaXp,
                                                       @NotNull String reason,
                                                       @Nullable String modeId,
                                                       @Nullable UUID matchId) {
        // The before state is taken ahead of the transaction and may come from the cache; it only
        // feeds the published event's deltas.
        ProfileSnapshot before = snapshot(uuid);
        long newBalance = 0L;
        long newLifetime = 0L;
        long newXp = 0L;

        try (Connection c = db.getConnection()) {
            c.setAutoCommit(false);
            try {
                // Guarantee rows exist (idempotent).
                try (PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO belrorex_coins(uuid) VALUES (?) ON CONFLICT (uuid) DO NOTHING")) {
                    ps.setObject(1, uuid);
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO player_stats(uuid, mode_id) VALUES (?, ?) "
                      + "ON CONFLICT (uuid, mode_id) DO NOTHING")) {
                    ps.setObject(1, uuid);
                    ps.setString(2, GLOBAL_MODE);
                    ps.executeUpdate();
                }

                // Coins: floor at 0, lifetime only grows.
                try (PreparedStatement ps = c.prepareStatement(
                        "UPDATE belrorex_coins "
                      + "SET balance = GREATEST(balance + ?, 0), "
                      + "    lifetime_earned = lifetime_earned + GREATEST(?, 0), "
                      + "    updated_at = CURRENT_TIMESTAMP "
                      + "WHERE uuid = ? "
                      + "RETURNING balance, lifetime_earned")) {
                    // The delta is bound twice: once for the balance and once for lifetime. For
                    // example, a balance of 30 with a delta of −50 becomes 0 and lifetime stays
                    // the same, while a delta of +400 adds 400 to both.
                    ps.setLong(1, deltaCoins);
                    ps.setLong(2, deltaCoins);
                    ps.setObject(3, uuid);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            newBalance  = rs.getLong(1);
                            newLifetime = rs.getLong(2);
                        }
                    }
                }

                // XP: floor at 0 (can't go negative). totalXp drives the level.
                try (PreparedStatement ps = c.prepareStatement(
                        "UPDATE player_stats SET xp = GREATEST(xp + ?, 0) "
                      + "WHERE uuid = ? AND mode_id = ? "
                      + "RETURNING xp")) {
                    // XP is clamped the same way: 100 XP with a delta of −250 stores 0, and the
                    // level shown in the snapshot is computed from that stored value.
                    ps.setLong(1, deltaXp);
                    ps.setObject(2, uuid);
                    ps.setString(3, GLOBAL_MODE);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) newXp = rs.getLong(1);
                    }
                }

                // Ledger row, written even for zero deltas.
                try (PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO belrorex_transactions(uuid, delta_coins, delta_xp, reason, mode_id, match_id) "
                      + "VALUES (?,?,?,?,?,?)")) {
                    ps.setObject(1, uuid);
                    ps.setLong(2, deltaCoins);
                    ps.setLong(3, deltaXp);
                    ps.setString(4, reason);
                    // Explicit SQL NULLs are bound when the mode or match is absent; the match
                    // column uses Types.OTHER because a UUID object is bound there otherwise.
                    if (modeId  != null) ps.setString(5, modeId);  else ps.setNull(5, Types.VARCHAR);
                    if (matchId != null) ps.setObject(6, matchId); else ps.setNull(6, Types.OTHER);
                    ps.executeUpdate();
                }

                c.commit();
            } catch (SQLException e) {
                safeRollback(c);
                throw e;
            } finally {
                c.setAutoCommit(true);
            }
        } catch (SQLException e) {
            LOG.warn("awardMatchReward({}, {}c/{}xp, {}) failed: {}",
                    uuid, deltaCoins, deltaXp, reason, e.getMessage());
            // Fall back to the current stored state.
            return snapshot(uuid);
        }

        // The snapshot is rebuilt from the RETURNING values, so it reflects the clamped totals
        // rather than before plus delta.
        ProfileSnapshot snap = ProfileSnapshot.of(uuid, newBalance, newLifetime, newXp);
        cache.put(snap);
        // Publishing follows the cache put, so a listener that calls snapshot sees the new state.
        bus.publish(new ProfileUpdateEvent(uuid, before, snap, reason));
        return snap;
    }

    private static void safeRollback(Connection c) {
        // A failed rollback is swallowed so that the original SQLException is the one rethrown to
        // the caller's handler.
        try { c.rollback(); } catch (SQLException ignore) {}
    }
}
