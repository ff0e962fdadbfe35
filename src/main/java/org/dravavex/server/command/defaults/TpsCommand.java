package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.diagnostics.ServerTickStatistics;

/**
 * {@code /tps} and {@code /tps mem}: reports the rolling tick statistics of
 * {@link ServerTickStatistics}.
 */
public class TpsCommand extends AdvertisedCommand {

    private final ServerTickStatistics statistics;
    private boolean memoryWarningShown;

    public TpsCommand(ServerTickStatistics statistics) {
        super("tps", "View server ticks per second", "cloudburst.command.tps");
        this.statistics = Objects.requireNonNull(statistics, "statistics");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label,
                          CommandArguments arguments) {
        command.executes(context -> executeCommand(context))
                .then(Commands.literal("mem")
                        .requires(Commands.requiresPermission("cloudburst.command.tpsmemory"))
                        .executes(context -> executeCommand(context, this::showMemory)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        ServerTickStatistics.Snapshot snapshot = this.statistics.snapshot();
        sender(context).sendMessage(Component.text("TPS from last 1m, 5m, 15m: ", NamedTextColor.GOLD)
                .append(format(snapshot.oneMinuteTps()))
                .append(Component.text(", ", NamedTextColor.GRAY))
                .append(format(snapshot.fiveMinuteTps()))
                .append(Component.text(", ", NamedTextColor.GRAY))
                .append(format(snapshot.fifteenMinuteTps())));
        return success();
    }

    private int showMemory(CommandContext<CommandSourceStack> context) {
        this.execute(context);

        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long used = total - runtime.freeMemory();
        long mb = 1024 * 1024;

        CommandSender sender = sender(context);
        sender.sendMessage(Component.text("Current memory usage: ", NamedTextColor.GOLD)
                .append(Component.text((used / mb) + "/" + (total / mb) + " MB " +
                        "(Max: " + (runtime.maxMemory() / mb) + " MB)", NamedTextColor.GREEN)));

        if (!this.memoryWarningShown) {
            sender.sendMessage(Component.text(
                    "Memory usage fluctuates with garbage collection and is not a stable performance measure.",
                    NamedTextColor.GOLD));
            this.memoryWarningShown = true;
        }

        return success();
    }

    private static Component format(double tps) {
        NamedTextColor color = tps > 18.0D
                ? NamedTextColor.GREEN
                : tps > 16.0D ? NamedTextColor.YELLOW : NamedTextColor.RED;
        return Component.text(String.format(java.util.Locale.ROOT, "%.1f", tps), color);
    }
}
