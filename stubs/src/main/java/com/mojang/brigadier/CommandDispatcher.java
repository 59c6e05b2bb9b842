// Plain stand-in for com.mojang.brigadier.CommandDispatcher (Brigadier), written from how this mod calls it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses a line (words split on spaces) against the tree and runs the command it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Splits on whitespace, so no argument can span a space, unlike Brigadier, whose reader
        // also takes quoted strings.
        String[] words = input.trim().split("\\s+");
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        StringBuilder read = new StringBuilder("/");
        for (String word : words) {
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null && child.getName().equals(word) && child.canUse(source)) {
                    next = child;
                }
            }
            // The first argument child that parses the word wins, with no backtracking, whereas
            // Brigadier tries every parseable branch and keeps the best one.
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) {
                    break;
                }
                if (child.getType() != null && child.canUse(source)) {
                    try {
                        arguments.put(child.getName(), child.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        error = error == null ? e : error;
                    }
                }
            }
            String here = read + word + "<--[HERE]";
            if (next == null && node == root) {
                throw new CommandSyntaxException("Unknown command: " + here);
            }
            if (next == null) {
                throw new CommandSyntaxException(error != null ? error.getMessage() + " at: " + here
                        : "Incorrect argument for command at: " + here + "; usage: " + usage(node, read, source));
            }
            read.append(word).append(' ');
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command; usage: " + usage(node, read, source));
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private String usage(CommandNode<S> node, CharSequence path, S source) {
        List<String> options = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                options.add(child.usageText());
            }
        }
        String joined = String.join("|", options);
        if (options.isEmpty()) {
            return path.toString().trim();
        } else if (node.getCommand() != null) {
            joined = "[" + joined + "]";
        } else if (options.size() > 1) {
            joined = "(" + joined + ")";
        }
        return path + joined;
    }
}
