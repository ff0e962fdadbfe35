// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.command;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

/**
 * An advertised command: its name, description, flags, aliases, and its overloads, each the list of
 * parameters one way of using it takes.
 */
@Data
public class CommandData {

    private String name;
    private String description;
    private Set<Flag> flags = EnumSet.noneOf(Flag.class);
    private List<String> aliases = new ArrayList<>();
    private List<List<CommandParamData>> overloads = new ArrayList<>();

    public enum Flag {
        NOT_CHEAT
    }
}
