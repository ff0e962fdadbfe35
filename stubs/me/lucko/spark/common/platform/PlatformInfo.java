// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.platform;

/**
 * Describes the host the profiler runs in.
 */
public interface PlatformInfo {

    Type getType();

    String getName();

    String getBrand();

    String getVersion();

    String getMinecraftVersion();

    enum Type {
        SERVER
    }
}
