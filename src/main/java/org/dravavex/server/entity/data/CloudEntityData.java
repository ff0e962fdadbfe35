/*
 * Base entity state mapped by fields: Jackson reads fields of any visibility and skips getters and
 * setters, so the Lombok accessors do not shape the JSON.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Data;

import tools.jackson.databind.annotation.JsonDeserialize;

@Data
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class CloudEntityData {

    @JsonProperty("Invulnerable")
    private boolean invulnerable;

    /**
     * These boxed values stay null when their key is absent, which keeps unset apart from zero or
     * false.
     */
    @JsonProperty("Cloudburst.BaseMaxHealth")
    private Integer baseMaxHealthOverride;

    @JsonProperty("TicksFrozen")
    private Integer ticksFrozen;

    @JsonProperty("Cloudburst.FreezeLock")
    private Boolean freezeTickingLocked;

    @JsonProperty("FromBucket")
    private Boolean fromBucket;

    /**
     * Deserialized as a LinkedHashSet, so tags keep their input order and duplicates collapse to
     * one.
     */
    @JsonProperty("Tags")
    @JsonDeserialize(as = LinkedHashSet.class)
    private Set<String> tags = new LinkedHashSet<>();
}
