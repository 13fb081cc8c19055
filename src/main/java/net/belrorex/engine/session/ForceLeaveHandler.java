package net.belrorex.engine.session;

import java.util.UUID;

/**
 * Bridge the engine uses to boot a player out of their active match from
 * outside the game module's input/event path.
 *
 * <p>The game registers a handler keyed by player UUID; the engine looks it
 * up and invokes it with a short reason label.
 *
 * <p>The handler is responsible for:
 * <ul>
 *   <li>Removing the player from the running match (records, queue,
 *       bracket slot — whatever state was tracking them)</li>
 *   <li>Restoring any modified state (game mode, hotbar) so the player
 *       doesn't carry over minigame artifacts</li>
 * </ul>
 */
@FunctionalInterface
public interface ForceLeaveHandler {
    /**
     * Called with the UUID the handler was registered under in ForceLeaveRegistry; reason is the
     * engine's short label.
     */
    void forceLeave(UUID playerUuid, String reason);
}
