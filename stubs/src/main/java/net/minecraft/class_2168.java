// Stand-in for the game's command source (intermediary class_2168): who runs a command, at what permission level.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final @Nullable class_1297 entity;
    private final int level;
    private final Consumer<String> output;

    /** A source for the console or a player, with its permission level and where its lines go. */
    private class_2168(MinecraftServer server, @Nullable class_1297 entity, int level, Consumer<String> output) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.output = output;
    }

    /** Host: the console, at the highest level. */
    public static class_2168 console(MinecraftServer server, Consumer<String> output) {
        return new class_2168(server, null, 4, output);
    }

    /** Host: a player; operators have level 4. */
    public static class_2168 of(class_3222 player) {
        boolean op = player.method_51469().method_8503().method_3760().method_14569(player.method_72498());
        return new class_2168(player.method_51469().method_8503(), player, op ? 4 : 0, line -> player.receive("chat", line));
    }

    public MinecraftServer method_9211() { return server; }

    /** The entity running the command, or null for the console. */
    public @Nullable class_1297 method_9228() { return entity; }

    /** The player running the command; an error for any other source. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Host: whether the source has at least this permission level. */
    public boolean hasLevel(int required) { return level >= required; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get().getString());
    }

    public void method_9213(class_2561 message) { output.accept(message.getString()); }
}
