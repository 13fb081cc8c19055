package net.belrorex.modes.morphhunt;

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
 * Server-side {@link MatchTrigger} for MorphHunt: hands the queue's arena to
 * {@link GameLauncher#launchWithArena} with the queued players still online.
 *
 * <p>The arena is the queue's sentinel and goes unused: the game plays in worlds of its own
 * ({@link MorphHuntDimensions}). It is released when the game is cleaned up.</p>
 *
 * <p><b>Pre-launch player-count guard:</b> a match needs a hunter and a runner, so with fewer
 * than {@link #ABSOLUTE_MIN_LIVE} players online the arena is released and nothing starts.</p>
 */
public final class MorphHuntMatchTrigger implements MatchTrigger {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntTrigger");

    /** Absolute minimum online participants needed to launch. */
    private static final int ABSOLUTE_MIN_LIVE = 2;

    @Override
    public void launch(
            @NotNull MinecraftServer server,
            @NotNull String modeKey,
            @NotNull class_2960 gameTemplateId,
            @NotNull ArenaInstance arena,
            @NotNull Set<UUID> players) {

        final BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            LOG.error("BelrorexPlatform.get() is null — trigger fired before platform init.");
            throw new IllegalStateException("MorphHunt trigger fired before platform init");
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

        if (live.size() < ABSOLUTE_MIN_LIVE) {
            LOG.warn(
                    "MorphHunt[{}] launch aborted — only {}/{} queued players still online. "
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
                MorphHuntGameDefinition.MODE_ID,
                null,
                live,
                instance -> {
                    platform.registerInstance(instance);
                    LOG.info("MorphHunt[{}] instance={} live={} template={}",
                            modeKey, instance.instanceId(), instance.playerCount(), gameTemplateId);
                });

        try {
            GameLauncher.launchWithArena(req, arena);
        } catch (Throwable t) {
            LOG.error("MorphHunt[{}] launch threw — defensive arena release (may already be released)", modeKey, t);
            releaseQuietly(arenas, arena);
            throw t;
        }
    }

    private static void releaseQuietly(ArenaService arenas, ArenaInstance arena) {
        if (arenas == null) return;
        try {
            arenas.release(arena);
        } catch (Throwable t) {
            LOG.warn("Arena release failed (may already be released)", t);
        }
    }
}
