/*
 * Registers the public /bilgi command, which takes no arguments and sends one fixed, color-coded
 * text block listing the player commands to whoever runs it.
 */
package net.belrorex.engine.profile.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * /bilgi — Shows all available Belrorex commands grouped by category.
 * Public — no permission required.
 */
public final class BilgiCommand {

    /**
     * The §-prefixed codes select color and bold for the text that follows them, and the embedded
     * newlines split the block into lines within one message.
     */
    private static final String MESSAGE =
        "§6§l═══ Belrorex Komutları ═══\n" +
        "\n" +
        "§e§lProfil:\n" +
        "§f/coin §7— Coin bakiyeni gör\n" +
        "§f/coin §6<oyuncu> §7— Başka oyuncunun coin'i\n" +
        "§f/seviye §7— Seviyeni ve XP'ni gör\n" +
        "§f/seviye §6<oyuncu> §7— Başka oyuncunun seviyesi\n" +
        "§f/siralama coin §7— Top 10 coin sıralaması\n" +
        "§f/siralama xp §7— Top 10 XP sıralaması\n" +
        "\n" +
        "§e§lOyun:\n" +
        "§f/lobi §7— Lobi'ye dön (oyundaysan eleneceksin)\n" +
        "\n" +
        "§e§lYardım:\n" +
        "§f/bilgi §7— Bu mesajı gör";

    private BilgiCommand() {}

    /**
     * The command has no requires clause, so any command source can run it, not only players.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("bilgi")
                .executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    src.method_9226(() -> class_2561.method_43470(MESSAGE), false);
                    // Returning 1 reports one successful execution to the dispatcher.
                    return 1;
                })
        );
    }
}
