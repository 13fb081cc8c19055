/*
 * Gives each class_1657 a memoised morph hit shape. morphHitShape reads morph state through
 * MorphAware and calls MorphShapeCache.shapeFor only when the generation or the block differs from
 * the cached pair. The three unique fields are per-instance cache state that no other method
 * touches.
 */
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
    /**
     * -1 means no cached generation; the counter in PlayerEntityMorphMixin hands out values from 1
     * upward.
     */
    @Unique
    private int belrorex$cachedGeneration = -1;
    @Unique
    private @Nullable class_2680 belrorex$cachedState;

    @Override
    public @Nullable class_265 morphHitShape() {
        class_1657 self = (class_1657) (Object) this;
        MorphAware aware = (MorphAware) self;
        if (!aware.prophunt$isMorphed()) {
            // Unmorphing drops the shape but keeps cachedState; the reset generation still forces
            // a rebuild on the next morph.
            if (belrorex$cachedShape != null) {
                belrorex$cachedShape = null;
                belrorex$cachedGeneration = -1;
            }
            return null;
        }
        int gen = aware.prophunt$getMorphGeneration();
        class_2680 state = aware.prophunt$getMorphBlock();
        // Rebuilt when the generation moved or the block differs: a block synced from the server
        // changes the tracked slot without moving the generation.
        if (gen != belrorex$cachedGeneration || state != belrorex$cachedState) {
            // The block comparison above is by reference, so an equal but distinct class_2680
            // instance also triggers a rebuild.
            belrorex$cachedShape = state == null ? null : MorphShapeCache.shapeFor(state);
            belrorex$cachedGeneration = gen;
            belrorex$cachedState = state;
        }
        return belrorex$cachedShape;
    }
}
