package org.dravavex.api.configuration;

import java.util.List;

/**
 * The root section of a configuration document, with optional defaults and footer comments.
 */
public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    void addDefault(String path, Object value);

    void copyDefaults();

    List<String> getFooter();

    void setFooter(List<String> comments);
}
