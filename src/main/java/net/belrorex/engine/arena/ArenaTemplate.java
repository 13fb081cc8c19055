package net.belrorex.engine.arena;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * A map that arenas are allocated from: its world data lives in {@code sourceDir}, its spawn
 * groups and metadata come from the directory's {@code arena.json}. Immutable and shared.
 */
public final class ArenaTemplate {

    public final class_2960 id;
    public final String displayName;
    public final Path sourceDir;
    public final Map<String, List<SpawnPoint>> spawnGroups;
    public final Map<String, String> metadata;

    public ArenaTemplate(class_2960 id, String displayName, Path sourceDir,
                         Map<String, List<SpawnPoint>> spawnGroups, Map<String, String> metadata) {
        this.id = id;
        this.displayName = displayName;
        this.sourceDir = sourceDir;
        Map<String, List<SpawnPoint>> groups = new LinkedHashMap<>();
        spawnGroups.forEach((group, points) -> groups.put(group, List.copyOf(points)));
        this.spawnGroups = Collections.unmodifiableMap(groups);
        this.metadata = Collections.unmodifiableMap(new LinkedHashMap<>(metadata));
    }

    /** The spawns of {@code group}; empty when the template has no such group. */
    public List<SpawnPoint> spawns(String group) {
        return spawnGroups.getOrDefault(group, List.of());
    }
}
