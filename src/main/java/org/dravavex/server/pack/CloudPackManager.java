package org.dravavex.server.pack;

import com.google.inject.Singleton;

import org.dravavex.api.registry.ResourcePackRegistry;

/**
 * The resource packs the server offers to players.
 */
@Singleton
public class CloudPackManager implements ResourcePackRegistry {
}
