/*
 * Registers the operator-only /nlhelp command, which sends a fixed text block listing the NPC
 * management and game-setting commands; it has the same no-argument shape as /bilgi but adds a
 * permission check.
 */
package net.belrorex.engine.profile.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * /nlhelp — operator/dev command reference.
 *
 * <p>Mirrors {@code /bilgi} but is restricted to operators. Shows NPC
 * management and game settings commands.
 */
public final class NlhelpCommand {

    private static final String MESSAGE =
        "§c§l═══ Belrorex Operatör Komutları ═══\n" +
        "\n" +
        "§e§lNPC Yönetimi:\n" +
        "§f/npc spawn §6<behavior> [skin] §7— NPC oluştur\n" +
        "§f/npc remove §6<uuid> §7— NPC sil\n" +
        "§f/npc list §7— Tüm NPC'leri listele\n" +
        "\n" +
        "§e§lOyun Ayarları:\n" +
        "§f/prophunt sure §6<saniye> §7— PropHunt avcılık süresi\n" +
        "§f/parkur lavsure §6<saniye> §7— Parkur asit başlama gecikmesi\n" +
        "§f/spawnayarla §6[x y z] §7— Lobi spawn koordinatı\n" +
        "\n" +
        "§e§lYardım:\n" +
        "§f/nlhelp §7— Bu mesajı gör";

    private NlhelpCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("nlhelp")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    // The text is produced through a supplier each time the command runs, always
                    // from the same constant.
                    src.method_9226(() -> class_2561.method_43470(MESSAGE), false);
                    return 1;
                })
        );
    }
}
