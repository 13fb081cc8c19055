package net.belrorex.engine.profile;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Per-player match reward chat lines:
 *
 * <pre>
 * ═══ Maç Ödülün ═══
 * + 400 coin (toplam: 65430)
 * + 400 XP (toplam: 12450)
 * </pre>
 *
 * <p>Only positive deltas are shown; a level-up adds an extra line
 * and a sound.
 */
public final class RewardBroadcast {

    private RewardBroadcast() {}

    public static void send(class_3222 player, ProfileUpdateEvent event) {
        long c = event.coinsDelta();
        long x = event.xpDelta();

        // Skip entirely if neither coins nor XP went up.
        if (c <= 0 && x <= 0) return;

        player.method_64398(class_2561.method_43470(
                "§6§l═══ Maç Ödülün ═══"));

        // Example: c = -30 with x = 400 prints only the header and the XP line.
        if (c > 0) {
            player.method_64398(class_2561.method_43470(
                    "§e+ " + CoinFormat.format(c) + " coin"
                    + " §7(toplam: §e" + CoinFormat.format(event.after().coins()) + "§7)"));
        }
        if (x > 0) {
            player.method_64398(class_2561.method_43470(
                    "§a+ " + CoinFormat.format(x) + " XP"
                    + " §7(toplam: §a" + CoinFormat.format(event.after().totalXp()) + "§7)"));
        }

        if (event.leveledUp()) {
            player.method_64398(class_2561.method_43470(
                    "§a§l⚡ Seviye atladın! §rArtık §6§lSeviye " + event.after().level() + "§r."));
            // Any failure here is dropped so it cannot propagate after the chat lines have already
            // been sent.
            try {
                player.method_51469().method_43128(
                        null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_15195, class_3419.field_15250,
                        1.0f, 1.0f);
            } catch (Throwable ignore) {}
        }
    }
}
