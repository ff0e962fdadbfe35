// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import me.lucko.spark.common.command.Command;
import me.lucko.spark.common.command.sender.CommandSender;
import me.lucko.spark.common.platform.world.WorldInfoProvider;
import me.lucko.spark.common.tick.TickHook;
import me.lucko.spark.common.tick.TickReporter;

import net.kyori.adventure.text.Component;

/**
 * Runs the profiler's commands for a host. It does not profile: its commands answer from the tick
 * callbacks and the world counts the host feeds it.
 */
public class SparkPlatform {
    private final SparkPlugin plugin;
    private final CommandManager commandManager = new CommandManager(List.of(
            new Command(List.of("tps"), List.of(), false),
            new Command(List.of("health"), List.of(), false),
            new Command(List.of("profiler"), List.of(), false)));
    private final TickStatistics statistics = new TickStatistics();
    private final TickHook.Callback tickCallback = tick -> this.statistics.tick();
    private final TickReporter.Callback durationCallback = this.statistics::duration;
    private TickHook tickHook;
    private TickReporter tickReporter;
    private volatile WorldInfoProvider worldInfo;

    public SparkPlatform(SparkPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
    }

    public CommandManager getCommandManager() {
        return this.commandManager;
    }

    /** Listens to the host's tick hook and tick reporter and starts them. */
    public synchronized void enable() {
        if (this.tickHook != null || this.tickReporter != null) {
            return;
        }
        this.worldInfo = this.plugin.createWorldInfoProvider();
        this.tickHook = this.plugin.createTickHook();
        this.tickReporter = this.plugin.createTickReporter();
        if (this.tickHook != null) {
            this.tickHook.addCallback(this.tickCallback);
            this.tickHook.start();
        }
        if (this.tickReporter != null) {
            this.tickReporter.addCallback(this.durationCallback);
            if (this.tickReporter != this.tickHook) {
                this.tickReporter.start();
            }
        }
    }

    /** Stops listening, closes the tick hook and reporter, then the command manager. */
    public synchronized void disable() {
        if (this.tickHook != null) {
            this.tickHook.removeCallback(this.tickCallback);
            this.tickHook.close();
        }
        if (this.tickReporter != null) {
            this.tickReporter.removeCallback(this.durationCallback);
            if (this.tickReporter != this.tickHook) {
                this.tickReporter.close();
            }
        }
        this.tickHook = null;
        this.tickReporter = null;
        this.worldInfo = null;
        this.commandManager.close();
    }

    /**
     * Runs on the calling thread and returns nothing, whereas spark hands the command to the
     * plugin's async executor and returns a future.
     */
    public void executeCommand(CommandSender sender, String[] args) {
        String root = "/" + this.plugin.getCommandName();
        Command command = args.length == 0 ? null : this.commandManager.find(args[0]);
        if (this.commandManager.closed) {
            reply(sender, "The profiler has been shut down.");
        } else if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            List<String> names = this.commandManager.commands.stream()
                    .filter(allowed -> allowed(sender, allowed))
                    .map(allowed -> String.join(", ", allowed.aliases()))
                    .toList();
            reply(sender, names.isEmpty() ? "You may not use any " + root + " command."
                    : root + " commands: " + String.join("; ", names));
        } else if (command == null) {
            reply(sender, "Unknown command '" + args[0] + "'. Run " + root + " for the list.");
        } else if (!allowed(sender, command)) {
            reply(sender, "You do not have permission to use this command.");
        } else if (command.primaryAlias().equals("tps")) {
            tps(sender);
        } else if (command.primaryAlias().equals("health")) {
            health(sender);
        } else {
            reply(sender, "Profiling is not available in this build.");
        }
    }

    /** Completes the first argument with the names of the commands the sender may use. */
    public List<String> tabCompleteCommand(CommandSender sender, String[] args) {
        // spark passes later arguments to the chosen command's own completer; this stub completes
        // only the first.
        if (this.commandManager.closed || args.length > 1) {
            return List.of();
        }
        String prefix = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        return this.commandManager.commands.stream()
                .filter(command -> allowed(sender, command))
                .flatMap(command -> command.aliases().stream())
                .filter(alias -> alias.startsWith(prefix))
                .toList();
    }

    private void tps(CommandSender sender) {
        double[] rates = {this.statistics.ticksPerSecond(5), this.statistics.ticksPerSecond(10),
                this.statistics.ticksPerSecond(60), this.statistics.ticksPerSecond(300),
                this.statistics.ticksPerSecond(900)};
        if (Double.isNaN(rates[0])) {
            reply(sender, "No tick rate yet: no full second of ticks has been recorded.");
        } else {
            StringBuilder line = new StringBuilder("TPS over the last 5s, 10s, 1m, 5m, 15m: ");
            for (int i = 0; i < rates.length; i++) {
                line.append(i == 0 ? "" : ", ").append(format(rates[i]));
            }
            reply(sender, line.toString());
        }
        double[] recent = this.statistics.durations(10);
        double[] minute = this.statistics.durations(60);
        if (minute == null) {
            reply(sender, "No tick durations have been reported in the last minute.");
        } else {
            reply(sender, "Tick duration (mean / max) over the last 10s: "
                    + (recent == null ? "-" : format(recent[0]) + " / " + format(recent[1]) + " ms")
                    + "; 1m: " + format(minute[0]) + " / " + format(minute[1]) + " ms");
        }
    }

    private void health(CommandSender sender) {
        WorldInfoProvider provider = this.worldInfo;
        if (provider == null) {
            reply(sender, "World information is not available.");
            return;
        }
        Runnable poll = () -> {
            WorldInfoProvider.CountsResult counts = provider.pollCounts();
            reply(sender, counts == null ? "World counts are not available."
                    : "Players: " + counts.players() + ", entities: " + counts.entities() + ", block entities: "
                            + counts.tileEntities() + ", loaded chunks: " + counts.chunks());
        };
        if (provider.mustCallSync()) {
            this.plugin.executeSync(poll);
        } else {
            poll.run();
        }
    }

    private static boolean allowed(CommandSender sender, Command command) {
        return sender.hasPermission("spark") || sender.hasPermission("spark." + command.primaryAlias());
    }

    private static void reply(CommandSender sender, String message) {
        sender.sendMessage(Component.text(message));
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * The profiler's commands and the permissions that guard them.
     */
    public static final class CommandManager {
        private final List<Command> commands;
        private volatile boolean closed;

        private CommandManager(List<Command> commands) {
            this.commands = commands;
        }

        /** "spark", which allows every command, and "spark." plus the primary alias of each command. */
        public Set<String> getAllSparkPermissions() {
            Set<String> permissions = new LinkedHashSet<>();
            permissions.add("spark");
            this.commands.forEach(command -> permissions.add("spark." + command.primaryAlias()));
            return permissions;
        }

        public Collection<Command> getCommands() {
            return this.commands;
        }

        /** After closing, commands answer that the profiler has been shut down. */
        public void close() {
            this.closed = true;
        }

        private Command find(String label) {
            return this.commands.stream()
                    .filter(command -> command.aliases().stream().anyMatch(label::equalsIgnoreCase))
                    .findFirst()
                    .orElse(null);
        }
    }
}
