package net.belrorex.engine.storage;

import net.belrorex.engine.config.ConfigSection;

/**
 * Postgres connection config. Defaults point at a local Postgres on port 5433.
 */
public final class DatabaseConfig extends ConfigSection {

    public String host = "localhost";
    public int port = 5433;
    public String database = "belrorex_platform";
    public String user = "belrorex";

    /** Empty by default. */
    public String password = "";

    /** Connection pool size. */
    public int poolSize = 10;

    /** Socket / connection timeout in millis. */
    public int connectionTimeoutMs = 5000;

    /** Validation timeout in millis. */
    public int validationTimeoutMs = 2000;

    /** Build a JDBC URL from these fields. */
    public String jdbcUrl() {
        return "jdbc:postgresql://" + host + ":" + port + "/" + database;
    }
}
