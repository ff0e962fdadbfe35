// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One enchanting offer: its cost in levels, its enchantments as "id level", and its network id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnchantOptionData {
    private int cost;
    private List<String> enchantments;
    private int enchantNetId;
}
