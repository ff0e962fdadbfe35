package org.dravavex.api.permission;

/**
 * Who holds a permission unless told otherwise.
 */
public enum PermissionDefault {
    TRUE,
    FALSE,
    OPERATORS
}
