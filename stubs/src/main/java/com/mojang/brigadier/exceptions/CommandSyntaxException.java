// Stand-in for Mojang brigadier's CommandSyntaxException: a checked error for unparsable or unknown commands.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
