/*
 * Binds the level directory under the LevelDirectory qualifier and the server's primary thread
 * under the name "primary", both as fixed instances.
 */
package org.dravavex.server.inject;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.nio.file.Path;

import lombok.RequiredArgsConstructor;

import org.dravavex.server.CloudServer;
import org.dravavex.server.inject.qualifier.LevelDirectory;

@RequiredArgsConstructor
public class CloudburstModule extends AbstractModule {

    private final CloudServer server;
    private final Path levelPath;

    @Override
    protected void configure() {
        this.bind(Path.class).annotatedWith(LevelDirectory.class).toInstance(this.levelPath);
        // The thread is read from the server once, when configure runs.
        this.bind(Thread.class).annotatedWith(Names.named("primary")).toInstance(this.server.getPrimaryThread());
    }
}
