package org.dravavex.api.util;

import java.util.Objects;

/**
 * A namespaced name such as {@code minecraft:stone}. A name without a namespace is in
 * {@code minecraft}.
 */
public final class Identifier {

    private final String namespace;
    private final String name;

    private Identifier(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Splits at the first colon. Both parts may hold lowercase letters, digits, '_', '-' and '.',
     * and the name also '/'; anything else is refused.
     */
    public static Identifier parse(String identifier) {
        Objects.requireNonNull(identifier, "identifier");
        int colon = identifier.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : identifier.substring(0, colon);
        String name = identifier.substring(colon + 1);
        if (!valid(namespace, false) || !valid(name, true)) {
            throw new IllegalArgumentException("Invalid identifier: " + identifier);
        }
        return new Identifier(namespace, name);
    }

    private static boolean valid(String part, boolean path) {
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/')) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.name.equals(name);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + name.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ':' + name;
    }
}
