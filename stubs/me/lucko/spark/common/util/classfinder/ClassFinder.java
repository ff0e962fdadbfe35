// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.util.classfinder;

/**
 * Finds a loaded class by name, or returns null.
 */
@FunctionalInterface
public interface ClassFinder {

    Class<?> findClass(String name);
}
