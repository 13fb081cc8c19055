/*
 * Keeps the matchmaking queues. Each registered mode has at most one open WaitLobby in the lobbies
 * map, keyed by mode. joinQueue() checks the player, removes them from any other lobby, creates
 * the mode's lobby if needed, sets their session role, tells the lifecycle hook and sends them to
 * a shared wait world allocated from the wait-lobby template. leaveQueue() does the reverse, and
 * releases the wait world once a lobby is empty. MatchmakerTask calls drain() to close a lobby and
 * releaseWaitWorld() once the match has launched or failed.
 */
package net.belrorex.engine.matchmaking;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaInstance;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.engine.arena.SpawnPoint;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.session.SessionRegistry;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The matchmaking queues: one open {@link WaitLobby} per mode, a player in at most one of them.
 * Queued players wait in a wait-lobby world allocated from the wait-lobby template, one per
 * lobby. {@link MatchmakerTask} drains a lobby into a match. Server thread only.
 */
public final class QueueService {

    private static final Logger LOG = LoggerFactory.getLogger("QueueService");

    private final MinecraftServer server;
    private final ArenaService arenas;
    private final SessionRegistry sessions;
    /**
     * Registered modes, kept in registration order.
     */
    private final Map<String, MatchConfig> modes = new LinkedHashMap<>();
    /**
     * The open lobby of each mode. An entry is created on the first join and removed only by
     * drain().
     */
    private final Map<String, WaitLobby> lobbies = new LinkedHashMap<>();
    /**
     * While this is null, queued players stay where they are and no wait world is allocated.
     */
    @Nullable private ArenaTemplate waitLobbyTemplate;

    public QueueService(MinecraftServer server, ArenaService arenas, SessionRegistry sessions) {
        this.server = server;
        this.arenas = arenas;
        this.sessions = sessions;
    }

    public void registerMode(MatchConfig config) {
        // Registering the same mode key twice throws, and the first config stays in place.
        if (modes.putIfAbsent(config.modeKey(), config) != null) {
            throw new IllegalStateException("Queue mode already registered: " + config.modeKey());
        }
    }

    public void setWaitLobbyTemplate(ArenaTemplate template) {
        this.waitLobbyTemplate = template;
    }

    /**
     * Puts the player in the mode's open lobby (leaving any other lobby first). {@code pinned}
     * chooses the map when the lobby has none yet. The player is told the outcome.
     */
    public boolean joinQueue(class_3222 player, String modeKey, @Nullable ArenaTemplate pinned) {
        UUID uuid = player.method_5667();
        MatchConfig config = modes.get(modeKey);
        if (config == null) {
            tell(player, "§cBilinmeyen oyun modu: " + modeKey);
            return false;
        }
        // A player whose session is in a game cannot queue. A player with no session yet passes
        // this check.
        if (sessions.get(uuid).map(PlayerSession::isInGame).orElse(false)) {
            tell(player, "§cZaten bir maçtasın.");
            return false;
        }
        WaitLobby lobby = lobbies.get(modeKey);
        // The checks are ordered so that a player already in this lobby is told so, instead of
        // being told it is full.
        if (lobby != null && lobby.players.contains(uuid)) {
            tell(player, "§eZaten " + config.displayName() + " sırasındasın.");
            return false;
        }
        if (lobby != null && lobby.isFull()) {
            tell(player, "§c" + config.displayName() + " sırası dolu (" + lobby.players.size() + "/"
                    + config.maxPlayers() + ").");
            return false;
        }
        // This removes the player from another mode's lobby, which may empty that lobby and
        // release its wait world. They cannot be in this lobby, since that was ruled out above.
        leaveQueue(uuid);
        if (lobby == null) {
            lobby = new WaitLobby(config);
            lobbies.put(modeKey, lobby);
        }
        // Only the first pin sticks: if a player asks for map A and a later one asks for map B,
        // the lobby plays A until it empties.
        if (pinned != null && lobby.pinned == null) lobby.pinned = pinned;

        lobby.players.add(uuid);
        // The session is created before its role is set, so setRoleQueued has an entry to change.
        sessions.getOrCreate(player);
        sessions.setRoleQueued(uuid);
        QueueLifecycleHook hook = hook();
        if (hook != null) {
            // Errors from the hook are logged and otherwise ignored, so the join still goes
            // through.
            try { hook.onPlayerQueued(player, lobby); }
            catch (Throwable t) { LOG.warn("onPlayerQueued failed for {}", uuid, t); }
        }
        tell(player, "§a" + config.displayName() + " sırasına katıldın §7(" + lobby.players.size() + "/"
                + config.maxPlayers() + ")" + (lobby.pinned != null ? " §7— Harita: §f" + lobby.pinned.displayName : ""));
        sendToWaitWorld(player, lobby);
        return true;
    }

    /** Takes the player out of their lobby (which stays open, empty); false when they were in none. */
    public boolean leaveQueue(UUID uuid) {
        // A player is in at most one lobby, so the loop stops at the first lobby that removed
        // them.
        for (WaitLobby lobby : lobbies.values()) {
            if (!lobby.players.remove(uuid)) continue;
            sessions.setRoleLobby(uuid);
            QueueLifecycleHook hook = hook();
            if (hook != null) {
                try { hook.onPlayerLeftQueue(uuid); }
                catch (Throwable t) { LOG.warn("onPlayerLeftQueue failed for {}", uuid, t); }
            }
            // The player may be offline when this is called, so the message is sent only if they
            // are still on the server.
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                player.method_7353(class_2561.method_43470("§7" + lobby.config.displayName() + " sırasından çıktın."), true);
            }
            // An empty lobby stays in the map but loses its wait world and its pinned map, so the
            // next join starts fresh.
            if (lobby.players.isEmpty()) {
                releaseWaitWorld(lobby);
                lobby.waitWorld = null;
                lobby.pinned = null;
            }
            return true;
        }
        return false;
    }

    public @Nullable WaitLobby getLobby(String modeKey) {
        return lobbies.get(modeKey);
    }

    public Collection<WaitLobby> allLobbies() {
        return List.copyOf(lobbies.values());
    }

    SessionRegistry sessions() {
        return sessions;
    }

    /** Closes the lobby and returns its players; its wait world stays until the match is out. */
    Set<UUID> drain(WaitLobby lobby) {
        // The two-argument remove drops the entry only if the key still maps to this same lobby.
        lobbies.remove(lobby.config.modeKey(), lobby);
        QueueLifecycleHook hook = hook();
        for (UUID uuid : lobby.players) {
            // With no hook registered there is nothing to notify, so the loop stops at once.
            if (hook == null) break;
            try { hook.onPlayerLeftQueue(uuid); }
            catch (Throwable t) { LOG.warn("onPlayerLeftQueue failed for {}", uuid, t); }
        }
        // Session roles are not changed here; the caller decides what happens to the returned
        // players.
        return Set.copyOf(lobby.players);
    }

    void releaseWaitWorld(WaitLobby lobby) {
        // Release is chained on the allocation future, so a world still loading is deleted once it
        // is ready. If the allocation failed, there is nothing to release.
        if (lobby.waitWorld != null) lobby.waitWorld.thenAccept(arenas::release);
    }

    private void sendToWaitWorld(class_3222 player, WaitLobby lobby) {
        if (waitLobbyTemplate == null) return;
        // The first player to join triggers the allocation, and everyone after them shares the
        // same future.
        if (lobby.waitWorld == null) lobby.waitWorld = arenas.allocate(waitLobbyTemplate);
        UUID uuid = player.method_5667();
        lobby.waitWorld.whenComplete((arena, error) -> {
            if (error != null) {
                LOG.error("Wait-lobby world allocation failed for {}", lobby.config.modeKey(), error);
                return;
            }
            class_3222 p = server.method_3760().method_14602(uuid);
            // The player may have disconnected or left the queue while the world was loading; in
            // that case they are not teleported.
            if (p == null || !lobby.players.contains(uuid)) return;
            teleport(p, arena);
        });
    }

    private static void teleport(class_3222 player, ArenaInstance arena) {
        // Players go to a random spawn in the template's "lobby" group. If that group is empty,
        // the player is not moved.
        SpawnPoint spawn = arena.randomSpawn("lobby");
        if (spawn == null) return;
        player.method_48105(arena.world(), spawn.x, spawn.y, spawn.z, Set.of(), spawn.yaw, spawn.pitch, true);
    }

    private static @Nullable QueueLifecycleHook hook() {
        BelrorexPlatform platform = BelrorexPlatform.get();
        // Returns null until the platform exists or while no hook is registered.
        return platform == null ? null : platform.services().getOrNull(QueueLifecycleHook.class);
    }

    private static void tell(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message), false);
    }
}
