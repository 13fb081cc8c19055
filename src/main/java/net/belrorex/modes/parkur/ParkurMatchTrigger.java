package net.belrorex.modes.parkur;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaInstance;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.core.GameLauncher;
import net.belrorex.engine.matchmaking.MatchTrigger;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side {@link MatchTrigger} that hands a freshly-acquired
 * {@link ArenaInstance} to {@link GameLauncher#launchWithArena}.
 *
 * <p><b>Failure mode:</b> if the launch itself throws, we try to release
 * the arena back to {@link ArenaService}. Best-effort — a release failure
 * is logged and swallowed.</p>
 *
 * <p><b>Pre-launch player-count guard:</b> a player may have disconnected
 * between enqueue and launch. If after filtering fewer than
 * {@link #ABSOLUTE_MIN_LIVE} players are online we release the arena and
 * bail before touching the engine.</p>
 */
public final class ParkurMatchTrigger implements MatchTrigger {

    private static final Logger LOG = LoggerFactory.getLogger("ParkurTrigger");

    /** Absolute minimum online participants needed to launch. */
    private static final int ABSOLUTE_MIN_LIVE = 1;

    @Override
    public void launch(
            @NotNull MinecraftServer server,
            @NotNull String modeKey,
            @NotNull class_2960 gameTemplateId,
            @NotNull ArenaInstance arena,
            @NotNull Set<UUID> players) {

        final BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            // The log text mentions releasing, but this branch throws without releasing the arena.
            LOG.error("BelrorexPlatform.get() is null — trigger fired before platform init. Releasing arena.");
            // Without a platform the arena service can't be reached.
            throw new IllegalStateException("Parkur trigger fired before platform init");
        }

        // May be null. releaseQuietly then does nothing.
        final ArenaService arenas = platform.services().getOrNull(ArenaService.class);

        // Filter to currently-online players; a player may have
        // disconnected between drain and launch.
        List<class_3222> live = new ArrayList<>();
        for (UUID uuid : players) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) live.add(p);
        }

        // With ABSOLUTE_MIN_LIVE = 1, this aborts only when none of the queued players are online.
        if (live.size() < ABSOLUTE_MIN_LIVE) {
            LOG.warn(
                    "Parkur[{}] launch aborted — only {}/{} queued players still online. "
                            + "Releasing arena dim={}.",
                    modeKey, live.size(), players.size(),
                    arena.world().method_27983().method_29177());
            releaseQuietly(arenas, arena);
            return;
        }

        final GameLauncher.LaunchRequest req = new GameLauncher.LaunchRequest(
                server,
                platform.services(),
                platform.asyncPool(),
                ParkurGameDefinition.MODE_ID,
                null,
                live,
                instance -> {
                    // Runs inside the launch callback, so only an instance that actually launched
                    // gets registered.
                    platform.registerInstance(instance);
                    LOG.info("Parkur[{}] instance={} live={} template={} dim={}",
                            modeKey, instance.instanceId(), instance.playerCount(),
                            gameTemplateId, arena.world().method_27983().method_29177());
                });

        try {
            // The arena may already have been released when this throws. releaseQuietly logs that
            // case and swallows it.
            GameLauncher.launchWithArena(req, arena);
        } catch (Throwable t) {
            LOG.error("Parkur[{}] launch threw — defensive arena release (may already be released)", modeKey, t);
            releaseQuietly(arenas, arena);
            // Rethrown after the release so the caller still sees the launch failure.
            throw t;
        }
    }

    private static void releaseQuietly(ArenaService arenas, ArenaInstance arena) {
        if (arenas == null) return;
        try {
            // Any Throwable from release is caught here, so the caller never sees a release
            // failure.
            arenas.release(arena);
        } catch (Throwable t) {
            LOG.warn("Arena release failed (may already be released)", t);
        }
    }
}
