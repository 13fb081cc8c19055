/*
 * Replaces the result of method_18377 on class_1309 for morphed class_1657 instances with
 * dimensions that MorphDimensionsCache resolves from the morph block, and skips the original
 * method. The pose argument is then ignored, so every pose gets the same dimensions.
 */
package net.belrorex.engine.morph.mixin.entity;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2680;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.belrorex.engine.morph.MorphLookup;
import net.belrorex.engine.morph.policy.MorphDimensionsCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class MorphDimensionsMixin {

    @Inject(method = "method_18377", at = @At("HEAD"), cancellable = true, require = 0)
    private void belrorex$morphedDimensions(class_4050 pose,
                                          CallbackInfoReturnable<class_4048> cir) {
        if (!((Object) this instanceof class_1657 player)) return;
        if (!MorphLookup.isMorphed(player)) return;

        class_2680 block = MorphLookup.blockOf(player);
        // A morphed player whose block lookup yields null falls back to the original method
        // instead of passing null to the cache.
        if (block == null) return;
        class_4048 resolved = MorphDimensionsCache.dimensionsFor(block);
        cir.setReturnValue(resolved);
    }
}
