package net.belrorex.engine.matchmaking;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.belrorex.engine.arena.ArenaInstance;
import net.belrorex.engine.arena.ArenaTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * The open queue of one mode: its players in join order and the countdown that runs once the
 * minimum is reached. Changed on the server thread only.
 */
public final class WaitLobby {

    public final MatchConfig config;
    public final Set<UUID> players = new LinkedHashSet<>();

    private int prepTicksRemaining;
    /** The first map pinned into this lobby; it is the one the match plays. */
    @Nullable ArenaTemplate pinned;
    /** The wait-lobby world the players wait in, when a wait-lobby template is set. */
    @Nullable CompletableFuture<ArenaInstance> waitWorld;

    WaitLobby(MatchConfig config) {
        this.config = config;
        this.prepTicksRemaining = config.prepTicks();
    }

    public boolean hasMinimum() {
        return players.size() >= config.minPlayers();
    }

    public int prepTicksRemaining() {
        return prepTicksRemaining;
    }

    boolean isFull() {
        return players.size() >= config.maxPlayers();
    }

    void resetCountdown() {
        prepTicksRemaining = config.prepTicks();
    }

    void countDown() {
        prepTicksRemaining--;
    }
}
