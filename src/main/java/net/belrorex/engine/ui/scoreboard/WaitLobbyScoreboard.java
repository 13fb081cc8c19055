package net.belrorex.engine.ui.scoreboard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.matchmaking.WaitLobby;

import org.jetbrains.annotations.NotNull;

/**
 * Pre-built {@link BoardTemplate} factory for the WaitLobby
 * "Oyuncular: N/M - Başlıyor: Ns" HUD. Callers who want their own
 * look call {@link ScoreboardService#bind} directly with their own
 * template.
 *
 * <p>Layout, top to bottom:</p>
 * <pre>
 *   lobby display name               (line 0 subtitle)
 *   ────────────                     (line 1 separator)
 *   Oyuncular: N/M                   (line 2 player count)
 *   Başlıyor: Ns                     (line 3 countdown / waiting)
 *   ────────────                     (line 4 separator)
 *   brand logo                       (line 5)
 *   (blank)                          (line 6 padding)
 * </pre>
 */
public final class WaitLobbyScoreboard {

    private static final class_2561 TITLE = class_2561.method_43470("Brightmoor ")
        .method_27695(class_124.field_1054, class_124.field_1067)
        .method_10852(class_2561.method_43470("TV")
            .method_27695(class_124.field_1075, class_124.field_1067));

    /**
     * The same separator instance is used for lines 1 and 4. Each line gets its own holder, so
     * identical text does not merge them.
     */
    private static final class_2561 SEPARATOR = class_2561.method_43470("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
        .method_27692(class_124.field_1063);

    private static final class_2561 WAITING = class_2561.method_43470("Oyuncu bekleniyor...")
        .method_27695(class_124.field_1080, class_124.field_1056);

    /**
     * A single space gives a visibly blank last line.
     */
    private static final class_2561 PADDING = class_2561.method_43470(" ");

    private WaitLobbyScoreboard() {}

    /**
     * Build the WaitLobby scoreboard body for the supplied lobby.
     * The {@link MinecraftServer} parameter is currently unused.
     */
    @NotNull
    public static BoardTemplate render(@NotNull final MinecraftServer server,
                                       @NotNull final WaitLobby lobby) {
        // The order of lines must follow the layout in the class comment. Index i is shown with
        // score N - i, so list order is sidebar order.
        final List<class_2561> lines = new ArrayList<>();
        lines.add(subtitle(lobby));
        lines.add(SEPARATOR);
        lines.add(playersLine(lobby));
        lines.add(phaseLine(lobby));
        lines.add(SEPARATOR);
        // Brand logo footer.
        lines.add(BrandFont.logoLine());
        lines.add(PADDING);
        // This makes seven lines, so the sidebar scores run from 7 down to 1.
        return new BoardTemplate(TITLE, lines);
    }

    private static class_2561 subtitle(final WaitLobby lobby) {
        // The six leading spaces indent the lobby name under the title.
        return class_2561.method_43470("      " + lobby.config.displayName())
            .method_27695(class_124.field_1068, class_124.field_1067);
    }

    private static class_2561 playersLine(final WaitLobby lobby) {
        return class_2561.method_43470("Oyuncular: ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(String.valueOf(lobby.players.size()))
                .method_27695(class_124.field_1060, class_124.field_1067))
            .method_10852(class_2561.method_43470("/").method_27692(class_124.field_1080))
            .method_10852(class_2561.method_43470(String.valueOf(lobby.config.maxPlayers()))
                .method_27695(class_124.field_1060, class_124.field_1067));
    }

    private static class_2561 phaseLine(final WaitLobby lobby) {
        // Below the minimum player count, the waiting text replaces the countdown.
        if (!lobby.hasMinimum()) return WAITING;
        // Ticks to whole seconds (20 ticks per second), rounded up.
        final int seconds = (int) Math.ceil(lobby.prepTicksRemaining() / 20.0);
        // Negative tick counts, e.g. -25 giving -1.25 and a ceiling of -1, are clamped to 0s.
        final int secs = Math.max(0, seconds);
        return class_2561.method_43470("Başlıyor: ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(secs + "s")
                .method_27695(class_124.field_1054, class_124.field_1067));
    }
}
