// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.entity;

import lombok.Getter;

/**
 * A typed key of entity metadata; see EntityDataTypes.
 */
@Getter
public final class EntityDataType<T> {

    private final String name;
    private final Class<T> type;

    EntityDataType(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
