package org.dravavex.api;

import org.dravavex.api.registry.BlockRegistry;

public interface Server {

    BlockRegistry getBlockRegistry();
}
