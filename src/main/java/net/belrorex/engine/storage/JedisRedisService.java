/*
 * Builds a Jedis connection pool from a RedisConfig, checks it once with PING, and hands back
 * either a live service or the RedisService.unavailable() fallback. Each command borrows a Jedis
 * from the pool in try-with-resources, so the connection goes back to the pool even on failure. A
 * JedisException is logged and swallowed, and the command returns a neutral result instead: empty,
 * 0 or null. After shutdown closes the pool, isAvailable reports false.
 */
package net.belrorex.engine.storage;

import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisException;

/** Jedis-based {@link RedisService}. */
public final class JedisRedisService implements RedisService {

    private static final Logger LOG = LoggerFactory.getLogger(JedisRedisService.class);

    private final JedisPool pool;

    private JedisRedisService(JedisPool pool) {
        this.pool = pool;
    }

    /**
     * Attempts to build a pool and ping. Returns an {@link RedisService#unavailable()}
     * instance on any connection / auth failure — apps should check
     * {@code isAvailable()} before issuing commands.
     */
    public static RedisService tryConnect(RedisConfig cfg) {
        JedisPoolConfig poolCfg = new JedisPoolConfig();
        poolCfg.setMaxTotal(cfg.poolSize);
        // Idle connections are capped at 2. For example, poolSize 10 keeps at most 2 idle, and
        // poolSize 1 keeps 1.
        poolCfg.setMaxIdle(Math.min(2, cfg.poolSize));
        // Connections are not validated on borrow, so a dead connection shows up as a
        // JedisException inside the command that uses it.
        poolCfg.setTestOnBorrow(false);
        // A null or empty password is passed as null, which Jedis treats as no AUTH.
        String password = (cfg.password == null || cfg.password.isEmpty()) ? null : cfg.password;
        JedisPool pool;
        try {
            pool = new JedisPool(poolCfg, cfg.host, cfg.port, cfg.connectionTimeoutMs,
                    password, cfg.database);
        } catch (Exception e) {
            LOG.warn("Redis pool init failed ({}) - cache will be degraded", e.getMessage());
            return RedisService.unavailable();
        }
        // The single PING confirms that the host, port, password and database all work before any
        // instance is returned.
        try (Jedis j = pool.getResource()) {
            String pong = j.ping();
            if (!"PONG".equals(pong)) {
                LOG.warn("Redis ping returned {} - cache will be degraded", pong);
                // The pool is closed on each failure path so its connections are not left open
                // behind the fallback.
                pool.close();
                return RedisService.unavailable();
            }
        } catch (Exception e) {
            LOG.warn("Redis unreachable at {}:{} ({}) - cache will be degraded",
                    cfg.host, cfg.port, e.getMessage());
            pool.close();
            return RedisService.unavailable();
        }
        LOG.info("Redis connected at {}:{}", cfg.host, cfg.port);
        return new JedisRedisService(pool);
    }

    /**
     * Only the pool's closed state is checked here; the server is not contacted again after
     * tryConnect.
     */
    @Override public boolean isAvailable() { return !pool.isClosed(); }

    @Override
    public Optional<String> get(String key) {
        try (Jedis j = pool.getResource()) {
            // GET returns null for a missing key, which becomes an empty Optional.
            return Optional.ofNullable(j.get(key));
        } catch (JedisException e) {
            LOG.warn("Redis get({}) failed: {}", key, e.getMessage());
            return Optional.empty();
        }
    }

    @Override
    public void set(String key, String value) {
        try (Jedis j = pool.getResource()) {
            j.set(key, value);
        } catch (JedisException e) {
            LOG.warn("Redis set({}) failed: {}", key, e.getMessage());
        }
    }

    @Override
    public void setEx(String key, long ttlSeconds, String value) {
        try (Jedis j = pool.getResource()) {
            j.setex(key, ttlSeconds, value);
        } catch (JedisException e) {
            LOG.warn("Redis setex({}) failed: {}", key, e.getMessage());
        }
    }

    @Override
    public void del(String key) {
        try (Jedis j = pool.getResource()) {
            j.del(key);
        } catch (JedisException e) {
            LOG.warn("Redis del({}) failed: {}", key, e.getMessage());
        }
    }

    @Override
    public long incr(String key) {
        try (Jedis j = pool.getResource()) {
            // Returns 0 on failure instead of the counter value.
            return j.incr(key);
        } catch (JedisException e) {
            LOG.warn("Redis incr({}) failed: {}", key, e.getMessage());
            return 0;
        }
    }

    @Override
    public <T> T withJedis(Function<Jedis, T> work) {
        try (Jedis j = pool.getResource()) {
            // Only JedisException is caught, so any other exception thrown by work propagates to
            // the caller.
            return work.apply(j);
        } catch (JedisException e) {
            LOG.warn("Redis withJedis failed: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public void shutdown() {
        // The guard lets shutdown be called more than once.
        if (!pool.isClosed()) pool.close();
    }
}
