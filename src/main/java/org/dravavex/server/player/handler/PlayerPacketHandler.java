package org.dravavex.server.player.handler;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.event.player.FlightRequestSource;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.FinishUseHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.player.Ability;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.PlayerActionType;
import org.dravavex.protocol.bedrock.data.PlayerAuthInputData;
import org.dravavex.protocol.bedrock.data.PlayerBlockActionData;
import org.dravavex.protocol.bedrock.netty.codec.BedrockPacketJson;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacketHandler;
import org.dravavex.protocol.bedrock.packet.BlockEntityDataPacket;
import org.dravavex.protocol.bedrock.packet.BlockPickRequestPacket;
import org.dravavex.protocol.bedrock.packet.BookEditPacket;
import org.dravavex.protocol.bedrock.packet.CommandRequestPacket;
import org.dravavex.protocol.bedrock.packet.ContainerClosePacket;
import org.dravavex.protocol.bedrock.packet.InteractPacket;
import org.dravavex.protocol.bedrock.packet.InventoryTransactionPacket;
import org.dravavex.protocol.bedrock.packet.ItemStackRequestPacket;
import org.dravavex.protocol.bedrock.packet.LecternUpdatePacket;
import org.dravavex.protocol.bedrock.packet.MobEquipmentPacket;
import org.dravavex.protocol.bedrock.packet.MovePlayerPacket;
import org.dravavex.protocol.bedrock.packet.PlayerActionPacket;
import org.dravavex.protocol.bedrock.packet.PlayerAuthInputPacket;
import org.dravavex.protocol.bedrock.packet.RequestAbilityPacket;
import org.dravavex.protocol.bedrock.packet.UpdateBlockPacket;
import org.dravavex.protocol.common.PacketSignal;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.block.BlockPlacementResult;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.command.CloudCommandSourceStack;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.screen.CloudHudScreen;
import org.dravavex.server.container.screen.CloudLecternContainerScreen;
import org.dravavex.server.container.screen.CloudPlayerInventoryScreen;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.EntityMovementSegment;
import org.dravavex.server.item.BookEditor;
import org.dravavex.server.level.BlockUpdateBatch;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * A spawned player's packets. Each received packet waits in the player's queue and is handled when
 * the player ticks, on the primary thread.
 */
public class PlayerPacketHandler implements BedrockPacketHandler {

    private static final int USE_CLICK_BLOCK = 0;
    private static final int USE_CLICK_AIR = 1;
    private static final int USE_ON_ENTITY_INTERACT = 0;
    private static final int USE_ON_ENTITY_ATTACK = 1;
    private static final int RELEASE_CONSUME = 1;
    /**
     * How much faster than a hand the tools of each tier break blocks.
     */
    private static final Map<String, Float> TOOL_SPEEDS = Map.of("wooden", 2f, "stone", 4f, "iron", 6f, "diamond", 8f,
            "netherite", 9f, "golden", 12f);

    private final CloudPlayer player;
    private final BlockInteractionThrottle useThrottle = new BlockInteractionThrottle();
    private @Nullable BlockBreakSession breakSession;

    public PlayerPacketHandler(CloudPlayer player) {
        this.player = player;
    }

    /**
     * Queues the packet, weighed by its size on the wire.
     */
    @Override
    public PacketSignal handlePacket(BedrockPacket packet) {
        this.player.offerPacket(packet, BedrockPacketJson.write(packet).getBytes(StandardCharsets.UTF_8).length);
        return PacketSignal.HANDLED;
    }

    @Override
    public void onDisconnect(String reason) {
        this.player.getServer().runOnPrimaryThread(this.player::quit);
    }

    @Override
    public PacketSignal handle(MovePlayerPacket packet) {
        if (packet.getPosition() == null) {
            return PacketSignal.UNHANDLED;
        }
        this.move(packet.getPosition(), packet.getRotation());
        return PacketSignal.HANDLED;
    }

    /**
     * A tick of the client: where it went, what it started or stopped, the blocks it worked on.
     */
    @Override
    public PacketSignal handle(PlayerAuthInputPacket packet) {
        if (packet.getPosition() != null) {
            this.move(packet.getPosition(), packet.getRotation());
        }
        for (PlayerAuthInputData input : packet.getInputData()) {
            switch (input) {
                case START_SNEAKING, STOP_SNEAKING -> this.player.setSneaking(input == PlayerAuthInputData.START_SNEAKING);
                case START_FLYING, STOP_FLYING -> this.requestFlight(input == PlayerAuthInputData.START_FLYING, FlightRequestSource.INPUT);
                default -> {
                }
            }
        }
        for (PlayerBlockActionData action : packet.getPlayerActions()) {
            this.blockAction(action.getAction(), action.getBlockPosition(), action.getFace(), packet.getTick());
        }
        return PacketSignal.HANDLED;
    }

    /**
     * An action of the player; block actions count the server's ticks.
     */
    @Override
    public PacketSignal handle(PlayerActionPacket packet) {
        switch (packet.getAction()) {
            case START_SNEAK, STOP_SNEAK -> this.player.setSneaking(packet.getAction() == PlayerActionType.START_SNEAK);
            default -> this.blockAction(packet.getAction(), packet.getBlockPosition(), packet.getFace(), this.player.getServer().getTick());
        }
        return PacketSignal.HANDLED;
    }

    /**
     * Moves the player; the blocks it went through hear of it.
     */
    private void move(Vector3f position, @Nullable Vector3f rotation) {
        BoundingBox from = this.player.getBoundingBox();
        this.player.setPosition(position);
        if (rotation != null) {
            this.player.setRotation(rotation.getY(), rotation.getX());
        }
        this.player.getLevel().checkInsideBlocks(this.player, new EntityMovementSegment(from, this.player.getBoundingBox()));
    }

    /**
     * Runs the command with the player as its sender.
     */
    @Override
    public PacketSignal handle(CommandRequestPacket packet) {
        if (packet.getCommand() == null) {
            return PacketSignal.UNHANDLED;
        }
        String line = packet.getCommand().startsWith("/") ? packet.getCommand().substring(1) : packet.getCommand();
        this.player.getServer().getCommandRegistry().dispatch(new CloudCommandSourceStack(this.player.getServer(), this.player), line.strip());
        return PacketSignal.HANDLED;
    }

    // region Inventories

    /**
     * The player holds another hotbar slot.
     */
    @Override
    public PacketSignal handle(MobEquipmentPacket packet) {
        if (packet.getContainerId() != 0 || packet.getHotbarSlot() < 0 || packet.getHotbarSlot() >= 9) {
            return PacketSignal.UNHANDLED;
        }
        this.player.setSelectedHotbarSlot(packet.getHotbarSlot());
        return PacketSignal.HANDLED;
    }

    @Override
    public PacketSignal handle(InteractPacket packet) {
        if (packet.getAction() != InteractPacket.Action.OPEN_INVENTORY) {
            return PacketSignal.UNHANDLED;
        }
        if (this.player.getOpenInventory() instanceof CloudHudScreen) {
            this.player.openInventory(new CloudPlayerInventoryScreen(this.player));
        }
        return PacketSignal.HANDLED;
    }

    /**
     * The client closed its window; it is told so back, as it waits for that.
     */
    @Override
    public PacketSignal handle(ContainerClosePacket packet) {
        if (packet.getId() == this.player.getOpenInventory().getWindowId()) {
            this.player.closeInventory(InventoryCloseReason.PLAYER);
        } else {
            ContainerClosePacket answer = new ContainerClosePacket();
            answer.setId(packet.getId());
            this.player.sendPacket(answer);
        }
        return PacketSignal.HANDLED;
    }

    @Override
    public PacketSignal handle(ItemStackRequestPacket packet) {
        this.player.getInventoryManager().getRequests().handlePacket(packet);
        return PacketSignal.HANDLED;
    }

    /**
     * The book in the held slot edited or signed; a refused edit is undone in the client.
     */
    @Override
    public PacketSignal handle(BookEditPacket packet) {
        if (!BookEditor.edit(this.player, packet) && packet.getInventorySlot() >= 0 && packet.getInventorySlot() < 9) {
            this.player.getInventoryManager().sendSlot(this.player.getContainer(), packet.getInventorySlot());
        }
        return PacketSignal.HANDLED;
    }

    /**
     * The reader of the lectern the player has open turned its book to a page.
     */
    @Override
    public PacketSignal handle(LecternUpdatePacket packet) {
        if (this.player.getOpenInventory() instanceof CloudLecternContainerScreen screen && screen.isAvailable()
                && screen.getBlock().getPosition().equals(packet.getBlockPosition())) {
            screen.lecternEntity().setPage(packet.getPage());
        }
        return PacketSignal.HANDLED;
    }

    // endregion
    // region Using items, blocks and entities

    @Override
    public PacketSignal handle(InventoryTransactionPacket packet) {
        this.player.getInventoryManager().getRequests().acknowledgeLegacyTransaction(packet.getLegacyRequestId(), packet.getLegacySlots());
        if (this.player.isSpectator() && packet.getTransactionType() != InventoryTransactionPacket.TransactionType.NORMAL) {
            return PacketSignal.HANDLED;
        }
        switch (packet.getTransactionType()) {
            case ITEM_USE -> {
                if (packet.getActionType() == USE_CLICK_BLOCK) {
                    if (packet.getBlockFace() < 0 || packet.getBlockFace() >= Direction.values().length) {
                        return PacketSignal.HANDLED;
                    }
                    this.useOnBlock(packet.getBlockPosition(), Direction.values()[packet.getBlockFace()],
                            packet.getClickPosition() == null ? Vector3f.ZERO : packet.getClickPosition());
                } else if (packet.getActionType() == USE_CLICK_AIR) {
                    UseHandler use = CloudItemRegistry.get().getComponent(this.held().getType(), ItemBehaviors.USE);
                    if (use != null) {
                        this.hold(use.execute(this.held(), this.player));
                    }
                }
            }
            case ITEM_RELEASE -> {
                FinishUseHandler finish = CloudItemRegistry.get().getComponent(this.held().getType(), ItemBehaviors.FINISH_USE);
                if (packet.getActionType() == RELEASE_CONSUME && finish != null) {
                    this.hold(finish.execute(this.held(), this.player));
                }
            }
            case ITEM_USE_ON_ENTITY -> this.useOnEntity(packet);
            // Slot changes go by item stack requests; the client's own guesses are undone, but for
            // the book it edits, whose edit comes by itself.
            default -> {
                if (!BookEditor.isInventoryPrediction(packet.getActions())) {
                    this.player.getInventoryManager().sendAllInventories();
                }
            }
        }
        return PacketSignal.HANDLED;
    }

    /**
     * The face of a block clicked with the held item: the block's use, else the item's, else the
     * held block placed against the face. A second click on the same face right after is ignored.
     */
    private void useOnBlock(Vector3i position, Direction face, Vector3f clickPosition) {
        if (!this.useThrottle.tryAcquire(position, face, System.nanoTime())) {
            return;
        }
        Vector3i adjacent = face.relative(position);
        if (!this.player.canInteractWithBlock(position)) {
            this.resendBlocks(position, adjacent);
            return;
        }
        CloudLevel level = this.player.getLevel();
        ItemStack held = this.held();
        ItemStack result = level.useBlock(position, face, clickPosition, held, this.player);
        if (result == null) {
            return;
        }
        if (result != held) {
            this.hold(result);
            return;
        }
        BlockPlacementResult placed = held.isEmpty() || this.player.isAdventure() ? null
                : level.tryPlaceBlock(level.getBlock(adjacent), level.getBlock(position), face, clickPosition, held, this.player, true);
        if (placed == null) {
            this.resendBlocks(position, adjacent);
        } else {
            this.hold(placed.remainingItem());
        }
    }

    private void useOnEntity(InventoryTransactionPacket packet) {
        CloudEntity entity = this.player.getLevel().getEntity(packet.getRuntimeEntityId());
        if (entity == null || entity == this.player || this.player.isEntityOutOfReach(entity)) {
            return;
        }
        ItemStack held = this.held();
        if (packet.getActionType() == USE_ON_ENTITY_INTERACT) {
            entity.interact(this.player, held, packet.getClickPosition() == null ? Vector3f.ZERO : packet.getClickPosition());
        } else if (packet.getActionType() == USE_ON_ENTITY_ATTACK) {
            CloudEnchantmentRegistry enchantments = CloudEnchantmentRegistry.get();
            float damage = enchantments.modifyDamage(held, entity, 1);
            DamageSource source = DamageSource.builder(DamageTypes.PLAYER_ATTACK).causingEntity(this.player)
                    .directEntity(this.player).weaponItem(held).build();
            if (entity.damage(damage, source)) {
                enchantments.applyPostAttackEffects(held, this.player, entity);
            }
        }
    }

    /**
     * The player picks a block: the slot holding its item is held, from the inventory into the held
     * slot when it is not in the hotbar; a creative player gets the item when it has none.
     */
    @Override
    public PacketSignal handle(BlockPickRequestPacket packet) {
        if (!this.player.canInteractWithBlock(packet.getBlockPosition())) {
            return PacketSignal.HANDLED;
        }
        ItemStack picked = this.player.getLevel().pickBlock(packet.getBlockPosition());
        CloudContainer inventory = this.player.getContainer();
        int found = -1;
        for (int slot = 0; slot < inventory.size() && found < 0 && !picked.isEmpty(); slot++) {
            if (inventory.getItem(slot).isSimilar(picked)) {
                found = slot;
            }
        }
        if (found >= 9) {
            ItemStack held = this.held();
            this.hold(inventory.getItem(found));
            inventory.setItem(found, held);
        } else if (found >= 0) {
            this.player.setSelectedHotbarSlot(found);
        } else if (this.player.isCreative() && !picked.isEmpty()) {
            for (int slot = 0; slot < 9; slot++) {
                if (inventory.getItem(slot).isEmpty()) {
                    this.player.setSelectedHotbarSlot(slot);
                    break;
                }
            }
            this.hold(picked);
        }
        this.player.sendSelectedHotbarSlot();
        return PacketSignal.HANDLED;
    }

    /**
     * The client edited a block entity, such as a sign; a refused edit is undone in the client.
     */
    @Override
    public PacketSignal handle(BlockEntityDataPacket packet) {
        if (packet.getBlockPosition() == null || packet.getData() == null || !this.player.canInteractWithBlock(packet.getBlockPosition())) {
            return PacketSignal.HANDLED;
        }
        BlockEntity blockEntity = this.player.getLevel().getBlockEntity(packet.getBlockPosition());
        if (blockEntity instanceof BaseBlockEntity entity && !entity.updateFromClient(packet.getData(), this.player)) {
            this.player.getLevel().sendBlockEntityUpdate(entity, this.player);
        }
        return PacketSignal.HANDLED;
    }

    private ItemStack held() {
        return this.player.getInventory().getSelectedItem();
    }

    /**
     * What a handler gave back takes the place of the held stack.
     */
    private void hold(ItemStack item) {
        if (item != this.held()) {
            this.player.getInventory().setSelectedItem(item);
        }
    }

    // endregion
    // region Breaking blocks

    /**
     * Breaking a block, in the ticks of the input: a hit starts it, each tick of mining adds the
     * tool's progress, and the break the client predicts is made when enough progress was made.
     */
    private void blockAction(@Nullable PlayerActionType action, @Nullable Vector3i position, int faceIndex, long tick) {
        if (action == null || position == null || faceIndex < 0 || faceIndex >= Direction.values().length) {
            return;
        }
        Direction face = Direction.values()[faceIndex];
        switch (action) {
            case START_BREAK -> this.startBreak(position, face, tick);
            case CONTINUE_BREAK -> {
                if (this.breakSession == null || !this.breakSession.matches(position)) {
                    this.startBreak(position, face, tick);
                } else {
                    this.breakSession = this.advance(this.breakSession, face, tick);
                }
            }
            case BLOCK_PREDICT_DESTROY -> this.predictDestroy(position, face, tick);
            case ABORT_BREAK, STOP_BREAK -> this.breakSession = null;
            default -> {
            }
        }
    }

    private void startBreak(Vector3i position, Direction face, long tick) {
        this.breakSession = null;
        CloudLevel level = this.player.getLevel();
        if (this.player.isSpectator() || this.player.isAdventure() || !this.player.canInteractWithBlock(position)
                || level.attackBlock(position, face, this.player)) {
            return;
        }
        this.breakSession = new BlockBreakSession(position, level.getBlockState(position), this.held(), face, 0, tick);
    }

    private BlockBreakSession advance(BlockBreakSession session, Direction face, long tick) {
        return session.advance(face, Math.max(0, tick - session.inputTick()) * breakProgress(session.state(), session.tool()), tick);
    }

    /**
     * The client broke the block: the break is made when the session at the block, with the tool
     * still held, has made enough progress; a creative player's break needs none. A refused break
     * shows the client the block again.
     */
    private void predictDestroy(Vector3i position, Direction face, long tick) {
        CloudLevel level = this.player.getLevel();
        BlockState state = level.getBlockState(position);
        ItemStack tool = this.held();
        BlockBreakSession session = this.breakSession;
        if (session != null && session.matches(position, state, tool)) {
            session = this.advance(session, face, tick);
        }
        boolean confirmed = this.player.isCreative()
                ? this.player.canInteractWithBlock(position)
                : session != null && session.matches(position, state, tool) && session.canConfirmPrediction();
        if (!confirmed) {
            this.breakSession = null;
            this.resendBlocks(position);
            return;
        }
        level.breakBlock(position, tool, this.player, true);
        this.breakSession = session == null ? null : session.continueAfterBreak(level.getBlockState(position), this.held());
    }

    /**
     * One tick of mining with the tool: by hand a block of hardness h takes 30 h ticks, a tool of a
     * tier that much faster takes less; a block of no hardness breaks at once, and one of a negative
     * hardness never.
     */
    private static double breakProgress(BlockState state, ItemStack tool) {
        float hardness = state.getHardness();
        if (hardness <= 0) {
            return hardness == 0 ? 1 : 0;
        }
        String name = tool.getType().getId().getName();
        float speed = 1;
        if (name.endsWith("_pickaxe") || name.endsWith("_axe") || name.endsWith("_shovel") || name.endsWith("_hoe")) {
            speed = TOOL_SPEEDS.getOrDefault(name.substring(0, name.indexOf('_')), 1f);
        }
        return speed / (hardness * 30);
    }

    /**
     * Sends the player the blocks as they are, undoing what its client guessed.
     */
    private void resendBlocks(Vector3i... positions) {
        CloudLevel level = this.player.getLevel();
        Block[] blocks = new Block[positions.length];
        for (int i = 0; i < positions.length; i++) {
            blocks[i] = level.getBlock(positions[i]);
        }
        BlockUpdateBatch.capture(blocks, EnumSet.of(UpdateBlockPacket.Flag.NETWORK), BlockPalette.INSTANCE::getDefinition)
                .deliver(new Player[]{this.player}, (player, packet) -> this.player.sendPacket(packet));
    }

    // endregion
    // region Flight

    @Override
    public PacketSignal handle(RequestAbilityPacket packet) {
        if (packet.getAbility() != org.dravavex.protocol.bedrock.data.Ability.FLYING) {
            return PacketSignal.UNHANDLED;
        }
        this.requestFlight(packet.isBoolValue(), FlightRequestSource.ABILITY_REQUEST);
        return PacketSignal.HANDLED;
    }

    /**
     * A player flies when its game mode lets it, or, with {@code allow-flight}, in survival and
     * adventure; else the client is told it does not.
     */
    private void requestFlight(boolean flying, FlightRequestSource source) {
        if (flying && !this.player.getAbilities().get(Ability.MAY_FLY)
                && !(this.player.getServer().getConfig().isAllowFlight() && !this.player.isSpectator())) {
            this.player.getAbilities().update();
            return;
        }
        FlightRequests.apply(this.player, flying, source);
    }

    // endregion
}
