/*
 * Handles the mspt command by reading one snapshot of tick statistics and sending the sender two
 * messages: a heading, then one line with average, minimum and maximum tick milliseconds for three
 * time windows. Each figure is colored by how high it is, and the windows are separated by gray
 * commas.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.diagnostics.ServerTickStatistics;

public class MsptCommand extends AdvertisedCommand {

    private final ServerTickStatistics statistics;

    public MsptCommand(ServerTickStatistics statistics) {
        super("mspt", "View server tick times", "cloudburst.command.mspt");
        // Fails at construction rather than on the first run if no statistics source is given.
        this.statistics = Objects.requireNonNull(statistics, "statistics");
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        // Taking a single snapshot means all three windows come from the same read.
        ServerTickStatistics.Snapshot snapshot = statistics.snapshot();
        CommandSender sender = sender(context);

        sender.sendMessage(Component.text("Server tick times (avg/min/max) from last 5s, 10s, 1m:", NamedTextColor.GOLD));
        sender.sendMessage(format(snapshot.fiveSecondMspt())
                .append(Component.text(", ", NamedTextColor.GRAY))
                .append(format(snapshot.tenSecondMspt()))
                .append(Component.text(", ", NamedTextColor.GRAY))
                .append(format(snapshot.oneMinuteMspt())));
        return success();
    }

    /**
     * Builds one "avg/min/max" group with gray slashes between the three colored values.
     */
    private static Component format(ServerTickStatistics.Durations durations) {
        return format(durations.average())
                .append(Component.text("/", NamedTextColor.GRAY))
                .append(format(durations.minimum()))
                .append(Component.text("/", NamedTextColor.GRAY))
                .append(format(durations.maximum()));
    }

    private static Component format(double milliseconds) {
        // 50.0 or more is red, 40.0 up to 50.0 is yellow, and anything lower is green; for
        // example, 45.0 is yellow and 50.0 is red.
        NamedTextColor color = milliseconds >= 50.0 ? NamedTextColor.RED
                : milliseconds >= 40.0 ? NamedTextColor.YELLOW
                : NamedTextColor.GREEN;
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is, and one
        // decimal place turns 12.345 into "12.3".
        return Component.text(String.format(Locale.ROOT, "%.1f", milliseconds), color);
    }
}
