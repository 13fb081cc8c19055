package net.belrorex.engine.ui.scoreboard;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the match scoreboard template for a viewer.
 */
public interface MatchScoreboardSource {

    /** Returns the template to use for {@code viewer}'s scoreboard right now. */
    @NotNull
    BoardTemplate render(@NotNull MinecraftServer server, @NotNull class_3222 viewer);
}
