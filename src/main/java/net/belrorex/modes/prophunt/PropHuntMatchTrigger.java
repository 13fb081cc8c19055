/*
 * Turns a filled matchmaking queue into a running Prop Hunt game. launch keeps only the queued
 * players still online, maps the mode key to a PropHuntGameDefinition id, and starts the game in
 * the given arena through GameLauncher. On a short roster or a launch failure the arena is handed
 * back to the ArenaService. The launch callback registers the new instance with the platform.
 */
package net.belrorex.modes.prophunt;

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
 * Prop Hunt match trigger. Launches a fresh {@link PropHuntGame} in the given
 * arena with the queued players that are still online as roster.
 *
 * <p>Two mode keys live here:</p>
 * <ul>
 *   <li>{@code prophunt_1h}</li>
 *   <li>{@code prophunt_2h}</li>
 * </ul>
 */
public final class PropHuntMatchTrigger implements MatchTrigger {

    private static final Logger LOG = LoggerFactory.getLogger("PropHuntTrigger");
    /**
     * A launch with fewer online players than this is aborted, which matches the 2-player floor
     * that PropHuntGameDefinition enforces.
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
            throw new IllegalStateException("PropHunt trigger fired before platform init");
        }
        // May be null, and releaseQuietly then skips the release.
        final ArenaService arenas = platform.services().getOrNull(ArenaService.class);

        List<class_3222> live = new ArrayList<>();
        for (UUID uuid : players) {
            class_3222 p = server.method_3760().method_14602(uuid);
            if (p != null) live.add(p);
        }
        // For example, with 4 queued players and only 1 still online, the arena is released and
        // the method returns without throwing.
        if (live.size() < ABSOLUTE_MIN_LIVE) {
            LOG.warn("PropHunt[{}] launch aborted — only {}/{} queued players still online. Releasing arena dim={}.",
                    modeKey, live.size(), players.size(), arena.world().method_27983().method_29177());
            releaseQuietly(arenas, arena);
            return;
        }

        class_2960 definitionId = switch (modeKey) {
            case "prophunt_1h" -> PropHuntGameDefinition.MODE_ID_1H;
            case "prophunt_2h" -> PropHuntGameDefinition.MODE_ID_2H;
            // This is thrown before the try block, so this path does not release the arena here.
            default -> throw new IllegalStateException("Unknown PropHunt mode key: " + modeKey);
        };

        var req = new GameLauncher.LaunchRequest(
                server,
                platform.services(),
                platform.asyncPool(),
                definitionId,
                null,
                live,
                instance -> {
                    // Registers the created instance with the platform, then logs the live roster
                    // size and the arena's dimension.
                    platform.registerInstance(instance);
                    LOG.info("PropHunt[{}] instance={} live={} template={} dim={}",
                            modeKey, instance.instanceId(), instance.playerCount(),
                            gameTemplateId, arena.world().method_27983().method_29177());
                }
        );
        try {
            GameLauncher.launchWithArena(req, arena);
        } catch (Throwable t) {
            LOG.error("PropHunt[{}] launch threw — defensive arena release (may already be released)", modeKey, t);
            releaseQuietly(arenas, arena);
            // The release is attempted even if the launcher already released the arena.
            // releaseQuietly absorbs a second-release failure, and the original error is rethrown
            // to the caller.
            throw t;
        }
    }

    /**
     * Never throws: a missing ArenaService is skipped and any release failure is only logged, so
     * it cannot mask the error that led here.
     */
    private static void releaseQuietly(ArenaService arenas, ArenaInstance arena) {
        if (arenas == null) return;
        try {
            arenas.release(arena);
        } catch (Throwable t) {
            LOG.warn("Arena release failed (may already be released)", t);
        }
    }
}
