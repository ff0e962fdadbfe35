// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.monitor.ping;

import java.util.Map;

/**
 * Supplies the current ping, in milliseconds, of each online player by name.
 */
@FunctionalInterface
public interface PlayerPingProvider {

    Map<String, Integer> poll();
}
