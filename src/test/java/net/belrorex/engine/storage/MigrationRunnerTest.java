/*
 * Checks the migration runner against a live PostgreSQL database. The public schema is dropped and
 * recreated, and then one run must create the six expected tables and record exactly one
 * schema_version row. A second run on the migrated database must add no further row.
 */
package net.belrorex.engine.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs on the real PostgreSQL that scripts/services.sh starts. */
class MigrationRunnerTest {

    static DatabaseService db;

    /**
     * Every test shares this one service, which is built from a default DatabaseConfig and shut
     * down after the class.
     */
    @BeforeAll static void connect() { db = PostgresDatabaseService.tryConnect(new DatabaseConfig()); }
    @AfterAll static void close() { db.shutdown(); }

    /**
     * Runs a query that returns one row and reads its first column as a long. Callers pass only
     * count(*) queries, which always yield a row, so rs.next() is not checked.
     */
    static long count(String sql) throws SQLException {
        try (Connection c = db.getConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void appliesToAnEmptyDatabaseOnceThenNothing() throws SQLException {
        try (Connection c = db.getConnection(); Statement s = c.createStatement()) {
            // CASCADE also removes the version table and any tables from earlier runs, so the
            // runner starts from an empty database.
            s.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        }
        new MigrationRunner().run(db);
        assertEquals(6, count("SELECT count(*) FROM information_schema.tables WHERE table_schema = 'public' AND table_name IN "
                + "('players','belrorex_coins','belrorex_transactions','player_stats','match_history','match_participants')"));
        // This count is kept so that the second run can be compared against it.
        long applied = count("SELECT count(*) FROM schema_version");
        assertEquals(1, applied);

        new MigrationRunner().run(db);
        assertEquals(applied, count("SELECT count(*) FROM schema_version"));
    }
}
