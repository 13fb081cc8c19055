package net.belrorex.engine.matchmaking;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;
import net.belrorex.engine.arena.ArenaInstance;

import org.jetbrains.annotations.NotNull;

/**
 * A mode's launch step: called on the server thread with the drained players and the arena
 * allocated for them. From this call on the arena belongs to the trigger.
 */
@FunctionalInterface
public interface MatchTrigger {

    void launch(@NotNull MinecraftServer server,
                @NotNull String modeKey,
                @NotNull class_2960 gameTemplateId,
                @NotNull ArenaInstance arena,
                @NotNull Set<UUID> players);
}
