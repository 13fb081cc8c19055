/*
 * Builds one viewer's MorphHunt sidebar as a BoardTemplate from the game's current state. render
 * lays out the lines top to bottom and leaves each changing line to a small builder, which reads
 * the phase, the viewer's team and lives, or a team's counts from MorphHuntGame. Nothing is cached
 * per viewer: each call builds a fresh line list, and only the fixed header, subtitle, separator
 * and padding components are shared. The WAITING_TEAMS phase changes what the lives and count
 * lines show, and the winner line appears only once a winning team is set.
 */
package net.belrorex.modes.morphhunt;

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
 * Sidebar rendered for players during a MorphHunt match: phase, the viewer's team and lives,
 * both teams' alive counts and, once decided, the winner.
 */
public final class MorphHuntScoreboard {

    /**
     * These components are built once and shared by every render for every viewer.
     */
    private static final class_2561 TITLE = class_2561.method_43470("Morph ")
            .method_27695(class_124.field_1054, class_124.field_1067)
            .method_10852(class_2561.method_43470("Hunt")
                    .method_27695(class_124.field_1061, class_124.field_1067));
    /**
     * The leading spaces are part of the text itself, so they shift the subtitle within its
     * sidebar line.
     */
    private static final class_2561 SUBTITLE = class_2561.method_43470("    Asimetrik Av")
            .method_27695(class_124.field_1065, class_124.field_1067);
    /**
     * The same component object is added to each board three times, as the dividers around the
     * viewer block and the team counts.
     */
    private static final class_2561 SEPARATOR = class_2561.method_43470("──────────")
            .method_27692(class_124.field_1063);
    /**
     * A single space, so the last line of the board is blank.
     */
    private static final class_2561 PADDING = class_2561.method_43470(" ");

    /**
     * Only static members; the class is never instantiated.
     */
    private MorphHuntScoreboard() {}

    /* ----------------------------------------------------------------- */
    /* Render                                                            */
    /* ----------------------------------------------------------------- */

    @NotNull
    public static BoardTemplate render(
            @NotNull MorphHuntGame game,
            @NotNull MinecraftServer server,
            @NotNull class_3222 viewer
    ) {
        // Top to bottom. The winner line shows only in ENDING. server is not read here.
        List<class_2561> lines = new ArrayList<>();
        // The title is not a line; it is passed to BoardTemplate separately, so the list starts
        // with the subtitle.
        lines.add(SUBTITLE);
        lines.add(SEPARATOR);
        lines.add(phaseLine(game));
        // The team and lives lines depend on the viewer, so boards differ from player to player.
        lines.add(teamLine(game, viewer));
        lines.add(livesLine(game, viewer));
        lines.add(SEPARATOR);
        // Hunters are listed above runners whatever the viewer's team.
        lines.add(countLine(game, MorphHuntTeam.HUNTER));
        lines.add(countLine(game, MorphHuntTeam.RUNNER));
        // Both conditions are needed: in ENDING with no winner set, the line is skipped, giving 11
        // lines instead of 12 (subtitle, three separators, phase, team, lives, two counts, the
        // BrandFont line and the padding).
        if (game.morphPhase() == MorphHuntPhase.ENDING && game.winningTeam() != null) {
            lines.add(winnerLine(game.winningTeam()));
        }
        lines.add(SEPARATOR);
        // The closing line comes from the shared BrandFont helper.
        lines.add(BrandFont.logoLine());
        lines.add(PADDING);
        // Each call returns a new template built from this freshly filled list.
        return new BoardTemplate(TITLE, lines);
    }

    /* ----------------------------------------------------------------- */
    /* Line builders                                                     */
    /* ----------------------------------------------------------------- */

    private static class_2561 phaseLine(MorphHuntGame game) {
        // Read once, so both switches below work from the same phase.
        MorphHuntPhase p = game.morphPhase();
        // Both switches must cover every constant, so a new phase fails to compile until each
        // gets a case.
        String tr = switch (p) {
            case WAITING_TEAMS -> "Hazırlık";
            case HUNTER_FREEZE -> "Avcılar Donuk";
            case RUNNING       -> "Av";
            case ENDING        -> "Bitti";
        };
        class_124 colour = switch (p) {
            case WAITING_TEAMS -> class_124.field_1065;
            case HUNTER_FREEZE -> class_124.field_1075;
            case RUNNING       -> class_124.field_1061;
            case ENDING        -> class_124.field_1054;
        };
        // The label has one style and the phase word is appended with the colour chosen above plus
        // a second format.
        return class_2561.method_43470("Faz: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(tr).method_27695(colour, class_124.field_1067));
    }

    private static class_2561 teamLine(MorphHuntGame game, class_3222 viewer) {
        // The switch below needs a non-null team for this player's UUID.
        MorphHuntTeam team = game.teamOf(viewer.method_5667());
        // A player with no pick yet is shown as a dash rather than a team name.
        class_2561 name = switch (team) {
            case HUNTER    -> class_2561.method_43470("Hunter").method_27695(class_124.field_1061, class_124.field_1067);
            case RUNNER    -> class_2561.method_43470("Runner").method_27695(class_124.field_1060, class_124.field_1067);
            case UNDECIDED -> class_2561.method_43470("—").method_27692(class_124.field_1080);
        };
        return class_2561.method_43470("Takım: ").method_27692(class_124.field_1080).method_10852(name);
    }

    private static class_2561 livesLine(MorphHuntGame game, class_3222 viewer) {
        // Read by the viewer's UUID; any value of 0 or less falls to the no-lives branch.
        int lives = game.livesOf(viewer.method_5667());
        // Lives are handed out when the match starts; before that, and at 0, the line says so.
        class_2561 shown = lives > 0
                ? class_2561.method_43470(String.valueOf(lives)).method_27695(class_124.field_1060, class_124.field_1067)
                : class_2561.method_43470(game.morphPhase() == MorphHuntPhase.WAITING_TEAMS ? "—" : "Elendin")
                        .method_27692(class_124.field_1061);
        return class_2561.method_43470("Can: ").method_27692(class_124.field_1080).method_10852(shown);
    }

    private static class_2561 countLine(MorphHuntGame game, MorphHuntTeam team) {
        // Any team other than HUNTER is counted as runners; render passes only HUNTER and RUNNER.
        boolean hunters = team == MorphHuntTeam.HUNTER;
        // Before the start there are no lives yet, so team sizes are shown instead of alive/start.
        String value = game.morphPhase() == MorphHuntPhase.WAITING_TEAMS
                ? String.valueOf(hunters ? game.hunterCount() : game.runnerCount())
                : hunters
                        ? game.hunterAlive() + "/" + game.hunterStartingCount()
                        : game.runnerAlive() + "/" + game.runnerStartingCount();
        // The same flag picks the label and the value's colour, so a team's label and numbers
        // always match.
        return class_2561.method_43470(hunters ? "Hunter: " : "Runner: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(value)
                        .method_27695(hunters ? class_124.field_1061 : class_124.field_1060, class_124.field_1067));
    }

    private static class_2561 winnerLine(MorphHuntTeam winner) {
        // Any winner other than RUNNER is shown as Hunter.
        boolean runners = winner == MorphHuntTeam.RUNNER;
        return class_2561.method_43470("Kazanan: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(runners ? "Runner" : "Hunter")
                        .method_27695(runners ? class_124.field_1060 : class_124.field_1061, class_124.field_1067));
    }
}
