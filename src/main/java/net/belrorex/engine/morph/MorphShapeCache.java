package net.belrorex.engine.morph;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;

import org.jetbrains.annotations.NotNull;

/**
 * Cache of block-state shapes, each moved so that the block's
 * bottom-center sits at the origin — i.e. at the standing entity's foot
 * position. States whose shape is empty or cannot be queried fall back to
 * a full block.
 */
public final class MorphShapeCache {

    private static final ConcurrentHashMap<class_2680, class_265> CACHE =
            new ConcurrentHashMap<>();

    private static final class_265 FALLBACK = class_259.method_1077();

    private MorphShapeCache() {}

    /**
     * Returns a shape for the given block state, anchored at the
     * entity's foot position (block bottom-center). The result is cached.
     */
    @NotNull
    public static class_265 shapeFor(@NotNull class_2680 state) {
        // Keyed by block state. Entries are never evicted except by clear().
        return CACHE.computeIfAbsent(state, MorphShapeCache::compute);
    }

    /**
     * Shifts by -0.5 on x and z. A full cube spanning 0..1 ends up at -0.5..0.5 horizontally and
     * 0..1 vertically.
     */
    private static class_265 compute(class_2680 state) {
        // Block-local shape (0..1 space, anchored at origin), queried in an
        // empty world at the origin.
        class_265 blockLocal;
        try {
            blockLocal = state.method_26218(class_2682.field_12294, class_2338.field_10980);
        } catch (Throwable ignored) {
            // Any failure, errors included, yields the full block. That result is cached too, so
            // the query is not retried.
            return FALLBACK;
        }
        // An empty shape would make every refined ray miss, leaving the disguise unhittable, so it
        // also becomes a full block.
        if (blockLocal == null || blockLocal.method_1110()) return FALLBACK;
        // Anchor: bottom-center at (-0.5, 0, -0.5).
        return blockLocal.method_1096(-0.5, 0.0, -0.5);
    }

    /** Clear the cache. */
    public static void clear() { CACHE.clear(); }
}
