package org.dravavex.server.configuration.validation;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Thrown when a settings file breaks one or more rules. The cause is left unset so that it can be
 * attached afterwards.
 */
@Getter
public class ConfigurationValidationException extends RuntimeException {

    private final Path file;
    private final List<ConfigurationProblem> problems;

    public ConfigurationValidationException(Path file, List<ConfigurationProblem> problems) {
        super("Invalid settings in " + file + ": " + problems.stream().map(ConfigurationProblem::toString)
                .collect(Collectors.joining("; ")));
        this.file = file;
        this.problems = List.copyOf(problems);
    }
}
