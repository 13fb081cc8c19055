/*
 * Implements /lobi for players: it checks the player's situation in priority order and then
 * teleports them to the configured lobby spawn in the overworld. An active match is handled first
 * through the force-leave registry's handler, then matchmaking queue membership through the queue
 * service, and a plain teleport runs only when neither applies. Services are looked up through the
 * platform on each call, and a missing registry or queue service skips its step instead of
 * aborting; only a missing platform stops the command before any teleport.
 */
package net.belrorex.engine.profile.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.config.ConfigService;
import net.belrorex.engine.lobby.LobbyGuardConfig;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.session.ForceLeaveHandler;
import net.belrorex.engine.session.ForceLeaveRegistry;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * /lobi — teleport to configured lobby spawn (no args).
 *
 * <p>If the player is mid-match, fires the registered force-leave handler
 * before teleporting. If the player is in matchmaking queue, drops them from queue.
 */
public final class LobiCommand {

    /**
     * Failures in the force-leave handler, queue removal and teleport are logged here and
     * swallowed, so the command still returns a result.
     */
    private static final Logger LOG = LoggerFactory.getLogger("LobiCommand");

    private LobiCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("lobi")
                .executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    class_1297 entity = src.method_9228();
                    // Non-player sources get an error and result 0 before any service is touched.
                    if (!(entity instanceof class_3222 p)) {
                        src.method_9213(class_2561.method_43470("§cBu komut sadece oyuncu tarafından kullanılabilir."));
                        return 0;
                    }
                    return executeFor(p);
                })
        );
    }

    private static int executeFor(class_3222 p) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            p.method_7353(class_2561.method_43470("§cPlatform henüz hazır değil."), false);
            return 0;
        }
        UUID uuid = p.method_5667();

        // 1. If in-match → dispatch forceLeave, then teleport
        ForceLeaveRegistry forceLeave = platform.services().getOrNull(ForceLeaveRegistry.class);
        // The match check runs before the queue check, and this branch returns after teleporting
        // even when no handler is registered for the UUID, so a player in a match never reaches
        // the queue step.
        if (forceLeave != null && forceLeave.isInMatch(uuid)) {
            ForceLeaveHandler handler = forceLeave.lookup(uuid);
            if (handler != null) {
                try {
                    // A throw from the handler is logged and execution continues, so a failing
                    // handler does not block the teleport that follows.
                    handler.forceLeave(uuid, "player_lobi_command");
                } catch (Throwable t) {
                    LOG.warn("forceLeave handler threw for {}", uuid, t);
                }
            }
            teleportToLobby(platform, p);
            return 1;
        }

        // 2. If in queue → drop them out + teleport to lobby.
        QueueService queueService = platform.services().getOrNull(QueueService.class);
        if (queueService != null) {
            boolean wasQueued = false;
            try {
                // If leaveQueue throws, wasQueued stays false and control falls through to the
                // plain teleport, so the player is still moved but gets no queue message.
                wasQueued = queueService.leaveQueue(uuid);
            } catch (Throwable t) {
                LOG.warn("leaveQueue failed for {}", uuid, t);
            }
            if (wasQueued) {
                teleportToLobby(platform, p);
                // The notice is sent after the teleport and only when leaveQueue reported that the
                // player was actually in the queue.
                p.method_7353(class_2561.method_43470("§7Sıradan ayrıldın."), false);
                return 1;
            }
        }

        // 3. Plain teleport
        teleportToLobby(platform, p);
        return 1;
    }

    /**
     * Each early return leaves the player in place; the missing config service and the unreadable
     * config tell the player why, while a missing server or overworld returns silently.
     */
    private static void teleportToLobby(BelrorexPlatform platform, class_3222 p) {
        ConfigService cs = platform.services().getOrNull(ConfigService.class);
        if (cs == null) {
            p.method_7353(class_2561.method_43470("§cConfig servisi hazır değil."), false);
            return;
        }
        LobbyGuardConfig cfg;
        try {
            cfg = cs.get(LobbyGuardConfig.class);
        } catch (Throwable t) {
            p.method_7353(class_2561.method_43470("§cLobi spawn konfigürasyonu okunamadı."), false);
            return;
        }
        // The server is reached through the player's current world, but the destination is always
        // the overworld, whatever dimension the player is in.
        MinecraftServer server = p.method_51469().method_8503();
        if (server == null) return;
        class_3218 overworld = server.method_30002();
        if (overworld == null) return;
        try {
            // Absolute teleport to the lobby spawn, then clear velocity and fall distance
            p.method_48105(overworld, cfg.spawnX, cfg.spawnY, cfg.spawnZ, Set.of(), 0f, 0f, true);
            p.method_18800(0, 0, 0);
            p.field_64356 = true;
            p.field_6017 = 0;
        } catch (Throwable t) {
            LOG.warn("/lobi teleport failed for {}", p.method_5667(), t);
        }
    }
}
