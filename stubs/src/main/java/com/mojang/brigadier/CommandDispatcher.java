// Stand-in for brigadier's command dispatcher: a small working replacement.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the built literal under the root, merging into an existing literal of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the input (no leading slash) word by word from the root and runs the command of the
     * node it ends on. Nodes whose requirement the source fails are skipped as if absent.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                Map<String, Object> parsed = new LinkedHashMap<>();
                try {
                    if (!child.parse(reader, parsed)) continue;
                } catch (CommandSyntaxException e) {
                    if (failure == null) failure = e;
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    if (failure == null) failure = new CommandSyntaxException(
                        "Expected whitespace to end one argument, but found trailing data", reader);
                    continue;
                }
                arguments.putAll(parsed);
                next = child;
                break;
            }
            if (next == null) {
                if (failure != null) throw failure;
                reader.setCursor(start);
                throw new CommandSyntaxException(
                    node == root ? "Unknown command" : "Incorrect argument for command", reader);
            }
            node = next;
            reader.skipWhitespace();
        }
        Command<S> command = node.getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", reader);
        return command.run(new CommandContext<>(source, arguments));
    }
}
