// Stand-in for the game's entity argument type (intermediary class_2186): here a player's name.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 implements ArgumentType<String> {
    private class_2186() {}

    /** One player, by name. */
    public static class_2186 method_9305() { return new class_2186(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException { return reader.readUnquotedString(); }

    /** The online player the argument names. */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        String wanted = ctx.getArgument(name, String.class);
        for (class_3222 p : ctx.getSource().method_9211().method_3760().method_14571()) {
            if (p.method_7334().name().equalsIgnoreCase(wanted)) return p;
        }
        throw new CommandSyntaxException("No player was found");
    }
}
