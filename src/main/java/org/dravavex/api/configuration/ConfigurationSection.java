/*
 * Reads, writes and annotates values of a configuration tree by dotted path, from any node. The
 * root and parent links let a section find its place, getCurrentPath gives its full path, and
 * comments and inline comments can be stored for each path.
 */
package org.dravavex.api.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A node of a configuration tree, addressed by dotted paths whose segments are escaped with
 * {@link ConfigurationPath#key(String)}.
 */
public interface ConfigurationSection {

    Configuration getRoot();

    @Nullable ConfigurationSection getParent();

    String getName();

    String getCurrentPath();

    Set<String> getKeys(boolean includeSections);

    Map<String, Object> getValues(boolean includeNestedValues);

    @Nullable Object get(String path);

    Object get(String path, Object def);

    void set(String path, @Nullable Object value);

    boolean contains(String path, boolean excludeDefaults);

    /**
     * Passes false, so defaults are not excluded when checking whether the path is present.
     */
    default boolean contains(String path) {
        return contains(path, false);
    }

    @Nullable ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    List<String> getComments(String path);

    void setComments(String path, List<String> comments);

    List<String> getInlineComments(String path);

    void setInlineComments(String path, List<String> comments);
}
