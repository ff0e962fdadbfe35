// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common;

import java.nio.file.Path;
import java.util.Collection;
import java.util.logging.Level;
import java.util.stream.Stream;

import me.lucko.spark.common.command.sender.CommandSender;
import me.lucko.spark.common.monitor.ping.PlayerPingProvider;
import me.lucko.spark.common.platform.PlatformInfo;
import me.lucko.spark.common.platform.world.WorldInfoProvider;
import me.lucko.spark.common.sampler.ThreadDumper;
import me.lucko.spark.common.sampler.source.ClassSourceLookup;
import me.lucko.spark.common.sampler.source.SourceMetadata;
import me.lucko.spark.common.tick.TickHook;
import me.lucko.spark.common.tick.TickReporter;
import me.lucko.spark.common.util.classfinder.ClassFinder;

/**
 * What the host server provides to the profiler.
 */
public interface SparkPlugin {

    String getVersion();

    Path getPluginDirectory();

    /** The label of the root command, used in replies. */
    String getCommandName();

    Stream<? extends CommandSender> getCommandSenders();

    void executeAsync(Runnable task);

    /** Runs the task on the server thread. */
    void executeSync(Runnable task);

    ThreadDumper getDefaultThreadDumper();

    TickHook createTickHook();

    TickReporter createTickReporter();

    ClassSourceLookup createClassSourceLookup();

    /** Looks a class up through the loader of the plugin's own class, without initialising it. */
    default ClassFinder createClassFinder() {
        ClassLoader loader = getClass().getClassLoader();
        return name -> {
            try {
                return Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError notFound) {
                return null;
            }
        };
    }

    Collection<SourceMetadata> getKnownSources();

    PlayerPingProvider createPlayerPingProvider();

    WorldInfoProvider createWorldInfoProvider();

    PlatformInfo getPlatformInfo();

    void log(Level level, String message);

    void log(Level level, String message, Throwable failure);
}
