package net.belrorex.engine.profile;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;
import java.util.UUID;

import net.belrorex.engine.storage.RedisService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Redis-backed cache for player profiles with a short TTL (60s).
 *
 * <p>Key shape: {@code belrorex:profile:<uuid>}. Value is a JSON blob of
 * {@link ProfileSnapshot}.</p>
 */
public final class ProfileCache {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileCache.class);

    private static final long TTL_SECONDS = 60;
    private static final String KEY_PREFIX = "belrorex:profile:";

    private static final Gson GSON = new Gson();

    private final RedisService redis;

    public ProfileCache(RedisService redis) {
        this.redis = redis;
    }

    private static String keyOf(UUID uuid) {
        return KEY_PREFIX + uuid;
    }

    /** Cache hit → parsed snapshot; miss or Redis unavailable → empty. Malformed entries are evicted. */
    public Optional<ProfileSnapshot> get(UUID uuid) {
        // A Redis outage is treated as a miss, never as an error.
        if (!redis.isAvailable()) return Optional.empty();
        try {
            return redis.get(keyOf(uuid))
                    .map(json -> GSON.fromJson(json, ProfileSnapshot.class));
        } catch (JsonSyntaxException e) {
            LOG.warn("ProfileCache: malformed JSON for {} — evicting", uuid);
            invalidate(uuid);
            return Optional.empty();
        }
    }

    /** Store snapshot with the TTL. */
    public void put(ProfileSnapshot snapshot) {
        // A null snapshot is ignored. Every write resets the entry's 60 s expiry.
        if (!redis.isAvailable() || snapshot == null) return;
        redis.setEx(keyOf(snapshot.uuid()), TTL_SECONDS, GSON.toJson(snapshot));
    }

    /** Evict without writing. */
    public void invalidate(UUID uuid) {
        if (!redis.isAvailable()) return;
        redis.del(keyOf(uuid));
    }
}
