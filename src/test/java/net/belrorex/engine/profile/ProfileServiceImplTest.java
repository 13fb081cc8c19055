/*
 * Tests the profile service against live PostgreSQL and Redis, reached with their default configs.
 * Migrations run once before all tests, and both connections are shut down after them. Each test
 * uses a random UUID, so its rows stay apart from other data in the shared database.
 */
package net.belrorex.engine.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.belrorex.engine.storage.DatabaseConfig;
import net.belrorex.engine.storage.DatabaseService;
import net.belrorex.engine.storage.JedisRedisService;
import net.belrorex.engine.storage.MigrationRunner;
import net.belrorex.engine.storage.PostgresDatabaseService;
import net.belrorex.engine.storage.RedisConfig;
import net.belrorex.engine.storage.RedisService;

/** Runs on the real PostgreSQL and Redis that scripts/services.sh starts. */
class ProfileServiceImplTest {

    static DatabaseService db;
    static RedisService redis;
    static ProfileServiceImpl profiles;

    @BeforeAll
    static void connect() {
        db = PostgresDatabaseService.tryConnect(new DatabaseConfig());
        redis = JedisRedisService.tryConnect(new RedisConfig());
        // Migrations run before the service is built, so the players table queried below exists.
        new MigrationRunner().run(db);
        profiles = new ProfileServiceImpl(db, redis, new RewardConfig());
    }

    @AfterAll static void close() { db.shutdown(); redis.shutdown(); }

    @Test
    void playerIsRegisteredOnce() throws SQLException {
        UUID id = UUID.randomUUID();
        profiles.ensureRegistered(id, "alice");
        // Registering again under a new name updates the one row instead of adding a second.
        profiles.ensureRegistered(id, "alice2");
        try (Connection c = db.getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT count(*), max(name) FROM players WHERE uuid = '" + id + "'")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
            assertEquals("alice2", rs.getString(2));
        }
    }

    @Test
    void rewardAddsCoinsAndXpAndRaisesTheLevelVisibleThroughTheCache() {
        UUID id = UUID.randomUUID();
        profiles.ensureRegistered(id, "bob");
        // Because the cache is filled here, the later reads show whether the rewards left it stale
        // at level 0.
        assertEquals(0, profiles.snapshot(id).level()); // fills the cache

        ProfileSnapshot after = profiles.awardMatchReward(id, 50, 99, "test", "parkur", null);
        // 99 XP is one short of level 1. The next award of 1 brings the total to 100, which is
        // level 1.
        assertEquals(0, after.level());
        after = profiles.awardMatchReward(id, 30, 1, "test", "parkur", UUID.randomUUID());
        assertEquals(1, after.level());

        ProfileSnapshot read = profiles.snapshot(id);
        // 50 + 30 = 80 coins, and both awards count toward lifetime earnings.
        assertEquals(80, read.coins());
        assertEquals(80, read.lifetimeEarned());
        assertEquals(100, read.totalXp());
        assertEquals(1, read.level());
    }
}
