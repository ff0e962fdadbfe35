/*
 * Adapts the server to the spark profiler library: it supplies tick hooks, thread dumping, world,
 * ping and plugin data, and runs spark's asynchronous and main-thread tasks. enable starts the
 * platform if the server config allows it; the server then calls tickStart and tickEnd around each
 * tick on the primary thread, where cached snapshots of senders, plugins and pings are refreshed
 * every 20 ticks and queued main-thread tasks are drained. close stops both executors and disables
 * the platform once no asynchronous task is still running, coordinated through lifecycleLock and
 * an active-task count.
 */
package org.dravavex.server.diagnostics.spark;

import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Stream;

import me.lucko.spark.common.SparkPlatform;
import me.lucko.spark.common.SparkPlugin;
import me.lucko.spark.common.command.Command;
import me.lucko.spark.common.monitor.ping.PlayerPingProvider;
import me.lucko.spark.common.platform.PlatformInfo;
import me.lucko.spark.common.platform.world.WorldInfoProvider;
import me.lucko.spark.common.sampler.ThreadDumper;
import me.lucko.spark.common.sampler.source.ClassSourceLookup;
import me.lucko.spark.common.sampler.source.SourceMetadata;
import me.lucko.spark.common.tick.TickHook;
import me.lucko.spark.common.tick.TickReporter;
import me.lucko.spark.common.util.classfinder.ClassFinder;

import net.kyori.adventure.text.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.permission.Permission;
import org.dravavex.api.permission.PermissionDefault;
import org.dravavex.api.plugin.PluginContainer;
import org.dravavex.api.plugin.PluginDescription;
import org.dravavex.server.CloudServer;

public class CloudSpark implements SparkPlugin, AutoCloseable {

    private static final Logger LOGGER = LogManager.getLogger("spark");

    private final CloudServer server;
    /**
     * Guards closed, disposed and activeTasks together so close and the last finishing task agree
     * on who disposes the platform.
     */
    private final Object lifecycleLock = new Object();
    private final SparkTickMonitor ticks;
    private final SparkMainThreadExecutor synchronousTasks;
    private final SparkWorldInfoProvider worldInfo;
    /**
     * Holds one adapter per sender so repeated commands reuse the same wrapper; entries for
     * departed senders are pruned on each snapshot refresh.
     */
    private final Map<CommandSender, CloudSparkSender> commandSenders = new ConcurrentHashMap<>();
    private final ExecutorService executor =
            Executors.newThreadPerTaskExecutor(Thread.ofVirtual().name("Cloudburst Spark #", 0).factory());
    private final ThreadDumper threadDumper;
    private final SparkPlatform platform;
    private final List<String> permissions;
    /**
     * The volatile snapshots are replaced whole on refresh and read by spark from other threads,
     * so readers only see fully built lists and maps.
     */
    private volatile List<CloudSparkSender> senders = List.of();
    private volatile Map<String, Integer> pings = Map.of();
    private volatile List<PluginContainer> plugins = List.of();
    private volatile boolean closed;
    private volatile boolean enabled;
    private boolean disposed;
    /**
     * Number of asynchronous tasks currently running; read and written only under lifecycleLock.
     */
    private int activeTasks;
    /**
     * Counts ticks since enable and is touched only from tickStart.
     */
    private int snapshotTicks;

    public CloudSpark(CloudServer server) {
        this.server = Objects.requireNonNull(server, "server");
        this.ticks = new SparkTickMonitor(server.getPrimaryThread());
        this.synchronousTasks = new SparkMainThreadExecutor(server.getPrimaryThread());
        this.worldInfo = new SparkWorldInfoProvider(new CloudSparkWorldInfoProvider(server), this.synchronousTasks);
        this.threadDumper = new ThreadDumper.Specific(server.getPrimaryThread());
        this.platform = new SparkPlatform(this);
        // Sorted so permission registration and listing follow a stable order.
        this.permissions = this.platform.getCommandManager().getAllSparkPermissions().stream()
                .sorted()
                .toList();
    }

    public List<String> permissions() {
        return this.permissions;
    }

    public List<Command> commands() {
        return List.copyOf(this.platform.getCommandManager().getCommands());
    }

    public void registerPermissions() {
        this.server.getPermissionManager().registerAll(this.permissions.stream()
                .map(name -> new Permission(name, "Allows using the spark profiler", PermissionDefault.OPERATORS))
                .toList());
    }

    public void enable() {
        // Returning early makes repeated calls harmless and leaves spark off when the config
        // disables it or after close.
        if (this.closed || this.enabled || !this.server.getConfig().getSpark().isEnabled()) {
            return;
        }
        // Snapshots are filled before the platform starts so spark's first reads see current
        // senders and plugins.
        refreshSnapshots();
        // Setting enabled before platform.enable means a failure path through close and
        // disposePlatform calls platform.disable rather than only closing commands.
        this.enabled = true;
        try {
            this.platform.enable();
        }
        catch (RuntimeException | Error failure) {
            // On failure everything is torn down; a cleanup error is attached to the original so
            // the first cause is the one rethrown.
            try {
                close();
            }
            catch (RuntimeException cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    public void executeCommand(CommandSender sender, String[] arguments) {
        if (!this.enabled || this.closed) {
            sender.sendMessage(Component.text("The spark profiler is disabled."));
            return;
        }
        this.platform.executeCommand(sender(sender), arguments);
    }

    public List<String> complete(CommandSender sender, String[] arguments) {
        return this.enabled && !this.closed ? this.platform.tabCompleteCommand(sender(sender), arguments) : List.of();
    }

    public void tickStart() {
        if (!this.enabled || this.closed) {
            return;
        }
        // The post-increment makes the first tick refresh, then every 20th: ticks 0, 20, 40 and so
        // on.
        if (this.snapshotTicks++ % 20 == 0) {
            refreshSnapshots();
        }
        // Queued main-thread work runs here, before spark's own tick hook sees the tick start.
        this.synchronousTasks.drain();
        runSafely(this.ticks::tickStart);
    }

    public void tickEnd(double durationMillis) {
        if (this.enabled && !this.closed) {
            runSafely(() -> this.ticks.tickEnd(durationMillis));
        }
    }

    @Override
    public void close() {
        boolean disposeNow;
        synchronized (this.lifecycleLock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            // When async tasks are active, disposal is left to the last one to finish, so the
            // platform is not disabled under them.
            disposeNow = this.activeTasks == 0;
        }
        this.worldInfo.close();
        if (this.server.isPrimaryThread()) {
            this.synchronousTasks.close();
        } else {
            this.synchronousTasks.shutdownNow();
        }
        this.executor.shutdownNow();
        if (disposeNow) {
            disposePlatform();
        }
        try {
            // The wait is capped at five seconds, and a timeout is only logged.
            if (!this.executor.awaitTermination(5, TimeUnit.SECONDS)) {
                LOGGER.warn("Spark tasks are still stopping after the shutdown timeout");
            }
        }
        catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getVersion() {
        return "1.10.186";
    }

    @Override
    public Path getPluginDirectory() {
        return this.server.getFiles().directory().resolve("spark");
    }

    @Override
    public String getCommandName() {
        return "spark";
    }

    @Override
    public Stream<CloudSparkSender> getCommandSenders() {
        return this.senders.stream();
    }

    @Override
    public void executeAsync(Runnable task) {
        // This check rejects new work once closing has begun; the check inside the task drops work
        // that was queued before close set the flag.
        if (this.closed) {
            throw new RejectedExecutionException("Spark is stopping");
        }
        this.executor.execute(() -> {
            synchronized (this.lifecycleLock) {
                if (this.closed) {
                    return;
                }
                this.activeTasks++;
            }
            try {
                runSafely(task);
            } finally {
                boolean dispose;
                synchronized (this.lifecycleLock) {
                    // The task that brings the count to zero after close performs the deferred
                    // disposal.
                    dispose = --this.activeTasks == 0 && this.closed;
                }
                if (dispose) {
                    disposePlatform();
                }
            }
        });
    }

    @Override
    public void executeSync(Runnable task) {
        Objects.requireNonNull(task, "task");
        // Wrapping in runSafely keeps a failing spark task from throwing into the main-thread
        // drain.
        this.synchronousTasks.execute(() -> runSafely(task));
    }

    @Override
    public ThreadDumper getDefaultThreadDumper() {
        return this.threadDumper;
    }

    @Override
    public TickHook createTickHook() {
        return this.ticks;
    }

    @Override
    public TickReporter createTickReporter() {
        return this.ticks;
    }

    @Override
    public ClassSourceLookup createClassSourceLookup() {
        // Maps a class to the id of the plugin whose file is the class's code location; classes
        // not loaded from a local file, or matching no plugin path, yield null.
        return type -> {
            CodeSource source = type.getProtectionDomain().getCodeSource();
            if (source == null || source.getLocation() == null
                    || !source.getLocation().getProtocol().equals("file")) {
                return null;
            }
            // Both sides are made absolute and normalized so the same file compares equal despite
            // differently spelled paths.
            Path location = Path.of(source.getLocation().toURI()).toAbsolutePath().normalize();
            return this.plugins.stream()
                    .map(PluginContainer::getDescription)
                    .filter(plugin -> plugin.getPath()
                            .map(path -> path.toAbsolutePath().normalize().equals(location))
                            .orElse(false))
                    .map(PluginDescription::getId)
                    .findFirst()
                    .orElse(null);
        };
    }

    @Override
    public ClassFinder createClassFinder() {
        ClassFinder fallback = SparkPlugin.super.createClassFinder();
        // Tries spark's default lookup first, then each plugin's class loader without initializing
        // the class, returning the first hit or null.
        return name -> {
            Class<?> found = fallback.findClass(name);
            if (found != null) {
                return found;
            }
            for (PluginContainer plugin : this.plugins) {
                try {
                    return Class.forName(name, false, plugin.getPlugin().getClass().getClassLoader());
                }
                catch (ClassNotFoundException ignored) {}
            }
            return null;
        };
    }

    @Override
    public Collection<SourceMetadata> getKnownSources() {
        return SourceMetadata.gather(this.plugins, plugin -> plugin.getDescription().getId(),
                plugin -> plugin.getDescription().getVersion(),
                plugin -> String.join(", ", plugin.getDescription().getAuthors()),
                plugin -> plugin.getDescription().getDescription().orElse(null));
    }

    @Override
    public PlayerPingProvider createPlayerPingProvider() {
        // Returns the map cached at the last refresh rather than reading players at call time.
        return () -> this.pings;
    }

    @Override
    public WorldInfoProvider createWorldInfoProvider() {
        return this.worldInfo;
    }

    @Override
    public PlatformInfo getPlatformInfo() {
        return new PlatformInfo() {
            @Override
            public Type getType() {
                return Type.SERVER;
            }

            @Override
            public String getName() {
                return "Cloudburst";
            }

            @Override
            public String getBrand() {
                return CloudSpark.this.server.getName();
            }

            @Override
            public String getVersion() {
                return CloudSpark.this.server.getImplementationVersion();
            }

            @Override
            public String getMinecraftVersion() {
                return CloudSpark.this.server.getVersion();
            }
        };
    }

    @Override
    public void log(Level level, String message) {
        LOGGER.log(logLevel(level), message);
    }

    @Override
    public void log(Level level, String message, Throwable failure) {
        LOGGER.log(logLevel(level), message, failure);
    }

    private void disposePlatform() {
        // The disposed flag makes disposal run once, whether close or the last async task reaches
        // it first.
        synchronized (this.lifecycleLock) {
            if (this.disposed) {
                return;
            }
            this.disposed = true;
        }
        try {
            // A platform that was never enabled only has its command manager closed.
            if (this.enabled) {
                this.platform.disable();
            } else {
                this.platform.getCommandManager().close();
            }
        }
        catch (RuntimeException failure) {
            LOGGER.error("Unable to stop spark", failure);
        }
        finally {
            // Cleanup in finally clears every cached snapshot even when disabling spark fails.
            this.enabled = false;
            this.ticks.close();
            this.senders = List.of();
            this.commandSenders.clear();
            this.pings = Map.of();
            this.plugins = List.of();
        }
    }

    private void refreshSnapshots() {
        this.worldInfo.refresh();
        this.plugins = List.copyOf(this.server.getPluginManager().getAllPlugins());
        // The console is included alongside online players so it is offered as a command sender
        // too.
        List<CommandSender> connected = Stream.concat(this.server.getOnlinePlayers().values().stream(), Stream.of(this.server.getConsoleSender())).toList();
        this.senders = connected.stream().map(this::sender).toList();
        // Drops cached adapters for senders that are no longer connected, so the map does not keep
        // departed players.
        this.commandSenders.keySet().retainAll(connected);
        Map<String, Integer> snapshot = new LinkedHashMap<>();
        this.server.getOnlinePlayers().values().forEach(
                player -> snapshot.put(player.getName(), player.getPing()));
        this.pings = Map.copyOf(snapshot);
    }

    private CloudSparkSender sender(CommandSender sender) {
        // computeIfAbsent returns the existing adapter for a sender or atomically creates and
        // stores one.
        return this.commandSenders.computeIfAbsent(sender, delegate -> new CloudSparkSender(this, delegate));
    }

    private static void runSafely(Runnable task) {
        try {
            task.run();
        }
        catch (Throwable failure) {
            LOGGER.error("Unable to execute spark task", failure);
        }
    }

    private static org.apache.logging.log4j.Level logLevel(Level level) {
        // Maps java.util.logging levels by threshold: SEVERE and above to ERROR, WARNING to WARN,
        // INFO to INFO, and anything finer to DEBUG.
        if (level.intValue() >= Level.SEVERE.intValue()) {
            return org.apache.logging.log4j.Level.ERROR;
        }
        if (level.intValue() >= Level.WARNING.intValue()) {
            return org.apache.logging.log4j.Level.WARN;
        }
        if (level.intValue() >= Level.INFO.intValue()) {
            return org.apache.logging.log4j.Level.INFO;
        }
        return org.apache.logging.log4j.Level.DEBUG;
    }
}
