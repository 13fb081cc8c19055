/*
 * Registers the permission-gated "lavarising" command with three subcommands. grace writes a new
 * grace length into the shared LavaRisingConfig and saves it. lavsure changes the rise interval of
 * running games in the RISING phase only, and it neither changes nor saves the config. info prints
 * the config values and then one line per active LavaRising game. Each handler first fetches the
 * platform singleton. If the platform is absent, it replies with a message and returns 0. On
 * success it returns a positive count.
 */
package net.belrorex.lavarising.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.belrorex.engine.config.ConfigService;
import net.belrorex.lavarising.LavaRisingMinigame;
import net.belrorex.modes.lavarising.LavaRisingConfig;
import net.belrorex.modes.lavarising.LavaRisingGame;
import net.belrorex.modes.lavarising.LavaRisingPhase;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LavaRisingCommand {

    private static final Logger LOG = LoggerFactory.getLogger("LavaRisingCommand");

    private LavaRisingCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The permission check sits on the root literal, so all three subcommands inherit it.
        // Brigadier enforces the 1–600 ranges before any handler runs, so the handlers never
        // receive zero or negative values.
        dispatcher.register(class_2170.method_9247("lavarising")
                .requires(class_2170.method_71774(class_2170.field_31839))

                // /lavarising grace <min>
                .then(class_2170.method_9247("grace")
                        .then(class_2170.method_9244("minutes",
                                        IntegerArgumentType.integer(1, 600))
                                .executes(ctx -> setGrace(
                                        ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "minutes")))))

                // /lavarising lavsure <sec>
                .then(class_2170.method_9247("lavsure")
                        .then(class_2170.method_9244("seconds",
                                        IntegerArgumentType.integer(1, 600))
                                .executes(ctx -> setLavsure(
                                        ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "seconds")))))

                // /lavarising info
                .then(class_2170.method_9247("info")
                        .executes(ctx -> printInfo(ctx.getSource())))
        );
    }

    /* --------------------------- /grace ------------------------------- */

    private static int setGrace(class_2168 src, int minutes) {
        // Returning 0 reports failure to Brigadier. This branch covers commands issued before
        // BelrorexPlatform has been initialised.
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            src.method_9213(class_2561.method_43470("Belrorex Platform başlatılmadı."));
            return 0;
        }
        LavaRisingConfig cfg = platform.services().getOrNull(LavaRisingConfig.class);
        if (cfg == null) {
            src.method_9213(class_2561.method_43470("LavaRisingConfig kayıtlı değil."));
            return 0;
        }
        // The new value is written straight into the registered config object. Any later reader of
        // graceMinutes sees it even if the saves below fail.
        cfg.graceMinutes = minutes;
        // Persist to both the global config and the mode-specific file.
        try {
            // If no ConfigService is registered, the global save is skipped silently. A save that
            // throws is only logged, so the mode-file save and the reply still happen.
            ConfigService cs = platform.services().getOrNull(ConfigService.class);
            if (cs != null) cs.save();
        } catch (Throwable t) {
            LOG.warn("Config save failed after /lavarising grace", t);
        }
        // The mode-specific save runs whether or not the global save succeeded.
        LavaRisingMinigame.saveModeConfig();
        src.method_9226(
                () -> class_2561.method_43470(
                        "§aLavaRising grace süresi: §e" + minutes + " §adakika"),
                true);
        return 1;
    }

    /* --------------------------- /lavsure ----------------------------- */

    /**
     * Apply a runtime override to whichever RISING-phase LavaRising
     * games are currently active.
     */
    private static int setLavsure(class_2168 src, int seconds) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            src.method_9213(class_2561.method_43470("Belrorex Platform başlatılmadı."));
            return 0;
        }
        // Converts seconds to ticks at 20 per second. For example, 30 s gives 600 ticks, and the
        // maximum of 600 s gives 12000, which cannot overflow an int.
        int ticks = seconds * 20;
        int hits = 0;
        // Only games in RISING are updated. Games in GRACE, ARENA_PREP or ENDING are skipped, and
        // the config default riseIntervalTicks is never touched here.
        for (var inst : platform.activeInstances()) {
            if (inst instanceof LavaRisingGame g
                    && g.lavaPhase() == LavaRisingPhase.RISING) {
                g.setEffectiveRiseIntervalTicks(ticks);
                hits++;
            }
        }
        if (hits == 0) {
            src.method_9213(class_2561.method_43470("Aktif RISING fazında LavaRising yok."));
            return 0;
        }
        // hits changes inside the loop, so the lambda below captures an effectively-final copy.
        int affected = hits;
        src.method_9226(
                () -> class_2561.method_43470(
                        "§aLav yükselme aralığı §e" + seconds + "s §akabul edildi (§e"
                                + affected + " §amaç)"),
                true);
        // Returns the number of games changed, so 3 matching games yield 3.
        return hits;
    }

    /* --------------------------- /info -------------------------------- */

    private static int printInfo(class_2168 src) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        if (platform == null) {
            src.method_9213(class_2561.method_43470("Belrorex Platform başlatılmadı."));
            return 0;
        }
        // A missing config does not abort here, unlike in setGrace. The header and the per-game
        // list are still printed.
        LavaRisingConfig cfg = platform.services().getOrNull(LavaRisingConfig.class);
        src.method_9226(() -> class_2561.method_43470("§6=== LavaRising ==="), false);
        if (cfg != null) {
            src.method_9226(
                    () -> class_2561.method_43470("§7Grace: §e" + cfg.graceMinutes + " §7dakika"),
                    false);
            // Divides by 20.0 rather than 20 so fractional seconds survive. For example, 100 ticks
            // shows as 5.0 and 30 ticks as 1.5.
            src.method_9226(
                    () -> class_2561.method_43470(
                            "§7Rise interval (default): §e" + cfg.riseIntervalTicks
                                    + "§7t (≈§e" + (cfg.riseIntervalTicks / 20.0) + "§7s)"),
                    false);
            src.method_9226(
                    () -> class_2561.method_43470(
                            "§7Arena prep (V2): §e" + cfg.arenaPrepSeconds + " §7sn"),
                    false);
            src.method_9226(
                    () -> class_2561.method_43470(
                            "§7Max duration: §e" + cfg.maxDurationSeconds + " §7sn"),
                    false);
        } else {
            src.method_9226(() -> class_2561.method_43470("§cConfig kayıtlı değil."), false);
        }
        // Numbering starts at 1 and follows the iteration order of activeInstances. Only
        // LavaRisingGame instances are counted.
        int activeCount = 0;
        for (var inst : platform.activeInstances()) {
            if (inst instanceof LavaRisingGame g) {
                activeCount++;
                // Each iteration copies the counter into n because the lambda needs an
                // effectively-final value.
                final int n = activeCount;
                LavaRisingPhase ph = g.lavaPhase();
                // A null phase is shown as a dash rather than causing name() to throw.
                String phaseName = ph == null ? "—" : ph.name();
                src.method_9226(
                        () -> class_2561.method_43470(
                                "§7#" + n + " §fvariant=§e" + g.variant()
                                        + " §fphase=§e" + phaseName
                                        + " §falive=§e" + g.aliveCount()
                                        + " §fdead=§e" + g.deadCount()
                                        + " §friseT=§e" + g.effectiveRiseIntervalTicks()),
                        false);
            }
        }
        if (activeCount == 0) {
            src.method_9226(() -> class_2561.method_43470("§7(aktif LavaRising maçı yok)"), false);
        }
        // Returns 1 even when the config is missing or no game is active.
        return 1;
    }
}
