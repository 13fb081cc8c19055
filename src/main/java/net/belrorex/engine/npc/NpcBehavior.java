package net.belrorex.engine.npc;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/**
 * What an NPC does: the registry key, the hologram text shown above it and the
 * handler run when a player right-clicks it.
 *
 * @param key      registry key, e.g. {@code coming_soon}
 * @param hologram hologram text (the behaviour line)
 * @param onClick  run with the clicking player
 */
public record NpcBehavior(@NotNull String key,
                          @NotNull class_2561 hologram,
                          @NotNull Consumer<class_3222> onClick) {
}
