/*
 * Puts players into the Morph Hunt matchmaking queue, either through the /morphhunt command or
 * through joinQueue called directly by the lobby NPC. The command executor accepts only player
 * sources and forwards them to joinQueue. joinQueue resolves the platform singleton and its
 * QueueService, and reports each missing piece to the player as a red message. Every exit returns
 * 1 on success or 0 otherwise, so the value doubles as the command result.
 */
package net.belrorex.morphhunt.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.belrorex.engine.matchmaking.QueueService;
import net.belrorex.morphhunt.MorphHuntMinigame;
import net.belrorex.platform.BelrorexPlatform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Morphhunt için oyuncu giriş komutu.
 *
 * <pre>
 *   /morphhunt
 * </pre>
 *
 * Oyuncuyu {@link QueueService}'teki {@code morphhunt_1} kuyruğuna koyar.
 *
 * <p>Komut herkes için erişilebilir (gate yok).
 */
public final class MorphHuntQueueCommand {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntQueueCommand");

    private MorphHuntQueueCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // No requires call is chained here, so any command source can run it. Non-players are
        // filtered inside the executor instead.
        dispatcher.register(class_2170.method_9247("morphhunt")
                .executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    class_1297 e = src.method_9228();
                    // The pattern match both checks that the source entity is a player and binds
                    // it. Console or other non-player sources get an error message and a result of
                    // 0.
                    if (e instanceof class_3222 p) {
                        return joinQueue(p);
                    }
                    src.method_9213(class_2561.method_43470("§cBu komut sadece oyuncu tarafından kullanılabilir."));
                    return 0;
                })
        );
    }

    /**
     * Public because the lobby NPC behaviour passes this method as its click action. It must
     * therefore work without any command context, using only the player.
     */
    public static int joinQueue(class_3222 p) {
        BelrorexPlatform platform = BelrorexPlatform.get();
        // The platform may not be set up yet. In that case the player is told, and 0 is returned
        // instead of dereferencing null.
        if (platform == null) {
            p.method_7353(class_2561.method_43470("§cPlatform başlatılmadı."), false);
            return 0;
        }
        // getOrNull lets a missing QueueService be reported as "not ready" rather than surfacing
        // as an exception.
        QueueService queue = platform.services().getOrNull(QueueService.class);
        if (queue == null) {
            p.method_7353(class_2561.method_43470("§cKuyruk servisi hazır değil."), false);
            return 0;
        }
        // Any Throwable from the queue service is caught, logged with the player's UUID and shown
        // to the player with its message, so a failing join never propagates into the command or
        // NPC caller.
        try {
            boolean ok = queue.joinQueue(p, MorphHuntMinigame.MODE_KEY, null);
            // The service's boolean becomes the 1/0 result. A refused join returns 0 without an
            // extra message from this method.
            return ok ? 1 : 0;
        } catch (Throwable t) {
            LOG.warn("morphhunt joinQueue failed for {}", p.method_5667(), t);
            p.method_7353(class_2561.method_43470("§cKuyruğa katılamadın: " + t.getMessage()), false);
            return 0;
        }
    }
}
