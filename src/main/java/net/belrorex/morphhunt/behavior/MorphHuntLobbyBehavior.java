/*
 * Builds the NPC behaviour for the Morph Hunt lobby. It has a two-line hologram label, and its
 * click action is MorphHuntQueueCommand.joinQueue, so a click queues the player the same way the
 * /morphhunt command does.
 */
package net.belrorex.morphhunt.behavior;

import net.minecraft.class_2561;
import net.belrorex.engine.npc.NpcBehavior;
import net.belrorex.morphhunt.command.MorphHuntQueueCommand;

/**
 * Lobby NPC tıklanınca morphhunt kuyruğuna koyar.
 */
public final class MorphHuntLobbyBehavior {

    public static final String KEY = "morphhunt_lobby";

    private MorphHuntLobbyBehavior() {}

    public static NpcBehavior create() {
        class_2561 hologram = class_2561.method_43470("§6§lMorph Hunt")
                .method_27693("\n")
                .method_10852(class_2561.method_43470("§a[Sağ tık ile oyna]"));
        // The method reference makes the NPC click path and the /morphhunt command share one
        // joinQueue implementation.
        return new NpcBehavior(KEY, hologram, MorphHuntQueueCommand::joinQueue);
    }
}
