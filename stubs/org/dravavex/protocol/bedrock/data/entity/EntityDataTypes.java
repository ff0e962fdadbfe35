// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.entity;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtMap;

/**
 * The entity metadata keys, each with the type of its value.
 */
@UtilityClass
public class EntityDataTypes {

    public final EntityDataType<Integer> ARMOR_STAND_POSE_INDEX = new EntityDataType<>("ARMOR_STAND_POSE_INDEX", Integer.class);
    public final EntityDataType<Short> AUX_VALUE_DATA = new EntityDataType<>("AUX_VALUE_DATA", Short.class);
    public final EntityDataType<NbtMap> DISPLAY_FIREWORK = new EntityDataType<>("DISPLAY_FIREWORK", NbtMap.class);
    public final EntityDataType<String> NAME = new EntityDataType<>("NAME", String.class);
    public final EntityDataType<Byte> NAMETAG_ALWAYS_SHOW = new EntityDataType<>("NAMETAG_ALWAYS_SHOW", Byte.class);
    public final EntityDataType<Float> SCALE = new EntityDataType<>("SCALE", Float.class);
    public final EntityDataType<Integer> VARIANT = new EntityDataType<>("VARIANT", Integer.class);

    private final Map<String, EntityDataType<?>> BY_NAME = Map.of(
            ARMOR_STAND_POSE_INDEX.getName(), ARMOR_STAND_POSE_INDEX,
            AUX_VALUE_DATA.getName(), AUX_VALUE_DATA,
            DISPLAY_FIREWORK.getName(), DISPLAY_FIREWORK,
            NAME.getName(), NAME,
            NAMETAG_ALWAYS_SHOW.getName(), NAMETAG_ALWAYS_SHOW,
            SCALE.getName(), SCALE,
            VARIANT.getName(), VARIANT);

    public @Nullable EntityDataType<?> byName(String name) {
        return BY_NAME.get(name);
    }
}
