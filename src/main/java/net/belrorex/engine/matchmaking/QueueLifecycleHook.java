package net.belrorex.engine.matchmaking;

import java.util.UUID;

import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a player enters or leaves a wait lobby. Found through the service registry and
 * called on the server thread.
 */
public interface QueueLifecycleHook {

    /** Called after the player has been added to {@code lobby.players}. */
    void onPlayerQueued(@NotNull class_3222 player, @NotNull WaitLobby lobby);

    void onPlayerLeftQueue(@NotNull UUID playerUuid);
}
