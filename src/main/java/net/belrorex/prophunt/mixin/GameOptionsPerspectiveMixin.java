/*
 * Overrides what class_315's method_31044 returns on the client: while the local player's entity
 * id is marked as morphed in MorphClientCache, the call is cancelled at its head and returns
 * class_5498.field_26665 instead of the stored value.
 */
package net.belrorex.prophunt.mixin;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;
import net.belrorex.engine.morph.MorphClientCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_315.class)
public class GameOptionsPerspectiveMixin {

    /**
     * With require = 0, the mod still loads without error if this injection finds no target.
     */
    @Inject(method = "method_31044", at = @At("HEAD"), cancellable = true, require = 0)
    private void prophunt$forceThirdPersonWhenMorphed(CallbackInfoReturnable<class_5498> cir) {
        class_310 mc = class_310.method_1551();
        // If there is no client or no field_1724 player yet, the original method runs as normal.
        if (mc == null) {
            return;
        }
        if (mc.field_1724 == null) {
            return;
        }
        if (MorphClientCache.isMorphed(mc.field_1724.method_5628())) {
            cir.setReturnValue(class_5498.field_26665);
        }
    }
}
