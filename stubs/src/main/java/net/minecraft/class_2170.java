// Stand-in for the game's command manager (intermediary class_2170): builds nodes and runs commands.
package net.minecraft;

import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    /** The level of game masters (operators that may use most commands). */
    public static final int field_31839 = 2;

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** The game's own commands that the jobs use: {@code /setblock <x> <y> <z> <block>} (game masters). */
    public class_2170() {
        dispatcher.register(method_9247("setblock").requires(method_71774(field_31839))
                .then(method_9244("x", IntegerArgumentType.integer()).then(method_9244("y", IntegerArgumentType.integer())
                        .then(method_9244("z", IntegerArgumentType.integer())
                                .then(method_9244("block", StringArgumentType.greedyString()).executes(ctx -> setBlock(ctx.getSource(),
                                        new class_2338(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
                                                IntegerArgumentType.getInteger(ctx, "z")), StringArgumentType.getString(ctx, "block"))))))));
    }

    /** Sets a block in the source's world (the overworld for the console). */
    private static int setBlock(class_2168 source, class_2338 pos, String id) throws CommandSyntaxException {
        class_2248 air = class_2246.field_10124; // the block list registers its blocks when first used
        class_2960 key = class_2960.method_12829(id.strip());
        class_2248 block = key == null ? null : class_7923.field_41175.get(key);
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + id.strip() + "'");
        class_1297 entity = source.method_9228();
        class_1937 world = entity != null ? entity.method_73183() : source.method_9211().method_30002();
        world.method_8652(pos, block.method_9564(), 3);
        source.method_9226(() -> class_2561.method_43470("Changed the block at " + pos.method_10263() + ", "
                + pos.method_10264() + ", " + pos.method_10260()), true);
        return 1;
    }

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
