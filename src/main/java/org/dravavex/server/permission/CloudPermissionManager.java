/*
 * Keeps permissions by name in a ConcurrentHashMap. register stores each permission under its name
 * as given and replaces any earlier one with that name. Lookup normalizes the queried name first,
 * so a registered permission is found only if its stored name is already in normalized form.
 */
package org.dravavex.server.permission;

import com.google.inject.Singleton;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.dravavex.api.permission.Permission;
import org.dravavex.api.permission.PermissionManager;

@Singleton
public class CloudPermissionManager implements PermissionManager {

    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    @Override
    public void register(Permission permission) {
        this.permissions.put(permission.name(), permission);
    }

    @Override
    public Optional<Permission> getPermission(String name) {
        return Optional.ofNullable(this.permissions.get(Permission.normalizeName(name)));
    }
}
