/*
 * Provides a Brigadier command that reads or changes the Parkur grace window stored in
 * ParkurConfig.graceSeconds. Registration builds the tree; each handler first calls resolve to
 * fetch the config from the platform service registry, then reads or assigns the field.
 */
package net.belrorex.parkur.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.belrorex.modes.parkur.ParkurConfig;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parkur-side admin command tree. Currently exposes one verb:
 *
 * <pre>
 *   /parkur lavsure                    — show current duration
 *   /parkur lavsure &lt;saniye&gt;           — set duration in seconds, 0..300 (applies from the next match)
 * </pre>
 *
 * <p>The death-floor grace window lives on
 * {@link ParkurConfig#graceSeconds}.
 */
public final class ParkurLavsureCommand {

    private static final Logger LOG = LoggerFactory.getLogger("ParkurLavsureCommand");
    private static final int MIN_SECONDS = 0;
    /**
     * 5 * 60 = 300 seconds, the upper bound given to the integer argument below.
     */
    private static final int MAX_SECONDS = 5 * 60;

    private ParkurLavsureCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // With no argument, /parkur lavsure runs showCurrent; with one, it runs setNew. Brigadier
        // rejects values outside 0..300 (for example 301) before any handler runs.
        dispatcher.register(literal("parkur")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .then(literal("lavsure")
                        .executes(ParkurLavsureCommand::showCurrent)
                        .then(argument("saniye", IntegerArgumentType.integer(MIN_SECONDS, MAX_SECONDS))
                                .executes(ParkurLavsureCommand::setNew))));
    }

    private static int showCurrent(CommandContext<class_2168> ctx) {
        ParkurConfig cfg = resolve(ctx.getSource());
        // Returning 0 marks the command as failed; resolve has already sent the error message.
        if (cfg == null) return 0;
        int v = cfg.graceSeconds;
        ctx.getSource().method_9226(
                () -> class_2561.method_43470("\u00a77Mevcut asit ba\u015flama s\u00fcresi: \u00a7a" + v + "s"),
                false);
        return 1;
    }

    private static int setNew(CommandContext<class_2168> ctx) {
        ParkurConfig cfg = resolve(ctx.getSource());
        if (cfg == null) return 0;
        // The value is already range-checked by the argument type, so no clamping is done here.
        int seconds = IntegerArgumentType.getInteger(ctx, "saniye");
        int old = cfg.graceSeconds;
        // The new value is written into the instance the registry returned. This method does not
        // write it to the config file.
        cfg.graceSeconds = seconds;
        ctx.getSource().method_9226(
                () -> class_2561.method_43470(
                        "\u00a7aParkur asit ba\u015flama s\u00fcresi: \u00a76" + old + "s \u00a77\u2192 \u00a7a" + seconds
                                + "s\u00a77. Sonraki ma\u00e7tan itibaren ge\u00e7erli."),
                true);
        // Old and new values are logged so the change can be traced in the server log.
        LOG.info("Parkur graceSeconds: {} -> {}", old, seconds);
        return 1;
    }

    /**
     * Pulls the live {@link ParkurConfig} from the service registry. If it
     * isn't registered yet, a "not ready" message is sent to the source
     * and null is returned.
     */
    private static ParkurConfig resolve(class_2168 src) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        // A missing platform and a missing config both end in the same null result and the same
        // error message.
        ParkurConfig cfg = platform != null
                ? platform.services().getOrNull(ParkurConfig.class)
                : null;
        if (cfg == null) {
            src.method_9213(class_2561.method_43470("\u00a7cParkur config hen\u00fcz y\u00fckl\u00fc de\u011fil."));
        }
        return cfg;
    }

    /**
     * The literal and argument helpers are thin wrappers so the command tree reads like plain
     * Brigadier code.
     */
    private static LiteralArgumentBuilder<class_2168> literal(String name) {
        return class_2170.method_9247(name);
    }

    private static <T> com.mojang.brigadier.builder.RequiredArgumentBuilder<class_2168, T> argument(
            String name, com.mojang.brigadier.arguments.ArgumentType<T> type) {
        return class_2170.method_9244(name, type);
    }
}
