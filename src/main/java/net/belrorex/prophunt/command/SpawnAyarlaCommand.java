/*
 * Sets the lobby spawn to whole-number coordinates, taken either from the calling player's
 * position or from three typed integers. The coordinates go with the source's method_9211 result
 * to ConfigManager.setLobbySpawn, and the player then gets a chat confirmation. Both paths meet in
 * apply, which returns 1; only the position path can fail, returning 0 when the source is not a
 * player.
 */
package net.belrorex.prophunt.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.belrorex.prophunt.manager.ConfigManager;

/**
 * /spawnayarla — Mevcut konumunu veya manuel olarak verilen koordinatları
 * lobby spawn olarak ayarlar.
 *
 * Kullanım:
 *   /spawnayarla              → Mevcut konumu kaydet
 *   /spawnayarla <x> <y> <z> → Belirtilen koordinatları kaydet
 */
public final class SpawnAyarlaCommand {
    private SpawnAyarlaCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Only the bare command and the full x y z form have executes, so typing just x, or just x
        // and y, is rejected as incomplete.
        dispatcher.register(class_2170.method_9247("spawnayarla")
                .requires(class_2170.method_71774(class_2170.field_31839))

                .executes(SpawnAyarlaCommand::useCurrentPosition)

                .then(class_2170.method_9244("x", IntegerArgumentType.integer())
                        .then(class_2170.method_9244("y", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                        .executes(ctx -> setManual(
                                                ctx,
                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                IntegerArgumentType.getInteger(ctx, "y"),
                                                IntegerArgumentType.getInteger(ctx, "z")
                                        )))))
        );
    }

    private static int useCurrentPosition(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        class_3222 player;
        try {
            // method_9207 throws when the source has no player, for example the server console, so
            // the exception is turned into an error message and result 0.
            player = src.method_9207();
        } catch (Exception e) {
            src.method_9213(class_2561.method_43470("Bu komut oyuncudan çalıştırılmalı (veya manuel x y z kullan)"));
            return 0;
        }
        // Flooring before the cast keeps negative positions in the right block: -0.5 floors to -1,
        // while a plain cast would give 0.
        int x = (int) Math.floor(player.method_23317());
        int y = (int) Math.floor(player.method_23318());
        int z = (int) Math.floor(player.method_23321());
        return apply(src, x, y, z);
    }

    private static int setManual(CommandContext<class_2168> ctx, int x, int y, int z) {
        return apply(ctx.getSource(), x, y, z);
    }

    private static int apply(class_2168 src, int x, int y, int z) {
        ConfigManager.setLobbySpawn(src.method_9211(), x, y, z);
        src.method_9226(() -> class_2561.method_43470(
                String.format("Lobi spawn ayarlandı: (%d, %d, %d) ✓ Kaydedildi", x, y, z)
        ).method_27692(class_124.field_1060), false);
        return 1;
    }
}
