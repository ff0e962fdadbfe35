/*
 * Bridges the spark command into the command tree. SparkCommandTree builds the nodes from spark's
 * command list, and execution and suggestions both read the argument text it collects. Execution
 * splits that text on spaces and hands the words to spark. Suggestions send the same words to
 * spark's completer and place the results after the last space.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.diagnostics.spark.CloudSpark;
import org.dravavex.server.diagnostics.spark.SparkCommandTree;

public class SparkCommand extends AdvertisedCommand {

    private final CloudSpark spark;

    public SparkCommand(CloudSpark spark) {
        // Registers no aliases and takes its permissions from spark.
        super("spark", "Server performance profiling", List.of(), spark.permissions());
        this.spark = spark;
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> root, String literal, CommandArguments args) {
        SparkCommandTree.configure(root, spark.commands(), this::executeCommand, this::suggest);
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        String input = SparkCommandTree.arguments(context);
        // Empty input becomes zero arguments, because splitting "" would produce one empty word.
        String[] arguments = input.isEmpty() ? new String[0] : input.split(" ");
        spark.executeCommand(sender(context), arguments);
        return success();
    }

    private CompletableFuture<Suggestions> suggest(CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        String arguments = SparkCommandTree.arguments(context);
        // Offsetting past the last space makes suggestions replace only the word being typed; with
        // no space, the offset is 0.
        SuggestionsBuilder argumentBuilder = builder.createOffset(builder.getInput().lastIndexOf(' ') + 1);
        // A limit of -1 keeps a trailing empty word, so "profiler " becomes ["profiler", ""] and
        // spark completes a new empty word.
        spark.complete(sender(context), arguments.split(" ", -1)).forEach(argumentBuilder::suggest);
        return argumentBuilder.buildFuture();
    }
}
