/*
 * Starts matches from the queues once per server tick. For each open wait lobby, tick() counts
 * down while the lobby has its minimum number of players and puts the countdown back to full
 * otherwise. When the countdown reaches zero, launch() drains the lobby, picks a map, allocates an
 * arena and hands it to the mode's trigger. Afterwards it returns any players who are not in a
 * game to the lobby role and releases the lobby's wait world.
 */
package net.belrorex.engine.matchmaking;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaService;
import net.belrorex.engine.arena.ArenaTemplate;
import net.belrorex.engine.session.PlayerSession;
import net.belrorex.engine.session.SessionRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the wait-lobby countdowns every tick. A lobby below its minimum is reset to its prep
 * ticks; at zero it is drained, an arena is allocated from its map and the mode's trigger is
 * called on the server thread.
 */
public final class MatchmakerTask {

    private static final Logger LOG = LoggerFactory.getLogger("MatchmakerTask");

    private final QueueService queue;
    private final ArenaService arenas;

    public MatchmakerTask(QueueService queue, ArenaService arenas) {
        this.queue = queue;
        this.arenas = arenas;
    }

    public void tick(MinecraftServer server) {
        // allLobbies() returns a copy, so a launch that removes a lobby during this loop does not
        // disturb the iteration.
        for (WaitLobby lobby : queue.allLobbies()) {
            // Dropping below the minimum restarts the countdown from its full value, not from
            // where it stopped.
            if (!lobby.hasMinimum()) {
                lobby.resetCountdown();
                continue;
            }
            lobby.countDown();
            // The check runs after the decrement, so with prepTicks 200 the launch happens on the
            // 200th tick in a row that has the minimum.
            if (lobby.prepTicksRemaining() <= 0) launch(server, lobby);
        }
    }

    private void launch(MinecraftServer server, WaitLobby lobby) {
        MatchConfig config = lobby.config;
        // The lobby is closed before the arena exists, so players who join from now on go into a
        // new lobby.
        Set<UUID> players = queue.drain(lobby);
        List<ArenaTemplate> maps = config.templates();
        // A pinned map takes priority; otherwise any of the mode's maps is picked at random.
        ArenaTemplate template = lobby.pinned != null ? lobby.pinned
                : maps.get(ThreadLocalRandom.current().nextInt(maps.size()));
        LOG.info("Launching {} on {} with {} player(s)", config.modeKey(), template.id, players.size());

        // The callback is passed to server.execute, so the trigger and the session changes run on
        // the server thread whichever thread completes the allocation.
        arenas.allocate(template).whenComplete((arena, error) -> server.execute(() -> {
            if (error != null) {
                LOG.error("Arena allocation failed for {}", config.modeKey(), error);
            } else {
                // A throwing trigger is caught here so that the cleanup below still runs.
                try {
                    config.trigger().launch(server, config.modeKey(), template.id, arena, players);
                } catch (Throwable t) {
                    LOG.error("Match trigger failed for {}", config.modeKey(), t);
                }
            }
            SessionRegistry sessions = queue.sessions();
            // Whether allocation failed or not, each drained player whose session is not in a game
            // is given the lobby role again and sent a chat message.
            for (UUID uuid : players) {
                if (sessions.get(uuid).map(PlayerSession::isInGame).orElse(false)) continue;
                sessions.setRoleLobby(uuid);
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player != null) {
                    player.method_7353(class_2561.method_43470("§cMaç başlatılamadı, tekrar sıraya girebilirsin."), false);
                }
            }
            // The wait world is released only here, after the launch attempt.
            queue.releaseWaitWorld(lobby);
        }));
    }
}
