/*
 * Builds the Parkur sidebar for one viewer from the live game's state. render adds lines in a
 * fixed order, each from a small helper that reads one piece of ParkurGame data, and wraps them
 * with a fixed title in a BoardTemplate. Elapsed time comes from the overworld tick count and the
 * ranking from the game's finish-order snapshot. The viewer only changes the self-rank line.
 * Nothing is cached, so each call reflects the game as it is at that moment.
 */
package net.belrorex.modes.parkur;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.ui.scoreboard.BoardTemplate;
import net.belrorex.engine.ui.scoreboard.BrandFont;

import org.jetbrains.annotations.NotNull;

/**
 * Sidebar board for a live Parkur game. The data shape:
 *
 * <pre>
 *   Harita:     Parkur 1
 *   Süre:       1:23
 *   Asit Y:     71 / 196   (acid surface / finish Y)
 *   ──────────
 *   Sıralama:
 *     1. PlayerA
 *     2. PlayerB
 *     3. PlayerC
 *   Sen:        #N  (or — when not finished)
 *   Tırmanan:   12
 *   ──────────
 *   (brand font logo)
 * </pre>
 */
public final class ParkurScoreboard {

    private static final class_2561 TITLE = class_2561.method_43470("Nova ")
            .method_27695(class_124.field_1054, class_124.field_1067)
            .method_10852(class_2561.method_43470("HQ").method_27695(class_124.field_1075, class_124.field_1067));

    private static final class_2561 SUBTITLE =
            class_2561.method_43470("      Parkur").method_27695(class_124.field_1075, class_124.field_1067);

    private static final class_2561 SEPARATOR =
            class_2561.method_43470("──────────").method_27692(class_124.field_1063);

    private static final class_2561 PADDING = class_2561.method_43470(" ");

    private ParkurScoreboard() {}

    /**
     * Renders the board for one viewer. The viewer is needed to compute
     * the "Sen #N" line.
     */
    @NotNull
    public static BoardTemplate render(
            @NotNull ParkurGame game,
            @NotNull MinecraftServer server,
            @NotNull class_3222 viewer) {

        // The order of the adds below is the list order; with one to three ranking rows the list
        // holds 13 to 15 entries.
        final List<class_2561> lines = new ArrayList<>();

        lines.add(SUBTITLE);
        lines.add(SEPARATOR);
        lines.add(mapLine(game));
        lines.add(elapsedLine(game, server));
        lines.add(acidLine(game));
        lines.add(SEPARATOR);
        lines.add(rankingHeader());
        appendTopThree(lines, game, server);
        lines.add(selfLine(game, viewer));
        lines.add(remainingLine(game));
        lines.add(SEPARATOR);
        lines.add(BrandFont.logoLine());
        lines.add(PADDING);
        return new BoardTemplate(TITLE, lines);
    }

    // ── Data lines ──────────────────────────────────────

    private static class_2561 mapLine(ParkurGame game) {
        String pretty = prettyPath(game.templateIdPath());
        return class_2561.method_43470("Harita: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(pretty).method_27695(class_124.field_1068, class_124.field_1067));
    }

    private static class_2561 elapsedLine(ParkurGame game, MinecraftServer server) {
        long start = game.playingStartTick();
        // Without an overworld, now falls back to start, so the timer reads 0:00 rather than
        // failing.
        long now = server.method_30002() != null ? server.method_30002().method_75260() : start;
        // A negative start tick means play has not begun and gives 0; the max also clamps a clock
        // that is behind start. Example: start 1000 and now 2660 give 1660 ticks, which is 83
        // seconds at 20 ticks each, shown as 1:23.
        long elapsedTicks = start < 0 ? 0 : Math.max(0L, now - start);
        int totalSec = (int) (elapsedTicks / 20L);
        int m = totalSec / 60;
        // Seconds are zero-padded to two digits and minutes are not capped, so 125 seconds shows
        // 2:05 and 3725 seconds shows 62:05.
        int s = totalSec % 60;
        return class_2561.method_43470("Süre: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%d:%02d", m, s))
                        .method_27695(class_124.field_1054, class_124.field_1067));
    }

    /**
     * Shows the current lava height against the finish height, as in 71 / 196.
     */
    private static class_2561 acidLine(ParkurGame game) {
        return class_2561.method_43470("Asit Y: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(game.currentLavaY()))
                        .method_27695(class_124.field_1061, class_124.field_1067))
                .method_10852(class_2561.method_43470(" / ").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470(String.valueOf(game.finishY()))
                        .method_27692(class_124.field_1060));
    }

    private static class_2561 rankingHeader() {
        return class_2561.method_43470("Sıralama:").method_27695(class_124.field_1065, class_124.field_1067);
    }

    private static void appendTopThree(
            List<class_2561> lines, ParkurGame game, MinecraftServer server) {

        List<UUID> finished = game.finishedOrderSnapshot();
        // With no finishers yet, a single dash row keeps the ranking section from being empty.
        if (finished.isEmpty()) {
            lines.add(class_2561.method_43470("  —").method_27692(class_124.field_1063));
            return;
        }
        // Caps the list at three rows: five finishers give three rows, and two finishers give two.
        int max = Math.min(3, finished.size());
        for (int i = 0; i < max; i++) {
            UUID uuid = finished.get(i);
            class_3222 p = server.method_3760().method_14602(uuid);
            // Names come from the online player list, so a finisher who has left is shown as ?.
            String name = p != null ? p.method_5477().getString() : "?";
            lines.add(class_2561.method_43470("  " + (i + 1) + ". ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1068)));
        }
    }

    private static class_2561 selfLine(ParkurGame game, class_3222 viewer) {
        int rank = game.rankOf(viewer.method_5667());
        // Only a positive rank is shown as #N; zero or a negative value from rankOf shows a dash.
        String rankStr = rank > 0 ? "#" + rank : "—";
        class_124 colour = rank > 0 ? class_124.field_1075 : class_124.field_1080;
        return class_2561.method_43470("Sen: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(rankStr).method_27695(colour, class_124.field_1067));
    }

    private static class_2561 remainingLine(ParkurGame game) {
        int alive = game.aliveCount();
        // Once anyone has finished, exactly one is subtracted from aliveCount, however many have
        // finished, and the result is floored at 0; for example, 5 alive with 2 finished shows 4.
        int firstFinisherInAlive = (game.finishedCount() >= 1) ? 1 : 0;
        int climbing = Math.max(0, alive - firstFinisherInAlive);
        return class_2561.method_43470("Tırmanan: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(climbing))
                        .method_27695(class_124.field_1060, class_124.field_1067));
    }

    /** "parkur_1" → "Parkur 1" for the sidebar. */
    private static String prettyPath(String path) {
        // Replaces each underscore or hyphen with a space and upper-cases the first character and
        // each character after a separator, leaving the rest as is. For example, parkur_1 becomes
        // Parkur 1 and big-map_two becomes Big Map Two; two separators in a row give two spaces.
        StringBuilder sb = new StringBuilder(path.length());
        boolean upper = true;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '_' || c == '-') {
                sb.append(' ');
                upper = true;
                continue;
            }
            if (upper) {
                sb.append(Character.toUpperCase(c));
                upper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
