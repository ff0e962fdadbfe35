// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.entity;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * An entity's metadata: typed values by key, and its flags.
 */
@ToString
@EqualsAndHashCode
public class EntityDataMap {

    private final Map<EntityDataType<?>, Object> values = new LinkedHashMap<>();
    private final Set<EntityFlag> flags = EnumSet.noneOf(EntityFlag.class);

    public <T> void set(EntityDataType<T> type, T value) {
        this.values.put(type, Objects.requireNonNull(value, "value"));
    }

    public <T> @Nullable T get(EntityDataType<T> type) {
        return type.getType().cast(this.values.get(type));
    }

    public void setFlag(EntityFlag flag, boolean value) {
        if (value) {
            this.flags.add(flag);
        } else {
            this.flags.remove(flag);
        }
    }

    public boolean getFlag(EntityFlag flag) {
        return this.flags.contains(flag);
    }

    public Set<EntityFlag> getFlags() {
        return Collections.unmodifiableSet(this.flags);
    }

    public Map<EntityDataType<?>, Object> getValues() {
        return Collections.unmodifiableMap(this.values);
    }
}
