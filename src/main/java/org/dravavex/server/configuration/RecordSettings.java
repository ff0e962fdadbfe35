package org.dravavex.server.configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.RecordComponent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.server.configuration.codec.ConfigurationNumbers;

@UtilityClass
public class RecordSettings {

    public <T extends Record> T decode(Class<T> type, Map<String, Object> input, T defaults, boolean stringify) {
        RecordComponent[] components = type.getRecordComponents();
        Map<String, Object> remaining = new HashMap<>(input);
        Object[] values = new Object[components.length];
        try {
            for (int i = 0; i < components.length; i++) {
                RecordComponent component = components[i];
                String key = key(component);
                values[i] = remaining.containsKey(key) ? convert(component.getType(), key, remaining.remove(key), stringify)
                        : component.getAccessor().invoke(defaults);
            }
            if (!remaining.isEmpty()) {
                throw new IllegalArgumentException("Unknown settings: " + remaining.keySet());
            }
            Class<?>[] parameterTypes = new Class<?>[components.length];
            for (int i = 0; i < components.length; i++) {
                parameterTypes[i] = components[i].getType();
            }
            return type.getDeclaredConstructor(parameterTypes).newInstance(values);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Unable to construct " + type.getSimpleName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to decode " + type.getSimpleName(), e);
        }
    }

    public <T extends Record> T replacing(T original, String key, Object value) {
        return decode((Class<T>) original.getClass(), Collections.singletonMap(key, value), original, false);
    }

    private String key(RecordComponent component) {
        return component.getName().replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT);
    }

    private Object convert(Class<?> type, String key, Object value, boolean stringify) {
        return switch (value) {
            case null -> throw new IllegalArgumentException(key + " must not be null");
            case String ignored when type == String.class -> value;
            case List<?> list when type == List.class -> stringList(key, list);
            case Boolean ignored when type == boolean.class -> value;
            case String text when type == boolean.class && stringify -> textBoolean(type, key, text);
            case Object ignored when type == int.class -> ConfigurationNumbers.integer(number(key, value, stringify), key);
            case Object ignored when type == long.class -> ConfigurationNumbers.longValue(number(key, value, stringify), key);
            default -> throw mismatch(type, key, value);
        };
    }

    private List<?> stringList(String key, List<?> values) {
        if (values.stream().allMatch(value -> value == null || value instanceof String)) {
            return values;
        }
        throw new IllegalArgumentException(key + " must contain strings: " + values);
    }

    private boolean textBoolean(Class<?> type, String key, String value) {
        String text = value.trim();
        if (text.equalsIgnoreCase("true")) {
            return true;
        }
        if (text.equalsIgnoreCase("false")) {
            return false;
        }
        throw mismatch(type, key, value);
    }

    private Object number(String key, Object value, boolean stringify) {
        if (stringify && value instanceof String text) {
            try {
                return Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(key + " must be a whole number: " + value, e);
            }
        }
        return value;
    }

    private IllegalArgumentException mismatch(Class<?> type, String key, Object value) {
        return new IllegalArgumentException(key + " must be a " + type.getSimpleName() + ": " + value);
    }
}
