package net.belrorex.modes.prophunt.mixin;

import net.minecraft.class_1676;
import net.minecraft.class_1680;
import net.minecraft.class_1681;
import net.minecraft.class_239;
import net.belrorex.modes.prophunt.PropHuntGame;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Observes projectile collisions and hands them to Prop Hunt. The collision
 * itself is never cancelled.
 */
@Mixin(class_1676.class)
public abstract class ProjectileCollisionMixin {

    /**
     * Injected at HEAD and never cancelled, so the vanilla collision always runs after routing,
     * whether routing returns or throws.
     */
    @Inject(method = "method_7488", at = @At("HEAD"))
    private void belrorex$onCollision(class_239 hit, CallbackInfo ci) {
        // The cast through Object lets the mixin refer to the projectile instance it is applied
        // to.
        class_1676 self = (class_1676) (Object) this;
        // Only these two projectile types are routed to Prop Hunt.
        if (!(self instanceof class_1680) && !(self instanceof class_1681)) return;
        // Each injection is best-effort — if routing throws, the vanilla
        // collision still proceeds (we observe, never cancel).
        try {
            PropHuntGame.routeProjectileCollision(self, hit);
        } catch (Throwable ignored) {}
    }
}
