package net.belrorex.morphhunt;

import net.belrorex.engine.config.ConfigSection;

/**
 * Morph Hunt tunables.
 */
public final class MorphHuntConfig extends ConfigSection {

    /**
     * Lobby wait before a match starts, in seconds.
     */
    public int waitLobbyDurationSeconds = 45;

    /**
     * Only hunterFreezeSeconds below 15 and waitLobbyDurationSeconds above 60 are checked at
     * server start; both just log warnings and are never clamped.
     */
    public int hunterDeathLives    = 4;
    public int runnerDeathLives    = 1;
    public int hunterFreezeSeconds = 15;
    public int runnerSpawnRadius   = 10;
    public int endingPhaseSeconds  = 5;
    public int maxPlayers          = 100;

    /**
     * Minimum players needed to start a match.
     */
    public int minPlayersToStart = 2;
}
