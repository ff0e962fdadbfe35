/*
 * Loads plugin jars from a folder and keeps each loaded plugin under its name, in the order
 * plugins loaded. loadPlugins lists the jars and hands each to load. load reads and checks the
 * jar's plugin.yml, opens a class loader for the jar, makes the main class through a child
 * injector and then records a container of the description and the made instance. A failure after
 * the class loader is opened closes it and leaves the map unchanged, and loadPlugins logs the
 * failure and goes on with the next jar.
 */
package org.dravavex.server.plugin;

import com.google.inject.Injector;
import com.google.inject.ProvisionException;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import lombok.Value;
import lombok.extern.log4j.Log4j2;

import org.dravavex.api.plugin.PluginContainer;
import org.dravavex.api.plugin.PluginDescription;
import org.dravavex.api.plugin.PluginManager;
import org.dravavex.server.inject.PluginModule;
import org.slf4j.LoggerFactory;

import tools.jackson.core.JacksonException;
import tools.jackson.dataformat.yaml.YAMLMapper;

/**
 * The plugins of the server, by name. Each jar of the plugins folder names its plugin in a
 * plugin.yml; the plugin's main class is made by a child injector of the server's with the
 * plugin's {@link PluginModule}, and its data folder is the folder of its name beside the jar.
 */
@Log4j2
@Singleton
public class CloudPluginManager implements PluginManager {

    private static final YAMLMapper YAML = new YAMLMapper();

    /**
     * Insertion order keeps plugins in load order, which follows the sorted jar names.
     */
    private final Map<String, PluginContainer> plugins = new LinkedHashMap<>();

    @Override
    public Optional<PluginContainer> getPlugin(String name) {
        return Optional.ofNullable(this.plugins.get(name));
    }

    @Override
    public Collection<PluginContainer> getAllPlugins() {
        // A read-only view of the live map, so plugins loaded later show through it, but callers
        // cannot add or remove any.
        return Collections.unmodifiableCollection(this.plugins.values());
    }

    /**
     * Loads the jars of the folder, made if missing, in name order. A jar that fails to load is
     * skipped with the reason logged.
     */
    public void loadPlugins(Path directory, Injector injector) {
        List<Path> jars;
        try {
            // Makes the folder on a first run so listing it cannot fail for lack of it; an
            // existing folder is left as it is.
            Files.createDirectories(directory);
            // The listing stream holds the directory open, hence try-with-resources.
            try (Stream<Path> files = Files.list(directory)) {
                // Sorting fixes the load order, so a.jar loads before b.jar, and if both name the
                // same plugin it is b.jar that is skipped.
                jars = files.filter(file -> file.getFileName().toString().endsWith(".jar")).sorted().toList();
            }
        } catch (IOException e) {
            // A folder that can't be made or listed stops the whole load, unlike a bad jar, which
            // is only skipped.
            throw new UncheckedIOException("Unable to read the plugins folder", e);
        }
        for (Path jar : jars) {
            try {
                this.load(jar, injector);
            } catch (IOException | IllegalArgumentException | JacksonException e) {
                // I/O errors, a rejected plugin.yml, a missing main class and unreadable YAML log
                // only their message, without a stack trace.
                log.error("Skipped plugin {}: {}", jar.getFileName(), e.getMessage());
            } catch (ProvisionException e) {
                // The cause is what the main class's constructor threw.
                log.error("Skipped plugin {}: it failed to start", jar.getFileName(), e.getCause());
            } catch (RuntimeException | LinkageError e) {
                // Any other runtime error or linkage error, such as a failing static initializer,
                // is logged with its stack trace.
                log.error("Skipped plugin {}: it failed to start", jar.getFileName(), e);
            }
        }
    }

    /**
     * Each rejected plugin throws IllegalArgumentException, which loadPlugins turns into a logged
     * skip.
     */
    private void load(Path jar, Injector injector) throws IOException {
        CloudPluginDescription description;
        // The jar file is closed again before the class loader opens it by URL.
        try (JarFile file = new JarFile(jar.toFile())) {
            var entry = file.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new IllegalArgumentException("the jar has no plugin.yml");
            }
            try (InputStream input = file.getInputStream(entry)) {
                description = YAML.readValue(input, CloudPluginDescription.class);
            }
        }
        // A plugin.yml that yields no object is caught here too; description, url and authors may
        // be left out.
        if (description == null || description.name() == null || description.version() == null || description.main() == null) {
            throw new IllegalArgumentException("plugin.yml must give name, version and main");
        }
        // The name is the data folder's name.
        if (!description.name().matches("\\w[\\w.-]*")) {
            throw new IllegalArgumentException("a plugin name is made of letters, digits, '_', '-' and '.': " + description.name());
        }
        // Duplicates are rejected before any class is loaded, so the first jar in sorted order
        // keeps the name.
        if (this.plugins.containsKey(description.name())) {
            throw new IllegalArgumentException("a plugin named " + description.name() + " is loaded already");
        }
        description = description.in(jar);

        // The parent is the server's class loader, so the plugin's classes can see the server's
        // API; on success the loader stays open for as long as the plugin lives.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, CloudPluginManager.class.getClassLoader());
        try {
            Class<?> mainClass;
            try {
                // Initialising the class here makes a static initializer failure surface now, as a
                // LinkageError that loadPlugins logs.
                mainClass = Class.forName(description.main(), true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("the jar has no main class " + description.main());
            }
            // For plugins/Foo.jar naming the plugin Foo the folder is plugins/Foo; an existing
            // folder is reused.
            Path dataDirectory = Files.createDirectories(jar.resolveSibling(description.name()));
            // The child injector adds PluginModule's bindings, built from the description, a
            // logger named after the plugin, the data folder and the main class, to the server's.
            Injector plugin = injector.createChildInjector(new PluginModule(description,
                    LoggerFactory.getLogger(description.name()), dataDirectory, mainClass));
            // getInstance runs the main class's constructor; if it throws, the plugin is never
            // recorded.
            this.plugins.put(description.name(), new Container(description, plugin.getInstance(mainClass)));
        } catch (Throwable e) {
            // Any failure, checked or not, closes the loader; a failure while closing is attached
            // to the first error, which is rethrown as it was.
            try {
                loader.close();
            } catch (IOException closing) {
                e.addSuppressed(closing);
            }
            throw e;
        }
        log.info("Loaded plugin {} {}", description.name(), description.version());
    }

    @Value
    private static class Container implements PluginContainer {
        PluginDescription description;
        Object plugin;
    }
}
