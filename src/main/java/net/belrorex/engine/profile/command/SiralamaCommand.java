/*
 * Registers /siralama with coin and xp subcommands, each printing a ranked leaderboard. Each
 * subcommand resolves the database service, passes it to the matching LeaderboardQuery method and
 * hands the returned list to a shared renderer that prints a title line and then one line per
 * entry. The bare command with no subcommand only prints usage and returns 0.
 */
package net.belrorex.engine.profile.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.belrorex.engine.profile.CoinFormat;
import net.belrorex.engine.profile.LeaderboardQuery;
import net.belrorex.engine.storage.DatabaseService;
import net.belrorex.platform.BelrorexPlatform;

/**
 * /siralama &lt;coin|xp&gt; — leaderboard.
 */
public final class SiralamaCommand {

    private SiralamaCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("siralama")
                .then(class_2170.method_9247("coin")
                    .executes(ctx -> showCoin(ctx.getSource()))
                )
                .then(class_2170.method_9247("xp")
                    .executes(ctx -> showXp(ctx.getSource()))
                )
                .executes(ctx -> {
                    // Runs only when nothing follows the command name; in that case the usage hint
                    // is sent as an error.
                    ctx.getSource().method_9213(class_2561.method_43470("§cKullanım: §f/siralama coin §7veya §f/siralama xp"));
                    return 0;
                })
        );
    }

    private static int showCoin(class_2168 src) {
        DatabaseService db = resolveDb(src);
        if (db == null) return 0;
        return show(src, "§e§lCoin Sıralaması", "§e", LeaderboardQuery.topCoins(db));
    }

    private static int showXp(class_2168 src) {
        DatabaseService db = resolveDb(src);
        if (db == null) return 0;
        return show(src, "§a§lXP Sıralaması", "§a", LeaderboardQuery.topXp(db));
    }

    /**
     * Sends the error message itself before returning null, so callers only need to return 0 when
     * they get null.
     */
    private static DatabaseService resolveDb(class_2168 src) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        DatabaseService db = (platform != null)
            ? platform.services().getOrNull(DatabaseService.class) : null;
        if (db == null) {
            src.method_9213(class_2561.method_43470("§cVeritabanı servisi hazır değil."));
        }
        return db;
    }

    private static int show(class_2168 src,
                            String title, String valColor,
                            List<LeaderboardQuery.Entry> entries) {
        src.method_9226(() -> class_2561.method_43470("§6§l═══ " + title + " §6§l═══"), false);
        // An empty list still prints the title and a placeholder line, and it counts as success.
        if (entries.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§7(henüz veri yok)"), false);
            return 1;
        }
        for (int i = 0; i < entries.size(); i++) {
            LeaderboardQuery.Entry e = entries.get(i);
            // Ranks are 1-based and follow list order, so the ordering comes entirely from the
            // query. The first three ranks get their own colors, and everything after falls back
            // to white; for example, the entry at i = 3 becomes rank 4 in white.
            int rank        = i + 1;
            String rankColor = rank == 1 ? "§6" : rank == 2 ? "§7" : rank == 3 ? "§c" : "§f";
            // rank and rankColor are fresh locals on each iteration, which lets the lambda capture
            // them.
            src.method_9226(
                () -> class_2561.method_43470(rankColor + rank + ". §r§f" + e.name()
                    + " §7→ " + valColor + CoinFormat.format(e.value())),
                false
            );
        }
        return 1;
    }
}
