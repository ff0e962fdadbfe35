package org.dravavex.api.permission;

import java.util.Locale;

/**
 * A named permission with its description and who holds it by default.
 */
public record Permission(String name, String description, PermissionDefault defaultValue) {

    public Permission {
        name = normalizeName(name);
    }

    /**
     * Permission names are compared trimmed and in lower case.
     */
    public static String normalizeName(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
