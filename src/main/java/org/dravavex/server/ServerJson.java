/*
 * Builds one shared JsonMapper at class initialization, with a module that plugs in custom
 * deserializers for block states, block definitions and AWT colors.
 */
package org.dravavex.server;

import java.awt.Color;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.server.block.BlockDefinitionDeserializer;
import org.dravavex.server.block.BlockStateDeserializer;
import org.dravavex.server.utils.ColorDeserializer;

import tools.jackson.core.Version;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.module.SimpleModule;

/**
 * Shared Cloudburst JSON configuration.
 */
@UtilityClass
public class ServerJson {

    /**
     * Lombok's UtilityClass makes this field static, so every caller reads through the same
     * configured mapper.
     */
    public final JsonMapper MAPPER = JsonMapper.builder()
            .addModule(createModule())
            .build();

    private SimpleModule createModule() {
        // Registering a further deserializer here makes it available to every user of MAPPER.
        SimpleModule module = new SimpleModule("Cloudburst", new Version(0, 0, 1, null, null, null));
        module.addDeserializer(BlockState.class, new BlockStateDeserializer());
        module.addDeserializer(BlockDefinition.class, new BlockDefinitionDeserializer());
        module.addDeserializer(Color.class, new ColorDeserializer());
        return module;
    }
}
