/*
 * Describes the two LavaRising modes to the game engine. Each factory fixes the id, display name
 * and variant number, and create() passes that variant to every new LavaRisingGame. The private
 * constructor validates the player bounds, so bad counts fail when a definition is built rather
 * than when a match starts.
 */
package net.belrorex.modes.lavarising;

import net.minecraft.class_2960;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.core.GameDefinition;
import net.belrorex.engine.core.GameInstance;

import org.jetbrains.annotations.NotNull;

/**
 * Registration record for the LavaRising family. ONE class, two
 * registrations ({@code lavarising_1} and {@code lavarising_2}); the
 * variant number is handed to each created game.
 */
public final class LavaRisingGameDefinition implements GameDefinition {

    /**
     * LavaRisingMatchTrigger maps the mode keys "lavarising_1" and "lavarising_2" onto these two
     * ids.
     */
    public static final class_2960 MODE_ID_V1 =
            class_2960.method_60655("belrorex_platform", "lavarising_1");
    public static final class_2960 MODE_ID_V2 =
            class_2960.method_60655("belrorex_platform", "lavarising_2");

    private final class_2960 id;
    private final String displayName;
    private final int minPlayers;
    private final int maxPlayers;
    private final int variant;

    private LavaRisingGameDefinition(class_2960 id, String displayName,
                                     int minPlayers, int maxPlayers, int variant) {
        // For example, (2, 2) is accepted, (1, 8) is rejected for having too few players, and (4,
        // 3) is rejected because max is below min. The variant number itself is not validated.
        if (minPlayers < 2) {
            throw new IllegalArgumentException("LavaRising needs ≥2 players");
        }
        if (maxPlayers < minPlayers) {
            throw new IllegalArgumentException("maxPlayers < minPlayers");
        }
        this.id = id;
        this.displayName = displayName;
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        this.variant = variant;
    }

    public static LavaRisingGameDefinition variant1(int min, int max) {
        return new LavaRisingGameDefinition(MODE_ID_V1, "Lav Yükseliyor — Arena",
                min, max, 1);
    }

    public static LavaRisingGameDefinition variant2(int min, int max) {
        return new LavaRisingGameDefinition(MODE_ID_V2, "Lav Yükseliyor — Açık Dünya",
                min, max, 2);
    }

    @Override public class_2960 id()         { return id; }
    @Override public String displayName()    { return displayName; }
    @Override public int minPlayers()        { return minPlayers; }
    @Override public int maxPlayers()        { return maxPlayers; }

    @Override
    public GameInstance create(@NotNull GameContext ctx) {
        // Each call builds a fresh game that carries this definition's variant, 1 or 2.
        return new LavaRisingGame(ctx, variant);
    }
}
