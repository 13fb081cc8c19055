package net.belrorex.engine.morph.policy;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_4048;
import net.belrorex.engine.morph.MorphShapeCache;

import org.jetbrains.annotations.NotNull;

/**
 * Cache of the entity dimensions a morphed player takes: the bounds of its block's shape (width
 * the larger horizontal extent, height the vertical one), never below {@link #MIN_SIZE}. A pure
 * function of the block state, so client and server agree.
 */
public final class MorphDimensionsCache {

    private static final float MIN_SIZE = 0.1f;

    private static final ConcurrentHashMap<class_2680, class_4048> CACHE = new ConcurrentHashMap<>();

    private MorphDimensionsCache() {}

    @NotNull
    public static class_4048 dimensionsFor(@NotNull class_2680 block) {
        return CACHE.computeIfAbsent(block, MorphDimensionsCache::compute);
    }

    private static class_4048 compute(class_2680 block) {
        class_238 box = MorphShapeCache.shapeFor(block).method_1107();
        float width = (float) Math.max(box.method_17939(), box.method_17941());
        float height = (float) box.method_17940();
        return class_4048.method_18385(Math.max(MIN_SIZE, width), Math.max(MIN_SIZE, height));
    }
}
