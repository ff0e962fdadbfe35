// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.command;

import java.util.List;

/**
 * The values a parameter takes; a soft enum's values may change while the client plays.
 */
public record CommandEnumData(String name, List<String> values, boolean soft) {
}
