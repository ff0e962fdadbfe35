/*
 * Loads level settings from YAML files. defaults() makes sure a template file is in place and
 * reads it. level() lays a level file over that shared defaults Configuration, and resolve() maps
 * the merged document onto LevelConfiguration and validates it. The defaults Configuration must
 * therefore be obtained first and passed into level().
 */
package org.dravavex.server.configuration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.experimental.UtilityClass;

import org.dravavex.api.configuration.Configuration;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.dravavex.server.configuration.validation.SettingsValidation;

@UtilityClass
public class LevelConfigurationFiles {

    public static Configuration defaults(Path file, String language, boolean create) throws IOException {
        ConfigurationTemplates.ensure(file, "cloudburst-level-defaults.yml", language, create);
        return read(file);
    }

    public static LevelConfiguration level(Path file, Configuration defaults) throws IOException {
        // A missing level file is not an error; an empty in-memory document takes its place and
        // the defaults below fill it.
        Configuration document = Files.notExists(file) ? new YamlConfigurationLoader().create() : read(file);
        // The defaults must be attached before copyDefaults is called, since that call works from
        // them.
        document.setDefaults(defaults);
        document.copyDefaults();
        return resolve(file, document);
    }

    public static LevelConfiguration resolve(Path file, Configuration document) {
        try {
            LevelConfiguration settings = ServerConfigurationMappers.SETTINGS.convertValue(document.getValues(false), LevelConfiguration.class);
            SettingsValidation.validate(file, settings);
            return settings;
        } catch (ConfigurationValidationException exception) {
            throw exception;
        } catch (RuntimeException exception) {
            throw SettingsValidation.mappingFailure(file, exception);
        }
    }

    private static Configuration read(Path file) throws IOException {
        return new YamlConfigurationLoader().load(file);
    }
}
