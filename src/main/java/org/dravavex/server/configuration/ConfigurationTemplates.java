package org.dravavex.server.configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Generated;

import org.dravavex.server.configuration.validation.ConfigurationProblem;
import org.dravavex.server.configuration.validation.ConfigurationValidationException;
import org.dravavex.server.persistence.AtomicFiles;

/**
 * Creation and rendering of bundled configuration templates.
 */
public class ConfigurationTemplates {

    private static final String FALLBACK_LANGUAGE = "en_US";

    private static final Pattern KEY = Pattern.compile("%([A-Za-z0-9._-]+)");

    @Generated
    private ConfigurationTemplates() {
    }

    public static void ensure(Path file, String resource, String language, boolean create) throws IOException {
        if (Files.exists(file)) {
            return;
        }
        if (!create) {
            throw new ConfigurationValidationException(
                    file,
                    List.of(new ConfigurationProblem("<document>", null, "must exist before reloading"))
            );
        }
        AtomicFiles.write(file, render(resource, language));
    }

    public static String render(String resource, String language) throws IOException {
        String[] parts = language.split("[_-]", -1);
        if (parts.length != 2 || !parts[0].matches("[A-Za-z]{2,3}") || !parts[1].matches("[A-Za-z]{2}")) {
            throw new IllegalArgumentException("Invalid configuration language: " + language);
        }

        String resolved = Locale.of(parts[0], parts[1]).toString();
        Map<String, String> values = new HashMap<>();
        loadTranslations(FALLBACK_LANGUAGE, values, true);
        if (!resolved.equals(FALLBACK_LANGUAGE)) {
            loadTranslations(resolved, values, false);
        }
        values.put("language", resolved);

        String template;
        try (InputStream stream = ConfigurationTemplates.class.getResourceAsStream("/" + resource)) {
            if (stream == null) {
                throw new IOException("Missing bundled configuration: " + resource);
            }
            template = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }

        Matcher matcher = KEY.matcher(template);
        StringBuilder rendered = new StringBuilder();
        while (matcher.find()) {
            String replacement = values.get(matcher.group(1));
            if (replacement == null) {
                // Untranslated keys are tolerated only inside comment lines
                int lineStart = template.lastIndexOf('\n', matcher.start()) + 1;
                String prefix = template.substring(lineStart, matcher.start()).stripLeading();
                if (!prefix.startsWith("#")) {
                    throw new IOException("Missing configuration value translation: "
                            + matcher.group(1) + " in " + resource);
                }
                replacement = matcher.group(1);
            }
            matcher.appendReplacement(rendered, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(rendered);
        return rendered.toString();
    }

    private static void loadTranslations(String language, Map<String, String> values, boolean required)
            throws IOException {
        String path = "/locale/cloudburst/configs/" + language + ".lang";
        try (InputStream stream = ConfigurationTemplates.class.getResourceAsStream(path)) {
            if (stream == null) {
                if (required) {
                    throw new IOException("Missing configuration translations: " + path);
                }
                return;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int separator = line.indexOf('=');
                    if (line.startsWith("#") || separator <= 0) {
                        continue;
                    }
                    values.put(line.substring(0, separator), line.substring(separator + 1));
                }
            }
        }
    }
}
