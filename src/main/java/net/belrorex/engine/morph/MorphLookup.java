package net.belrorex.engine.morph;

import net.minecraft.class_1657;
import net.minecraft.class_2680;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.Nullable;

/**
 * Static entry point for resolving a player's current morph block.
 *
 * <p>On the CLIENT, the lookup targets
 * {@link MorphClientCache#isMorphed(int)} / {@link MorphClientCache#get(int)}.
 *
 * <p>On the SERVER, it delegates to the platform-registered {@link MorphRegistry}
 * service.
 */
public final class MorphLookup {

    private MorphLookup() {}

    // ── API ───────────────────────────────────────────────────────────────

    public static boolean isMorphed(class_1657 player) {
        // Client worlds read the synced cache, keyed by the network entity id rather than the
        // UUID.
        if (player.method_73183().method_8608()) {
            return MorphClientCache.isMorphed(player.method_5628());
        }
        BelrorexPlatform platform = BelrorexPlatform.get();
        // Before the platform or the registry service exists, players report as unmorphed instead
        // of throwing.
        if (platform == null) return false;
        MorphRegistry reg = platform.services().getOrNull(MorphRegistry.class);
        return reg != null && reg.isMorphed(player.method_5667());
    }

    @Nullable
    public static class_2680 blockOf(class_1657 player) {
        // Same client/server split as isMorphed; keep the two methods in step.
        if (player.method_73183().method_8608()) {
            return MorphClientCache.get(player.method_5628());
        }
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) return null;
        MorphRegistry reg = platform.services().getOrNull(MorphRegistry.class);
        return reg != null ? reg.blockOf(player.method_5667()) : null;
    }
}
