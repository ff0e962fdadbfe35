// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.netty;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.data.CompressionAlgorithm;

/**
 * The packets of one frame. While encoding, the uncompressed buffer holds the batch's JSON before
 * the compression strategy picks a compression; after decoding, the algorithm is the one the
 * frame came with.
 */
@Data
public class BedrockBatchWrapper {

    private final List<BedrockPacketWrapper> packets = new ArrayList<>();
    private @Nullable ByteBuf uncompressed;
    private @Nullable CompressionAlgorithm algorithm;
}
