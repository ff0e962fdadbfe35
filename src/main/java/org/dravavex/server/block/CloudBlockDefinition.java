/*
 * Pairs a server block state with its protocol block definition data: NBT state, runtime id, state
 * hash and translation key, as a non-final Lombok value class.
 */
package org.dravavex.server.block;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.dravavex.api.block.BlockState;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;

@Value
@NonFinal
@AllArgsConstructor
public class CloudBlockDefinition implements BlockDefinition {

    BlockState cloudState;
    NbtMap state;
    int runtimeId;
    long blockStateHash;
    String translationKey;

}
