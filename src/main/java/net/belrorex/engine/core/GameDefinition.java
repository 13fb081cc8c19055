package net.belrorex.engine.core;

import net.minecraft.class_2960;

/**
 * Static template for a minigame mode. Registered once in the
 * {@link GameRegistry}; invoked once per match by the {@link GameLauncher}.
 */
public interface GameDefinition {

    class_2960 id();

    String displayName();

    /**
     * GameLauncher accepts a participant count from minPlayers to maxPlayers inclusive, checked
     * before any arena is allocated.
     */
    int minPlayers();

    int maxPlayers();

    /**
     * Build the per-match instance. Called before participants are added
     * and {@link GameInstance#start()} runs. Arena allocation happens in the
     * launcher before this is called, so everything needed is in {@code ctx}.
     */
    GameInstance create(GameContext ctx);
}
