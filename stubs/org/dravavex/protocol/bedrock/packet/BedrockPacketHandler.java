// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.packet;

import org.dravavex.protocol.common.PacketSignal;

/**
 * Receives a session's packets, one method per packet type; each answers UNHANDLED unless
 * overridden.
 */
public interface BedrockPacketHandler {

    /**
     * Called once when the session's connection is gone.
     */
    default void onDisconnect(String reason) {
    }

    /**
     * Called for every packet the session receives; passes it to the method for its type unless
     * overridden.
     */
    default PacketSignal handlePacket(BedrockPacket packet) {
        return packet.handle(this);
    }

    default PacketSignal handle(AddEntityPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(AddItemEntityPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(AddPaintingPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(AnimatePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(AvailableCommandsPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(BlockEntityDataPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(BlockEventPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(BlockPickRequestPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(BookEditPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ClientCacheStatusPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ClientboundUpdateSoundDataPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(CommandRequestPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ContainerClosePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ContainerOpenPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(CraftingDataPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(DisconnectPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(GameRulesChangedPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(InteractPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(InventoryContentPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(InventorySlotPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(InventoryTransactionPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ItemStackRequestPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ItemStackResponsePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(LecternUpdatePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(LevelChunkPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(LevelEventPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(LevelSoundEventPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(LoginPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(MobArmorEquipmentPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(MobEquipmentPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(MoveEntityAbsolutePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(MovePlayerPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(PlaySoundPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(PlayStatusPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(PlayerActionPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(PlayerAuthInputPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(PlayerEnchantOptionsPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(PlayerHotbarPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(PlayerListPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(RecordStartedPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(RemoveEntityPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(RequestAbilityPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ResourcePackChunkDataPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ResourcePackChunkRequestPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ResourcePackClientResponsePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ResourcePackDataInfoPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ResourcePackStackPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(ResourcePacksInfoPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(SetEntityDataPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(SetEntityMotionPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(SetTimePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(SpawnParticleEffectPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(StartGamePacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(TextPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(UpdateAbilitiesPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(UpdateAttributesPacket packet) {
        return PacketSignal.UNHANDLED;
    }

    default PacketSignal handle(UpdateBlockPacket packet) {
        return PacketSignal.UNHANDLED;
    }
}
