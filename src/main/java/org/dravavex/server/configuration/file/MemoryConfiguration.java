package org.dravavex.server.configuration.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationCodecRegistry;
import org.dravavex.api.configuration.ConfigurationPath;
import org.dravavex.api.configuration.ConfigurationSection;

/**
 * In-memory configuration whose values form a tree of LinkedHashMaps and lists with string keys.
 * Values are copied on the way in and out, and defaults are kept in a separate, optional
 * configuration.
 */
public class MemoryConfiguration implements Configuration {

    private final ConfigurationCodecRegistry codecs;
    /**
     * Cached section views keyed by top-level key, so repeated calls return the same view.
     */
    private final Map<String, Section> sections = new HashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>();
    private final Map<String, List<String>> inlineComments = new HashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Null until setDefaults or addDefault is called.
     */
    private Configuration defaults;
    private List<String> footer = List.of();

    public MemoryConfiguration(ConfigurationCodecRegistry codecs) {
        this.codecs = Objects.requireNonNull(codecs, "codecs");
    }

    /**
     * Codec registry used by this configuration and its loaders.
     *
     * @return codec registry
     */
    public ConfigurationCodecRegistry getCodecs() {
        return this.codecs;
    }

    /**
     * Returns the configuration that owns this section.
     *
     * <p>For the root configuration, this method returns {@code this}.</p>
     *
     * @return the root configuration
     */
    public Configuration getRoot() {
        return this;
    }

    /**
     * Returns the parent section.
     *
     * <p>The root configuration does not have a parent.</p>
     *
     * @return the parent section, or {@code null} for the root configuration
     */
    public ConfigurationSection getParent() {
        return null;
    }

    /**
     * Returns the local key of this section.
     *
     * @return the local section key
     */
    public String getName() {
        return "";
    }

    /**
     * Returns the absolute path of this section from the root configuration.
     *
     * @return the absolute section path
     */
    public String getCurrentPath() {
        return "";
    }

    /**
     * Returns the keys in this configuration.
     *
     * @param includeSections whether nested keys should be included as dotted paths
     * @return the keys in this configuration
     */
    @Override
    public Set<String> getKeys(boolean includeSections) {
        if (includeSections) {
            // With sections included, intermediate map keys are listed next to their leaves, as
            // produced by flatten.
            return this.getValues(true).keySet();
        }

        Set<String> keys = new LinkedHashSet<>();
        this.values.keySet().forEach(key -> keys.add(ConfigurationPath.key(key)));
        return keys;
    }

    /**
     * Returns the values contained in this configuration.
     *
     * @param includeNestedValues whether nested values should be flattened into dotted paths
     * @return the values contained in this configuration
     */
    @Override
    public Map<String, Object> getValues(boolean includeNestedValues) {
        Map<String, Object> result = copyMap(this.values);
        if (!includeNestedValues) {
            return result;
        }

        Map<String, Object> flattened = new LinkedHashMap<>();
        flatten("", result, flattened);
        return flattened;
    }

    /**
     * Returns the value at a dotted path.
     *
     * @param path relative dotted path
     * @return the value at the path
     */
    @Override
    public @Nullable Object get(String path) {
        Object value = lookup(this.values, path);
        Object fallback = this.defaults == null ? null : this.defaults.get(path);
        // Defaults are used only when the explicit value is absent. The result is a copy, so
        // changing it does not change this configuration.
        return copy(value == null ? fallback : value);
    }

    /**
     * Returns the value at a dotted path, or a fallback when it is absent.
     *
     * @param path relative dotted path
     * @param def fallback value
     * @return the value at the path or the fallback
     */
    public Object get(String path, Object def) {
        Object value = lookup(this.values, path);
        // Unlike get(String), this overload never consults defaults.
        return value == null ? def : copy(value);
    }

    /**
     * Sets a value at a relative dotted path.
     *
     * <p>Setting {@code null} removes the path.</p>
     *
     * @param path relative dotted path
     * @param value value to store, or {@code null} to remove
     */
    @Override
    public void set(String path, @Nullable Object value) {
        put(this.values, path, value);
        // Cached views over the replaced subtree would keep the old map, so they are dropped and
        // rebuilt on the next lookup.
        this.sections.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "."));
    }

    /**
     * Checks whether a value exists at a relative dotted path.
     *
     * @param path relative dotted path
     * @param excludeDefaults whether defaults should be ignored
     * @return {@code true} when the path exists
     */
    public boolean contains(String path, boolean excludeDefaults) {
        if (lookup(this.values, path) != null) {
            return true;
        }
        // An explicit value counts first; defaults are asked only when allowed and present.
        return !excludeDefaults && this.defaults != null && this.defaults.contains(path);
    }

    /**
     * Returns a child section.
     *
     * <p>If the value exists but is not a section, {@code null} is returned.</p>
     *
     * @param path relative dotted path
     * @return a live child section view, or {@code null}
     */
    @Override
    public @Nullable ConfigurationSection getConfigurationSection(String path) {
        if (path.isEmpty()) {
            return this;
        }
        // Dotted paths are resolved one segment at a time, so this cache only ever holds top-level
        // keys, and deeper views are cached by their parent Section.
        int separator = ConfigurationPaths.firstSeparator(path);
        if (separator >= 0) {
            ConfigurationSection current = getConfigurationSection(path.substring(0, separator));
            return current == null ? null : current.getConfigurationSection(path.substring(separator + 1));
        }
        Object value = get(path);
        if (!(value instanceof Map<?, ?>)) {
            return null;
        }
        if (!(lookup(this.values, path) instanceof Map<?, ?>)) {
            // A section found only in defaults gets an explicit empty map here, so the view has a
            // live map to write into; reading a section this way adds a key to the explicit
            // values.
            put(this.values, path, Map.of());
        }

        Section section = this.sections.get(path);
        if (section == null) {
            section = new Section(path);
            this.sections.put(path, section);
        }
        return section;
    }

    /**
     * Creates an empty section and returns it when accessible as a section.
     *
     * @param path relative dotted path
     * @return the created child section
     */
    public ConfigurationSection createSection(String path) {
        set(path, Map.of());
        // set replaces any existing value at the path, so earlier content there is discarded
        // before the view is returned.
        return getConfigurationSection(path);
    }

    /**
     * Sets the parent container that supplies defaults.
     *
     * <p>Throws if the chain of defaults would contain this configuration.</p>
     *
     * @param defaults default configuration supplier
     */
    @Override
    public void setDefaults(Configuration defaults) {
        // The whole chain is walked before assigning, so a cyclic argument leaves the current
        // defaults unchanged. A null argument skips the loop and is rejected by requireNonNull.
        Configuration current = defaults;
        while (current != null) {
            if (current == this) {
                throw new IllegalArgumentException("Configuration defaults cannot be cyclic");
            }
            current = current.getDefaults();
        }
        this.defaults = Objects.requireNonNull(defaults, "defaults");
    }

    /**
     * Returns the defaults container, or {@code null} when no defaults have been
     * configured.
     *
     * @return the default configuration, or {@code null}
     */
    @Override
    public Configuration getDefaults() {
        return this.defaults;
    }

    /**
     * Adds a default value.
     *
     * <p>If defaults were previously unset, this creates an unbacked default
     * container.</p>
     *
     * @param path relative dotted path
     * @param value default value
     */
    public void addDefault(String path, Object value) {
        if (this.defaults == null) {
            // Defaults created here share this configuration's codec registry and have no defaults
            // of their own.
            this.defaults = new MemoryConfiguration(this.codecs);
        }
        this.defaults.set(path, value);
    }

    /**
     * Copies default values and their comments into the explicit values, without overwriting
     * anything already set.
     */
    @Override
    public void copyDefaults() {
        if (this.defaults == null) {
            return;
        }

        Map<String, Object> mergedDefaults = new LinkedHashMap<>();
        Map<String, List<String>> defaultComments = new HashMap<>();
        Map<String, List<String>> defaultInlineComments = new HashMap<>();
        List<Configuration> chain = new ArrayList<>();
        for (Configuration current = this.defaults; current != null; current = current.getDefaults()) {
            chain.add(current);
        }
        // The farthest defaults are merged first so nearer ones override them. For example, if
        // this.defaults is A and A's defaults are B, values in A win over B.
        for (Configuration current : chain.reversed()) {
            merge(mergedDefaults, current.getValues(false));
            for (String key : current.getKeys(true)) {
                // A later put replaces the entry, so for a key it has, the nearer configuration's
                // comments win, even when its list is empty.
                defaultComments.put(key, current.getComments(key));
                defaultInlineComments.put(key, current.getInlineComments(key));
            }
        }

        Map<String, Object> flattenedDefaults = new LinkedHashMap<>();
        flatten("", mergedDefaults, flattenedDefaults);
        for (String key : flattenedDefaults.keySet()) {
            // This must run before mergeMissing; afterwards every default key would count as
            // explicit and no default comments would be copied.
            if (!contains(key, true)) {
                setComments(key, defaultComments.getOrDefault(key, List.of()));
                setInlineComments(key, defaultInlineComments.getOrDefault(key, List.of()));
            }
        }
        // Only absent keys are filled. Explicit and default maps are merged recursively, and an
        // explicit non-map value hides every default beneath it.
        mergeMissing(this.values, mergedDefaults);
    }

    /**
     * Returns footer comments.
     *
     * @return footer comments
     */
    @Override
    public List<String> getFooter() {
        return this.footer;
    }

    /**
     * Sets footer comments.
     *
     * @param comments footer comments
     */
    public void setFooter(List<String> comments) {
        // The list is copied and wrapped, so later changes to the caller's list are not seen.
        this.footer = Collections.unmodifiableList(new ArrayList<>(comments));
    }

    /**
     * Returns explicit comments for a path.
     *
     * @param path relative dotted path
     * @return comments for the path
     */
    @Override
    public List<String> getComments(String path) {
        return this.comments.getOrDefault(path, List.of());
    }

    /**
     * Sets explicit comments for a path.
     *
     * @param path relative dotted path
     * @param value comments for the path
     */
    @Override
    public void setComments(String path, List<String> value) {
        this.comments.put(path, Collections.unmodifiableList(new ArrayList<>(value)));
    }

    /**
     * Returns explicit inline comments for a path.
     *
     * @param path relative dotted path
     * @return inline comments for the path
     */
    @Override
    public List<String> getInlineComments(String path) {
        return this.inlineComments.getOrDefault(path, List.of());
    }

    /**
     * Sets explicit inline comments for a path.
     *
     * @param path relative dotted path
     * @param value inline comments for the path
     */
    @Override
    public void setInlineComments(String path, List<String> value) {
        this.inlineComments.put(path, Collections.unmodifiableList(new ArrayList<>(value)));
    }

    /**
     * This is a deep copy of the explicit values only, without any defaults.
     */
    public Map<String, Object> explicitValues() {
        return copyMap(this.values);
    }

    /**
     * An empty path returns the root map itself, not a copy; callers copy before handing values
     * out. A non-map on the way yields null.
     */
    private static Object lookup(Map<String, Object> root, String path) {
        Objects.requireNonNull(path, "path");
        if (path.isEmpty()) {
            return root;
        }
        Object current = root;
        for (String segment : ConfigurationPaths.keys(path).toArray(String[]::new)) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(segment);
        }
        return current;
    }

    private static void put(Map<String, Object> root, String path, Object value) {
        Objects.requireNonNull(path, "path");
        if (path.isEmpty()) {
            // An empty path and empty segments, as in "a..b", are rejected.
            throw new IllegalArgumentException("Cannot replace the root section");
        }
        String[] keys = ConfigurationPaths.keys(path).toArray(String[]::new);
        if (Arrays.stream(keys).anyMatch(String::isEmpty)) {
            throw new IllegalArgumentException("Empty path segment: " + path);
        }
        // The value is validated and deep-copied before the tree is touched, so an unsupported
        // type or a cycle throws with nothing changed, and later edits to the caller's object
        // never reach the stored tree.
        Object stored = copy(value);
        Map<String, Object> current = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = current.get(keys[i]);
            if (!(next instanceof Map<?, ?>)) {
                // Removing below a missing or non-map parent does nothing and creates no
                // intermediate maps.
                if (stored == null) {
                    return;
                }
                // A non-map value on the way, such as a string at "a" when setting "a.b", is
                // replaced by a new map.
                next = new LinkedHashMap<>();
                current.put(keys[i], next);
            }
            current = castMap(next);
        }
        if (stored == null) {
            current.remove(keys[keys.length - 1]);
        } else {
            current.put(keys[keys.length - 1], stored);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copyMap(Map<?, ?> value) {
        return (Map<String, Object>) copy(value);
    }

    private static Object copy(Object value) {
        return copy(value, new IdentityHashMap<>());
    }

    private static Object copy(Object value, IdentityHashMap<Object, Boolean> active) {
        // A section is stored as a snapshot of its own values, not as a live view.
        if (value instanceof ConfigurationSection section) {
            value = section.getValues(false);
        }
        if (value instanceof Map<?, ?> || value instanceof List<?>) {
            // Only the maps and lists on the current recursion path are tracked, by identity. The
            // finally removes them, so one object reached through two branches is copied twice,
            // and only a true cycle throws.
            if (active.put(value, true) != null) {
                throw new IllegalArgumentException("Cyclic configuration values are not supported");
            }
            try {
                if (value instanceof Map<?, ?> map) {
                    Map<String, Object> copy = new LinkedHashMap<>();
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        if (!(entry.getKey() instanceof String key)) {
                            throw new IllegalArgumentException("Configuration keys must be strings");
                        }
                        copy.put(key, copy(entry.getValue(), active));
                    }
                    return copy;
                }

                List<Object> copy = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    copy.add(copy(item, active));
                }
                return copy;
            } finally {
                active.remove(value);
            }
        }
        // Only null, strings, booleans and numbers are allowed as leaves; they are passed through
        // without copying.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        throw new IllegalArgumentException("Unsupported configuration value: " + value.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * Maps present on both sides are merged key by key; any other source value replaces the
     * target's with a copy.
     */
    private static void merge(Map<String, Object> target, Map<String, Object> source) {
        source.forEach((key, value) -> {
            if (value instanceof Map<?, ?> sourceChild) {
                Object targetChild = target.get(key);
                if (targetChild instanceof Map<?, ?> targetMap) {
                    merge(castMap(targetMap), castMap(sourceChild));
                    return;
                }
            }
            target.put(key, copy(value));
        });
    }

    private static void mergeMissing(Map<String, Object> target, Map<String, Object> source) {
        source.forEach((key, value) -> {
            Object current = target.get(key);
            if (current == null) {
                target.put(key, copy(value));
            } else if (current instanceof Map<?, ?> currentMap && value instanceof Map<?, ?> defaultMap) {
                mergeMissing(castMap(currentMap), castMap(defaultMap));
            }
        });
    }

    /**
     * Each map appears both as itself and through its children. For example, {a={b=1}} gives "a"
     * -> {b=1} and "a.b" -> 1, each key passed through ConfigurationPath.key.
     */
    private static void flatten(String prefix, Map<String, Object> source, Map<String, Object> target) {
        source.forEach((key, value) -> {
            String path = prefix + ConfigurationPath.key(key);
            target.put(path, copy(value));
            if (value instanceof Map<?, ?> nested) {
                flatten(path + ".", castMap(nested), target);
            }
        });
    }

    /**
     * This is a live view over a map inside the root tree. Writes change that map directly, and
     * defaults are looked up with the absolute path from resolve.
     */
    private class Section implements ConfigurationSection {

        private final String path;
        private final Map<String, Object> values;
        private final ConfigurationSection parent;
        private final Map<String, ConfigurationSection> children = new HashMap<>();

        private Section(String path) {
            // The map at this path must already exist, which getConfigurationSection ensures
            // before constructing.
            this(path, castMap(lookup(MemoryConfiguration.this.values, path)), MemoryConfiguration.this);
        }

        private Section(String path, Map<String, Object> values, ConfigurationSection parent) {
            this.path = path;
            this.parent = parent;
            this.values = values;
        }

        /**
         * Returns the configuration that owns this section.
         *
         * @return the root configuration
         */
        public Configuration getRoot() {
            return MemoryConfiguration.this;
        }

        /**
         * Returns the parent section.
         *
         * @return the parent section
         */
        public ConfigurationSection getParent() {
            return this.parent;
        }

        /**
         * Returns the local key of this section.
         *
         * @return the local section key
         */
        public String getName() {
            // The local name is the last path segment.
            return ConfigurationPaths.keys(this.path).getLast();
        }

        /**
         * Returns the absolute path of this section from the root configuration.
         *
         * @return the absolute section path
         */
        public String getCurrentPath() {
            return this.path;
        }

        /**
         * Returns the value at a path relative to this section.
         *
         * @param path relative dotted path
         * @return the value at the relative path
         */
        public Object get(String path) {
            Object value = lookup(this.values, path);
            // Defaults are keyed from the root, so the relative path is resolved first.
            return value != null ? copy(value) : MemoryConfiguration.this.defaults == null ? null :
                    MemoryConfiguration.this.defaults.get(resolve(path));
        }

        /**
         * Returns the value at a path relative to this section, or a fallback when it
         * is absent.
         *
         * @param path relative dotted path
         * @param def fallback value
         * @return the value at the relative path or the fallback
         */
        public Object get(String path, Object def) {
            Object value = lookup(this.values, path);
            return value == null ? def : copy(value);
        }

        /**
         * Sets a value at a path relative to this section.
         *
         * <p>Setting {@code null} removes the relative path.</p>
         *
         * @param path relative dotted path
         * @param value value to store, or {@code null} to remove
         */
        public void set(String path, Object value) {
            MemoryConfiguration.put(this.values, path, value);
            // Child views over the replaced subtree are dropped for the same reason as at the
            // root.
            this.children.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "."));
        }

        /**
         * Checks whether a value exists at a path relative to this section.
         *
         * @param path relative dotted path
         * @param excludeDefaults whether defaults should be ignored
         * @return {@code true} when the relative path exists
         */
        public boolean contains(String path, boolean excludeDefaults) {
            return MemoryConfiguration.lookup(this.values, path) != null || (!excludeDefaults && MemoryConfiguration.this.defaults != null && MemoryConfiguration.this.defaults.contains(resolve(path)));
        }

        /**
         * Returns a child section.
         *
         * <p>If the value exists but is not a section, {@code null} is returned.</p>
         *
         * @param path relative dotted path
         * @return a live child section view, or {@code null}
         */
        @Override
        public ConfigurationSection getConfigurationSection(String path) {
            if (path.isEmpty()) {
                return this;
            }
            int separator = ConfigurationPaths.firstSeparator(path);
            if (separator >= 0) {
                ConfigurationSection child = getConfigurationSection(path.substring(0, separator));
                return child == null ? null : child.getConfigurationSection(path.substring(separator + 1));
            }
            Object value = MemoryConfiguration.lookup(this.values, path);
            // A child counts as a section when either the explicit value or the value from
            // defaults is a map.
            if (!(value instanceof Map<?, ?>) && !(get(path) instanceof Map<?, ?>)) {
                return null;
            }
            if (!(value instanceof Map<?, ?>)) {
                // put stores a copy of Map.of(), not the argument, so the map is read back to get
                // the instance the view must wrap.
                MemoryConfiguration.put(this.values, path, Map.of());
                value = MemoryConfiguration.lookup(this.values, path);
            }
            Section section = (Section) this.children.get(path);
            // Cached children are checked by identity, because set can replace the map at a path,
            // and a view over the old map would silently lose writes.
            if (section == null || section.values != value) {
                section = new Section(resolve(path), castMap(value), this);
                this.children.put(path, section);
            }
            return section;
        }

        /**
         * Creates an empty section relative to this section.
         *
         * @param path relative dotted path
         * @return the created child section
         */
        public ConfigurationSection createSection(String path) {
            set(path, Map.of());
            return getConfigurationSection(path);
        }

        /**
         * Returns the values contained in this section.
         *
         * @param includeNestedValues whether nested values should be flattened into
         * dotted paths
         * @return the values contained in this section
         */
        @Override
        public Map<String, Object> getValues(boolean includeNestedValues) {
            Map<String, Object> result = copyMap(this.values);
            if (!includeNestedValues) {
                return result;
            }
            Map<String, Object> flattened = new LinkedHashMap<>();
            flatten("", result, flattened);
            return flattened;
        }

        /**
         * Returns the keys in this section.
         *
         * @param includeSections whether nested keys should be included as dotted paths
         * @return the keys in this section
         */
        public Set<String> getKeys(boolean includeSections) {
            if (includeSections) {
                return getValues(true).keySet();
            }
            Set<String> keys = new LinkedHashSet<>();
            this.values.keySet().forEach(key -> keys.add(ConfigurationPath.key(key)));
            return keys;
        }

        /**
         * Returns explicit comments for a path relative to this section.
         *
         * @param path relative dotted path
         * @return comments for the path
         */
        public List<String> getComments(String path) {
            return MemoryConfiguration.this.getComments(resolve(path));
        }

        /**
         * Sets explicit comments for a path relative to this section.
         *
         * @param path relative dotted path
         * @param comments comments for the path
         */
        public void setComments(String path, List<String> comments) {
            MemoryConfiguration.this.setComments(resolve(path), comments);
        }

        /**
         * Returns explicit inline comments for a path relative to this section.
         *
         * @param path relative dotted path
         * @return inline comments for the path
         */
        public List<String> getInlineComments(String path) {
            return MemoryConfiguration.this.getInlineComments(resolve(path));
        }

        /**
         * Sets explicit inline comments for a path relative to this section.
         *
         * @param path relative dotted path
         * @param comments inline comments for the path
         */
        public void setInlineComments(String path, List<String> comments) {
            MemoryConfiguration.this.setInlineComments(resolve(path), comments);
        }

        /**
         * For example, section "a.b" resolves "c" to "a.b.c", and the empty path to "a.b" itself.
         */
        private String resolve(String path) {
            if (path.isEmpty()) {
                return this.path;
            }
            return this.path.isEmpty() ? path : this.path + "." + path;
        }
    }
}
