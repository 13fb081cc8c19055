/*
 * Describes the two Prop Hunt modes as engine game definitions: the static factories fix the mode
 * id, display name and requested hunter count, the constructor checks the player bounds, and
 * create hands the hunter count to each new PropHuntGame. PropHuntMatchTrigger maps its mode keys
 * onto the two ids declared here.
 */
package net.belrorex.modes.prophunt;

import net.minecraft.class_2960;
import net.belrorex.engine.core.GameContext;
import net.belrorex.engine.core.GameDefinition;
import net.belrorex.engine.core.GameInstance;

import org.jetbrains.annotations.NotNull;

public final class PropHuntGameDefinition implements GameDefinition {

    /**
     * PropHuntMatchTrigger picks one of these ids from the queue's mode key, and the path of each
     * id equals that key.
     */
    public static final class_2960 MODE_ID_1H =
            class_2960.method_60655("belrorex_platform", "prophunt_1h");
    public static final class_2960 MODE_ID_2H =
            class_2960.method_60655("belrorex_platform", "prophunt_2h");

    private final class_2960 id;
    private final String displayName;
    private final int minPlayers;
    private final int maxPlayers;
    /**
     * Either PropHuntGame.HUNTERS_AUTO or 2, stored unchanged and passed to every game this
     * definition creates.
     */
    private final int hunterCountRequested;

    private PropHuntGameDefinition(class_2960 id, String displayName,
                                   int minPlayers, int maxPlayers, int hunterCountRequested) {
        // Both factories pass through here, so every definition has minPlayers ≥ 2 and maxPlayers
        // ≥ minPlayers.
        if (minPlayers < 2) throw new IllegalArgumentException("PropHunt needs at least 2 players");
        if (maxPlayers < minPlayers) throw new IllegalArgumentException("maxPlayers < minPlayers");
        this.id = id;
        this.displayName = displayName;
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        this.hunterCountRequested = hunterCountRequested;
    }

    /** 1 ebeli + N prop modu. Ebe sayısı istenmez (-1). */
    public static PropHuntGameDefinition oneHunter(int minPlayers, int maxPlayers) {
        return new PropHuntGameDefinition(MODE_ID_1H, "Prop Hunt", minPlayers, maxPlayers, PropHuntGame.HUNTERS_AUTO);
    }

    /**
     * 2 ebeli + N prop modu. En az 3 oyuncu gerekir.
     */
    public static PropHuntGameDefinition twoHunters(int minPlayers, int maxPlayers) {
        // This is checked before the shared constructor, so twoHunters(2, 8) fails here even
        // though the general floor of 2 would accept it.
        if (minPlayers < 3) {
            throw new IllegalArgumentException("2-hunter mode needs min 3 players (2 hunters + 1 prop)");
        }
        return new PropHuntGameDefinition(MODE_ID_2H, "Prop Hunt — 2 Ebeli", minPlayers, maxPlayers, 2);
    }

    @Override public class_2960 id() { return id; }
    @Override public String displayName() { return displayName; }
    @Override public int minPlayers() { return minPlayers; }
    @Override public int maxPlayers() { return maxPlayers; }

    @Override
    public GameInstance create(@NotNull GameContext ctx) {
        return new PropHuntGame(ctx, hunterCountRequested);
    }
}
