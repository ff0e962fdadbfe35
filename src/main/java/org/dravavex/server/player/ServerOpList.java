/*
 * Operator list keyed by UUID or reserved name. Claiming a name reservation carries its level and
 * player-limit bypass over to the UUID entry, and an unlisted UUID reads as level 0 without
 * bypass.
 */
package org.dravavex.server.player;

import java.nio.file.Path;
import java.util.UUID;

/**
 * User-level server operator list.
 */
public class ServerOpList extends StoredUserList<ServerOpListEntry> {

    public ServerOpList(Path path) {
        super(path, ServerOpListEntry[].class,
                (reserved, uuid, name) -> new ServerOpListEntry(uuid, name, reserved.level(), reserved.bypassesPlayerLimit()));
    }

    public int getLevel(UUID uuid) {
        return get(uuid).map(ServerOpListEntry::level).orElse(0);
    }

    public boolean canBypassPlayerLimit(UUID uuid) {
        return get(uuid).map(ServerOpListEntry::bypassesPlayerLimit).orElse(false);
    }
}
