package net.belrorex.engine.storage;

import java.util.Optional;
import java.util.function.Function;

import redis.clients.jedis.Jedis;

/**
 * Thin Redis client abstraction. Allows the rest of the engine to treat cache
 * as an injectable capability.
 */
public interface RedisService {

    boolean isAvailable();

    Optional<String> get(String key);

    void set(String key, String value);

    /** Sets a value with a TTL. */
    void setEx(String key, long ttlSeconds, String value);

    void del(String key);

    long incr(String key);

    /**
     * Runs {@code work} against a Jedis connection and returns the function's
     * result.
     */
    <T> T withJedis(Function<Jedis, T> work);

    void shutdown();

    /** Returns a no-op service, for use when Redis isn't reachable. */
    static RedisService unavailable() {
        // No-op fallback: writes are dropped, get is empty, incr returns 0 and withJedis returns
        // null, so callers of withJedis must handle null.
        return new RedisService() {
            @Override public boolean isAvailable() { return false; }
            @Override public Optional<String> get(String key) { return Optional.empty(); }
            @Override public void set(String key, String value) { }
            @Override public void setEx(String key, long ttlSeconds, String value) { }
            @Override public void del(String key) { }
            @Override public long incr(String key) { return 0; }
            @Override public <T> T withJedis(Function<Jedis, T> work) { return null; }
            @Override public void shutdown() { }
        };
    }
}
