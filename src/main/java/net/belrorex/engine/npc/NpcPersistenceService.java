package net.belrorex.engine.npc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the spawned NPCs in {@code <runDir>/belrorex-data/npcs.json} and
 * re-spawns them at server start.
 *
 * <p>The file is read once at construction and rewritten synchronously on
 * every change (NPC changes are rare, admin-only actions).
 */
public final class NpcPersistenceService {

    private static final Logger LOG = LoggerFactory.getLogger("NpcPersistence");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** One persisted NPC. {@code worldId} is the world key's id, e.g. {@code minecraft:overworld}. */
    public record NpcRecord(
            @NotNull UUID uuid,
            @NotNull String name,
            @NotNull String behaviorKey,
            @NotNull String worldId,
            double x, double y, double z,
            float yaw, float pitch,
            @Nullable String skinName,          // requested name; null = default skin
            @Nullable String customLabel        // null = behavior's hologram only
    ) {}

    private final MinecraftServer server;
    private final NpcBehaviorRegistry behaviors;
    private final NpcService npcService;
    private final Path file;

    /** Records by NPC UUID, in insertion order; guarded by {@code this}. */
    private final Map<UUID, NpcRecord> records = new LinkedHashMap<>();

    public NpcPersistenceService(@NotNull MinecraftServer server,
                                 @NotNull NpcBehaviorRegistry behaviors,
                                 @NotNull NpcService npcService) {
        this.server = server;
        this.behaviors = behaviors;
        this.npcService = npcService;
        this.file = server.method_3831().resolve("belrorex-data").resolve("npcs.json");
        load();
    }

    /** Insert or replace the record with this UUID, then save. */
    public synchronized void addRecord(@NotNull NpcRecord record) {
        records.put(record.uuid(), record);
        save();
    }

    public synchronized void removeRecord(@NotNull UUID uuid) {
        if (records.remove(uuid) != null) save();
    }

    /** Set or clear ({@code null}) the custom label of a stored NPC. */
    public synchronized void updateLabel(@NotNull UUID uuid, @Nullable String label) {
        NpcRecord r = records.get(uuid);
        if (r == null) return;
        records.put(uuid, new NpcRecord(r.uuid(), r.name(), r.behaviorKey(), r.worldId(),
                r.x(), r.y(), r.z(), r.yaw(), r.pitch(), r.skinName(), label));
        save();
    }

    /**
     * Re-spawn every stored NPC that is not live yet. Records whose world or
     * behaviour is missing are skipped with a warning but kept, so they come back
     * once the world or mode is present again.
     */
    public void restoreAll() {
        List<NpcRecord> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(records.values());
        }
        int restored = 0;
        for (NpcRecord r : snapshot) {
            if (npcService.activeNpcsByUuid().containsKey(r.uuid())) continue;

            class_2960 worldId = class_2960.method_12829(r.worldId());
            class_3218 world = worldId == null ? null
                    : server.method_3847(class_5321.<class_1937>method_29179(class_7924.field_41223, worldId));
            if (world == null) {
                LOG.warn("NPC {} ('{}'): world '{}' not loaded \u2014 skipped", r.uuid(), r.name(), r.worldId());
                continue;
            }
            NpcBehavior behavior = behaviors.get(r.behaviorKey());
            if (behavior == null) {
                LOG.warn("NPC {} ('{}'): behavior '{}' not registered \u2014 skipped", r.uuid(), r.name(), r.behaviorKey());
                continue;
            }
            try {
                npcService.spawnFromPersistence(server, world, new class_243(r.x(), r.y(), r.z()),
                        r.yaw(), r.pitch(), r.name(), r.behaviorKey(), behavior, r.uuid(),
                        r.skinName(), r.customLabel());
                restored++;
            } catch (RuntimeException e) {
                LOG.warn("NPC {} ('{}'): restore failed", r.uuid(), r.name(), e);
            }
        }
        LOG.info("Restored {} of {} stored NPC(s) from {}", restored, snapshot.size(), file);
    }

    private void load() {
        if (!Files.exists(file)) return;
        try {
            NpcRecord[] stored = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), NpcRecord[].class);
            if (stored == null) return;
            for (NpcRecord r : stored) {
                if (r != null && r.uuid() != null) records.put(r.uuid(), r);
            }
            LOG.info("Loaded {} NPC record(s) from {}", records.size(), file);
        } catch (IOException | RuntimeException e) {
            LOG.warn("Failed to read NPC records from {} \u2014 starting empty", file, e);
        }
    }

    /** Caller holds the lock. Written to a sibling temp file first so a crash leaves the old file whole. */
    private void save() {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(records.values().toArray(new NpcRecord[0])), StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.warn("Failed to save NPC records to {}", file, e);
        }
    }
}
