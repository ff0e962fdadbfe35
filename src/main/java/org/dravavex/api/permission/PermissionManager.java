package org.dravavex.api.permission;

import java.util.Collection;
import java.util.Optional;

/**
 * The permissions the server and its plugins declare.
 */
public interface PermissionManager {

    void register(Permission permission);

    default void registerAll(Collection<Permission> permissions) {
        permissions.forEach(this::register);
    }

    Optional<Permission> getPermission(String name);
}
