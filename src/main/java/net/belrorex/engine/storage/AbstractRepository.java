package net.belrorex.engine.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base helper for repositories — wraps connection-acquisition + lambda-based
 * parameter binding + result mapping. Repositories extend this and call
 * {@link #queryOne} / {@link #queryList} / {@link #update} with their SQL.
 */
public abstract class AbstractRepository {

    protected final DatabaseService db;

    protected AbstractRepository(DatabaseService db) {
        this.db = db;
    }

    /** No-op {@link ParamSetter}, for queries with no parameters. */
    protected static final ParamSetter NO_PARAMS = ps -> {};

    /** Parameter binder — sets values on a {@link PreparedStatement}. */
    @FunctionalInterface
    public interface ParamSetter {
        void set(PreparedStatement ps) throws SQLException;
    }

    /** Result mapper — converts a single row into a value. */
    @FunctionalInterface
    public interface RowMapper<T> {
        T map(ResultSet rs) throws SQLException;
    }

    /**
     * Only the first row is mapped; any further rows are ignored. Returns empty both for no match
     * and for an unavailable database.
     */
    protected <T> Optional<T> queryOne(String sql, ParamSetter params, RowMapper<T> mapper) {
        // An unavailable database gives empty, not an error, so callers can't tell "no row" from
        // "no database".
        if (!db.isAvailable()) return Optional.empty();
        // The result set, statement and connection are closed in reverse order, even when binding
        // or mapping throws.
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            params.set(ps);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return Optional.of(mapper.map(rs));
                return Optional.empty();
            }
        } catch (SQLException e) {
            // SQLExceptions from binding and from the mapper are wrapped too; the message carries
            // the SQL text but not the bound values.
            throw new StorageException("queryOne failed: " + sql, e);
        }
    }

    /**
     * The returned list is in the database's row order; when the database is unavailable it is an
     * immutable empty list.
     */
    protected <T> List<T> queryList(String sql, ParamSetter params, RowMapper<T> mapper) {
        if (!db.isAvailable()) return List.of();
        List<T> out = new ArrayList<>();
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            params.set(ps);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(mapper.map(rs));
                return out;
            }
        } catch (SQLException e) {
            throw new StorageException("queryList failed: " + sql, e);
        }
    }

    /**
     * Returns the affected row count, or 0 when the database is unavailable, the same value as a
     * statement that matched nothing.
     */
    protected int update(String sql, ParamSetter params) {
        if (!db.isAvailable()) return 0;
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            params.set(ps);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new StorageException("update failed: " + sql, e);
        }
    }
}
