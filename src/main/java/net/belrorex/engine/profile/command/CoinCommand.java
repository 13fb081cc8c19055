/*
 * Registers /coin with an optional player argument and prints a coin balance. Both forms end in
 * showFor, which looks up the profile service through the platform on each call, reads a snapshot
 * keyed by the target's UUID and formats the current and lifetime coin totals. Running the bare
 * form from a non-player source, or running either form before the profile service is available,
 * sends an error message and returns 0.
 */
package net.belrorex.engine.profile.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.belrorex.engine.profile.CoinFormat;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileSnapshot;
import net.belrorex.platform.BelrorexPlatform;

/**
 * /coin [oyuncu] — show coin balance.
 */
public final class CoinCommand {

    private CoinCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("coin")
                // /coin — show own balance
                .executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    return showSelf(src);
                })
                // /coin <oyuncu> — show other player's balance
                .then(class_2170.method_9244("oyuncu", class_2186.method_9305())
                    .executes(CoinCommand::showOther)
                )
        );
    }

    /**
     * Resolving the argument may throw CommandSyntaxException, which is declared rather than
     * caught, so the dispatcher reports the failure and showFor is not reached.
     */
    private static int showOther(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "oyuncu");
        return showFor(ctx.getSource(), target);
    }

    /**
     * The pattern match binds the player only when the source entity is a player, so a null or
     * non-player entity takes the error branch.
     */
    private static int showSelf(class_2168 src) {
        if (!(src.method_9228() instanceof class_3222 p)) {
            src.method_9213(class_2561.method_43470("Bu komut sadece oyuncu tarafından kullanılabilir."));
            return 0;
        }
        return showFor(src, p);
    }

    /**
     * The platform and service are fetched on every call rather than cached at registration, so
     * the command starts working once the service is registered without being registered again; a
     * null platform is treated the same as a missing service.
     */
    private static int showFor(class_2168 src, class_3222 target) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        ProfileService profile = (platform != null)
            ? platform.services().getOrNull(ProfileService.class) : null;
        if (profile == null) {
            src.method_9213(class_2561.method_43470("§cProfil servisi henüz hazır değil."));
            return 0;
        }
        ProfileSnapshot snap = profile.snapshot(target.method_5667());
        src.method_9226(
            () -> class_2561.method_43470("§6§l" + target.method_5477().getString() + "§r §7→ §e§l"
                + CoinFormat.format(snap.coins()) + " coin§r §7(lifetime: §e"
                + CoinFormat.format(snap.lifetimeEarned()) + "§7)"),
            false
        );
        return 1;
    }
}
