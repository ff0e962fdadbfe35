package org.dravavex.server.configuration;

import java.util.Locale;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;

@UtilityClass
public class SettingNames {

    public String name(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }

    public <E extends Enum<E>> @Nullable E byName(Class<E> type, String name) {
        for (E value : type.getEnumConstants()) {
            if (name(value).equals(name)) {
                return value;
            }
        }
        return null;
    }
}
