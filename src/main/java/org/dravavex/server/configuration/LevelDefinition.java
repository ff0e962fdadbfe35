/*
 * Describes one level's identity settings, bound by Jackson straight from fields under kebab-case
 * keys such as import-profile. Every field except dimension carries a SettingConstraint marked
 * optional.
 */
package org.dravavex.server.configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.dravavex.server.configuration.type.LevelDimension;
import org.dravavex.server.configuration.validation.SettingConstraint;
import org.dravavex.server.level.provider.migration.LevelDBImportProfile;

import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.annotation.JsonNaming;

/**
 * Both getter visibilities are NONE, so Jackson binds the private fields by name and skips the
 * Lombok getters.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
public class LevelDefinition {

    /**
     * dimension has no SettingConstraint, unlike every other field here.
     */
    private LevelDimension dimension;

    /** Optional string or whole-number seed. */
    @SettingConstraint(optional = true, whole = true, types = {String.class, Number.class})
    private Object seed;

    @SettingConstraint(optional = true, nonBlank = true)
    private String generator;

    @SettingConstraint(optional = true)
    private String options;

    /**
     * Read from the key import-profile and converted by Jackson into a LevelDBImportProfile.
     */
    @SettingConstraint(optional = true)
    private LevelDBImportProfile importProfile;
}
