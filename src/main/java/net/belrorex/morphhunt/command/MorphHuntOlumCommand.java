/*
 * Registers an operator-gated /manhunt olum tree that reads or overwrites the hunter and runner
 * death-life counts held on a shared MorphHuntConfig instance. Each side has two forms. The bare
 * form prints the current value, and the form with an integer argument replaces it and logs the
 * change. The config object is captured by every executor lambda, so writes are visible to
 * whatever else holds the same instance. The range check happens at parse time through the
 * IntegerArgumentType bounds, so the executors never see an out-of-range number.
 */
package net.belrorex.morphhunt.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.belrorex.morphhunt.MorphHuntConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kurucu modu — server ayarı olan <b>"olme"</b> sayısını yarış içinden
 * ayarlamayı sağlayan komutlar.
 *
 * <pre>
 *   /manhunt olum hunter [n]   — Hunter can sayısını gör / değiştir
 *   /manhunt olum runner [n]   — Runner can sayısını gör / değiştir
 * </pre>
 *
 * <p>Yetki: OP-2. Sıradan oyuncular göremez.
 *
 * <p>Değişiklik in-memory {@link MorphHuntConfig}'e yazılır; yeni değer
 * sonraki maçtan itibaren geçerlidir.
 */
public final class MorphHuntOlumCommand {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntOlumCommand");

    /** Kabul edilen aralıklar. */
    private static final int HUNTER_MIN = 1;
    /**
     * Bounds are inclusive and enforced by Brigadier while parsing. For example, "/manhunt olum
     * hunter 51" is rejected before any executor runs.
     */
    private static final int HUNTER_MAX = 50;
    /**
     * Runners accept 1 to 10, a narrower range than the hunters' 1 to 50.
     */
    private static final int RUNNER_MIN = 1;
    private static final int RUNNER_MAX = 10;

    private MorphHuntOlumCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher,
                                MorphHuntConfig cfg) {
        // The requires predicate sits on the root "manhunt" literal, so it gates every olum
        // subcommand beneath it. Sources that fail it cannot run or complete any of them.
        dispatcher.register(class_2170.method_9247("manhunt")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .then(class_2170.method_9247("olum")
                        .then(class_2170.method_9247("hunter")
                                .executes(ctx -> {
                                    // This is the read-only branch. It passes false as the second
                                    // argument, whereas the change branches pass true.
                                    ctx.getSource().method_9226(
                                            () -> class_2561.method_43470("§7Hunter ölme hakkı: §a" + cfg.hunterDeathLives),
                                            false);
                                    // Returning 1 reports one successful execution to Brigadier.
                                    return 1;
                                })
                                .then(class_2170.method_9244("sayi", IntegerArgumentType.integer(HUNTER_MIN, HUNTER_MAX))
                                        .executes(ctx -> {
                                            int n = IntegerArgumentType.getInteger(ctx, "sayi");
                                            // The previous value is captured before the write so
                                            // the message and the log can show old → new. Locals
                                            // used inside the message lambda must also be
                                            // effectively final.
                                            int old = cfg.hunterDeathLives;
                                            // The range is already guaranteed by the argument
                                            // type, so this plain field write needs no check. The
                                            // value only reaches matches that read it from cfg
                                            // later.
                                            cfg.hunterDeathLives = n;
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("§aHunter ölme hakkı: §6" + old + " §7→ §a" + n + "§7. Sonraki maçtan itibaren geçerli."),
                                                    true);
                                            // A server-log record of who changed what is not kept
                                            // here; only the old and new numbers are logged.
                                            LOG.info("MorphHunt hunterDeathLives: {} -> {}", old, n);
                                            return 1;
                                        })
                                )
                        )
                        .then(class_2170.method_9247("runner")
                                .executes(ctx -> {
                                    // Runner read branch; it mirrors the hunter branch but reads
                                    // runnerDeathLives.
                                    ctx.getSource().method_9226(
                                            () -> class_2561.method_43470("§7Runner ölme hakkı: §a" + cfg.runnerDeathLives),
                                            false);
                                    return 1;
                                })
                                .then(class_2170.method_9244("sayi", IntegerArgumentType.integer(RUNNER_MIN, RUNNER_MAX))
                                        .executes(ctx -> {
                                            int n = IntegerArgumentType.getInteger(ctx, "sayi");
                                            // Old value captured for the same reason as in the
                                            // hunter branch.
                                            int old = cfg.runnerDeathLives;
                                            // The write relies on the 1 to 10 parse bounds. For
                                            // example, a value of 0 never reaches this line.
                                            cfg.runnerDeathLives = n;
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("§aRunner ölme hakkı: §6" + old + " §7→ §a" + n + "§7. Sonraki maçtan itibaren geçerli."),
                                                    true);
                                            LOG.info("MorphHunt runnerDeathLives: {} -> {}", old, n);
                                            return 1;
                                        })
                                )
                        )
                )
        );
    }
}
