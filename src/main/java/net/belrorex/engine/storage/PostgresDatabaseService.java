/*
 * Builds a HikariCP pool to PostgreSQL from DatabaseConfig, then tests a connection up to five
 * times, two seconds apart. If the pool can't be built, or no test succeeds, it closes any pool it
 * made and returns DatabaseService.unavailable(). Otherwise it wraps the pool, so callers can
 * borrow connections directly or through withConnection. isAvailable reports only whether the pool
 * is closed, so it turns false after shutdown.
 */
package net.belrorex.engine.storage;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HikariCP-backed {@link DatabaseService} with retry-on-connect support.
 */
public final class PostgresDatabaseService implements DatabaseService {

    private static final Logger LOG = LoggerFactory.getLogger(PostgresDatabaseService.class);

    /**
     * Pool shared by every method and owned by this instance; it is closed only by shutdown.
     */
    private final HikariDataSource ds;

    /**
     * Private, so only tryConnect creates instances, and only after a connection has passed
     * validation.
     */
    private PostgresDatabaseService(HikariDataSource ds) {
        this.ds = ds;
    }

    public static DatabaseService tryConnect(DatabaseConfig cfg) {
        HikariConfig hc = new HikariConfig();
        hc.setJdbcUrl(cfg.jdbcUrl());
        hc.setUsername(cfg.user);
        hc.setPassword(cfg.password);
        hc.setMaximumPoolSize(cfg.poolSize);
        // Caps idle connections at two without exceeding the pool size; for example, poolSize 1
        // gives minimumIdle 1.
        hc.setMinimumIdle(Math.min(2, cfg.poolSize));
        hc.setConnectionTimeout(cfg.connectionTimeoutMs);
        hc.setValidationTimeout(cfg.validationTimeoutMs);
        hc.setPoolName("belrorex-pg");
        hc.setDriverClassName("org.postgresql.Driver");

        HikariDataSource ds;
        try {
            // Any exception while building the pool, such as an unusable configuration, drops to
            // the unavailable service instead of failing startup.
            ds = new HikariDataSource(hc);
        } catch (Exception e) {
            LOG.warn("Postgres pool init failed ({}) - persistence will be degraded", e.getMessage());
            return DatabaseService.unavailable();
        }

        // Postgres may still be starting up, so validate a connection a few
        // times with a short delay before giving up.
        final int maxAttempts = 5;
        // Sleeps happen only between attempts, so the worst case adds four 2000 ms waits (8 s) on
        // top of each attempt's own timeouts.
        final long retryDelayMs = 2000;
        SQLException lastError = null;
        boolean connected = false;
        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            try (Connection c = ds.getConnection()) {
                // isValid waits at most 2 seconds; on success lastError is cleared, so no earlier
                // failure gets reported.
                if (c.isValid(2)) { connected = true; lastError = null; break; }
                // An invalid connection that throws nothing leaves lastError as it was from any
                // earlier attempt.
                LOG.warn("Postgres connection test invalid on attempt {}/{}", attempt, maxAttempts);
            } catch (SQLException e) {
                lastError = e;
                LOG.info("Postgres not ready yet (attempt {}/{}): {}",
                        attempt, maxAttempts, e.getMessage());
            }
            if (attempt < maxAttempts) {
                try {
                    Thread.sleep(retryDelayMs);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag and stops retrying; connected stays false, so
                    // the pool is closed below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (!connected) {
            // A null lastError means no attempt threw, so a generic message is logged instead.
            String lastMsg = lastError != null ? lastError.getMessage() : "validation failed";
            LOG.warn("Postgres unreachable at {} after {} attempts ({}) - persistence will be degraded",
                    cfg.jdbcUrl(), maxAttempts, lastMsg);
            // Closes the unused pool so its connections don't outlive the fallback that replaces
            // it.
            ds.close();
            return DatabaseService.unavailable();
        }
        LOG.info("Postgres connected at {}", cfg.jdbcUrl());
        return new PostgresDatabaseService(ds);
    }

    /**
     * Stays true until shutdown, even if the database later becomes unreachable.
     */
    @Override public boolean isAvailable() { return !ds.isClosed(); }

    /**
     * The caller owns the returned connection and must close it.
     */
    @Override public Connection getConnection() throws SQLException { return ds.getConnection(); }

    @Override
    public <T> T withConnection(Function<Connection, T> work) {
        // The connection is closed when work returns or throws, so work must not keep it.
        try (Connection c = ds.getConnection()) {
            return work.apply(c);
        } catch (SQLException e) {
            // Only SQLException from getting or closing the connection is wrapped; unchecked
            // exceptions from work pass through unchanged.
            throw new StorageException("withConnection failed", e);
        }
    }

    /**
     * The closed check makes repeated shutdown calls do nothing.
     */
    @Override public void shutdown() { if (!ds.isClosed()) ds.close(); }
}
