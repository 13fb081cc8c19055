package net.belrorex.modes.parkur.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1681;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.belrorex.modes.parkur.ParkurGame;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Eggs thrown by players in a parkur game bump the player they hit along the
 * egg's horizontal velocity direction. Injected at the head of the projectile's
 * hit handler, server side only.
 */
@Mixin(class_1676.class)
public abstract class EggProjectileKnockbackMixin {

    @Inject(method = "method_7488", at = @At("HEAD"))
    private void belrorex$parkurEggKnockback(class_239 hit, CallbackInfo ci) {
        // Only the class_1681 subtype is handled; other projectiles that share this hit handler
        // pass through untouched.
        final class_1676 self = (class_1676) (Object) this;
        if (!(self instanceof class_1681)) return;
        if (self.method_73183().method_8608()) return;
        // Any failure is swallowed so the projectile's own hit handling still runs after this head
        // injection.
        try {
            final class_1297 owner = self.method_24921();
            if (!(owner instanceof class_3222 thrower)) return;
            // Throwers not mapped to a parkur game cause no knockback.
            final ParkurGame game = ParkurGame.PLAYER_TO_GAME.get(thrower.method_5667());
            if (game == null) return;
            if (!(hit instanceof class_3966 eHit)) return;
            if (!(eHit.method_17782() instanceof class_3222 target)) return;
            // Self-hits and targets outside the thrower's game are ignored.
            if (target.method_5667().equals(thrower.method_5667())) return;
            if (!game.isInGame(target.method_5667())) return;

            final class_243 velocity = self.method_18798();
            // The vertical component is dropped before normalising, so a slanted throw pushes as
            // far as a level one. Velocities below the 1.0e-6 threshold give no usable direction.
            class_243 eggDir = new class_243(velocity.field_1352, 0, velocity.field_1350);
            if (eggDir.method_1027() < 1.0e-6) return;
            eggDir = eggDir.method_1029();

            final double knockbackBlocks = game.eggKnockbackBlocks();
            // For example, knockbackBlocks 4 gives a horizontal push of length 2.0, added to the
            // target's current velocity.
            final class_243 push = new class_243(eggDir.field_1352, 0, eggDir.field_1350).method_1021(knockbackBlocks * 0.5);
            final class_243 current = target.method_18798();
            // Vertical velocity is set to a fixed 0.3, not added.
            target.method_18800(current.field_1352 + push.field_1352, 0.3, current.field_1350 + push.field_1350);
            target.field_13987.method_14364(new class_2743(target));
        } catch (Throwable ignored) {}
    }
}
