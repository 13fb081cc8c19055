/*
 * Two HEAD injections into class_1297 cancel the original body only when the instance is a
 * class_1657 for which MorphLookup.isMorphed returns true. In that case method_30948 is forced to
 * return true and method_5810 to return false. Every other entity falls through to the unchanged
 * original.
 */
package net.belrorex.engine.morph.mixin.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.belrorex.engine.morph.MorphLookup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityCollisionMixin {

    /**
     * With require = 0, Mixin skips this injection rather than failing if the target method is not
     * found.
     */
    @Inject(method = "method_30948", at = @At("HEAD"), cancellable = true, require = 0)
    private void prophunt$morphedSolid(class_1297 other, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof class_1657 player)) return;
        if (!MorphLookup.isMorphed(player)) return;
        cir.setReturnValue(true);
    }

    @Inject(method = "method_5810", at = @At("HEAD"), cancellable = true, require = 0)
    private void prophunt$morphedNotPushed(CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof class_1657 player)) return;
        if (!MorphLookup.isMorphed(player)) return;
        cir.setReturnValue(false);
    }
}
