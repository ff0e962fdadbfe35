/*
 * Hands one level's id (named "level"), its storage provider and its data to Guice as ready-made
 * instances, which are exactly what the CloudLevel constructor asks for besides the server and
 * generator registry.
 */
package org.dravavex.server.inject;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

import lombok.RequiredArgsConstructor;

import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.CloudLevelData;
import org.dravavex.server.level.provider.leveldb.LevelDBProvider;

/**
 * Per-level module: the level's id, storage and data, from which its {@link CloudLevel} is made.
 */
@RequiredArgsConstructor
public class LevelModule extends AbstractModule {

    private final String id;
    private final LevelDBProvider provider;
    private final CloudLevelData data;

    @Override
    protected void configure() {
        this.bind(String.class).annotatedWith(Names.named("level")).toInstance(this.id);
        this.bind(LevelDBProvider.class).toInstance(this.provider);
        this.bind(CloudLevelData.class).toInstance(this.data);
        // Singleton scope keeps one CloudLevel per injector, so everything there shares it.
        this.bind(CloudLevel.class).in(Scopes.SINGLETON);
    }
}
