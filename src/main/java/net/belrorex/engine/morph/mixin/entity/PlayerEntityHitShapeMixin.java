package net.belrorex.engine.morph.mixin.entity;

import net.minecraft.class_1657;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.belrorex.engine.morph.MorphShapeCache;
import net.belrorex.engine.morph.api.MorphAware;
import net.belrorex.engine.morph.api.MorphHitShape;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1657.class)
public abstract class PlayerEntityHitShapeMixin implements MorphHitShape {

    @Unique
    private @Nullable class_265 belrorex$cachedShape;
    @Unique
    private int belrorex$cachedGeneration = -1;

    @Override
    public @Nullable class_265 morphHitShape() {
        class_1657 self = (class_1657) (Object) this;
        MorphAware aware = (MorphAware) self;
        // Unmorphing drops the cached shape and resets the generation, so the next morph always
        // rebuilds.
        if (!aware.prophunt$isMorphed()) {
            if (belrorex$cachedShape != null) {
                belrorex$cachedShape = null;
                belrorex$cachedGeneration = -1;
            }
            return null;
        }
        int gen = aware.prophunt$getMorphGeneration();
        // Rebuilt only when the generation moved, meaning the morph block changed since the last
        // call.
        if (gen != belrorex$cachedGeneration) {
            class_2680 state = aware.prophunt$getMorphBlock();
            belrorex$cachedShape = state == null ? null : MorphShapeCache.shapeFor(state);
            belrorex$cachedGeneration = gen;
        }
        return belrorex$cachedShape;
    }
}
