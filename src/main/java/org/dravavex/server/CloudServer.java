/*
 * Builds and runs the server on one thread. The constructor loads settings, translations,
 * registries, injected services, player lists, permissions and commands; run then loads levels,
 * packs and plugins, opens the network, starts a console reader thread and calls tick until
 * shutdown, and afterwards closes everything. Other threads reach the primary thread through two
 * concurrent queues, console lines and tasks given to runOnPrimaryThread, and tick drains both.
 * Online players live in a concurrent map that addOnlinePlayer and removeOnlinePlayer keep in step
 * with the broadcaster. The static instance is set during construction and cleared at the end of
 * close.
 */
package org.dravavex.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadLocalRandom;

import com.google.inject.Guice;
import com.google.inject.Injector;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.TranslationStore;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.Server;
import org.dravavex.api.permission.Permission;
import org.dravavex.api.permission.PermissionDefault;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.netty.channel.nethernet.NetherNetServer;
import org.dravavex.server.registry.CloudCommandRegistry;
import org.dravavex.server.command.CloudCommandSourceStack;
import org.dravavex.server.command.CloudConsoleCommandSender;
import org.dravavex.server.command.argument.CloudCommandArguments;
import org.dravavex.server.command.defaults.BanCommand;
import org.dravavex.server.command.defaults.BanIpCommand;
import org.dravavex.server.command.defaults.BanListCommand;
import org.dravavex.server.command.defaults.EffectCommand;
import org.dravavex.server.command.defaults.EnchantCommand;
import org.dravavex.server.command.defaults.MsptCommand;
import org.dravavex.server.command.defaults.PardonCommand;
import org.dravavex.server.command.defaults.PardonIpCommand;
import org.dravavex.server.command.defaults.SetBlockCommand;
import org.dravavex.server.command.defaults.SparkCommand;
import org.dravavex.server.command.defaults.TpCommand;
import org.dravavex.server.command.defaults.TpsCommand;
import org.dravavex.server.command.defaults.VersionCommand;
import org.dravavex.server.command.defaults.XpCommand;
import org.dravavex.server.configuration.LevelDefinition;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.configuration.validation.ConfigurationProblem;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.dravavex.server.diagnostics.ServerTickStatistics;
import org.dravavex.server.diagnostics.spark.CloudSpark;
import org.dravavex.server.event.CloudEventManager;
import org.dravavex.server.inject.CloudburstModule;
import org.dravavex.server.inject.CloudburstPrivateModule;
import org.dravavex.server.inject.LevelModule;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.provider.leveldb.LevelDBProvider;
import org.dravavex.server.level.provider.leveldb.serializer.LevelDBDataSerializer;
import org.dravavex.api.level.Difficulty;
import org.dravavex.protocol.bedrock.data.DisconnectFailReason;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.server.map.CloudMapManager;
import org.dravavex.server.network.PacketLimiter;
import org.dravavex.server.network.nethernet.CloudNetherNetInitializer;
import org.dravavex.server.network.nethernet.NetherNetJoinThrottle;
import org.dravavex.server.pack.CloudPackManager;
import org.dravavex.server.permission.CloudPermissionManager;
import org.dravavex.server.player.CloudOfflinePlayer;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.player.DefaultPlayerDataSerializer;
import org.dravavex.server.player.IpBanList;
import org.dravavex.server.player.ServerOpList;
import org.dravavex.server.player.UserBanList;
import org.dravavex.server.player.UserProfileCache;
import org.dravavex.server.player.UserWhitelist;
import org.dravavex.server.plugin.CloudPluginManager;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.dravavex.server.registry.CloudGameRuleRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.dravavex.server.scheduler.CloudGlobalScheduler;

/**
 * The server hub: one a process, made by {@link ServerLauncher} and run on the primary thread.
 */
@Log4j2
public class CloudServer implements Server {

    /**
     * Count handed to the user profile cache when the constructor makes it.
     */
    private static final int SAVED_PROFILES = 1000;
    /**
     * Messages every player receives, such as joins and quits.
     */
    private static final String BROADCAST_USERS = "cloudburst.broadcast.user";

    /**
     * Set during construction and cleared at the end of close; volatile so other threads see each
     * change.
     */
    private static volatile @Nullable CloudServer instance;

    @Getter
    private final ServerFileLayout files;
    /**
     * The thread that ran the constructor; isPrimaryThread compares the current thread against it.
     */
    @Getter
    private final Thread primaryThread;
    @Getter
    private final ServerConfigurations config;
    @Getter
    private final CloudBlockRegistry blockRegistry;
    @Getter
    private final CloudItemRegistry itemRegistry;
    private final CloudMapManager maps = new CloudMapManager();
    /**
     * Drives tick from run; shutdown wakes it after clearing running.
     */
    private final ServerTickLoop tickLoop = new ServerTickLoop();
    @Getter
    private final ServerTickStatistics tickStatistics = new ServerTickStatistics();
    @Getter
    private final Injector injector;
    @Getter
    private final CloudEventManager eventManager;
    @Getter
    private final CloudPermissionManager permissionManager;
    @Getter
    private final CloudConsoleCommandSender consoleSender;
    @Getter
    private final CloudPluginManager pluginManager;
    private final CloudGlobalScheduler globalScheduler;
    private final CloudSpark spark;
    @Getter
    private final ServerBroadcaster broadcaster;
    @Getter
    private final CloudCommandRegistry commandRegistry;
    @Getter
    private final UserProfileCache profileCache;
    @Getter
    private final ServerOpList operators;
    @Getter
    private final UserWhitelist whitelist;
    @Getter
    private final UserBanList playerBanList;
    @Getter
    private final IpBanList ipBanList;
    @Getter
    private final CloudPackManager packManager;
    @Getter
    private final DefaultPlayerDataSerializer playerDataSerializer;
    /**
     * Concurrent map keyed by each player's server id; getOnlinePlayers hands out a read-only live
     * view of it.
     */
    private final Map<UUID, CloudPlayer> onlinePlayers = new ConcurrentHashMap<>();
    /**
     * Any thread adds through runOnPrimaryThread; tick drains the queue on the primary thread.
     */
    private final Queue<Runnable> primaryTasks = new ConcurrentLinkedQueue<>();
    /**
     * Null until openNetwork binds, which is why close and getNetworkAddress check for null.
     */
    private @Nullable NetherNetServer network;
    /**
     * Keeps the configured order, so ticking and closing go through the levels in that order.
     */
    private final Map<String, CloudLevel> levels = new LinkedHashMap<>();
    /**
     * Lines queued by the console thread, waiting for processConsole on the primary thread.
     */
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    /**
     * Read by the tick loop on each check; shutdown clears it from any thread.
     */
    private volatile boolean running = true;
    /**
     * Only tick increments it; volatile so getTick returns a current count on other threads.
     */
    private volatile int tick;

    /**
     * Reads all settings and the player lists and registers the commands; the calling thread becomes
     * the primary thread.
     */
    public CloudServer(ServerFileLayout files, Map<String, String> propertyOverrides) {
        this.files = files;
        // Taken first, so the primary thread is whichever thread constructs the server; ticks
        // count as primary only if run is called from this same thread.
        this.primaryThread = Thread.currentThread();
        this.config = ServerConfigurations.load(files, propertyOverrides);
        // Published before anything below is built, so getInstance already returns this server
        // while the registries, injector and services are being made.
        instance = this;
        registerTranslations();
        this.blockRegistry = CloudBlockRegistry.get();
        this.itemRegistry = CloudItemRegistry.get();
        // Argument parsing gets the block registry fetched just above, so this line must come
        // after it.
        this.commandRegistry = new CloudCommandRegistry(this, new CloudCommandArguments(this.blockRegistry));
        // The injector is built from this server and the levels directory; most services below are
        // taken from it instead of being built here.
        this.injector = Guice.createInjector(new CloudburstModule(this, files.levelsDirectory()),
                new CloudburstPrivateModule(this));
        this.eventManager = this.injector.getInstance(CloudEventManager.class);
        this.permissionManager = this.injector.getInstance(CloudPermissionManager.class);
        this.consoleSender = this.injector.getInstance(CloudConsoleCommandSender.class);
        this.pluginManager = this.injector.getInstance(CloudPluginManager.class);
        this.globalScheduler = this.injector.getInstance(CloudGlobalScheduler.class);
        // The broadcaster needs the event manager and console sender from the injector, so it is
        // made after them.
        this.broadcaster = new ServerBroadcaster(this.primaryThread, this.eventManager, this.consoleSender);
        this.profileCache = new UserProfileCache(files.userCache(), SAVED_PROFILES, false);
        this.operators = new ServerOpList(files.operators());
        this.whitelist = new UserWhitelist(files.whitelist());
        // The ban list turns a UUID into a name through the profile cache, getting null when the
        // cache holds no profile for it.
        this.playerBanList = new UserBanList(files.playerBans(),
                uuid -> this.profileCache.find(uuid).map(UserProfileCache.CachedProfile::name).orElse(null));
        this.ipBanList = new IpBanList(files.ipBans());
        this.packManager = this.injector.getInstance(CloudPackManager.class);
        // Player data is stored under a directory derived from the configured level name.
        this.playerDataSerializer = new DefaultPlayerDataSerializer(files.playerData(this.config.getLevelName()));
        // Every packet named in any configured packet limit must be one PacketLimiter knows. The
        // first unknown name stops construction with a validation error that names the global
        // configuration file and the network.packet-limits key. A misspelled packet name fails
        // here, after every object above has already been made.
        for (var limit : this.config.getNetwork().getPacketLimits()) {
            for (String packet : limit.getPackets()) {
                if (PacketLimiter.packetType(packet).isEmpty()) {
                    throw new ConfigurationValidationException(files.global(),
                            List.of(new ConfigurationProblem("network.packet-limits", packet, "must name a packet")));
                }
            }
        }

        // The permissions are registered before any command. The user broadcast permission
        // defaults to true so every player receives broadcastMessage output; the other two default
        // to operators.
        this.permissionManager.registerAll(List.of(
                new Permission(CloudCommandSourceStack.BROADCAST_PERMISSION, "Receives the changes commands make",
                        PermissionDefault.OPERATORS),
                new Permission(BROADCAST_USERS, "Receives the messages every player is sent", PermissionDefault.TRUE),
                new Permission("cloudburst.command.tpsmemory", "Allows using /tps mem", PermissionDefault.OPERATORS)));
        this.commandRegistry.register(new BanCommand());
        this.commandRegistry.register(new BanIpCommand());
        this.commandRegistry.register(new BanListCommand());
        this.commandRegistry.register(new PardonCommand());
        this.commandRegistry.register(new PardonIpCommand());
        this.commandRegistry.register(new TpsCommand(this.tickStatistics));
        this.commandRegistry.register(new MsptCommand(this.tickStatistics));
        this.commandRegistry.register(new EffectCommand());
        this.commandRegistry.register(new EnchantCommand());
        this.commandRegistry.register(new XpCommand());
        this.commandRegistry.register(new TpCommand());
        this.commandRegistry.register(new SetBlockCommand());
        this.commandRegistry.register(new VersionCommand(this.pluginManager));
        // Spark is made after the other commands and registers its permissions before its own
        // command is added.
        this.spark = new CloudSpark(this);
        this.spark.registerPermissions();
        this.commandRegistry.register(new SparkCommand(this.spark));
    }

    /**
     * Command messages are rendered from the bundled English texts.
     */
    private static void registerTranslations() {
        // Texts are kept as MessageFormat patterns under the cloudburst:texts key, read as UTF-8
        // from the bundled properties file, made the US English default, then added to Adventure's
        // global translator so translatable components render.
        TranslationStore.StringBased<MessageFormat> texts = TranslationStore.messageFormat(Key.key("cloudburst", "texts"));
        try (var input = CloudServer.class.getResourceAsStream("/locale/cloudburst/texts/en_US.properties")) {
            texts.registerAll(Locale.US, new PropertyResourceBundle(new InputStreamReader(input, StandardCharsets.UTF_8)), true);
        } catch (IOException e) {
            // A read failure stops construction of the server.
            throw new UncheckedIOException("Unable to read the bundled texts", e);
        }
        texts.defaultLocale(Locale.US);
        GlobalTranslator.translator().addSource(texts);
    }

    /**
     * The number of ticks the server has run.
     */
    public int getTick() {
        return this.tick;
    }

    public Difficulty getDifficulty() {
        return this.config.getDifficulty();
    }

    /**
     * Sends the packet to each of the players.
     */
    public static void broadcastPacket(Collection<? extends CloudPlayer> players, BedrockPacket packet) {
        for (CloudPlayer player : players) {
            player.sendPacket(packet);
        }
    }

    public CloudGlobalScheduler getGlobalScheduler() {
        return this.globalScheduler;
    }

    public CloudMapManager maps() {
        return this.maps;
    }

    public static @Nullable CloudServer getInstance() {
        return instance;
    }

    public boolean isPrimaryThread() {
        // True only on the thread that constructed the server.
        return Thread.currentThread() == this.primaryThread;
    }

    /**
     * Runs the tick loop until {@link #shutdown()} or the end of the console's input.
     */
    public void run() throws InterruptedException {
        // Stays null until the console thread starts, so the finally block skips the interrupt
        // when start or openNetwork throws.
        Thread console = null;
        try {
            start();
            openNetwork();
            // A daemon thread, so a read from standard input that never ends does not keep the
            // process alive.
            console = Thread.ofPlatform().daemon().name("Console").start(this::readConsole);
            log.info("Server started in {}; type a command", this.files.directory());
            // Started after loading and network setup, right before the first tick.
            this.tickStatistics.start();
            // The loop keeps calling tick while running is true; the deadline it passes in is not
            // used here.
            this.tickLoop.run(() -> this.running, nextDeadline -> this.tick());
        } finally {
            // Lines typed just before the end of input still run.
            this.processConsole();
            if (console != null) {
                console.interrupt();
            }
            log.info("Stopping the server");
            // Runs even when startup failed part way, which is why close checks the network for
            // null.
            close();
        }
    }

    /**
     * Loads the levels, the resource packs of {@code resource_packs}, then the plugins of the
     * {@code plugins} folder.
     */
    public void start() {
        // Levels come first, so packs and plugins load once the levels are present; spark is
        // enabled last.
        loadLevels();
        this.packManager.loadPacks(this.files.resourcePacks());
        this.pluginManager.loadPlugins(this.files.directory().resolve("plugins"), this.injector);
        this.spark.enable();
    }

    /**
     * Admits players on {@code server-ip}:{@code server-port}.
     */
    public void openNetwork() {
        // A blank server-ip binds the wildcard address on the port; otherwise the given host and
        // port are used.
        InetSocketAddress address = this.config.getServerIp().isBlank() ? new InetSocketAddress(this.config.getServerPort())
                : new InetSocketAddress(this.config.getServerIp(), this.config.getServerPort());
        try {
            // The join throttle is built from the configured join-attempt setting.
            this.network = NetherNetServer.bind(address, new NetherNetJoinThrottle(this.config.getNetwork().getJoinAttempts()),
                    new CloudNetherNetInitializer(this));
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an unchecked
            // failure.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while opening the network", e);
        }
        // Logs the address the network reports as bound.
        log.info("Listening for players on {}", this.network.getLocalAddress());
    }

    /**
     * The address players connect to, once the network is open.
     */
    public @Nullable InetSocketAddress getNetworkAddress() {
        return this.network == null ? null : this.network.getLocalAddress();
    }

    /**
     * Loads each configured level, or makes it with its configured dimension, seed and generator.
     */
    private void loadLevels() {
        // Levels load in the configuration's order; an IOException for one level stops startup,
        // and any level loaded before it stays in the map.
        for (Map.Entry<String, LevelDefinition> entry : this.config.getLevels().entrySet()) {
            String id = entry.getKey();
            try {
                // Existing data is read from the parent directory of the level's path; when none
                // is found, fresh data is made from the definition.
                CloudLevelData data = LevelDBDataSerializer.INSTANCE.load(new CloudLevelData(), this.files.level(id).getParent())
                        .orElseGet(() -> newLevelData(id, entry.getValue()));
                // Passing Runnable::run means any task handed this way runs at once on the calling
                // thread.
                LevelDBProvider provider = new LevelDBProvider(id, this.files.levelsDirectory(), data, Runnable::run);
                // Each level's CloudLevel comes from a child injector built with that level's id,
                // provider and data.
                CloudLevel level = this.injector.createChildInjector(new LevelModule(id, provider, data)).getInstance(CloudLevel.class);
                // Stored before its spawn chunks load, so getLevel already finds it during that
                // load.
                this.levels.put(id, level);
                level.loadSpawnChunks();
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to load level " + id, e);
            }
        }
    }

    private static CloudLevelData newLevelData(String id, LevelDefinition definition) {
        CloudLevelData data = new CloudLevelData();
        data.setName(id);
        data.setDimension(definition.getDimension().ordinal());
        // A number is truncated to long (12.7 gives 12); a string of digits with an optional minus
        // is parsed ("-42" gives -42, though more digits than a long holds make Long.parseLong
        // throw); any other string uses its hash ("abc" gives 96354); null or another type picks a
        // random seed, so each new level made that way gets a different seed.
        data.setSeed(switch (definition.getSeed()) {
            case Number number -> number.longValue();
            case String text when text.matches("-?\\d+") -> Long.parseLong(text);
            case String text -> text.hashCode();
            case null, default -> ThreadLocalRandom.current().nextLong();
        });
        // With no generator configured, the level uses the flat generator.
        data.setGenerator(definition.getGenerator() == null ? "flat" : definition.getGenerator());
        data.setGeneratorOptions(definition.getOptions());
        return data;
    }

    public String getName() {
        return "Dravavex";
    }

    public String getImplementationVersion() {
        // Reads the package's implementation version; when that is null, as it is for classes with
        // no such attribute in a manifest, development is reported.
        String version = CloudServer.class.getPackage().getImplementationVersion();
        return version == null ? "development" : version;
    }

    /**
     * The game version the server's block states are written for.
     */
    public String getVersion() {
        return "1.21";
    }

    public CloudGameRuleRegistry getGameRuleRegistry() {
        return CloudGameRuleRegistry.get();
    }

    public Collection<CloudLevel> getLevels() {
        // A read-only view backed by the map, so levels added later show through.
        return Collections.unmodifiableCollection(this.levels.values());
    }

    public @Nullable CloudLevel getLevel(String id) {
        return this.levels.get(id);
    }

    /**
     * The level of {@code level-name}, where new players spawn.
     */
    public CloudLevel getDefaultLevel() {
        // Null when level-name matches no configured level id.
        return this.levels.get(this.config.getLevelName());
    }

    /**
     * Saves and closes the levels and the player lists.
     */
    public void close() {
        // Iterates a copy, so players leaving the map while they are quit and disconnected do not
        // disturb the loop.
        for (CloudPlayer player : List.copyOf(this.onlinePlayers.values())) {
            player.quit();
            player.disconnect(Component.translatable("disconnect.closed"), DisconnectFailReason.UNKNOWN);
        }
        if (this.network != null) {
            this.network.close();
        }
        this.spark.close();
        // Levels close in configured order, after players are gone and the network is closed.
        this.levels.values().forEach(CloudLevel::close);
        this.profileCache.close();
        // Cleared last, so getInstance still returns this server while everything above shuts
        // down.
        instance = null;
    }

    public void shutdown() {
        // The flag is cleared before the loop is woken, so the woken loop reads it as false.
        this.running = false;
        this.tickLoop.wakeUp();
    }

    public int dispatchCommand(String line) {
        // Runs the line with the console as sender; the return value is whatever the command
        // registry reports.
        return this.commandRegistry.dispatch(new CloudCommandSourceStack(this, this.consoleSender), line);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        // Looks the name up in the profile cache, then looks that result up again to get the full
        // cached profile. When either step finds nothing, the player carries the given name and no
        // UUID.
        return this.profileCache.find(name)
                .flatMap(this.profileCache::find)
                .map(profile -> new CloudOfflinePlayer(this, profile.uuid(), profile.name()))
                .orElseGet(() -> new CloudOfflinePlayer(this, null, name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uniqueId) {
        // The UUID is always kept; the name is the cached one, or null when the cache lacks it.
        return new CloudOfflinePlayer(this, uniqueId,
                this.profileCache.find(uniqueId).map(UserProfileCache.CachedProfile::name).orElse(null));
    }

    @Override
    public Map<UUID, CloudPlayer> getOnlinePlayers() {
        // A live read-only view: later joins and quits show through, but callers cannot change the
        // map.
        return Collections.unmodifiableMap(this.onlinePlayers);
    }

    public void addOnlinePlayer(CloudPlayer player) {
        // put replaces any player already stored under the same server id.
        this.onlinePlayers.put(player.getServerId(), player);
        this.broadcaster.addPlayer(player);
    }

    /**
     * False when the player was not online.
     */
    public boolean removeOnlinePlayer(CloudPlayer player) {
        // Removes only while the id still maps to this very player, so a different player stored
        // under the same id stays online and the broadcaster is left alone.
        if (!this.onlinePlayers.remove(player.getServerId(), player)) {
            return false;
        }
        this.broadcaster.removePlayer(player);
        return true;
    }

    /**
     * Sends the message to every player and the console.
     */
    public void broadcastMessage(Component message) {
        // Hands the message over with the user broadcast permission registered in the constructor.
        this.broadcaster.broadcast(message, BROADCAST_USERS);
    }

    /**
     * Runs the task at the start of the next tick, on the primary thread.
     */
    public void runOnPrimaryThread(Runnable task) {
        // Any thread may call this; tick drains the queue after the global scheduler has ticked.
        this.primaryTasks.add(task);
    }

    void tick() {
        // Timing starts before any work, so the measured duration covers console, scheduler, task
        // and level work.
        long started = System.nanoTime();
        this.tick++;
        this.spark.tickStart();
        // Order in each tick: console lines, then scheduled tasks, queued primary tasks and
        // finally every level.
        this.processConsole();
        this.globalScheduler.tick();
        Runnable task;
        // Polls until the queue is empty, so a task queued by another task during the drain also
        // runs in this tick.
        while ((task = this.primaryTasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                log.error("A task of the primary thread failed", e);
            }
        }
        this.levels.values().forEach(CloudLevel::tick);
        long duration = System.nanoTime() - started;
        this.tickStatistics.recordTick(duration);
        // Spark receives milliseconds, so 50,000,000 ns becomes 50.0.
        this.spark.tickEnd(duration / 1.0e6);
    }

    /**
     * Runs the lines typed at the console; a line ending in a tab lists the completions of its last
     * word instead.
     */
    private void processConsole() {
        String line;
        while ((line = this.consoleLines.poll()) != null) {
            // For "  tp Ste" followed by a tab, the tab and leading spaces are dropped and "tp
            // Ste" is completed; the completions go to the console separated by spaces.
            if (line.endsWith("\t")) {
                List<String> completions = this.commandRegistry.complete(
                        new CloudCommandSourceStack(this, this.consoleSender), line.substring(0, line.length() - 1).stripLeading());
                this.consoleSender.sendMessage(Component.text("Completions: " + String.join(" ", completions)));
            } else if (!line.isBlank()) {
                this.dispatchCommand(line.strip());
            }
        }
    }

    private void readConsole() {
        // Runs on the console thread and only queues lines, leaving the commands to run on the
        // primary thread.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                this.consoleLines.add(line);
            }
        } catch (IOException e) {
            log.error("Unable to read the console", e);
        }
        // End of input or a read error shuts the server down.
        this.shutdown();
    }
}
