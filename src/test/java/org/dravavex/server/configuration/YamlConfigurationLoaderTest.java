/*
 * Round-trips block states and item stacks through YamlConfigurationLoader. Each test encodes a
 * value, stores it under a key of a fresh Configuration, saves that to a temporary YAML file,
 * loads the file back and decodes the key's section, expecting a value equal to the original. The
 * loader is built over ConfigurationResolvers in which the block registry's getBlock is the only
 * lookup that is not a lambda answering null. The first test also pins the exact
 * IllegalArgumentException messages that decode gives for malformed block-state maps, and that
 * encode gives for a type with no codec.
 */
package org.dravavex.server.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Map;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.configuration.codec.ConfigurationResolvers;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YamlConfigurationLoaderTest {

    @Test
    void aBlockStateReadsBackFromTheSavedFileAndBadEntriesAreRefused(@TempDir Path directory) throws Exception {
        CloudBlockRegistry registry = CloudBlockRegistry.get();
        // Of the four resolvers only the second can find anything, so block identifiers in a
        // decoded map go through registry::getBlock. An identifier it cannot resolve is what the
        // "Unknown block" case below expects to be refused.
        var loader = new YamlConfigurationLoader(new ConfigurationResolvers(id -> null, registry::getBlock, id -> null, name -> null));
        // Growth 5 is a value the decoder must accept; the refused cases below show that 8 must be
        // rejected for the same trait.
        BlockState wheat = registry.getBlock(Identifier.parse("wheat")).withTrait(BlockTraits.GROWTH, 5);
        Configuration configuration = loader.create();
        configuration.set("crop", loader.encode(wheat));
        loader.save(configuration, directory.resolve("config.yml"));
        // getValues(false) returns only the section's top-level entries, the map shape decode
        // takes: a block entry plus a nested traits map.
        Map<String, Object> read = loader.load(directory.resolve("config.yml")).getConfigurationSection("crop").getValues(false);
        assertEquals(wheat, loader.decode(read, BlockState.class));

        // Each key is a map that decode must refuse, and its value is the exact message expected.
        // The four cases are an unknown block, a missing traits entry, a trait that wheat does not
        // accept, and a growth value out of range.
        Map<Map<String, Object>, String> refused = Map.of(
                Map.of("block", "minecraft:nope", "traits", Map.of()), "Unknown block: minecraft:nope",
                Map.of("block", "minecraft:wheat"), "Block state requires block and traits",
                Map.of("block", "minecraft:wheat", "traits", Map.of("minecraft:age", "1")), "Unknown block trait: minecraft:age",
                Map.of("block", "minecraft:wheat", "traits", Map.of("minecraft:growth", "8")), "Invalid value for block trait minecraft:growth: 8");
        refused.forEach((values, message) -> assertEquals(message,
                assertThrows(IllegalArgumentException.class, () -> loader.decode(values, BlockState.class)).getMessage()));
        assertEquals("No configuration codec for java.lang.Object",
                assertThrows(IllegalArgumentException.class, () -> loader.encode(new Object())).getMessage());
    }

    @Test
    void namedDiamondsAndAnEnchantedSwordReadBackFromTheSavedFile(@TempDir Path directory) throws Exception {
        var loader = new YamlConfigurationLoader(new ConfigurationResolvers(id -> null, CloudBlockRegistry.get()::getBlock, id -> null, name -> null));
        // The returned registry is discarded; the call is made before any ItemStack below is
        // built.
        CloudItemRegistry.get();
        Map<String, ItemStack> items = Map.of(
                "diamonds", ItemStack.builder(ItemTypes.DIAMOND).amount(3).setData(ItemDataComponents.CUSTOM_NAME, "Shiny").build(),
                "sword", ItemStack.builder(ItemTypes.DIAMOND_SWORD).setData(ItemDataComponents.ENCHANTMENTS,
                        Map.of(EnchantmentTypes.SHARPNESS, new Enchantment(EnchantmentTypes.SHARPNESS, 5))).build());
        Configuration configuration = loader.create();
        items.forEach((key, item) -> configuration.set(key, loader.encode(item)));
        loader.save(configuration, directory.resolve("config.yml"));
        Configuration read = loader.load(directory.resolve("config.yml"));
        // Each decoded stack must equal the stack that was encoded, so the amount of 3, the custom
        // name and the enchantment map all have to survive the save and load.
        items.forEach((key, item) -> assertEquals(item,
                loader.decode(read.getConfigurationSection(key).getValues(false), ItemStack.class)));
    }
}
