package org.dravavex.server.configuration.validation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.configuration.ConfigurationPath;
import org.dravavex.server.configuration.GlobalConfiguration;
import org.dravavex.server.configuration.LevelConfiguration;
import org.dravavex.server.configuration.LevelDefinition;
import org.dravavex.server.configuration.codec.ConfigurationNumbers;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.exc.InvalidFormatException;

/**
 * Recursively rejects invalid configuration documents.
 */
@UtilityClass
public final class SettingsValidation {

    /**
     * Validates either a root settings object or a nested child container.
     */
    public static void validate(Path file, Object settings) {
        List<ConfigurationProblem> problems = new ArrayList<>();
        inspect(settings, "", problems);
        if (!problems.isEmpty()) {
            throw new ConfigurationValidationException(file, problems);
        }
    }

    /**
     * Converts Jackson mapping failures into a path-addressed validation
     * exception while retaining the original failure as its cause.
     */
    public static ConfigurationValidationException mappingFailure(Path file, RuntimeException failure) {
        Throwable cause = failure;
        while (!(cause instanceof JacksonException) && cause.getCause() != null) {
            cause = cause.getCause();
        }

        String path = "<document>";
        Object rejectedValue = "<unavailable>";
        String requirement = failure.getMessage();
        if (cause instanceof JacksonException mapping) {
            StringBuilder location = new StringBuilder();
            for (JacksonException.Reference reference : mapping.getPath()) {
                if (reference.getPropertyName() != null) {
                    if (!location.isEmpty()) {
                        location.append('.');
                    }
                    location.append(ConfigurationPath.key(reference.getPropertyName()));
                } else if (reference.getIndex() >= 0) {
                    location.append('[').append(reference.getIndex()).append(']');
                }
            }
            if (!location.isEmpty()) {
                path = location.toString();
            }
            if (mapping instanceof InvalidFormatException invalid) {
                rejectedValue = invalid.getValue();
            }
            requirement = mapping.getOriginalMessage();
        }

        ConfigurationValidationException exception = new ConfigurationValidationException(
                file,
                List.of(new ConfigurationProblem(path, rejectedValue, requirement))
        );
        exception.initCause(failure);
        return exception;
    }

    private static void inspect(Object settings, String prefix, List<ConfigurationProblem> problems) {
        for (Field field : settings.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }

            String name = field.getName()
                    .replaceAll("([a-z0-9])([A-Z])", "$1-$2")
                    .toLowerCase(Locale.ROOT);
            String path = prefix.isEmpty() ? name : prefix + "." + name;
            SettingConstraint constraint = field.getAnnotation(SettingConstraint.class);
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(settings);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to inspect setting " + path, e);
            }

            if (value == null) {
                if (constraint == null || !constraint.optional()) {
                    problems.add(new ConfigurationProblem(path, null, "is required"));
                }
                continue;
            }

            check(path, value, constraint, problems);
            inspectValue(path, value, problems);
        }
    }

    private static void check(String path, Object value, SettingConstraint constraint, List<ConfigurationProblem> problems) {
        if (value instanceof Number number) {
            double actual = number.doubleValue();
            double minimum = constraint == null ? Double.NEGATIVE_INFINITY : constraint.min();
            double maximum = constraint == null ? Double.POSITIVE_INFINITY : constraint.max();
            boolean inclusive = constraint == null || constraint.minInclusive();
            if (!Double.isFinite(actual) || (inclusive ? actual < minimum : actual <= minimum) || actual > maximum) {
                problems.add(new ConfigurationProblem(path, value, numericRequirement(minimum, maximum, inclusive)));
            }
            if (constraint != null && constraint.whole()) {
                try {
                    ConfigurationNumbers.longValue(value, path);
                } catch (IllegalArgumentException e) {
                    problems.add(new ConfigurationProblem(
                            path,
                            value,
                            "must be a whole number in the long range"
                    ));
                }
            }
        }
        if (constraint == null) {
            return;
        }
        if (constraint.nonBlank() && value instanceof String text && text.isBlank()) {
            problems.add(new ConfigurationProblem(path, value, "must not be blank"));
        }
        if (constraint.types().length != 0 && Arrays.stream(constraint.types())
                .noneMatch(type -> type.isInstance(value))) {
            problems.add(new ConfigurationProblem(path, value,
                    "must have one of these types: " + Arrays.toString(constraint.types())));
        }
    }

    private static String numericRequirement(double minimum, double maximum, boolean inclusive) {
        StringBuilder requirement = new StringBuilder("must be finite");
        if (Double.isFinite(minimum)) {
            requirement.append(inclusive ? " and >= " : " and > ").append(minimum);
        }
        if (Double.isFinite(maximum)) {
            requirement.append(" and <= ").append(maximum);
        }
        return requirement.toString();
    }

    private static void inspectValue(String path, Object value, List<ConfigurationProblem> problems) {
        if (value instanceof Map<?, ?> map) {
            map.forEach((key, child) -> {
                String childPath = path + "." + ConfigurationPath.key(String.valueOf(key));
                if (!(key instanceof String name) || name.isBlank() || child == null) {
                    problems.add(new ConfigurationProblem(childPath, child, "requires a nonblank key and a value"));
                } else {
                    inspectValue(childPath, child, problems);
                }
            });
        } else if (value instanceof List<?> list) {
            for (int index = 0; index < list.size(); index++) {
                Object element = list.get(index);
                String elementPath = path + "[" + index + "]";
                if (element != null && isSettingsObject(element)) {
                    inspect(element, elementPath, problems);
                } else if (!(element instanceof String)) {
                    problems.add(new ConfigurationProblem(elementPath, element, "must be a string"));
                }
            }
        } else if (isSettingsObject(value)) {
            inspect(value, path, problems);
        }
    }

    private static boolean isSettingsObject(Object value) {
        Class<?> type = value.getClass();
        return !type.isEnum()
                && (type.getEnclosingClass() == GlobalConfiguration.class
                || type.getEnclosingClass() == LevelConfiguration.class
                || type == LevelDefinition.class);
    }
}
