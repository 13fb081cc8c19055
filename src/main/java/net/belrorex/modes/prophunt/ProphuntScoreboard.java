/*
 * Produces the Prop Hunt sidebar as a BoardTemplate. render stacks a fixed sequence of lines
 * between separators, combining constant styled texts with three computed lines for hunters, phase
 * timer and alive props. It keeps no state, and each call builds a fresh line list from the
 * server's player list and the values passed in.
 */
package net.belrorex.modes.prophunt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.ui.scoreboard.BoardTemplate;
import net.belrorex.engine.ui.scoreboard.BrandFont;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the sidebar for Prop Hunt via the engine's {@link BoardTemplate}
 * with the shared {@code BrandFont} logo line.
 */
public final class ProphuntScoreboard {

    /**
     * The title is made of two appended parts, each with its own pair of formats.
     */
    private static final class_2561 TITLE = class_2561.method_43470("Skyforge ")
            .method_27695(class_124.field_1054, class_124.field_1067)
            .method_10852(class_2561.method_43470("Live")
                    .method_27695(class_124.field_1075, class_124.field_1067));

    /**
     * The leading spaces are part of the text and shift the label within the sidebar.
     */
    private static final class_2561 SUBTITLE = class_2561.method_43470("      PropHunt")
            .method_27695(class_124.field_1065, class_124.field_1067);

    private static final class_2561 SEPARATOR = class_2561.method_43470("──────────")
            .method_27692(class_124.field_1063);

    /**
     * A single-space line placed last, after the logo line.
     */
    private static final class_2561 PADDING = class_2561.method_43470(" ");

    private ProphuntScoreboard() {}

    public static @NotNull BoardTemplate render(
            @NotNull MinecraftServer server,
            @NotNull ProphuntPhase phase,
            int remainingSeconds,
            @NotNull List<UUID> hunters,
            int aliveProps
    ) {
        // The line order is fixed: subtitle, separator, hunters, phase, props, separator, logo,
        // padding; SEPARATOR is reused for both dividers.
        List<class_2561> lines = new ArrayList<>();
        lines.add(SUBTITLE);
        lines.add(SEPARATOR);
        lines.add(huntersLine(server, hunters));
        lines.add(phaseLine(phase, remainingSeconds));
        lines.add(propsLine(aliveProps));
        lines.add(SEPARATOR);
        lines.add(BrandFont.logoLine());
        lines.add(PADDING);
        return new BoardTemplate(TITLE, lines);
    }

    private static class_2561 huntersLine(MinecraftServer server, List<UUID> hunters) {
        // The plural label is used only when more than one hunter is listed.
        String label = hunters.size() > 1 ? "Ebeler: " : "Ebe: ";
        // An empty hunter list shows a dash, and a hunter not found online shows "?", so online A
        // with offline B renders "A, ?".
        String names = hunters.isEmpty()
                ? "—"
                : hunters.stream()
                        .map(uuid -> {
                            class_3222 p = server.method_3760().method_14602(uuid);
                            return p != null ? p.method_5477().getString() : "?";
                        })
                        .collect(Collectors.joining(", "));
        return class_2561.method_43470(label).method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(names)
                        .method_27695(class_124.field_1061, class_124.field_1067));
    }

    private static class_2561 phaseLine(ProphuntPhase phase, int remainingSeconds) {
        // This switch over ProphuntPhase has no default, so adding a phase constant stops this
        // from compiling until the new phase gets a label.
        String label = switch (phase) {
            case COUNTDOWN -> "Başlıyor: ";
            case HIDING -> "Saklan: ";
            case PLAYING -> "Süre: ";
        };
        // Negative time is clamped to zero; for example, 125 seconds gives 2:05 and -3 gives 0:00.
        int m = Math.max(0, remainingSeconds) / 60;
        int s = Math.max(0, remainingSeconds) % 60;
        return class_2561.method_43470("► ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(label).method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(String.format("%d:%02d", m, s))
                        .method_27695(class_124.field_1054, class_124.field_1067));
    }

    /**
     * Shows the alive count exactly as passed in.
     */
    private static class_2561 propsLine(int aliveProps) {
        return class_2561.method_43470("► ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("Hayatta: ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(String.valueOf(aliveProps))
                        .method_27695(class_124.field_1075, class_124.field_1067));
    }
}
