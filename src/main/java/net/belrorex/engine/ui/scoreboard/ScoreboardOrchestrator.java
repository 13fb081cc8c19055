package net.belrorex.engine.ui.scoreboard;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.matchmaking.QueueLifecycleHook;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.engine.matchmaking.WaitLobby;
import net.belrorex.engine.npc.FakeNpc;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the lobby, wait-lobby and match scoreboards to players through {@link ScoreboardService}.
 *
 * <h3>What this class does</h3>
 * <ul>
 *   <li>Binds {@link LobbyScoreboard} on join, releases all bindings on disconnect.</li>
 *   <li>Binds {@link WaitLobbyScoreboard} on queue join, releases on queue leave or disconnect.</li>
 *   <li>Binds a {@link MatchScoreboardSource}-rendered template on match enter, releases on match exit.</li>
 *   <li>Runs a 20-tick refresh that re-renders every bound board from the match source / queue
 *       service / player state.</li>
 * </ul>
 *
 * <h3>Priority</h3>
 * <ul>
 *   <li>Lobby — {@link #LOBBY_PRIORITY} = 10</li>
 *   <li>Wait Lobby — {@link #WAIT_PRIORITY} = 50</li>
 *   <li>Match — {@link #MATCH_PRIORITY} = 100</li>
 * </ul>
 */
public final class ScoreboardOrchestrator implements QueueLifecycleHook {

    private static final Logger LOG = LoggerFactory.getLogger("ScoreboardOrchestrator");

    /** Idle fallback. */
    public static final int LOBBY_PRIORITY      = 10;
    /** Queue joined. */
    public static final int WAIT_PRIORITY       = 50;
    /** Highest — live gameplay. */
    public static final int MATCH_PRIORITY      = 100;

    private static final int REFRESH_INTERVAL_TICKS = 20;

    private final BelrorexPlatform platform;
    private final MinecraftServer server;
    private final ScoreboardService scoreboard;

    /**
     * One handle per viewer per surface, keyed by viewer UUID. A missing entry means no live
     * binding for that surface.
     */
    private final Map<UUID, BoardHandle>   lobbyHandles    = new HashMap<>();
    private final Map<UUID, BoardHandle>   waitHandles     = new HashMap<>();
    private final Map<UUID, BoardHandle>   matchHandles    = new HashMap<>();
    /** Per-player live match source. Set on match enter, cleared on exit. */
    private final Map<UUID, MatchScoreboardSource> playerToMatch = new HashMap<>();

    private int tickCounter = 0;

    private ScoreboardOrchestrator(
            BelrorexPlatform platform,
            MinecraftServer server,
            ScoreboardService scoreboard
    ) {
        this.platform = platform;
        this.server = server;
        this.scoreboard = scoreboard;
    }

    /**
     * Wires the orchestrator into the platform.
     *
     * <p>Resolves the {@link ScoreboardService} from the platform services registry; a missing
     * service throws an {@link IllegalStateException} naming the dependency.</p>
     *
     * <p>Registers itself as {@link ScoreboardOrchestrator} and as {@link QueueLifecycleHook}
     * with the services registry, and hooks player join / disconnect and the server tick.</p>
     */
    @NotNull
    public static ScoreboardOrchestrator install(@NotNull BelrorexPlatform platform, @NotNull MinecraftServer server) {
        ScoreboardService svc = platform.services().getOrNull(ScoreboardService.class);
        if (svc == null) {
            throw new IllegalStateException(
                    "ScoreboardOrchestrator.install: ScoreboardService not yet registered. "
                    + "Install must run AFTER the platform's onServerStarting registers ScoreboardService."
            );
        }
        ScoreboardOrchestrator orch = new ScoreboardOrchestrator(platform, server, svc);

        // Registering under QueueLifecycleHook too lets queue code find this instance through the
        // services registry.
        platform.services().register(ScoreboardOrchestrator.class, orch);
        platform.services().register(QueueLifecycleHook.class, orch);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, srv) -> {
            class_3222 p = handler.field_14140;
            if (p == null) return;
            // Skip fake NPC players.
            if (p instanceof FakeNpc) return;
            // Queued on the server executor rather than run inline, so the bind runs as a later
            // server task after the join callback returns.
            srv.execute(() -> orch.onPlayerJoin(p));
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, srv) -> {
            class_3222 p = handler.field_14140;
            if (p == null) return;
            if (p instanceof FakeNpc) return;
            // The UUID is read now, before deferring, so the queued cleanup needs only the id and
            // not the disconnecting player object.
            UUID uuid = p.method_5667();
            srv.execute(() -> orch.onPlayerDisconnect(uuid));
        });
        ServerTickEvents.END_SERVER_TICK.register(orch::tick);

        LOG.info("ScoreboardOrchestrator installed");
        return orch;
    }

    /** Lobby bind. Owner = (lobby: viewer). Priority = {@link #LOBBY_PRIORITY}. */
    public void onPlayerJoin(@NotNull class_3222 viewer) {
        try {
            BoardTemplate tpl = LobbyScoreboard.render(server, viewer);
            BoardHandle handle = scoreboard.bindForPlayer(lobbyOwner(viewer.method_5667()), viewer, tpl, LOBBY_PRIORITY);
            lobbyHandles.put(viewer.method_5667(), handle);
        } catch (Throwable t) {
            LOG.warn("onPlayerJoin failed for {}", viewer.method_5667(), t);
        }
    }

    public void onPlayerDisconnect(@NotNull UUID viewerUuid) {
        // The local maps are cleared before the service call, so they are empty even when
        // releaseAllForViewer throws. Handles are not released one by one because the service
        // drops every binding for this viewer.
        lobbyHandles.remove(viewerUuid);
        waitHandles.remove(viewerUuid);
        matchHandles.remove(viewerUuid);
        playerToMatch.remove(viewerUuid);
        try { scoreboard.releaseAllForViewer(viewerUuid); } catch (Throwable t) {
            LOG.warn("releaseAllForViewer failed for {}", viewerUuid, t);
        }
    }

    /** Wait-lobby bind. Owner = (wait-lobby: viewer). Priority = {@link #WAIT_PRIORITY}. */
    public void onQueueJoin(@NotNull class_3222 viewer, @NotNull WaitLobby lobby) {
        UUID uuid = viewer.method_5667();
        // Release any prior wait-lobby handle (player moved between lobbies).
        releaseHandle(waitHandles.remove(uuid));
        try {
            BoardTemplate tpl = WaitLobbyScoreboard.render(server, lobby);
            BoardHandle handle = scoreboard.bindForPlayer(waitOwner(uuid), viewer, tpl, WAIT_PRIORITY);
            waitHandles.put(uuid, handle);
        } catch (Throwable t) {
            LOG.warn("onQueueJoin failed for {}", uuid, t);
        }
    }

    public void onQueueLeave(@NotNull UUID viewerUuid) {
        releaseHandle(waitHandles.remove(viewerUuid));
    }

    // ── QueueLifecycleHook ────────────────────────────────────────────────

    @Override
    public void onPlayerQueued(@NotNull class_3222 player, @NotNull WaitLobby lobby) {
        onQueueJoin(player, lobby);
    }

    @Override
    public void onPlayerLeftQueue(@NotNull UUID playerUuid) {
        onQueueLeave(playerUuid);
    }

    /**
     * Match enter. Records the match source for the player and binds its rendered board
     * at {@link #MATCH_PRIORITY}.
     */
    public void onMatchEnter(@NotNull class_3222 viewer, @NotNull MatchScoreboardSource source) {
        UUID uuid = viewer.method_5667();
        // The source is stored before rendering, so the refresh sweep treats the player as in a
        // match and skips the lobby and wait boards even if the bind below fails.
        playerToMatch.put(uuid, source);
        // Replace any prior match board for this viewer.
        releaseHandle(matchHandles.remove(uuid));
        try {
            BoardTemplate tpl = source.render(server, viewer);
            BoardHandle handle = scoreboard.bindForPlayer(matchOwner(uuid), viewer, tpl, MATCH_PRIORITY);
            matchHandles.put(uuid, handle);
        } catch (Throwable t) {
            LOG.warn("onMatchEnter failed for {}", uuid, t);
        }
    }

    public void onMatchExit(@NotNull class_3222 viewer) {
        onMatchExit(viewer.method_5667());
    }

    public void onMatchExit(@NotNull UUID viewerUuid) {
        playerToMatch.remove(viewerUuid);
        releaseHandle(matchHandles.remove(viewerUuid));
    }

    /**
     * Forces a single-viewer lobby refresh instead of waiting for the next refresh sweep.
     *
     * <p>No-op if the viewer isn't bound to a lobby board or isn't online.</p>
     */
    public void refreshLobbyFor(@NotNull UUID viewerUuid) {
        BoardHandle handle = lobbyHandles.get(viewerUuid);
        if (handle == null) return;
        // Returns null for players not in the server player list, so offline viewers are skipped.
        class_3222 viewer = server.method_3760().method_14602(viewerUuid);
        if (viewer == null) return;
        try {
            handle.update(LobbyScoreboard.render(server, viewer));
        } catch (Throwable t) {
            LOG.debug("refreshLobbyFor failed for {}", viewerUuid, t);
        }
    }

    /**
     * 20-tick refresh sweep — re-renders every bound board's template from live state.
     * Skipped on other ticks.
     */
    public void tick(@NotNull MinecraftServer server) {
        tickCounter++;
        // The board refreshes on ticks 20, 40, 60 and so on, which is once per second at 20 ticks
        // per second.
        if (tickCounter % REFRESH_INTERVAL_TICKS != 0) return;
        refreshAll();
    }

    private void refreshAll() {
        // This is looked up on every sweep. If no QueueService is registered, no player counts as
        // queued, so wait boards are released and lobby boards refreshed.
        QueueService queue = platform.services().getOrNull(QueueService.class);
        for (class_3222 viewer : server.method_3760().method_14571()) {
            // Skip fake NPC players.
            if (viewer instanceof FakeNpc) continue;
            try {
                refreshOne(viewer, queue);
            } catch (Throwable t) {
                // Each viewer is guarded separately so one failing render does not stop the rest
                // of the sweep.
                LOG.debug("refreshOne failed for {}", viewer.method_5667(), t);
            }
        }
    }

    private void refreshOne(class_3222 viewer, @Nullable QueueService queue) {
        UUID uuid = viewer.method_5667();
        MatchScoreboardSource source = playerToMatch.get(uuid);
        // A recorded match source takes precedence over queue state. Lobby and wait boards are
        // left untouched while it is set.
        if (source != null) {
            BoardHandle handle = matchHandles.get(uuid);
            if (handle != null) {
                handle.update(source.render(server, viewer));
            }
            return;
        }
        // Wait-lobby: if the player is in a queue, refresh the wait-lobby board; otherwise
        // fall back to the lobby board.
        WaitLobby memberOf = queue == null ? null : findMemberLobby(queue, uuid);
        if (memberOf != null) {
            BoardHandle handle = waitHandles.get(uuid);
            if (handle != null) {
                handle.update(WaitLobbyScoreboard.render(server, memberOf));
            } else {
                // Member of a lobby but no handle — re-bind.
                try {
                    BoardTemplate tpl = WaitLobbyScoreboard.render(server, memberOf);
                    // This recovers a queued player who has no wait handle, for example after the
                    // bind in onQueueJoin failed.
                    waitHandles.put(uuid, scoreboard.bindForPlayer(waitOwner(uuid), viewer, tpl, WAIT_PRIORITY));
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        // Not in a match or queue → release wait-lobby handle (if any) and refresh lobby board.
        releaseHandle(waitHandles.remove(uuid));
        BoardHandle handle = lobbyHandles.get(uuid);
        if (handle != null) {
            handle.update(LobbyScoreboard.render(server, viewer));
        } else {
            try {
                BoardTemplate tpl = LobbyScoreboard.render(server, viewer);
                // This binds a lobby board for online players who lack one, for example when the
                // bind on join failed.
                lobbyHandles.put(uuid, scoreboard.bindForPlayer(lobbyOwner(uuid), viewer, tpl, LOBBY_PRIORITY));
            } catch (Throwable ignored) {
            }
        }
    }

    @Nullable
    private static WaitLobby findMemberLobby(QueueService queue, UUID uuid) {
        for (WaitLobby lobby : queue.allLobbies()) {
            if (lobby.players.contains(uuid)) return lobby;
        }
        return null;
    }

    private static void releaseHandle(@Nullable BoardHandle h) {
        if (h == null) return;
        // Release failures are logged and swallowed so callers can go on to rebind or clear state.
        try { h.release(); } catch (Throwable t) {
            LOG.debug("handle release failed", t);
        }
    }

    // ── Owner-UUID helpers ────────────────────────────────────────────────
    //
    // Each surface (lobby / wait / match) gets a different per-viewer owner UUID so the
    // service treats them as separate owners.

    private static UUID lobbyOwner(UUID viewer) {
        // The name-based UUID is deterministic, so the same viewer always maps to the same lobby
        // owner. The differing prefix keeps the lobby, wait and match owners distinct.
        return UUID.nameUUIDFromBytes(("belrorex.scoreboard.lobby:" + viewer).getBytes());
    }

    private static UUID waitOwner(UUID viewer) {
        return UUID.nameUUIDFromBytes(("belrorex.scoreboard.wait:" + viewer).getBytes());
    }

    private static UUID matchOwner(UUID viewer) {
        return UUID.nameUUIDFromBytes(("belrorex.scoreboard.match:" + viewer).getBytes());
    }
}
