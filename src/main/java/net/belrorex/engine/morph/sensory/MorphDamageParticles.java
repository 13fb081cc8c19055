/*
 * Spawns a burst of block-dust particles in the player's current morph block whenever a morphed
 * player takes real damage on the server. register() hooks onAfterDamage into the after-damage
 * event; the handler drops blocked or zero-damage hits, non-players, non-server worlds and
 * unmorphed players before sizing the burst from the damage dealt.
 */
package net.belrorex.engine.morph.sensory;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.belrorex.engine.morph.MorphDebug;
import net.belrorex.engine.morph.MorphLookup;

/**
 * Listens to Fabric's {@link ServerLivingEntityEvents#AFTER_DAMAGE} and emits
 * block-dust particles of the morph block when a morphed player is hurt.
 */
public final class MorphDamageParticles {

    private MorphDamageParticles() {}

    /** Wire the AFTER_DAMAGE listener. */
    public static void register() {
        // Each call adds another listener, so this should run once during setup.
        ServerLivingEntityEvents.AFTER_DAMAGE.register(MorphDamageParticles::onAfterDamage);
        MorphDebug.LOG.info("MorphDamageParticles handler registered (AFTER_DAMAGE)");
    }

    private static void onAfterDamage(class_1309 victim,
                                      class_1282 source,
                                      float baseDamage,
                                      float damageDealt,
                                      boolean blocked) {
        // Blocked hits and hits that dealt no damage produce no particles.
        if (blocked) return;
        if (damageDealt <= 0.0f) return;

        // Only morphed players get the particle burst.
        if (!(victim instanceof class_1657 player)) return;

        // Server-side only.
        if (victim.method_73183() instanceof class_3218 world) {
            final class_2680 morph = MorphLookup.blockOf(player);
            if (morph == null) return; // player is not morphed
            // Particle count grows with damage, capped at 16.
            final int count = Math.min(16, 3 + (int) damageDealt);
            final double cx = victim.method_23317();
            // The burst origin sits half a block above the entity's y coordinate.
            final double cy = victim.method_23318() + 0.5;
            final double cz = victim.method_23321();
            // Count is min(16, 3 + (int) damageDealt), so 5.7 damage truncates to 5 and gives 8
            // particles, while 13 or more gives 16; each 0.3 spreads the burst on one axis around
            // the origin.
            world.method_65096(
                    new class_2388(class_2398.field_11217, morph),
                    cx, cy, cz,
                    count, 0.3, 0.3, 0.3, 0.1);
            if (MorphDebug.isTrace()) {
                MorphDebug.trace("emitted {} block-dust particles for morphed player {} (block={}, dmg={})",
                        count, player.method_5477().getString(), morph, damageDealt);
            }
            return;
        }
    }
}
