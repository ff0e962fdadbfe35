// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A game rule's name and value (boolean, int or float).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GameRuleData<T> {

    private String name;
    private T value;
}
