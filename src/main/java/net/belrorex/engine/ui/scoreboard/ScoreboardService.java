package net.belrorex.engine.ui.scoreboard;

import java.util.UUID;

import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/**
 * Per-owner scoreboard service. Resolvable from the platform services registry as
 * {@code ScoreboardService.class}.
 *
 * <p>Each named owner (the lobby, the wait-lobby, every active match) claims a
 * {@link BoardHandle} for a viewer's scoreboard. Owners are identified by {@link UUID}.</p>
 */
public interface ScoreboardService {

    /**
     * Bind {@code template} for the named {@code owner}.
     *
     * @param owner    named owner identifier
     * @param template scoreboard template to publish
     * @param priority order key between competing bindings
     * @return the handle for updating / releasing the binding
     */
    BoardHandle bind(UUID owner, BoardTemplate template, int priority);

    /**
     * Bind a scoreboard for a specific (owner, viewer) pair.
     *
     * @param owner    named owner identifier
     * @param viewer   the player whose scoreboard the board publishes onto
     * @param template scoreboard template to publish
     * @param priority order key between competing bindings
     * @return the handle for updating / releasing the binding
     */
    BoardHandle bindForPlayer(@NotNull UUID owner, @NotNull class_3222 viewer,
                              @NotNull BoardTemplate template, int priority);

    /**
     * Releases all bindings owned by {@code owner}.
     *
     * @param owner named owner identifier
     */
    void releaseAllForOwner(UUID owner);

    /**
     * Drops all bindings for the named viewer.
     *
     * @param viewer the viewer whose bindings should drop
     */
    void releaseAllForViewer(@NotNull UUID viewer);
}
