// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.sampler.source;

/**
 * Names the source (plugin) a class comes from, or null when unknown.
 */
@FunctionalInterface
public interface ClassSourceLookup {

    String identify(Class<?> type) throws Exception;
}
