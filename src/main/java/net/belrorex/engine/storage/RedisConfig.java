/*
 * Redis connection settings held as public fields, with defaults of localhost, port 6380, database
 * 0, pool 10 and 2000 ms timeout.
 */
package net.belrorex.engine.storage;

import net.belrorex.engine.config.ConfigSection;

/** Configuration for the Redis cache. */
public final class RedisConfig extends ConfigSection {
    public String host = "localhost";
    public int    port = 6380;
    public String password = "";
    public int    database = 0;
    public int    poolSize = 10;
    public int    connectionTimeoutMs = 2000;
}
