package net.belrorex.modes.morphhunt;

import net.minecraft.class_2960;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.core.GameDefinition;
import net.belrorex.engine.core.GameInstance;
import net.belrorex.morphhunt.MorphHuntConfig;

import org.jetbrains.annotations.NotNull;

/**
 * {@link GameDefinition} for the MorphHunt mode.
 *
 * <p>The player counts are read from the shared config on every call, and every game gets that
 * same config object, so a value changed by {@code /manhunt olum} applies from the next match.</p>
 */
public final class MorphHuntGameDefinition implements GameDefinition {

    public static final class_2960 MODE_ID =
            class_2960.method_60655("belrorex_platform", "morphhunt_1");

    private final MorphHuntConfig config;

    public MorphHuntGameDefinition(MorphHuntConfig config) {
        this.config = config;
    }

    @Override
    public class_2960 id() { return MODE_ID; }

    @Override
    public String displayName() { return "Morph Hunt"; }

    @Override
    public int minPlayers() { return config.minPlayersToStart; }

    @Override
    public int maxPlayers() { return config.maxPlayers; }

    @Override
    public GameInstance create(@NotNull GameContext ctx) {
        // Each call builds a new game from the given context.
        return new MorphHuntGame(ctx, config);
    }
}
