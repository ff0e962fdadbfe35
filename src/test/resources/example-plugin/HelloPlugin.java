package org.example.hello;

import com.google.inject.Inject;

import java.io.IOException;
import java.nio.file.Path;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.plugin.PluginConfiguration;
import org.dravavex.api.util.Direction;
import org.slf4j.Logger;

/**
 * Made by the server at start with its own logger, data folder and configuration.
 */
public class HelloPlugin {

    private final BlockState block;

    @Inject
    public HelloPlugin(Logger logger, Path dataFolder, PluginConfiguration configuration, ConfigurationLoader loader)
            throws IOException {
        // Copies the config.yml of this jar to <data folder>/config.yml, unless it is there already.
        configuration.saveDefaultConfig();
        Configuration config = configuration.getConfig();
        logger.info("{} (data folder {})", config.get("greeting"), dataFolder);

        // Block states go in as the maps the loader makes of them, and come back through it.
        if (!config.contains("block")) {
            config.set("block", loader.encode(BlockTypes.OAK_STAIRS.getDefaultState()
                    .withTrait(BlockTraits.DIRECTION, Direction.WEST)
                    .withTrait(BlockTraits.IS_UPSIDE_DOWN, true)));
            configuration.saveConfig();
        }
        this.block = loader.decode(config.getConfigurationSection("block").getValues(false), BlockState.class);
        logger.info("Block in config.yml: {}", this.block);
    }

    public BlockState getBlock() {
        return this.block;
    }
}
