/*
 * Builds a new BoardTemplate for one viewer on each render call, with a fixed title and eight
 * lines in this order: subtitle, separator, live player count, coins, level, separator, brand logo
 * and padding. Coins and level come from the viewer's profile snapshot. Fallbacks stand in when
 * the platform or profile service is missing, or the lookup throws, so the board still renders.
 * The player count is recomputed from the server's player list on every call.
 */
package net.belrorex.engine.ui.scoreboard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.npc.FakeNpc;
import net.belrorex.engine.profile.CoinFormat;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileSnapshot;
import net.belrorex.platform.BelrorexPlatform;

import org.jetbrains.annotations.NotNull;

/**
 * Pure template renderer for the lobby scoreboard.
 *
 * <p>The renderer pulls live data from {@link ProfileService} (coins, level)
 * and the count of online players (excluding fake NPCs) from the server.
 * No DB writes.
 */
public final class LobbyScoreboard {

    /**
     * Built once and shared by every template; the two parts differ only in their first formatting
     * code.
     */
    private static final class_2561 TITLE = class_2561.method_43470("Brightcraft ")
            .method_27695(class_124.field_1054, class_124.field_1067)
            .method_10852(class_2561.method_43470("Hub")
                    .method_27695(class_124.field_1075, class_124.field_1067));

    private static final class_2561 SUBTITLE = class_2561.method_43470("      Belrorex")
            .method_27695(class_124.field_1068, class_124.field_1067);

    /**
     * This one instance is added twice per board, above and below the stat lines.
     */
    private static final class_2561 SEPARATOR =
            class_2561.method_43470("──────────")
                    .method_27692(class_124.field_1063); // &8

    /**
     * One-space line appended last, after the logo.
     */
    private static final class_2561 PADDING = class_2561.method_43470(" ");

    private LobbyScoreboard() { }

    @NotNull
    public static BoardTemplate render(@NotNull MinecraftServer server, @NotNull class_3222 viewer) {
        // Resolved once per render, so the coin and level lines always come from the same
        // snapshot.
        ProfileSnapshot snap = resolveSnapshot(viewer);
        // Insertion order is display order; BoardTemplate copies this list, so later changes to it
        // don't reach the board.
        List<class_2561> lines = new ArrayList<>();
        lines.add(SUBTITLE);
        lines.add(SEPARATOR);
        lines.add(activeLine(server));
        lines.add(coinLine(snap));
        lines.add(levelLine(snap));
        lines.add(SEPARATOR);
        lines.add(BrandFont.logoLine());
        lines.add(PADDING);
        return new BoardTemplate(TITLE, lines);
    }

    /**
     * Three fallbacks (no platform, no ProfileService, a throwing lookup) each return an empty
     * snapshot for the viewer's UUID.
     */
    private static ProfileSnapshot resolveSnapshot(class_3222 viewer) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) return ProfileSnapshot.empty(viewer.method_5667());
        ProfileService profile = platform.services().getOrNull(ProfileService.class);
        if (profile == null) return ProfileSnapshot.empty(viewer.method_5667());
        try {
            return profile.snapshot(viewer.method_5667());
        } catch (Throwable t) {
            return ProfileSnapshot.empty(viewer.method_5667());
        }
    }

    private static class_2561 activeLine(MinecraftServer server) {
        // Counts listed players whose object is not a FakeNpc; for example, 5 listed with 2 fakes
        // gives 3. The long count is cast to int.
        int real = (int) server.method_3760().method_14571().stream()
                .filter(p -> !(p instanceof FakeNpc)).count();
        // The label and the number carry separate formatting; the number is appended as a child of
        // the label.
        return class_2561.method_43470("Aktif Oyuncu: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(real))
                        .method_27695(class_124.field_1060, class_124.field_1067));
    }

    /**
     * The coin amount is formatted by CoinFormat before being appended after the label.
     */
    private static class_2561 coinLine(ProfileSnapshot snap) {
        return class_2561.method_43470("Coin: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(CoinFormat.format(snap.coins()))
                        .method_27695(class_124.field_1054, class_124.field_1067));
    }

    /**
     * The level is shown as a plain decimal via String.valueOf.
     */
    private static class_2561 levelLine(ProfileSnapshot snap) {
        return class_2561.method_43470("Seviye: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.valueOf(snap.level()))
                        .method_27695(class_124.field_1065, class_124.field_1067));
    }
}
