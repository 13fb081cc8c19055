package net.belrorex.engine.morph.client;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.belrorex.engine.morph.MorphClientCache;
import net.belrorex.engine.morph.api.MovementPhase;
import net.belrorex.engine.morph.motion.MorphMovementTracker;

/**
 * Client action-bar HUD for the local player while morphed: the block, whether the disguise is
 * locked onto its block, and the snap key hint.
 *
 * <p>The line is shown when it changes and then refreshed every {@link #REFRESH_TICKS} ticks, so
 * the server's own action-bar messages to props are not overwritten every tick.
 */
public final class MorphActionBarHud {

    /** Ticks between repeats of an unchanged line. */
    private static final int REFRESH_TICKS = 60;

    private static final AtomicBoolean HOOKS_INSTALLED = new AtomicBoolean(false);

    private static String lastShown;
    private static int ticksSinceShown;

    private MorphActionBarHud() {}

    /** Hooks the HUD to the client tick. Safe to call more than once. */
    public static void installHooks() {
        if (!HOOKS_INSTALLED.compareAndSet(false, true)) return;
        ClientTickEvents.END_CLIENT_TICK.register(MorphActionBarHud::tick);
    }

    private static void tick(class_310 client) {
        class_746 player = client.field_1724;
        class_2680 block = player == null ? null : MorphClientCache.get(player.method_5628());
        if (block == null) {
            // Nothing is sent on unmorph; the last line fades out by itself.
            lastShown = null;
            return;
        }
        boolean locked = MorphMovementTracker.INSTANCE.sample(player, 1f).phase() == MovementPhase.LOCKED;
        String line = "§a" + block.method_26204().method_9518().getString()
                + " §8| " + (locked ? "§bSabit" : "§7Hareketli")
                + " §8| §e[F] §7Merkeze hizala";
        ticksSinceShown++;
        if (line.equals(lastShown) && ticksSinceShown < REFRESH_TICKS) return;
        player.method_7353(class_2561.method_43470(line), true);
        lastShown = line;
        ticksSinceShown = 0;
    }
}
