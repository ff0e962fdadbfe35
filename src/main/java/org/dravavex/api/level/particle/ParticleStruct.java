/*
 * Structured variable whose value() maps each member name to that member's own value(), recursing
 * through nested structs.
 */
package org.dravavex.api.level.particle;

import java.util.LinkedHashMap;
import java.util.Map;

public record ParticleStruct(Map<String, ? extends ParticleVariable> members) implements ParticleVariable {

    @Override
    public Object value() {
        // LinkedHashMap keeps the members in the given map's iteration order.
        Map<String, Object> values = new LinkedHashMap<>();
        this.members.forEach((name, member) -> values.put(name, member.value()));
        return values;
    }
}
