/*
 * Writes the full compound the mapper makes, then keeps only the keys of the properties marked
 * client-visible on the value's runtime class, so players get a subset of what is stored.
 */
package org.dravavex.server.nbt.client;

import java.util.Set;

import lombok.experimental.UtilityClass;

import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.nbt.ServerNbt;
import org.dravavex.server.nbt.annotation.NbtClientVisible;

/**
 * Writes the part of a data class that players are sent: its {@link NbtClientVisible} properties.
 */
@UtilityClass
public class ClientNbtWriter {

    public static NbtMap write(ServerNbt.Mapper mapper, Object value) {
        Set<String> visible = mapper.markedKeys(value.getClass(), NbtClientVisible.class);
        NbtMapBuilder tag = NbtMap.builder();
        // The check is by written key, so a marked property that the mapper leaves out, such as an
        // empty list, is absent here too.
        mapper.write(value).forEach((key, item) -> {
            if (visible.contains(key)) {
                tag.put(key, item);
            }
        });
        return tag.build();
    }
}
