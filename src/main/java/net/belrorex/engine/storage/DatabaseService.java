package net.belrorex.engine.storage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Function;

/**
 * PostgreSQL connection-pool facade. {@link #unavailable()} provides a degraded
 * fallback; repositories should treat it as "no SQL available for this session".
 */
public interface DatabaseService {

    /** Whether this instance has a live connection pool. */
    boolean isAvailable();

    /** Borrow a connection from the pool. Caller closes it. */
    Connection getConnection() throws SQLException;

    /** Run a callback with a pooled connection. */
    <T> T withConnection(Function<Connection, T> work);

    /** Release the pool. Safe to call on an unavailable instance. */
    void shutdown();

    /** Fallback instance with no database behind it. */
    static DatabaseService unavailable() {
        // Each call returns a new instance with no pool, so shutdown() has nothing to release.
        return new DatabaseService() {
            @Override public boolean isAvailable() { return false; }
            @Override public Connection getConnection() throws SQLException {
                // AbstractRepository checks isAvailable() first and never reaches this; direct
                // callers get an exception, not null.
                throw new SQLException("DatabaseService is unavailable");
            }
            // The callback is never run; callers must handle a null result.
            @Override public <T> T withConnection(Function<Connection, T> work) { return null; }
            @Override public void shutdown() {}
        };
    }
}
