// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.sampler.source;

import java.util.Collection;
import java.util.function.Function;

/**
 * The name, version, author and description of a code source, such as a plugin.
 */
public record SourceMetadata(String name, String version, String author, String description) {

    public static <T> Collection<SourceMetadata> gather(Collection<T> sources, Function<? super T, String> name,
            Function<? super T, String> version, Function<? super T, String> author,
            Function<? super T, String> description) {
        return sources.stream().map(source -> new SourceMetadata(name.apply(source), version.apply(source),
                author.apply(source), description.apply(source))).toList();
    }
}
