package org.dravavex.server.blockentity;

import java.util.List;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.block.util.RedstoneSignals;
import org.dravavex.server.blockentity.data.CloudSkullData;

/**
 * A mob head: its kind, its turn on the floor, and for a dragon head, its mouth, which moves while
 * the head is powered.
 */
public class SkullBlockEntity extends BaseBlockEntity {

    /**
     * The head block types, in the order of their kind numbers.
     */
    private static final List<BlockType> KINDS = List.of(BlockTypes.SKELETON_SKULL, BlockTypes.WITHER_SKELETON_SKULL,
            BlockTypes.ZOMBIE_HEAD, BlockTypes.PLAYER_HEAD, BlockTypes.CREEPER_HEAD, BlockTypes.DRAGON_HEAD, BlockTypes.PIGLIN_HEAD);

    private final CloudSkullData persistenceState;

    public SkullBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudSkullData());
    }

    private SkullBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudSkullData state) {
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudSkullData data() {
        return this.persistenceState;
    }

    /**
     * The turn, in degrees, of a head placed on a floor by someone looking along the yaw: one of
     * sixteen.
     */
    public static float rotationFromYaw(float yaw) {
        return Math.floorMod(Math.round(yaw * 16 / 360), 16) * 22.5f;
    }


    public void setRotation(float rotation) {
        if (this.data().getRotation() != rotation) {
            this.data().setRotation(rotation);
            this.setDirty();
            this.queueClientUpdate();
        }
    }

    /**
     * Follows the head's power: a powered dragon head moves its mouth every tick.
     */
    @Override
    public boolean onUpdate() {
        if (this.isClosed() || !this.isValid()) {
            return false;
        }
        super.onUpdate();
        this.data().setSkullType((byte) KINDS.indexOf(this.getBlockState().getType()));
        boolean moving = this.getBlockState().getType() == BlockTypes.DRAGON_HEAD && RedstoneSignals.hasNeighborSignal(this.getBlock());
        if (moving != this.data().isMouthMoving()) {
            this.data().setMouthMoving(moving);
            this.setDirty();
            this.queueClientUpdate();
        }
        if (moving) {
            this.data().setMouthTickCount(this.data().getMouthTickCount() + 1);
        }
        return moving;
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        tag.putByte("SkullType", this.data().getSkullType());
        tag.putFloat("Rotation", this.data().getRotation());
        tag.putBoolean("MouthMoving", this.data().isMouthMoving());
        tag.putInt("MouthTickCount", this.data().getMouthTickCount());
    }
}
