/*
 * Whitelist keyed by UUID or reserved name; claiming a reservation replaces it with a
 * UUID-and-name entry.
 */
package org.dravavex.server.player;

import java.nio.file.Path;
import java.util.UUID;

/**
 * User-level whitelist.
 */
public class UserWhitelist extends StoredUserList<UserWhitelistEntry> {

    public UserWhitelist(Path path) {
        super(path, UserWhitelistEntry[].class, (reserved, uuid, name) -> new UserWhitelistEntry(uuid, name));
    }
}
