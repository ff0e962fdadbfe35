// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entity attribute's value, bounds and default.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AttributeData {

    private String name;
    private float minimum;
    private float maximum;
    private float value;
    private float defaultValue;
}
