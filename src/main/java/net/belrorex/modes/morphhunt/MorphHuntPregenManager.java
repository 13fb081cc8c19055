package net.belrorex.modes.morphhunt;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares the next match's worlds while players wait in the queue.
 *
 * <p>Holds at most one pending {@link MorphHuntDimensions}. {@link MorphHuntTeamSelector} asks
 * for one every second while two or more players are queued and cancels it when the queue
 * empties; {@link MorphHuntGame} takes it at start, ready or still generating, and from then on
 * owns it (and destroys it). All calls are on the server thread.</p>
 */
public final class MorphHuntPregenManager {

    private static final Logger LOG = LoggerFactory.getLogger("MorphHuntPregen");

    private static @Nullable MorphHuntDimensions pending;

    private MorphHuntPregenManager() {}

    /**
     * Starts a set of worlds unless one is pending. A pending set whose generation failed is
     * destroyed and replaced. Cheap when there is nothing to do; called every second.
     */
    public static void requestPregenIfIdle(MinecraftServer server) {
        if (pending != null) {
            if (!pending.ready().isCompletedExceptionally()) return;
            LOG.warn("MorphHunt pre-generation failed — retrying");
            pending.destroyAll();
        }
        MorphHuntDimensions dims = new MorphHuntDimensions("pregen-" + UUID.randomUUID());
        pending = dims;
        dims.startGeneration(server);
        LOG.info("MorphHunt pre-generation started");
    }

    /** Hands the pending set over (ready or not) and clears the slot; null when there is none. */
    public static @Nullable MorphHuntDimensions consumePregen() {
        MorphHuntDimensions dims = pending;
        pending = null;
        return dims;
    }

    /** Destroys an unconsumed set. Does nothing, quietly, when the slot is empty. */
    public static void cancelPending() {
        MorphHuntDimensions dims = pending;
        if (dims == null) return;
        pending = null;
        dims.destroyAll();
        LOG.info("MorphHunt pre-generation cancelled (queue empty)");
    }
}
