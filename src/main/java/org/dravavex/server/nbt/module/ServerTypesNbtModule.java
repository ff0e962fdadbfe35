/*
 * Jackson module that pairs a serializer and deserializer for each of seven server types, so every
 * type written through a mapper with this module can be read back by it. Most pairs are stateless,
 * but the ItemContainer pair reads property annotations in createContextual. On reading, a new
 * container can only be built when NbtContainerSize gives its slot count; without it, a container
 * property must be filled into an existing instance, which the deserializer supports through
 * supportsUpdate.
 */
package org.dravavex.server.nbt.module;

import org.dravavex.api.entity.vehicle.BoatType;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.skin.Skin;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.potion.PotionType;
import org.dravavex.server.nbt.serializer.BoatTypeDeserializer;
import org.dravavex.server.nbt.serializer.BoatTypeSerializer;
import org.dravavex.server.nbt.serializer.EffectTypeDeserializer;
import org.dravavex.server.nbt.serializer.EffectTypeSerializer;
import org.dravavex.server.nbt.serializer.ItemContainerDeserializer;
import org.dravavex.server.nbt.serializer.ItemContainerSerializer;
import org.dravavex.server.nbt.serializer.ItemStackDeserializer;
import org.dravavex.server.nbt.serializer.ItemStackSerializer;
import org.dravavex.server.nbt.serializer.PotionEffectDeserializer;
import org.dravavex.server.nbt.serializer.PotionEffectSerializer;
import org.dravavex.server.nbt.serializer.PotionTypeDeserializer;
import org.dravavex.server.nbt.serializer.PotionTypeSerializer;
import org.dravavex.server.nbt.serializer.SkinDeserializer;
import org.dravavex.server.nbt.serializer.SkinSerializer;

import tools.jackson.databind.module.SimpleModule;

/**
 * Jackson support for the server-defined NBT-valued types: {@link ItemStack},
 * {@link Skin}, {@link ItemContainer}, {@link EffectType}, {@link BoatType},
 * {@link PotionType} and {@link PotionEffect}.
 */
public class ServerTypesNbtModule extends SimpleModule {

    public ServerTypesNbtModule() {
        // Module name, distinct from the block-state module's name.
        super("cloudburst-server-types");

        // The item stack pair is registered by type alone; nothing in this constructor configures
        // it further.
        addSerializer(ItemStack.class, new ItemStackSerializer());
        addDeserializer(ItemStack.class, new ItemStackDeserializer());

        // Skins are written as a SkinNbt compound and read back from a compound through
        // NbtTags.readTag.
        addSerializer(Skin.class, new SkinSerializer());
        addDeserializer(Skin.class, new SkinDeserializer());

        // The serializer emits one compound per slot unless NbtSkipEmpty is present. The
        // deserializer decodes every entry before changing the container, so a bad entry leaves it
        // untouched.
        addSerializer(ItemContainer.class, new ItemContainerSerializer());
        addDeserializer(ItemContainer.class, new ItemContainerDeserializer());

        // Effect types travel as a number; reading narrows it with byteValue.
        addSerializer(EffectType.class, new EffectTypeSerializer());
        addDeserializer(EffectType.class, new EffectTypeDeserializer());

        // Boat types are stored as the int variant of their VanillaBoats definition.
        addSerializer(BoatType.class, new BoatTypeSerializer());
        addDeserializer(BoatType.class, new BoatTypeDeserializer());

        // Potion types travel as a number; reading narrows it with shortValue.
        addSerializer(PotionType.class, new PotionTypeSerializer());
        addDeserializer(PotionType.class, new PotionTypeDeserializer());

        // Potion effects are stored as a compound built by PotionEffectDataSerializer.
        addSerializer(PotionEffect.class, new PotionEffectSerializer());
        addDeserializer(PotionEffect.class, new PotionEffectDeserializer());
    }
}
