/*
 * Builds a Brigadier tree under the given root for each Spark command, and every node in it ends
 * at the one supplied executor. Each alias of each command becomes a literal guarded by a
 * permission. Under it sit an optional fixed "action" argument and a free-text "args" node. A
 * "help" literal and a root-level "args" fallback are added after the loop. arguments() later
 * recovers the raw text after the root literal, so the executor receives the input as typed.
 */
package org.dravavex.server.diagnostics.spark;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.server.command.ServerOnlyArgumentType;

@UtilityClass
public final class SparkCommandTree {

    /**
     * Preserves Spark's existing option sets while keeping execution in the server-only
     * command path. Unknown actions fall through to Spark's own raw-argument
     * parser, keeping this hierarchy advisory rather than duplicating Spark's parsers.
     */
    public static void configure(LiteralArgumentBuilder<CommandSourceStack> root,
                                 Collection<me.lucko.spark.common.command.Command> commands,
                                 Command<CommandSourceStack> executor,
                                 SuggestionProvider<CommandSourceStack> suggestions) {
        for (me.lucko.spark.common.command.Command command : commands) {
            // Actions are computed once per command and reused for all of its aliases.
            List<String> actions = actions(command);
            for (String label : command.aliases()) {
                // Access needs either the general "spark" node or "spark.<primaryAlias>"; for a
                // primary alias "tps" the second would be "spark.tps".
                var branch = Commands.literal(label)
                    .requires(source -> source.sender().hasPermission("spark")
                        || source.sender().hasPermission("spark." + command.primaryAlias()))
                    .executes(executor);
                // The action argument appears only when the command allows subcommands and
                // declares at least one non-blank name; otherwise the literal gets only the
                // remainder.
                if (!actions.isEmpty()) {
                    // The enum type is named after the primary alias plus "Actions", and a
                    // remainder hangs under it so an action can be followed by more text.
                    branch.then(Commands.argument("action", CommandArgumentTypes.fixedEnumNamed("action", command.primaryAlias() + "Actions", actions.toArray(String[]::new)))
                        .executes(executor)
                        .suggests(suggestions)
                        .then(remainder(executor, suggestions)));
                }
                // The remainder is also attached straight to the literal, so input whose first
                // word is not a listed action still matches a node.
                branch.then(remainder(executor, suggestions));
                root.then(branch);
            }
        }
        // Help is reachable with the general node or with any one command-specific node.
        root.then(Commands.literal("help")
            .requires(source -> source.sender().hasPermission("spark")
                || commands.stream().anyMatch(command -> source.sender().hasPermission("spark." + command.primaryAlias())))
            .executes(executor));
        // The root executes on its own with no text, and its fallback "args" is wrapped in
        // ServerOnlyArgumentType.
        root.executes(executor)
            .then(RequiredArgumentBuilder.<CommandSourceStack, String>argument("args", new ServerOnlyArgumentType<>(CommandArgumentTypes.text()))
                .executes(executor)
                .suggests(suggestions));
    }

    /**
     * Takes the end offset of the first parsed node, the root literal, and returns everything
     * after it with leading spaces removed; for input "spark tps" with the root ending at 5 this
     * gives "tps".
     */
    public static String arguments(CommandContext<CommandSourceStack> context) {
        int start = context.getNodes().getFirst().getRange().getEnd();
        return context.getInput().substring(start).stripLeading();
    }

    /**
     * Blank subcommand names are dropped and repeats collapsed, so several argument entries
     * sharing one subcommand yield a single action.
     */
    private static List<String> actions(me.lucko.spark.common.command.Command command) {
        if (!command.allowSubCommand()) {
            return List.of();
        }
        return command.arguments().stream()
            .map(me.lucko.spark.common.command.Command.ArgumentInfo::subCommandName)
            .filter(name -> !name.isBlank())
            .distinct()
            .toList();
    }

    /**
     * Creates a new "args" text node on each call, so every branch gets its own node wired to the
     * shared executor and suggestions.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> remainder(Command<CommandSourceStack> executor,
                                                                                 SuggestionProvider<CommandSourceStack> suggestions) {
        return Commands.argument("args", CommandArgumentTypes.text())
            .executes(executor)
            .suggests(suggestions);
    }
}
