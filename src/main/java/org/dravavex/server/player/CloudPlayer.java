package org.dravavex.server.player;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.player.KickCause;
import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.event.entity.TeleportCause;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.permission.Permission;
import org.dravavex.api.permission.PermissionDefault;
import org.dravavex.api.player.Ability;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.player.Player;
import org.dravavex.api.player.PlayerAbilities;
import org.dravavex.api.util.PlayerDataKey;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.protocol.bedrock.data.AttributeData;
import org.dravavex.protocol.bedrock.data.DisconnectFailReason;
import org.dravavex.protocol.bedrock.data.skin.SerializedSkin;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.MovePlayerPacket;
import org.dravavex.protocol.bedrock.packet.PlayStatusPacket;
import org.dravavex.protocol.bedrock.packet.PlayerHotbarPacket;
import org.dravavex.protocol.bedrock.packet.StartGamePacket;
import org.dravavex.protocol.bedrock.packet.TextPacket;
import org.dravavex.protocol.bedrock.packet.UpdateAbilitiesPacket;
import org.dravavex.protocol.bedrock.packet.UpdateAttributesPacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.command.CloudConsoleCommandSender;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.ContainerListener;
import org.dravavex.server.container.screen.CloudInventoryScreen;
import org.dravavex.server.container.view.CloudPlayerInventory;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.CloudEquippedLivingEntity;
import org.dravavex.server.entity.data.CloudEquipmentData;
import org.dravavex.server.entity.projectile.EntityProjectile;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.network.GameplayPacketQueue;
import org.dravavex.server.network.LevelTimePacketFactory;
import org.dravavex.server.network.NetworkEntityAttribute;
import org.dravavex.server.network.PacketLimiter;
import org.dravavex.server.network.PlayerListPackets;
import org.dravavex.server.network.SoundPacketFactory;
import org.dravavex.server.network.nethernet.CloudNetherNetInitializer;
import org.dravavex.server.network.nethernet.CloudNetherNetPeer;
import org.dravavex.server.player.handler.PlayerPacketHandler;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudRecipeRegistry;

/**
 * A connected player, as an entity of its level. It is made once its login and resource packs are
 * done, from its stored data, and stored again when it quits.
 */
@Log4j2
public class CloudPlayer extends CloudEquippedLivingEntity implements Player, ContainerListener {

    private static final float DEFAULT_MOVEMENT_SPEED = 0.1f;
    private static final SerializedSkin NO_SKIN = new SerializedSkin("", "#0");

    @Getter
    private final BedrockServerSession session;
    private final CloudOfflinePlayer profile;
    @Getter
    private final String xuid;
    @Getter
    private final CloudContainer container = new CloudContainer(36);
    @Getter
    private final CloudContainer enderChest = new CloudContainer(27);
    /**
     * The slots of the client's UI: the cursor in 0, the crafting grid in 28 to 31, what a craft
     * made in 50.
     */
    @Getter
    private final CloudContainer uiContainer = new CloudContainer(51);
    private final CloudPlayerInventory inventory = new CloudPlayerInventory(this);
    private final Abilities abilities = new Abilities();
    private final PlayerSaveData saveData = new PlayerSaveData();
    @Getter
    private final PlayerExperience experience = new PlayerExperience();
    private final GameplayPacketQueue packets = new GameplayPacketQueue();
    private final PlayerPacketHandler packetHandler = new PlayerPacketHandler(this);
    @Getter
    private final PlayerInventoryManager inventoryManager = new PlayerInventoryManager(this);
    /**
     * The entities shown to the player by its view of the chunks around it.
     */
    private Set<CloudEntity> shownEntities = Set.of();
    /**
     * The chunks whose block entities the player was sent.
     */
    private Set<Long> viewedChunks = Set.of();
    private GameMode gameMode;
    @Getter
    private int selectedHotbarSlot;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private int foodTickTimer;
    private boolean seenCredits;
    private float baseMovementSpeed = DEFAULT_MOVEMENT_SPEED;
    private boolean sneaking;
    private boolean spawned;
    private @Nullable CloudChunk viewCenter;
    private List<AttributeData> sentAttributes = List.of();
    /**
     * The server tick until which the items of each type cannot be used.
     */
    private final Map<ItemType, Integer> itemCooldowns = new HashMap<>();

    public CloudPlayer(BedrockServerSession session, UUID uuid, String name, String xuid, Location location) {
        super(EntityTypes.PLAYER, location, new CloudEquipmentData());
        this.session = session;
        this.profile = new CloudOfflinePlayer(this.server, uuid, name);
        this.xuid = xuid;
        this.gameMode = this.server.getConfig().getGamemode();
    }

    /**
     * Makes the player of a finished login from its stored data, puts it in its level and tells it
     * and the other players; disconnects it when its data cannot be read or its spawn is refused.
     */
    public static void join(CloudServer server, BedrockServerSession session, UUID uuid, String name, String xuid) {
        PlayerDataKey key = uuid::toString;
        NbtMap tag;
        try {
            tag = server.getPlayerDataSerializer().read(key).orElse(null);
        } catch (IOException e) {
            log.error("Unable to read the data of player {}", name, e);
            ((CloudNetherNetPeer) session.getPeer()).disconnectSession(session, DisconnectFailReason.UNKNOWN,
                    Component.translatable("disconnectionScreen.noReason"), Locale.US);
            return;
        }
        CloudLevel level = tag != null && tag.get("Level") instanceof String id && server.getLevel(id) != null
                ? server.getLevel(id) : server.getDefaultLevel();
        Location stored = tag == null ? null : CloudEntityRegistry.storedLocation(tag, level);
        Location location = stored != null ? stored
                : Location.from(level.getData().getSpawn().toFloat().add(0.5f, 0, 0.5f), level);

        CloudPlayer player = new CloudPlayer(session, uuid, name, xuid, location);
        player.initialize();
        if (tag != null) {
            player.loadNbt(tag);
        }
        if (player.saveData.gameMode() == null || server.getConfig().isForceGamemode()) {
            player.gameMode = server.getConfig().getGamemode();
        } else {
            player.gameMode = player.saveData.gameMode();
        }
        player.abilities.reset();
        player.packets.limit(PacketLimiter.create(server.getConfig().getNetwork().getPacketLimits()));
        session.setPacketHandler(player.packetHandler);
        if (!player.spawn()) {
            player.disconnect(Component.translatable("disconnectionScreen.noReason"), DisconnectFailReason.UNKNOWN);
            return;
        }
        player.completeSpawn();
        // A connection closed before the player's handler took over was not heard of.
        if (!session.isConnected()) {
            player.quit();
        }
    }

    /**
     * Tells the player of its level, its state and the players and entities around, and the others
     * of the player.
     */
    private void completeSpawn() {
        StartGamePacket start = new StartGamePacket();
        start.setUniqueEntityId(this.getUniqueId());
        start.setRuntimeEntityId(this.getRuntimeId());
        start.setPlayerGameMode(this.gameMode.getValue());
        start.setPlayerPosition(this.position);
        start.setLevelName(this.level.getId());
        LevelTimePacketFactory.writeGameRules(this, start.getGameRules());
        this.sendPacket(start);
        this.server.getCommandRegistry().sendCommands(this);
        CloudRecipeRegistry.get().sendRecipes(this);
        this.sendPacket(LevelTimePacketFactory.time(this));
        this.sendPacket(LevelTimePacketFactory.gameRules(this));
        this.abilities.update();
        this.sendAttributes();
        for (CloudContainer shown : List.of(this.container, this.uiContainer, this.armor.getContainer(), this.offhand.getContainer())) {
            shown.addContainerListener(this);
        }
        this.inventoryManager.sendAllInventories();
        this.sendSelectedHotbarSlot();

        this.server.addOnlinePlayer(this);
        this.sendPacket(PlayerListPackets.snapshot(this.server.getOnlinePlayers().values(), player -> true,
                CloudPlayer::listProfile));
        BedrockPacket addition = PlayerListPackets.additions(List.of(listProfile(this)));
        for (CloudPlayer other : this.others()) {
            other.sendPacket(addition);
            // Those who see the chunk see the player.
            other.updateView();
        }
        this.updateView();
        this.spawned = true;
        PlayStatusPacket status = new PlayStatusPacket();
        status.setStatus(PlayStatusPacket.Status.PLAYER_SPAWN);
        this.sendPacket(status);
        // The login is over.
        if (this.session.getPeer().getChannel().pipeline().get(CloudNetherNetInitializer.LOGIN_TIMEOUT) != null) {
            this.session.getPeer().getChannel().pipeline().remove(CloudNetherNetInitializer.LOGIN_TIMEOUT);
        }
        log.info("{} joined{} at {} in level '{}'", this.getName(),
                this.server.getConfig().isLogIps() ? " from " + this.getAddress() : "", this.position, this.level.getId());
        this.server.broadcastMessage(Component.translatable("multiplayer.player.joined", Component.text(this.getName())));
    }

    /**
     * The connection is gone: the player is stored, leaves its level and the other players' lists,
     * and everyone is told. Runs on the primary thread, once.
     */
    public void quit() {
        if (!this.server.removeOnlinePlayer(this)) {
            return;
        }
        this.inventoryManager.closeScreen(InventoryCloseReason.PLAYER);
        this.save();
        this.packets.close();
        this.shownEntities.forEach(entity -> entity.despawnFrom(this));
        this.shownEntities = Set.of();
        this.remove(EntityRemoveCause.DISCARD);
        BedrockPacket removal = PlayerListPackets.removal(this.getServerId());
        for (CloudPlayer other : this.others()) {
            other.sendPacket(removal);
        }
        this.server.broadcastMessage(Component.translatable("multiplayer.player.left", Component.text(this.getName())));
    }

    /**
     * Writes the player's data under {@code playerdata/<uuid>.dat} of the server's primary level.
     */
    public void save() {
        PlayerDataKey key = this.getServerId()::toString;
        try {
            this.server.getPlayerDataSerializer().write(key, this.saveNbt());
        } catch (IOException e) {
            log.error("Unable to save the data of player {}", this.getName(), e);
        }
    }

    private List<CloudPlayer> others() {
        return PlayerListPackets.incrementalViewers(this.server.getOnlinePlayers().values(), this.getServerId(),
                CloudPlayer::getServerId, player -> true);
    }

    private static PlayerListPackets.Profile listProfile(CloudPlayer player) {
        return new PlayerListPackets.Profile(player.getServerId(), player.getUniqueId(), player.getName(), NO_SKIN, player.xuid);
    }

    // region Persistence

    @Override
    protected void initEntity() {
        this.setDefaultMaxHealth(20);
        super.initEntity();
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        PlayerSaveData.Food food = this.saveData.load(tag);
        this.foodLevel = food.level();
        this.saturation = food.saturation();
        this.exhaustion = food.exhaustion();
        this.foodTickTimer = food.tickTimer();
        PlayerSaveData.loadInventories(tag, this.container, this.enderChest);
        PlayerSaveData.Progress progress = PlayerSaveData.Progress.read(tag, this.experience.enchantmentSeed(), DEFAULT_MOVEMENT_SPEED);
        this.experience.load(progress.experience(), progress.experienceLevel(), progress.enchantmentSeed());
        this.seenCredits = progress.seenCredits();
        this.baseMovementSpeed = progress.baseMovementSpeed();
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        this.saveData.setLevelId(this.level.getId());
        this.saveData.setGameMode(this.gameMode);
        this.saveData.save(tag, new PlayerSaveData.Food(this.foodLevel, this.saturation, this.exhaustion, this.foodTickTimer), null);
        PlayerSaveData.saveInventories(tag, this.container, this.enderChest);
        new PlayerSaveData.Progress(this.experience.points(), this.experience.level(), this.experience.enchantmentSeed(),
                this.seenCredits, this.baseMovementSpeed).write(tag, DEFAULT_MOVEMENT_SPEED);
    }

    @Override
    protected Set<String> customKeys() {
        return PlayerSaveData.ownedKeys();
    }

    /**
     * A player is kept in its file, not with the chunk it stands in; the chunk lists it among its
     * players.
     */
    @Override
    protected void markChunkDirty() {
    }

    /**
     * Also tells the player where it went.
     */
    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (!super.teleport(location, cause)) {
            return false;
        }
        MovePlayerPacket packet = new MovePlayerPacket();
        packet.setRuntimeEntityId(this.getRuntimeId());
        packet.setPosition(this.getPosition());
        packet.setRotation(Vector3f.from(this.getPitch(), this.getYaw(), this.getYaw()));
        packet.setMode(MovePlayerPacket.Mode.TELEPORT);
        this.sendPacket(packet);
        return true;
    }

    @Override
    protected void enterChunk(CloudChunk chunk) {
        chunk.getPlayers().add(this);
    }

    @Override
    protected void leaveChunk(CloudChunk chunk) {
        chunk.getPlayers().remove(this);
    }

    // endregion
    // region Ticking and the view

    /**
     * Handles the packets received since the last tick, then ticks as an entity.
     */
    @Override
    protected boolean tickEntity(int currentTick, int tickDiff) {
        this.packets.drain(packet -> {
            try {
                packet.handle(this.packetHandler);
            } catch (RuntimeException e) {
                log.warn("Unable to handle {} from {}", packet.getClass().getSimpleName(), this.getName(), e);
            }
        });
        if (this.isClosed()) {
            return false;
        }
        boolean ticking = super.tickEntity(currentTick, tickDiff);
        PeacefulRecovery.tick(this, this.age, this.server.getDifficulty());
        if (this.getChunk() != this.viewCenter) {
            this.updateView();
        }
        this.sendAttributes();
        return ticking;
    }

    /**
     * Takes a packet of the connection to handle at the next tick.
     */
    public void offerPacket(BedrockPacket packet, int size) {
        if (!this.packets.offer(packet, size)) {
            log.debug("Dropped {} from {}: too many packets waiting", packet.getClass().getSimpleName(), this.getName());
        }
    }

    /**
     * Shows the player the entities and players of the loaded chunks within the view distance of
     * its chunk, and hides those no longer within it.
     */
    private void updateView() {
        CloudChunk center = this.getChunk();
        this.viewCenter = center;
        Set<CloudEntity> visible = new HashSet<>();
        Set<Long> viewed = new HashSet<>();
        if (center != null) {
            int radius = this.server.getConfig().getViewDistance();
            for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    CloudChunk chunk = this.level.getLoadedChunk(CloudChunk.key(x, z));
                    if (chunk != null) {
                        visible.addAll(chunk.getEntities());
                        visible.addAll(chunk.getPlayers());
                        viewed.add(chunk.getKey());
                        if (!this.viewedChunks.contains(chunk.getKey())) {
                            chunk.getBlockEntities().stream().filter(BaseBlockEntity::isSpawnable)
                                    .forEach(blockEntity -> this.level.sendBlockEntityUpdate(blockEntity, this));
                        }
                    }
                }
            }
        }
        visible.remove(this);
        for (CloudEntity entity : this.shownEntities) {
            if (!visible.contains(entity)) {
                entity.despawnFrom(this);
            }
        }
        visible.forEach(entity -> entity.spawnTo(this));
        this.shownEntities = visible;
        this.viewedChunks = viewed;
    }

    /**
     * A player is not shown to itself.
     */
    @Override
    public void spawnTo(CloudPlayer player) {
        if (player != this) {
            super.spawnTo(player);
        }
    }

    /**
     * Whether the chunk is within the view distance of the spawned player's chunk.
     */
    public boolean isChunkSent(int chunkX, int chunkZ) {
        CloudChunk center = this.viewCenter;
        int radius = this.server.getConfig().getViewDistance();
        return this.spawned && center != null && Math.abs(chunkX - center.getX()) <= radius && Math.abs(chunkZ - center.getZ()) <= radius;
    }

    public boolean isSpawned() {
        return this.spawned;
    }

    private void sendAttributes() {
        List<AttributeData> attributes = List.of(
                NetworkEntityAttribute.encodeHealth(this.getHealth(), (int) this.getMaxHealth()),
                NetworkEntityAttribute.HUNGER.encode(this.foodLevel),
                NetworkEntityAttribute.SATURATION.encode(this.saturation),
                NetworkEntityAttribute.EXHAUSTION.encode(this.exhaustion),
                NetworkEntityAttribute.MOVEMENT_SPEED.encode(this.baseMovementSpeed),
                NetworkEntityAttribute.EXPERIENCE_LEVEL.encode(this.experience.level()),
                NetworkEntityAttribute.EXPERIENCE.encode(this.experience.progress()));
        if (!attributes.equals(this.sentAttributes)) {
            this.sentAttributes = attributes;
            UpdateAttributesPacket packet = new UpdateAttributesPacket();
            packet.setRuntimeEntityId(this.getRuntimeId());
            packet.getAttributes().addAll(attributes);
            packet.setTick(this.server.getTick());
            this.sendPacket(packet);
        }
    }

    // endregion
    // region Connection

    public void sendPacket(BedrockPacket packet) {
        this.session.sendPacket(packet);
    }

    /**
     * Tells the client why and closes its connection; the player quits at the next tick.
     */
    public void disconnect(Component reason, DisconnectFailReason failReason) {
        ((CloudNetherNetPeer) this.session.getPeer()).disconnectSession(this.session, failReason, reason, Locale.US);
    }

    @Override
    public void kick(Component reason, KickCause cause) {
        log.info("Kicked {} ({}): {}", this.getName(), cause, CloudConsoleCommandSender.text(reason));
        this.disconnect(reason, DisconnectFailReason.KICKED);
    }

    @Override
    public boolean isConnected() {
        return this.session.isConnected();
    }

    @Override
    public boolean isOnline() {
        return this.server.getOnlinePlayers().get(this.getServerId()) == this;
    }

    @Override
    public @Nullable InetSocketAddress getAddress() {
        return this.session.getSocketAddress() instanceof InetSocketAddress address ? address : null;
    }

    @Override
    public int getPing() {
        return this.session.getPeer().getPing();
    }

    // endregion
    // region Player

    @Override
    public OfflinePlayer getProfile() {
        return this.profile;
    }

    @Override
    public String getName() {
        return this.profile.name();
    }

    @Override
    public void sendMessage(Component message) {
        TextPacket packet = new TextPacket();
        packet.setType(TextPacket.Type.RAW);
        packet.setMessage(CloudConsoleCommandSender.text(message));
        this.sendPacket(packet);
    }

    /**
     * A permission that no one declared is held by operators.
     */
    @Override
    public boolean hasPermission(String permission) {
        PermissionDefault holders = this.server.getPermissionManager().getPermission(permission)
                .map(Permission::defaultValue)
                .orElse(PermissionDefault.OPERATORS);
        return switch (holders) {
            case TRUE -> true;
            case FALSE -> false;
            case OPERATORS -> this.isOp();
        };
    }

    /**
     * Whether {@code ops.json} lists the player at {@code op-permission-level} or above.
     */
    @Override
    public boolean isOp() {
        ServerOpList operators = this.server.getOperators();
        return operators.contains(this.getServerId())
                && operators.getLevel(this.getServerId()) >= this.server.getConfig().getOpPermissionLevel();
    }

    @Override
    public GameMode getGameMode() {
        return this.gameMode;
    }

    @Override
    public PlayerAbilities getAbilities() {
        return this.abilities;
    }

    @Override
    public CloudPlayerInventory getInventory() {
        return this.inventory;
    }

    @Override
    public boolean isSneaking() {
        return this.sneaking;
    }

    @Override
    public long getPlayerTime() {
        return this.level.getDefaultClock().getTotalTicks();
    }

    @Override
    public boolean isPlayerTimeRelative() {
        return true;
    }

    @Override
    public int getFoodLevel() {
        return this.foodLevel;
    }

    @Override
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    @Override
    public float getSaturation() {
        return this.saturation;
    }

    @Override
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public float getWidth() {
        return 0.6f;
    }

    @Override
    public float getHeight() {
        return 1.8f;
    }

    /**
     * Closes the screen the player has open, if any, as the player would.
     */
    public void closeInventory() {
        this.closeInventory(InventoryCloseReason.PLAYER);
    }

    public void closeInventory(InventoryCloseReason reason) {
        this.inventoryManager.closeScreen(reason);
    }

    /**
     * Opens the screen in place of the one open; false when it cannot open.
     */
    public boolean openInventory(CloudInventoryScreen screen) {
        return this.inventoryManager.openScreen(screen);
    }

    /**
     * The screen the player has open, the HUD when no window is.
     */
    public CloudInventoryScreen getOpenInventory() {
        return this.inventoryManager.getScreen();
    }

    /**
     * A slot of a container the player is shown changed: the client is sent it, after the responses
     * when it changed within a batch of item stack requests.
     */
    @Override
    public void onInventorySlotChange(Container container, int slot) {
        if (!this.inventoryManager.getRequests().deferInventorySlotUpdate(container, slot)) {
            this.inventoryManager.sendSlot(container, slot);
        }
    }

    @Override
    public void onInventoryContentsChange(Container container) {
        if (!this.inventoryManager.getRequests().deferInventoryContentsUpdate(container)) {
            for (int slot = 0; slot < container.size(); slot++) {
                this.inventoryManager.sendSlot(container, slot);
            }
        }
    }

    public void setSelectedHotbarSlot(int slot) {
        this.selectedHotbarSlot = Objects.checkIndex(slot, 9);
    }

    /**
     * Tells the client which hotbar slot the player holds.
     */
    public void sendSelectedHotbarSlot() {
        PlayerHotbarPacket packet = new PlayerHotbarPacket();
        packet.setSelectedHotbarSlot(this.selectedHotbarSlot);
        packet.setContainerId(PlayerInventoryManager.INVENTORY_WINDOW);
        packet.setSelectHotbarSlot(true);
        this.sendPacket(packet);
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Throws the item from the player's eyes the way it looks.
     */
    public void dropItem(ItemStack item) {
        this.level.dropItem(this.position.add(0, 1.32f, 0), item, this.getDirectionVector().mul(0.3f));
    }

    /**
     * Plays the sound to this player alone, where it stands.
     */
    public void playSound(SoundType sound, float volume, float pitch) {
        this.sendPacket(SoundPacketFactory.play(new SoundPlayback(sound, volume, pitch), this.position));
    }

    /**
     * Whether the block is within the player's reach, a little farther in creative mode.
     */
    public boolean canInteractWithBlock(Vector3i position) {
        double reach = this.isCreative() ? 13 : 7;
        return position.toFloat().add(0.5f, 0.5f, 0.5f).distanceSquared(this.position.add(0, this.getEyeHeight(), 0))
                <= reach * reach;
    }

    /**
     * A spectator is in nobody's way, and nothing that moves hits it.
     */
    @Override
    public boolean canCollide() {
        return !this.isSpectator();
    }

    /**
     * A player its game mode makes invulnerable takes only the damage that passes invulnerability.
     */
    @Override
    protected boolean isDamageImmune(DamageSource source) {
        return super.isDamageImmune(source) || this.abilities.get(Ability.INVULNERABLE)
                && !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /**
     * Whether the entity is beyond the player's reach: in another level, or farther than a player
     * can reach, a little farther in creative mode.
     */
    public boolean isEntityOutOfReach(Entity entity) {
        double reach = this.isCreative() ? 13 : 7;
        return entity.getLevel() != this.getLevel()
                || entity.getPosition().distanceSquared(this.getPosition().add(0, this.getEyeHeight(), 0)) > reach * reach;
    }

    public float getEyeHeight() {
        return 1.62f;
    }

    /**
     * A player sneaking on scaffolding climbs down through it.
     */
    public boolean isDescendingScaffolding() {
        return this.sneaking;
    }

    public boolean hasItemCooldown(ItemType type) {
        return this.itemCooldowns.getOrDefault(type, 0) > this.server.getTick();
    }

    /**
     * The items of the type cannot be used for the ticks given.
     */
    public void setItemCooldown(ItemType type, int ticks) {
        this.itemCooldowns.put(type, this.server.getTick() + ticks);
    }

    /**
     * Launches an entity of the type from the player's eyes with the motion, as the player's
     * projectile; null when it could not be spawned.
     */
    public <T extends Entity> @Nullable T launchProjectile(EntityType<T> type, Vector3f motion) {
        T entity = CloudEntityRegistry.get().newEntity(type, Location.from(this.getPosition().add(0, this.getEyeHeight(), 0),
                this.getYaw(), this.getPitch(), this.level));
        if (entity instanceof EntityProjectile projectile) {
            projectile.setOwner(this);
        }
        CloudEntity launched = (CloudEntity) entity;
        launched.setMotion(motion);
        if (!launched.spawn()) {
            launched.remove(EntityRemoveCause.DISCARD);
            return null;
        }
        return entity;
    }

    // endregion

    /**
     * The abilities of the game mode, and an operator's commands; sent at {@link #update()}.
     */
    private final class Abilities implements PlayerAbilities {

        private final Set<Ability> values = EnumSet.noneOf(Ability.class);

        private void reset() {
            this.values.clear();
            switch (CloudPlayer.this.gameMode) {
                case SURVIVAL -> this.values.addAll(EnumSet.of(Ability.BUILD, Ability.MINE, Ability.DOORS_AND_SWITCHES,
                        Ability.OPEN_CONTAINERS, Ability.ATTACK_PLAYERS, Ability.ATTACK_MOBS));
                case CREATIVE -> this.values.addAll(EnumSet.of(Ability.BUILD, Ability.MINE, Ability.DOORS_AND_SWITCHES,
                        Ability.OPEN_CONTAINERS, Ability.ATTACK_PLAYERS, Ability.ATTACK_MOBS, Ability.MAY_FLY,
                        Ability.INSTABUILD, Ability.INVULNERABLE));
                case ADVENTURE -> this.values.addAll(EnumSet.of(Ability.DOORS_AND_SWITCHES, Ability.OPEN_CONTAINERS,
                        Ability.ATTACK_PLAYERS, Ability.ATTACK_MOBS));
                case SPECTATOR -> this.values.addAll(EnumSet.of(Ability.MAY_FLY, Ability.FLYING, Ability.INVULNERABLE));
            }
            if (CloudPlayer.this.isOp()) {
                this.values.addAll(EnumSet.of(Ability.OPERATOR_COMMANDS, Ability.TELEPORT));
            }
        }

        @Override
        public boolean get(Ability ability) {
            return this.values.contains(ability);
        }

        @Override
        public void set(Ability ability, boolean value) {
            if (value) {
                this.values.add(ability);
            } else {
                this.values.remove(ability);
            }
        }

        @Override
        public void update() {
            UpdateAbilitiesPacket packet = new UpdateAbilitiesPacket();
            packet.setUniqueEntityId(CloudPlayer.this.getUniqueId());
            this.values.forEach(ability -> packet.getAbilities().add(org.dravavex.protocol.bedrock.data.Ability.valueOf(ability.name())));
            packet.setFlySpeed(0.05f);
            packet.setWalkSpeed(CloudPlayer.this.baseMovementSpeed);
            CloudPlayer.this.sendPacket(packet);
        }
    }
}
