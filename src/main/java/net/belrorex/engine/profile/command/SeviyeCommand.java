/*
 * Registers /seviye with an optional player argument and prints level and XP. Both forms lead to
 * showFor, which fetches the profile service through the platform on each call, reads the target's
 * snapshot by UUID and asks LevelMath for the XP still needed to reach the next level. Non-player
 * callers of the bare form, and any call made before the service is available, get an error
 * message and a result of 0.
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
import net.belrorex.engine.profile.LevelMath;
import net.belrorex.engine.profile.ProfileService;
import net.belrorex.engine.profile.ProfileSnapshot;
import net.belrorex.platform.BelrorexPlatform;

/**
 * /seviye [oyuncu] — show level + XP info.
 */
public final class SeviyeCommand {

    private SeviyeCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("seviye")
                .executes(ctx -> showSelf(ctx.getSource()))
                .then(class_2170.method_9244("oyuncu", class_2186.method_9305())
                    .executes(SeviyeCommand::showOther)
                )
        );
    }

    /**
     * Argument resolution may throw CommandSyntaxException; it is declared rather than caught, so
     * the dispatcher reports the failure.
     */
    private static int showOther(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(ctx, "oyuncu");
        return showFor(ctx.getSource(), target);
    }

    /**
     * Only a player source can ask about itself; any other source gets an error and 0.
     */
    private static int showSelf(class_2168 src) {
        if (!(src.method_9228() instanceof class_3222 p)) {
            src.method_9213(class_2561.method_43470("Bu komut sadece oyuncu tarafından kullanılabilir."));
            return 0;
        }
        return showFor(src, p);
    }

    private static int showFor(class_2168 src, class_3222 target) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        ProfileService profile = (platform != null)
            ? platform.services().getOrNull(ProfileService.class) : null;
        if (profile == null) {
            src.method_9213(class_2561.method_43470("§cProfil servisi henüz hazır değil."));
            return 0;
        }
        ProfileSnapshot snap = profile.snapshot(target.method_5667());
        // toNext is computed from the snapshot's total XP rather than its level field, and both
        // values shown come from the same single snapshot read.
        long toNext = LevelMath.xpUntilNextLevel(snap.totalXp());
        src.method_9226(
            () -> class_2561.method_43470("§6§l" + target.method_5477().getString() + "§r §7→ §6§lSeviye "
                + snap.level() + "§r §7(§a" + CoinFormat.format(snap.totalXp())
                + " XP§7, sonraki seviyeye §a" + CoinFormat.format(toNext) + " XP§7)"),
            false
        );
        // Returns 1 on success and 0 on the error paths, the same convention CoinCommand uses.
        return 1;
    }
}
