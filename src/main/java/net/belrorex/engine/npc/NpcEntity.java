package net.belrorex.engine.npc;

import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

/**
 * The server player that stands in the world as an NPC. It joins the player
 * list through a {@link SilentClientConnection} and runs its behaviour's click
 * handler when a player right-clicks it.
 *
 * <p>Removed only through {@link NpcService#remove}.
 */
public final class NpcEntity extends class_3222 implements FakeNpc {

    private final Consumer<class_3222> onClick;

    public NpcEntity(@NotNull MinecraftServer server,
                     @NotNull class_3218 world,
                     @NotNull GameProfile profile,
                     @NotNull class_8791 options,
                     @NotNull Consumer<class_3222> onClick) {
        super(server, world, profile, options);
        this.onClick = onClick;
    }

    /**
     * Runs the click handler for a server player's main-hand interaction. The
     * client sends one interaction per hand; answering only the main hand keeps
     * the handler to one run per click, and the success result stops the off-hand
     * attempt.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (hand != class_1268.field_5808 || !(player instanceof class_3222 clicker)) {
            return class_1269.field_5811;
        }
        try {
            onClick.accept(clicker);
        } catch (RuntimeException e) {
            // A failing handler must not break the interaction packet handling.
            NpcService.LOG.warn("NPC '{}' click handler failed for {}",
                    method_7334().name(), clicker.method_7334().name(), e);
        }
        return class_1269.field_5812;
    }
}
