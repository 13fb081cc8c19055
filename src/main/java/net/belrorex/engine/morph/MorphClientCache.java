package net.belrorex.engine.morph;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/**
 * Static cache of {@code (entityId -> BlockState, teamColor)} for morphed
 * entities, filled from {@link MorphSyncPayload} data.
 *
 * <p>Thread-safe via a {@link ConcurrentHashMap}.
 */
public final class MorphClientCache {

    /**
     * Cached morph snapshot for an entity.
     *
     * @param block      the disguised block state (never {@code AIR})
     * @param teamColor  outline color, or {@code 0} for "no outline"
     */
    public record Entry(class_2680 block, int teamColor) {
        /** Entry representing a cleared morph. */
        public static final Entry CLEARED = new Entry(class_2246.field_10124.method_9564(), 0);
    }

    // entityId -> Entry
    private static final Map<Integer, Entry> ENTRIES = new ConcurrentHashMap<>();

    private MorphClientCache() {}

    /**
     * Store or update the morph mapping for {@code entityId}.
     *
     * @param entityId  entity network ID
     * @param state     the disguised block state, or {@code null} / {@code AIR} to clear
     * @param teamColor outline color, or 0 for no outline
     */
    public static void apply(int entityId, @Nullable class_2680 state, int teamColor) {
        // Null and AIR both remove the row, so the map never holds an AIR entry.
        if (state == null || state.method_27852(class_2246.field_10124)) {
            ENTRIES.remove(entityId);
        } else {
            ENTRIES.put(entityId, new Entry(state, teamColor));
        }
    }

    /**
     * Overload without a color (same as passing 0).
     */
    public static void apply(int entityId, @Nullable class_2680 state) {
        // Zero is the no-outline color, so this overload stores a morph without an outline.
        apply(entityId, state, 0);
    }

    /** Clear every cached entry. */
    public static void clearAll() {
        // Entries are never expired; they stay until cleared here or removed by a null or AIR
        // apply.
        ENTRIES.clear();
    }

    /** Returns the cached block state for {@code entityId}, or {@code null} if not morphed. */
    @Nullable
    public static class_2680 get(int entityId) {
        Entry e = ENTRIES.get(entityId);
        // Unknown ids give null, not Entry.CLEARED, so callers must null-check.
        return e == null ? null : e.block;
    }

    /** Returns the cached team color for {@code entityId}, or {@code 0} if none. */
    public static int getColor(int entityId) {
        Entry e = ENTRIES.get(entityId);
        // Zero means both "not morphed" and "morphed without outline"; use isMorphed to tell them
        // apart.
        return e == null ? 0 : e.teamColor;
    }

    /** Returns the full cache entry (block + color), or {@code null} if not morphed. */
    @Nullable
    public static Entry getEntry(int entityId) {
        return ENTRIES.get(entityId);
    }

    /** True if {@code entityId} has a non-air morph block cached. */
    public static boolean isMorphed(int entityId) {
        // Key presence alone means morphed, because apply never stores a null or AIR state.
        return ENTRIES.containsKey(entityId);
    }

    /** Number of currently-cached morphed entities. */
    public static int size() {
        return ENTRIES.size();
    }
}
