/*
 * Builds a fixed list of update packets from an array of blocks, two per block, and later replays
 * that list to a set of players. capture reads each block's primary and secondary state once and
 * turns them into packets through the supplied definition lookup. It then stores an unmodifiable
 * copy, which deliver only reads, so one batch can be sent to several audiences with the same
 * contents.
 */
package org.dravavex.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.player.Player;
import org.dravavex.protocol.bedrock.data.definitions.BlockDefinition;
import org.dravavex.protocol.bedrock.packet.UpdateBlockPacket;

/**
 * Immutable update packets that make a snapshot of blocks visible to a client.
 */
public class BlockUpdateBatch {

    private final List<UpdateBlockPacket> packets;

    private BlockUpdateBatch(List<UpdateBlockPacket> packets) {
        this.packets = packets;
    }

    /**
     * Captures packets representing both layers of {@code blocks} at the moment of the call.
     */
    public static BlockUpdateBatch capture(Block[] blocks, Set<UpdateBlockPacket.Flag> flags,
                                           Function<BlockState, BlockDefinition> definitions) {
        // Every element is checked before any packet is built, so a null anywhere fails without
        // partial work.
        for (Block block : blocks) {
            Objects.requireNonNull(block, "Null block in update array");
        }
        // Capacity is two packets per block; multiplyExact throws instead of wrapping if that
        // count overflows int.
        List<UpdateBlockPacket> packets = new ArrayList<>(Math.multiplyExact(blocks.length, 2));
        for (Block block : blocks) {
            BlockState[] layers = {block.getState(), block.getSecondaryState()};
            // Layer 0 carries the primary state and layer 1 the secondary, so 3 blocks give 6
            // packets in block order.
            for (int layer = 0; layer < layers.length; layer++) {
                UpdateBlockPacket packet = new UpdateBlockPacket();
                packet.setBlockPosition(block.getPosition());
                packet.setDataLayer(layer);
                packet.getFlags().addAll(flags);
                packet.setDefinition(definitions.apply(layers[layer]));
                packets.add(packet);
            }
        }
        return new BlockUpdateBatch(List.copyOf(packets));
    }

    /**
     * Sends the captured packets to every connected player of the audience.
     */
    public void deliver(Player[] audience, BiConsumer<Player, UpdateBlockPacket> send) {
        // A null audience, or a batch captured from an empty block array, sends nothing.
        if (audience == null || this.packets.isEmpty()) {
            return;
        }
        for (Player recipient : audience) {
            // Disconnected players are skipped, and each connected one receives every packet in
            // capture order.
            if (recipient.isConnected()) {
                this.packets.forEach(packet -> send.accept(recipient, packet));
            }
        }
    }
}
