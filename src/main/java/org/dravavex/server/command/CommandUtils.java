package org.dravavex.server.command;

import lombok.experimental.UtilityClass;

import org.dravavex.api.player.OfflinePlayer;

@UtilityClass
public class CommandUtils {

    /**
     * The player's known name, or the fallback when none is known.
     */
    public String displayName(OfflinePlayer player, String fallback) {
        String name = player.getName();
        return name == null ? fallback : name;
    }
}
