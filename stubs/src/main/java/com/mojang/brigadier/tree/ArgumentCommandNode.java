// Stand-in for brigadier's argument node: a named value parsed by its argument type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, Predicate<S> requirement, Command<S> command, ArgumentType<T> type) {
        super(name, requirement, command);
        this.type = type;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // Unlike brigadier, this keeps only the bare value under its name and not the input range
        // it came from.
        arguments.put(getName(), type.parse(reader));
        return true;
    }
}
