/*
 * Keeps each player's coin balance, lifetime earnings and XP in a map and mirrors that map to one
 * JSON file. The constructor loads the file once. awardMatchReward changes a profile, rewrites the
 * whole file through a temp file and a move, then publishes a ProfileUpdateEvent carrying before
 * and after snapshots. Profiles are created lazily by ensureRegistered or by the first reward. A
 * failed save is only logged, so memory can be ahead of the file until the next successful write.
 */
package net.belrorex.engine.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON-file profile store — keeps balance, lifetime and XP between restarts.
 * Writes the whole store to the given file on every reward.
 *
 * <p>Thread model: a single {@link ConcurrentHashMap} + per-mutation disk
 * flush; reward application is synchronized.</p>
 */
public final class ProfileServiceFallback implements ProfileService {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileServiceFallback.class);

    // Stored as a JSON object keyed by uuid string.
    private static final Type MAP_TYPE =
            new TypeToken<Map<String, MutableProfile>>() {}.getType();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    private final Map<UUID, MutableProfile> profiles;
    private final RewardConfig rewards;
    private final ProfileUpdateBus bus = new ProfileUpdateBus();

    public ProfileServiceFallback(@NotNull Path file, @NotNull RewardConfig rewards) {
        this.file = file;
        this.rewards = rewards;
        this.profiles = loadFromDisk(file);
        LOG.info("ProfileServiceFallback active — JSON store at {}", file);
    }

    @Override public @NotNull RewardConfig rewards() { return rewards; }
    @Override public @NotNull ProfileUpdateBus bus() { return bus; }

    @Override
    public void ensureRegistered(@NotNull UUID uuid, @NotNull String name) {
        // Only adds an empty entry: the name is not kept, nothing is published and nothing is
        // written. The new profile reaches the file with the next reward's save.
        profiles.computeIfAbsent(uuid, k -> new MutableProfile());
    }

    @Override
    public @NotNull ProfileSnapshot snapshot(@NotNull UUID uuid) {
        MutableProfile p = profiles.get(uuid);
        if (p == null) return ProfileSnapshot.empty(uuid);
        return ProfileSnapshot.of(uuid, p.balance, p.lifetimeEarned, p.xp);
    }

    @Override
    public synchronized @NotNull ProfileSnapshot awardMatchReward(
            @NotNull UUID uuid,
            long deltaCoins,
            long deltaXp,
            @NotNull String reason,
            @Nullable String modeId,
            @Nullable UUID matchId
    ) {
        // The before snapshot must be taken ahead of any change; taken later, it would equal the
        // after snapshot in the event.
        ProfileSnapshot before = snapshot(uuid);
        MutableProfile p = profiles.computeIfAbsent(uuid, k -> new MutableProfile());
        // The balance is clamped at zero: a balance of 30 with deltaCoins -50 becomes 0. Because
        // the delta is not positive, lifetimeEarned stays the same, so it only ever counts gains.
        p.balance = Math.max(0, p.balance + deltaCoins);
        if (deltaCoins > 0) p.lifetimeEarned += deltaCoins;
        p.xp = Math.max(0, p.xp + deltaXp);
        try {
            // Saving inside the synchronized method means two rewards never write the temp file at
            // the same time.
            saveToDisk();
        } catch (IOException e) {
            LOG.warn("Fallback profile save failed: {}", e.getMessage());
        }
        ProfileSnapshot after = ProfileSnapshot.of(uuid, p.balance, p.lifetimeEarned, p.xp);
        // The event is published even when the save above failed, because it reflects the
        // in-memory state.
        bus.publish(new ProfileUpdateEvent(uuid, before, after, reason));
        return after;
    }

    // ─── Disk IO ───────────────────────────────────────────────────────────
    private void saveToDisk() throws IOException {
        Path parent = file.getParent();
        if (parent != null && !Files.isDirectory(parent)) Files.createDirectories(parent);
        // The temp file sits next to the target, so the move stays in one directory, which an
        // atomic move needs. Readers then see either the old file or the new one, never a
        // half-written file.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        // Stringify UUID keys so Gson's map codec doesn't need a special adapter.
        Map<String, MutableProfile> serialisable = new HashMap<>(profiles.size());
        for (Map.Entry<UUID, MutableProfile> e : profiles.entrySet()) {
            // UUIDs are written in their toString form, which UUID.fromString parses back in
            // loadFromDisk.
            serialisable.put(e.getKey().toString(), e.getValue().copy());
        }
        try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            GSON.toJson(serialisable, MAP_TYPE, w);
        }
        // On a filesystem that cannot move atomically this throws an IOException, which
        // awardMatchReward logs.
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static Map<UUID, MutableProfile> loadFromDisk(Path file) {
        Map<UUID, MutableProfile> out = new ConcurrentHashMap<>();
        // No file yet, as on a first run, means starting with an empty store.
        if (!Files.isRegularFile(file)) return out;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, MutableProfile> raw = GSON.fromJson(r, MAP_TYPE);
            // Gson returns null for an empty file, which is treated like a missing store.
            if (raw == null) return out;
            for (Map.Entry<String, MutableProfile> e : raw.entrySet()) {
                try {
                    // Bad keys are skipped one at a time, so a single corrupt key does not drop
                    // the other profiles.
                    out.put(UUID.fromString(e.getKey()), e.getValue());
                } catch (IllegalArgumentException ex) {
                    LOG.warn("Fallback profile store: skipping malformed uuid key {}", e.getKey());
                }
            }
            LOG.info("Loaded {} profile(s) from fallback store {}", out.size(), file);
        } catch (IOException | RuntimeException e) {
            LOG.warn("Failed to load fallback profile store {} ({}) — starting empty", file, e.getMessage());
        }
        return out;
    }

    /**
     * Fields start at zero, so a field missing from a stored entry loads as 0.
     */
    private static final class MutableProfile {
        long balance = 0L;
        long lifetimeEarned = 0L;
        long xp = 0L;

        MutableProfile copy() {
            MutableProfile c = new MutableProfile();
            c.balance = balance;
            c.lifetimeEarned = lifetimeEarned;
            c.xp = xp;
            return c;
        }
    }
}
