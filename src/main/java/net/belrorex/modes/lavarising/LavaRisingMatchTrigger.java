/*
 * Turns a ready matchmaking group into a running LavaRising game. launch first resolves the queued
 * UUIDs to online players. If fewer than two remain, it releases the arena and returns. Otherwise
 * it maps the mode key to a definition id and hands players and arena to GameLauncher. The launch
 * callback registers the created instance with the platform. Both arena releases go through
 * releaseQuietly, which tolerates a missing ArenaService and a release that throws.
 */
package net.belrorex.modes.lavarising;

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
 * Glue between matchmaking, the arena pool, and the
 * {@link LavaRisingGame} runtime.
 *
 * <p>Sequence on match-ready:
 * <ol>
 *   <li>Frozen UUID snapshot → live ServerPlayers.</li>
 *   <li>Defensive: at least 2 must still be online; otherwise the
 *       arena is released on early-return.</li>
 *   <li>{@link GameLauncher#launchWithArena} with the V1/V2
 *       {@code gameDefinitionId}.</li>
 * </ol>
 */
public final class LavaRisingMatchTrigger implements MatchTrigger {

    private static final Logger LOG = LoggerFactory.getLogger("LavaRisingTrigger");
    /**
     * This floor is separate from the definition's minPlayers. For example, 5 queued players with
     * only 1 online aborts the launch.
     */
    private static final int ABSOLUTE_MIN_LIVE = 2;

    @Override
    public void launch(
            @NotNull MinecraftServer server,
            @NotNull String modeKey,
            @NotNull class_2960 gameTemplateId,
            @NotNull ArenaInstance arena,
            @NotNull Set<UUID> players
    ) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            LOG.error("BelrorexPlatform.get() is null — trigger fired before platform init. Releasing arena.");
            // ArenaService is unreachable without the platform, so the
            // arena can't be released here; the caller gets the exception.
            throw new IllegalStateException("LavaRising trigger fired before platform init");
        }

        // The service may be null; releaseQuietly then does nothing.
        ArenaService arenas = platform.services().getOrNull(ArenaService.class);

        List<class_3222> live = new ArrayList<>();
        // Players who are no longer online are dropped without notice. The order of live follows
        // the Set's iteration order.
        for (UUID uuid : players) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) live.add(p);
        }
        if (live.size() < ABSOLUTE_MIN_LIVE) {
            LOG.warn("LavaRising[{}] launch aborted — only {}/{} queued players still online. Releasing arena dim={}.",
                    modeKey, live.size(), players.size(), arena.world().method_27983().method_29177());
            releaseQuietly(arenas, arena);
            return;
        }

        // An unrecognised key throws IllegalStateException out of launch. This switch is only
        // reached after the online check has passed.
        class_2960 definitionId = switch (modeKey) {
            case "lavarising_1" -> LavaRisingGameDefinition.MODE_ID_V1;
            case "lavarising_2" -> LavaRisingGameDefinition.MODE_ID_V2;
            default -> {
                throw new IllegalStateException("Unknown LavaRising mode key: " + modeKey);
            }
        };

        // The callback runs with the created instance: it registers the instance with the platform
        // and logs its id, player count and dimension.
        GameLauncher.LaunchRequest req = new GameLauncher.LaunchRequest(
                server,
                platform.services(),
                platform.asyncPool(),
                definitionId,
                /*map*/ null,
                live,
                instance -> {
                    platform.registerInstance(instance);
                    LOG.info("LavaRising[{}] instance={} live={} template={} dim={}",
                            modeKey, instance.instanceId(), instance.playerCount(),
                            gameTemplateId, arena.world().method_27983().method_29177());
                });
        try {
            GameLauncher.launchWithArena(req, arena);
        } catch (Throwable t) {
            LOG.error("LavaRising[{}] launch threw — defensive arena release (may already be released)",
                    modeKey, t);
            releaseQuietly(arenas, arena);
            throw t;
        }
    }

    private static void releaseQuietly(ArenaService arenas, ArenaInstance arena) {
        // Without an ArenaService there is nowhere to release the arena to, so the call returns
        // silently.
        if (arenas == null) return;
        try {
            arenas.release(arena);
        } catch (Throwable t) {
            LOG.warn("Arena release failed (may already be released)", t);
        }
    }
}
