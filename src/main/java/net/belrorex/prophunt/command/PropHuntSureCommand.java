/*
 * Adds a /prophunt sure command that either prints the current hunting duration or overwrites it.
 * Both branches read and write the ProphuntConfig instance found in the platform's service
 * registry. Both go through resolve, which reports an error and yields null when there is no
 * platform or config. Each branch returns 0 in that case and 1 on success.
 */
package net.belrorex.prophunt.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.belrorex.modes.prophunt.ProphuntConfig;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * /prophunt sure [saniye]
 *
 * ProphuntConfig.huntingDurationSeconds (min 30, max 3600 — 1h) değerini
 * runtime'da değiştirir. Argüman verilmezse mevcut süreyi gösterir.
 *
 * Kullanım:
 *   /prophunt sure          → Mevcut süre yaz
 *   /prophunt sure 120      → Süreyi 120 saniye yap (bir sonraki maçta geçerli)
 */
public final class PropHuntSureCommand {
    private static final Logger LOG = LoggerFactory.getLogger("PropHuntSureCommand");

    private static final int MIN_SECONDS =   30;
    private static final int MAX_SECONDS = 3600;

    private PropHuntSureCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("prophunt")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .then(class_2170.method_9247("sure")
                        .executes(PropHuntSureCommand::showCurrent)
                        .then(class_2170.method_9244("saniye", IntegerArgumentType.integer(MIN_SECONDS, MAX_SECONDS))
                                .executes(PropHuntSureCommand::setNew))));
    }

    private static int showCurrent(CommandContext<class_2168> ctx) {
        ProphuntConfig cfg = resolve(ctx.getSource());
        if (cfg == null) return 0;
        int current = cfg.huntingDurationSeconds;
        ctx.getSource().method_9226(
                () -> class_2561.method_43470("\u00a77Mevcut avcılık süresi: \u00a7a" + current + "s"),
                false);
        return 1;
    }

    private static int setNew(CommandContext<class_2168> ctx) {
        ProphuntConfig cfg = resolve(ctx.getSource());
        if (cfg == null) return 0;
        int seconds = IntegerArgumentType.getInteger(ctx, "saniye");
        // The old value is read before the write so the message and the log can show both, for
        // example 300s → 120s.
        int old = cfg.huntingDurationSeconds;
        // This changes the shared config instance in place, so any holder of that instance sees
        // the new value; the change is kept in memory only here.
        cfg.huntingDurationSeconds = seconds;
        ctx.getSource().method_9226(
                () -> class_2561.method_43470("\u00a7aPropHunt avcılık süresi: \u00a76"
                        + old + "s \u00a77\u2192 \u00a7a" + seconds + "s\u00a77. Sonraki maçtan itibaren geçerli."),
                true);
        LOG.info("PropHunt huntingDurationSeconds: {} -> {}", old, seconds);
        return 1;
    }

    private static ProphuntConfig resolve(class_2168 src) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        // A missing platform and an unregistered config are handled the same way, with the same
        // error message and a null result.
        ProphuntConfig cfg = platform != null
                ? platform.services().getOrNull(ProphuntConfig.class) : null;
        if (cfg == null) {
            src.method_9213(class_2561.method_43470("\u00a7cPropHunt config henüz yüklü değil."));
        }
        return cfg;
    }
}
