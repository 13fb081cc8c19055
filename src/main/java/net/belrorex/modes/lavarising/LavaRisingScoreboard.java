/*
 * Builds the sidebar for a LavaRising match. render reads the game's current state through its
 * accessors and assembles thirteen lines under a fixed title. Each value line is a gray label
 * followed by a bold, coloured value. The server and viewer parameters are not read, so every
 * viewer gets the same content. The game's phase drives three of the lines: the phase name, the
 * PvP state and whether the lava Y is shown.
 */
package net.belrorex.modes.lavarising;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.ui.scoreboard.BoardTemplate;
import net.belrorex.engine.ui.scoreboard.BrandFont;

import org.jetbrains.annotations.NotNull;

/**
 * Sidebar rendered for players during a LavaRising match: map, phase,
 * remaining phase time, alive/eliminated counts, lava Y and PvP state.
 */
public final class LavaRisingScoreboard {

    /**
     * The title, subtitle, separator and padding are built once when the class loads and are
     * reused in every board.
     */
    private static final class_2561 TITLE = class_2561.method_43470("Stellark ")
            .method_27695(class_124.field_1054, class_124.field_1067)
            .method_10852(class_2561.method_43470("GG")
                    .method_27695(class_124.field_1075, class_124.field_1067));
    private static final class_2561 SUBTITLE = class_2561.method_43470("    Lav Yükseliyor")
            .method_27695(class_124.field_1061, class_124.field_1067);
    private static final class_2561 SEPARATOR = class_2561.method_43470("──────────")
            .method_27692(class_124.field_1063);
    private static final class_2561 PADDING = class_2561.method_43470(" ");

    private LavaRisingScoreboard() {}

    /* ----------------------------------------------------------------- */
    /* Render                                                            */
    /* ----------------------------------------------------------------- */

    @NotNull
    public static BoardTemplate render(
            @NotNull LavaRisingGame game,
            @NotNull MinecraftServer server,
            @NotNull class_3222 viewer
    ) {
        // The order of the adds is the display order from top to bottom. Inserting a line shifts
        // the index noted on every later line.
        List<class_2561> lines = new ArrayList<>();
        lines.add(SUBTITLE);                  // 0 (top)
        lines.add(SEPARATOR);                 // 1
        lines.add(mapLine(game));             // 2
        lines.add(phaseLine(game));           // 3
        lines.add(elapsedLine(game));         // 4
        lines.add(SEPARATOR);                 // 5
        lines.add(aliveLine(game));           // 6
        lines.add(deadLine(game));            // 7
        lines.add(lavaLine(game));            // 8
        lines.add(pvpLine(game));             // 9
        lines.add(SEPARATOR);                 // 10
        lines.add(BrandFont.logoLine());      // 11
        lines.add(PADDING);                   // 12
        return new BoardTemplate(TITLE, lines);
    }

    /* ----------------------------------------------------------------- */
    /* Line builders                                                     */
    /* ----------------------------------------------------------------- */

    private static class_2561 pvpLine(LavaRisingGame game) {
        // PvP is shown as open only during RISING.
        LavaRisingPhase p = game.lavaPhase();
        // Only RISING counts as open. GRACE, ARENA_PREP, ENDING and a null phase all show KAPALI.
        boolean pvpOn = p == LavaRisingPhase.RISING;
        class_2561 statusText = pvpOn
                ? class_2561.method_43470("AÇIK").method_27695(class_124.field_1060, class_124.field_1067)
                : class_2561.method_43470("KAPALI").method_27695(class_124.field_1061, class_124.field_1067);
        return class_2561.method_43470("PvP: ").method_27692(class_124.field_1080)
                .method_10852(statusText);
    }

    /**
     * The template path is passed through prettyPath. For example, "lava_pit-2" is shown as "Lava
     * Pit 2".
     */
    private static class_2561 mapLine(LavaRisingGame game) {
        return class_2561.method_43470("Harita: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(prettyPath(game.templateIdPath()))
                        .method_27695(class_124.field_1068, class_124.field_1067));
    }

    private static class_2561 phaseLine(LavaRisingGame game) {
        LavaRisingPhase p = game.lavaPhase();
        // A null phase is treated as GRACE so the enum switch does not throw. Both switches are
        // exhaustive expressions without a default, so adding a phase constant will not compile
        // until both gain a case.
        String tr = switch (p == null ? LavaRisingPhase.GRACE : p) {
            case GRACE       -> "Hazırlık";
            case ARENA_PREP  -> "Arena Hazırlık";
            case RISING      -> "Lav Yükseliyor";
            case ENDING      -> "Tur Bitti";
        };
        class_124 colour = switch (p == null ? LavaRisingPhase.GRACE : p) {
            case GRACE       -> class_124.field_1060;
            case ARENA_PREP  -> class_124.field_1065;
            case RISING      -> class_124.field_1061;
            case ENDING      -> class_124.field_1054;
        };
        return class_2561.method_43470("Faz: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(tr).method_27695(colour, class_124.field_1067));
    }

    /**
     * Uses the ticks remaining in the current phase, not the time elapsed.
     */
    private static class_2561 elapsedLine(LavaRisingGame game) {
        // Remaining time of the current phase, shown as M:SS.
        int remaining = Math.max(0, game.phaseTicksRemaining());
        // Negative values are clamped to zero first, and partial seconds are truncated. For
        // example, 2450 ticks gives 122 s, so m = 2 and s = 2, shown as "2:02".
        int totalSec = remaining / 20;
        int m = totalSec / 60;
        int s = totalSec % 60;
        return class_2561.method_43470("Süre: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%d:%02d", m, s))
                        .method_27695(class_124.field_1054, class_124.field_1067));
    }

    private static class_2561 aliveLine(LavaRisingGame game) {
        return class_2561.method_43470("Hayatta: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(game.aliveCount()))
                        .method_27695(class_124.field_1060, class_124.field_1067));
    }

    private static class_2561 deadLine(LavaRisingGame game) {
        return class_2561.method_43470("Elenen: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(game.deadCount()))
                        .method_27695(class_124.field_1061, class_124.field_1067));
    }

    /**
     * The current Y is shown only during RISING; every other phase, including null, shows a dash.
     */
    private static class_2561 lavaLine(LavaRisingGame game) {
        // Hide the Y while the lava isn't rising.
        String shown = game.lavaPhase() == LavaRisingPhase.RISING
                ? String.valueOf(game.currentLavaY())
                : "—";
        return class_2561.method_43470("Lav Y: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(shown)
                        .method_27695(class_124.field_1061, class_124.field_1067));
    }

    /**
     * Turns each '_' or '-' into a space and upper-cases the first character and each character
     * right after a separator. All other characters are kept as they are, so existing capitals
     * stay. Consecutive separators give consecutive spaces, and an empty path returns an empty
     * string. For example, "lava_pit-2" becomes "Lava Pit 2", because upper-casing '2' leaves it
     * unchanged.
     */
    private static String prettyPath(String path) {
        StringBuilder sb = new StringBuilder(path.length());
        boolean upper = true;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '_' || c == '-') { sb.append(' '); upper = true; continue; }
            sb.append(upper ? Character.toUpperCase(c) : c);
            upper = false;
        }
        return sb.toString();
    }
}
