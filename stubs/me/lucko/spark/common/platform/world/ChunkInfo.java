// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.platform.world;

/**
 * One loaded chunk and how many entities of each type it holds.
 */
public interface ChunkInfo<E> {

    int getX();

    int getZ();

    CountMap<E> getEntityCounts();

    String entityTypeName(E type);
}
