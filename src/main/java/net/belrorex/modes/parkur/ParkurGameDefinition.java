/*
 * Describes the Parkur mode to the engine: a fixed mode identifier and display name, player limits
 * validated once in the constructor, and a factory that builds a new ParkurGame from each
 * GameContext it is given.
 */
package net.belrorex.modes.parkur;

import net.minecraft.class_2960;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.core.GameDefinition;
import net.belrorex.engine.core.GameInstance;

import org.jetbrains.annotations.NotNull;

/**
 * {@link GameDefinition} for the Parkur mode.
 */
public final class ParkurGameDefinition implements GameDefinition {

    public static final class_2960 MODE_ID =
            class_2960.method_60655("belrorex_platform", "parkur");

    private final int minPlayers;
    private final int maxPlayers;

    public ParkurGameDefinition(int minPlayers, int maxPlayers) {
        // Limits must satisfy 1 ≤ minPlayers ≤ maxPlayers; for example (1, 1) is accepted, while
        // (0, 4) or (3, 2) throws.
        if (minPlayers < 1) throw new IllegalArgumentException("Parkur needs at least 1 player");
        if (maxPlayers < minPlayers) throw new IllegalArgumentException("maxPlayers < minPlayers");
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
    }

    @Override
    public class_2960 id() { return MODE_ID; }

    @Override
    public String displayName() { return "Parkur"; }

    @Override
    public int minPlayers() { return minPlayers; }

    @Override
    public int maxPlayers() { return maxPlayers; }

    @Override
    public GameInstance create(@NotNull GameContext ctx) {
        // Each call returns a separate ParkurGame built from ctx.
        return new ParkurGame(ctx);
    }
}
