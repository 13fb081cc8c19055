package net.belrorex.engine.morph.mixin.render;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_4604;
import net.minecraft.class_898;
import net.belrorex.engine.morph.MorphLookup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps morphed players from being frustum-culled: if vanilla decides not to render a player
 * that is currently morphed, the result is overridden to render it anyway.
 */
@Mixin(class_898.class)
public class EntityCullingMixin {

    /**
     * Runs at RETURN so vanilla's decision stands whenever it already says render. Only a false
     * for a morphed player is flipped to true; non-players are never changed.
     */
    @Inject(method = "method_3950", at = @At("RETURN"), cancellable = true, require = 0)
    private <E extends class_1297> void prophunt$keepMorphedVisible(E entity, class_4604 frustum,
                                                                    double camX, double camY, double camZ,
                                                                    CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) return;
        if (!(entity instanceof class_1657 player)) return;
        if (!MorphLookup.isMorphed(player)) return;
        cir.setReturnValue(true);
    }
}
