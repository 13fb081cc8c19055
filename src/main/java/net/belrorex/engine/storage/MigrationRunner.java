/*
 * Applies classpath SQL migrations in the order of the index file, skipping those whose version is
 * already in schema_version. Everything runs on one connection with auto-commit off. The
 * schema_version table is created and committed first, then applied versions are read and compared
 * against the index. Each pending file's SQL and its version row are committed together. On the
 * first failure that file is rolled back, files committed before it stay applied, and run throws
 * StorageException.
 */
package net.belrorex.engine.storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies SQL migration files bundled in the JAR. Files live under
 * {@code classpath:/db/migrations/}. Order of application
 * is determined by the index file {@code classpath:/db/migrations/index.txt}
 * (one filename per line, top-to-bottom). Already-applied migrations are
 * recorded in the {@code schema_version} table by their filename (minus
 * {@code .sql}).
 *
 * <p>Each migration runs in its own transaction; on any failure the
 * transaction rolls back and the runner throws {@link StorageException}.
 */
public final class MigrationRunner {

    private static final Logger LOG = LoggerFactory.getLogger(MigrationRunner.class);

    private static final String INDEX_PATH = "/db/migrations/index.txt";
    private static final String MIGRATION_BASE = "/db/migrations/";

    /**
     * Apply all pending migrations to {@code db}. No-op when {@code db} is unavailable.
     */
    public void run(DatabaseService db) {
        // With no database there is nothing to compare against, so run returns before reading the
        // index.
        if (!db.isAvailable()) {
            LOG.info("Migration skipped: database unavailable");
            return;
        }
        List<String> index = loadIndex();
        if (index.isEmpty()) {
            LOG.info("Migration index is empty - nothing to apply");
            return;
        }
        try (Connection c = db.getConnection()) {
            // Auto-commit is turned off so that a migration's statements and its schema_version
            // insert succeed or roll back as one unit.
            c.setAutoCommit(false);
            ensureSchemaVersionTable(c);
            // The table creation is committed on its own so that a later migration's rollback
            // cannot undo it.
            c.commit();
            Set<String> applied = loadAppliedVersions(c);
            // Index order is kept, and the comparison uses the version key. For example,
            // "001_init.sql" is pending unless "001_init" is already in schema_version.
            List<String> pending = index.stream()
                    .filter(name -> !applied.contains(versionOf(name)))
                    .collect(Collectors.toList());
            if (pending.isEmpty()) {
                LOG.info("Migrations up to date ({} applied)", applied.size());
                return;
            }
            // The loop stops at the first failure; later files stay pending for the next run.
            for (String filename : pending) applyMigration(c, filename);
            LOG.info("Applied {} migration(s)", pending.size());
        } catch (SQLException e) {
            throw new StorageException("Migration failed", e);
        }
    }

    private void applyMigration(Connection c, String filename) throws SQLException {
        String version = versionOf(filename);
        String sql = readResource(MIGRATION_BASE + filename);
        // A blank file writes no version row, so it is found pending and skipped again on every
        // run.
        if (sql.isBlank()) {
            LOG.warn("Migration {} is empty - skipping", filename);
            return;
        }
        try (Statement s = c.createStatement()) {
            // The whole file is passed to a single execute call.
            s.execute(sql);
            try (PreparedStatement ps = c.prepareStatement(
                    "INSERT INTO schema_version(version) VALUES (?)")) {
                ps.setString(1, version);
                ps.executeUpdate();
            }
            c.commit();
            LOG.info("Applied migration {}", filename);
        } catch (SQLException e) {
            // A failure during rollback is ignored so that the original error is the one reported.
            try { c.rollback(); } catch (SQLException ignored) {}
            // The filename is added to the message, and the original exception is kept as the
            // cause.
            throw new SQLException("Failed to apply " + filename + ": " + e.getMessage(), e);
        }
    }

    private void ensureSchemaVersionTable(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            // version is VARCHAR(64) and the primary key, so each version can be recorded once and
            // must fit in 64 characters.
            s.execute("CREATE TABLE IF NOT EXISTS schema_version ("
                    + "version VARCHAR(64) PRIMARY KEY,"
                    + "applied_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP"
                    + ")");
        }
    }

    private Set<String> loadAppliedVersions(Connection c) throws SQLException {
        Set<String> applied = new HashSet<>();
        try (Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT version FROM schema_version")) {
            while (rs.next()) applied.add(rs.getString(1));
        }
        return applied;
    }

    private List<String> loadIndex() {
        List<String> list = new ArrayList<>();
        // The leading slash resolves the path from the classpath root rather than from this
        // class's package.
        try (InputStream in = MigrationRunner.class.getResourceAsStream(INDEX_PATH)) {
            if (in == null) {
                LOG.info("No migration index found at {}", INDEX_PATH);
                return list;
            }
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    // Lines are trimmed, and blank lines and lines starting with # are ignored.
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    list.add(line);
                }
            }
        } catch (IOException e) {
            throw new StorageException("Failed to read migration index", e);
        }
        return list;
    }

    private String readResource(String path) {
        try (InputStream in = MigrationRunner.class.getResourceAsStream(path)) {
            // A file listed in the index but missing from the classpath throws StorageException
            // directly, outside run's SQLException handling. Nothing has been executed for that
            // file at that point.
            if (in == null) throw new StorageException("Migration resource missing: " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new StorageException("Failed to read migration " + path, e);
        }
    }

    /** Strip {@code .sql} from the file name to derive the version key. */
    private String versionOf(String filename) {
        // Only an exact lowercase ".sql" suffix is stripped; any other name is used unchanged as
        // its version.
        if (filename.endsWith(".sql")) return filename.substring(0, filename.length() - 4);
        return filename;
    }
}
