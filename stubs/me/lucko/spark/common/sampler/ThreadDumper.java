// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.sampler;

/**
 * Chooses the threads a profile would sample.
 */
public interface ThreadDumper {

    /** A single given thread. */
    final class Specific implements ThreadDumper {
        private final Thread thread;

        public Specific(Thread thread) {
            this.thread = thread;
        }
    }
}
