// Stand-in for brigadier's literal node: matches its name as a whole word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command) {
        super(literal, requirement, command);
    }

    /**
     * A mismatch returns false here, while brigadier's literal node throws a literal-incorrect
     * syntax exception.
     */
    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String remaining = reader.getRemaining();
        int length = getName().length();
        if (!remaining.startsWith(getName())) return false;
        if (remaining.length() > length && remaining.charAt(length) != ' ') return false;
        reader.setCursor(reader.getCursor() + length);
        return true;
    }
}
