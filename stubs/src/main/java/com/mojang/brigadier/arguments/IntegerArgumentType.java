// Stand-in for Mojang brigadier's IntegerArgumentType: a whole-number argument with an optional minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer() {
        return new IntegerArgumentType(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    /** Throws IllegalArgumentException when the command has no such argument. */
    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads up to the next space, unlike brigadier, which reads only digits, '.' and '-'. So a
        // token like 12x fails here as a whole.
        String token = reader.readWord();
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Expected integer, found '" + token + "'");
        }
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
        }
        return value;
    }
}
