package net.belrorex.engine.session;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.core.GameInstance;
import net.belrorex.engine.core.GameLifecycle;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Engine-side auto-respawn for mid-match player deaths, so the dead player
 * is not left on the death screen until they manually click Respawn.
 *
 * <p>Subscribes to {@code ServerLivingEntityEvents.AFTER_DEATH}, marks the
 * player as pending-respawn for the next server tick, then triggers the
 * vanilla respawn flow from the END_SERVER_TICK hook instead of inside the
 * death event handler.
 *
 * <p>Only queues a respawn when the player is an active participant in any
 * {@link GameInstance} at the moment of death. A dead
 * player who's not in a match is left alone — vanilla flow takes over and
 * they stay on the death screen.
 */
public final class AutoRespawnService {
    private static final Logger LOG = LoggerFactory.getLogger("AutoRespawnService");
    private static final AtomicBoolean INSTALLED =
            new AtomicBoolean(false);

    /** Players awaiting an auto-respawn on the next server tick. */
    private static final ConcurrentHashMap<UUID, Boolean> pending =
            new ConcurrentHashMap<>();

    private AutoRespawnService() {}

    public static void install(@NotNull BelrorexPlatform platform) {
        // Later calls are no-ops, so the death hook keeps the platform from the first install.
        if (!INSTALLED.compareAndSet(false, true)) return;

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof class_3222 sp)) return;
            // Only participants in an active minigame get auto-respawned.
            if (!isInActiveMatch(platform, sp.method_5667())) return;
            // The map works as a set, so repeated deaths before the next tick queue a single
            // respawn.
            pending.put(sp.method_5667(), Boolean.TRUE);
        });

        ServerTickEvents.END_SERVER_TICK.register(AutoRespawnService::drainPending);
        // The map is static, so clearing it stops queued respawns from carrying into a later
        // server start in the same process.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> pending.clear());

        LOG.info("AutoRespawnService installed");
    }

    private static boolean isInActiveMatch(BelrorexPlatform platform,
                                           UUID uuid) {
        try {
            for (GameInstance inst : platform.activeInstances()) {
                if (inst.participants().contains(uuid)) return true;
            }
            return false;
        } catch (Throwable t) {
            // Default to NOT respawning when the lookup fails.
            LOG.debug("isInActiveMatch lookup failed for {}", uuid, t);
            return false;
        }
    }

    private static void drainPending(MinecraftServer server) {
        if (pending.isEmpty()) return;
        // Fetched on each drain rather than taken from install. When it is null, the post-match
        // check is skipped and the respawn goes ahead.
        BelrorexPlatform platform = BelrorexPlatform.get();
        for (UUID uuid : pending.keySet()) {
            // Removed before the attempt, so a skipped or failed respawn is never retried on a
            // later tick.
            pending.remove(uuid);
            class_3222 dead = server.method_3760().method_14602(uuid);
            if (dead == null) continue;
            // Player entity already removed — nothing to respawn.
            if (dead.method_31481()) continue;
            // Spectators are left alone.
            if (dead.method_7325()) continue;
            // Skip if the match has ended in the interim — they should go
            // through the post-match path (death screen + manual respawn).
            if (platform != null && isInPostRunningMatch(platform, uuid)) continue;
            try {
                server.method_3760().method_14556(dead, /*alive*/ false,
                        class_1297.class_5529.field_26998);
            } catch (Throwable t) {
                // Fall through gracefully — vanilla death-screen flow takes
                // over if respawn errors.
                LOG.warn("Auto-respawn failed for {} — falling back to vanilla flow", uuid, t);
            }
        }
    }

    /**
     * Decides from the first active instance that lists the player. A lookup failure returns
     * false, so the respawn proceeds, unlike isInActiveMatch.
     */
    private static boolean isInPostRunningMatch(BelrorexPlatform platform,
                                                UUID uuid) {
        try {
            for (GameInstance inst : platform.activeInstances()) {
                if (!inst.participants().contains(uuid)) continue;
                GameLifecycle ph = inst.phase();
                return ph == GameLifecycle.ENDING
                        || ph == GameLifecycle.ENDED;
            }
            return false;
        } catch (Throwable t) {
            LOG.debug("isInPostRunningMatch lookup failed for {}", uuid, t);
            return false;
        }
    }
}
