// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.skin;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A player's skin as the player list sends it: its id and its colour (for example "#0").
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SerializedSkin {

    private String skinId;
    private String color;
}
