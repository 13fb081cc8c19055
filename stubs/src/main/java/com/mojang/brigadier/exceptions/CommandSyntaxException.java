// Stand-in for brigadier's syntax exception: a checked error with a readable message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    /** An error with no input position, e.g. an argument that fails to resolve while the command runs. */
    public CommandSyntaxException(String message) {
        super(message);
    }

    /** An error at the reader's cursor: "message at position N: input-so-far<--[HERE]". */
    public CommandSyntaxException(String message, StringReader reader) {
        this(message + " at position " + reader.getCursor() + ": "
            + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}
