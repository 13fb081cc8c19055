// Stand-in for the game's command manager (intermediary class_2170): builds nodes and runs commands.
package net.minecraft;

import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    /** The level of game masters (operators that may use most commands). */
    public static final int field_31839 = 2;

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** A requirement that the source has at least {@code level}. */
    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.hasLevel(level);
    }

    /** Where the server runs; commands are registered for a dedicated server. */
    public enum class_5364 { field_25419 }

    /** Host: the dispatcher the commands are registered on. */
    public CommandDispatcher<class_2168> dispatcher() { return dispatcher; }

    /** Host: runs a command line (with or without the slash); a syntax error goes back to the source. */
    public void execute(class_2168 source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }
}
