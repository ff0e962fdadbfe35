// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.command;

import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * One parameter of a command overload: a native type, or the values of an enum.
 */
@Data
public class CommandParamData {

    private String name;
    private boolean optional;
    private @Nullable CommandParam type;
    private @Nullable CommandEnumData enumData;
}
