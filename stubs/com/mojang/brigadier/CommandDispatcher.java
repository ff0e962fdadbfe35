// Stand-in for the command library, with only the members this server calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import static com.mojang.brigadier.exceptions.CommandSyntaxException.BUILT_IN_EXCEPTIONS;

/**
 * Parses a line word by word down the tree. At each node only children whose requirement passes are tried:
 * a literal equal to the next word wins, otherwise every argument child is parsed with its type and the path
 * that reads furthest (full input first, then fewest errors) is kept. One space separates nodes.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal under the root, merging with one of the same name, and returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now in the tree, which after a merge is the one already registered;
        // Brigadier returns the newly built node instead.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        StringReader reader = new StringReader(command);
        int start = reader.getCursor();
        Path<S> path = parseChildren(root, reader, source, new Path<>(List.of(), Map.of(), null, reader, Map.of()));
        int end = path.nodes.isEmpty() ? start : path.nodes.getLast().getRange().getEnd();
        CommandContext<S> context = new CommandContext<>(source, reader.getString(), path.arguments, path.command,
                path.nodes, StringRange.between(start, end));
        return new ParseResults<>(context, path.reader, path.errors);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                CommandSyntaxException error = parse.getExceptions().values().iterator().next();
                throw error.getInput() != null ? error
                        : new CommandSyntaxException(error.getRawMessage(), reader.getString(), reader.getCursor());
            }
            throw (context.getNodes().isEmpty() ? BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    : BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(reader);
        }
        if (context.getCommand() == null) {
            throw BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        }
        // Runs the last node's command once and returns its result; Brigadier also follows
        // redirects and forks and hands results to a consumer.
        return context.getCommand().run(context);
    }

    /**
     * Completes the word the input ends with (empty after a trailing space) against the usable children of the
     * last node parsed before it: literals by case-insensitive prefix, arguments through their custom
     * provider or else their type. Providers see a context holding the nodes before that word.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> full = parse.getContext();
        String input = parse.getReader().getString();
        CommandNode<S> parent = root;
        int start = full.getRange().getStart();
        List<ParsedCommandNode<S>> prefix = new ArrayList<>();
        Map<String, Object> arguments = new HashMap<>();
        for (ParsedCommandNode<S> parsed : full.getNodes()) {
            if (parsed.getRange().getEnd() >= input.length()) {
                break;
            }
            parent = parsed.getNode();
            start = parsed.getRange().getEnd() + 1;
            prefix.add(parsed);
            if (parent instanceof ArgumentCommandNode) {
                arguments.put(parent.getName(), full.getArgument(parent.getName(), Object.class));
            }
        }
        CommandContext<S> context = new CommandContext<>(full.getSource(), input, arguments,
                prefix.isEmpty() ? null : prefix.getLast().getNode().getCommand(), prefix,
                StringRange.between(full.getRange().getStart(), prefix.isEmpty() ? start : prefix.getLast().getRange().getEnd()));

        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(full.getSource())) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            // RuntimeException is caught here too, while Brigadier catches only
            // CommandSyntaxException around a child's suggestions.
            try {
                CompletableFuture<Suggestions> future;
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    future = argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(context, builder)
                            : argument.getType().listSuggestions(context, builder);
                } else {
                    if (child.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                        builder.suggest(child.getName());
                    }
                    future = builder.buildFuture();
                }
                if (future != null) {
                    futures.add(future);
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                // A provider that fails offers nothing; the other children still complete.
            }
        }
        int at = start;
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .handle((ignored, failure) -> merge(futures, at));
    }

    private static Suggestions merge(List<CompletableFuture<Suggestions>> futures, int start) {
        Set<Suggestion> all = new LinkedHashSet<>();
        for (CompletableFuture<Suggestions> future : futures) {
            if (future.isDone() && !future.isCompletedExceptionally()) {
                all.addAll(future.join().getList());
            }
        }
        if (all.isEmpty()) {
            return new Suggestions(StringRange.at(start), List.of());
        }
        List<Suggestion> sorted = all.stream()
                .sorted(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER)).toList();
        int from = sorted.stream().mapToInt(suggestion -> suggestion.getRange().getStart()).min().orElse(start);
        int to = sorted.stream().mapToInt(suggestion -> suggestion.getRange().getEnd()).max().orElse(start);
        // Suggestion texts are not widened to the merged range; Brigadier expands each one with
        // the input text so all cover the whole range.
        return new Suggestions(StringRange.between(from, to), sorted);
    }

    private Path<S> parseChildren(CommandNode<S> parent, StringReader reader, S source, Path<S> sofar) {
        int start = reader.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        Path<S> best = null;
        for (CommandNode<S> child : candidates(parent, reader, source)) {
            StringReader childReader = new StringReader(reader);
            Object value = null;
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    value = parseArgument(argument, childReader);
                } else {
                    childReader.setCursor(start + child.getName().length());
                }
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(childReader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Path<S> path = sofar.then(child, StringRange.between(start, childReader.getCursor()), value, childReader);
            if (childReader.canRead()) {
                // Consumes a lone trailing space, so "foo " parses to the end; Brigadier skips
                // only when a further character follows, leaving that space unread for execute to
                // reject.
                childReader.skip();
                // A single trailing space ends the line; anything after it must match a child.
                if (childReader.canRead()) {
                    path = parseChildren(child, childReader, source, path);
                }
            }
            if (best == null || path.betterThan(best)) {
                best = path;
            }
        }
        return best != null ? best : sofar.stoppedAt(reader, errors);
    }

    private static Object parseArgument(ArgumentCommandNode<?, ?> argument, StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        try {
            return argument.getType().parse(reader);
        } catch (RuntimeException e) {
            // Wraps with this stub's own message; Brigadier throws its built-in dispatcher parse
            // exception carrying the runtime exception's message.
            throw new CommandSyntaxException(new LiteralMessage("Could not parse argument '" + argument.getName() + "': "
                    + e.getMessage()), reader.getString(), start);
        }
    }

    private List<CommandNode<S>> candidates(CommandNode<S> parent, StringReader reader, S source) {
        String input = reader.getString();
        int end = input.indexOf(' ', reader.getCursor());
        CommandNode<S> literal = parent.getChild(input.substring(reader.getCursor(), end < 0 ? input.length() : end));
        // A literal the source may not use falls through to the argument children here; Brigadier
        // returns that literal alone and then skips it, so no argument is tried.
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            return List.of(literal);
        }
        return parent.getChildren().stream()
                .filter(child -> child instanceof ArgumentCommandNode && child.canUse(source))
                .toList();
    }

    private record Path<S>(List<ParsedCommandNode<S>> nodes, Map<String, Object> arguments, Command<S> command,
                           StringReader reader, Map<CommandNode<S>, CommandSyntaxException> errors) {

        Path<S> then(CommandNode<S> node, StringRange range, Object value, StringReader reader) {
            List<ParsedCommandNode<S>> newNodes = new ArrayList<>(nodes);
            newNodes.add(new ParsedCommandNode<>(node, range));
            Map<String, Object> newArguments = new HashMap<>(arguments);
            if (node instanceof ArgumentCommandNode) {
                newArguments.put(node.getName(), value);
            }
            return new Path<>(newNodes, newArguments, node.getCommand(), reader, Map.of());
        }

        Path<S> stoppedAt(StringReader reader, Map<CommandNode<S>, CommandSyntaxException> errors) {
            return new Path<>(nodes, arguments, command, reader, errors);
        }

        boolean betterThan(Path<S> other) {
            if (reader.canRead() != other.reader.canRead()) {
                return !reader.canRead();
            }
            if (errors.isEmpty() != other.errors.isEmpty()) {
                return errors.isEmpty();
            }
            // Paths equal on both checks above are ranked by cursor, further winning; Brigadier's
            // comparator calls them equal and keeps the first in child order.
            return reader.getCursor() > other.reader.getCursor();
        }
    }
}
