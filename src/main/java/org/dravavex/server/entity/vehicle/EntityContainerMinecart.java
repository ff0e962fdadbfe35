package org.dravavex.server.entity.vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.vehicle.ContainerMinecart;
import org.dravavex.api.inventory.view.StorageView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.data.MinecartType;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.component.EntityStorage;
import org.dravavex.server.entity.data.CloudEntityData;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.player.CloudPlayer;

/**
 * A minecart carrying a container: its slots, stored as {@code Items}, and the block it shows. It
 * falls and slides like an item; it breaks into its item and its contents.
 */
public abstract class EntityContainerMinecart extends CloudEntity implements ContainerMinecart {

    /**
     * The cart's slots, shown in a window of its window type.
     */
    private final EntityStorage storage;
    /**
     * The block the cart shows, and whether it shows it; neither is sent to clients yet.
     */
    private @Nullable BlockState displayBlock;
    private boolean display;

    /**
     * The container type names the kind of container the cart carries; the server has no use for it.
     */
    protected EntityContainerMinecart(EntityType<?> type, Location location, int size, ContainerType containerType,
                                      ContainerType windowType, CloudEntityData state) {
        super(type, location, state);
        this.storage = new EntityStorage(this, windowType, size, false);
    }

    public abstract MinecartType getMinecartType();

    /**
     * The item the cart breaks into.
     */
    protected abstract ItemType getDropItemType();

    /**
     * An activator rail under the cart is powered or not.
     */
    protected abstract void activate(int x, int y, int z, boolean powered);

    @Override
    public StorageView getInventory() {
        return this.storage.getInventory();
    }

    protected CloudContainer inventoryContainer() {
        return this.storage.getInventory().getContainer();
    }

    public void setDisplayBlock(@Nullable BlockState displayBlock) {
        this.displayBlock = displayBlock;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    @Override
    public float getWidth() {
        return 0.98f;
    }

    @Override
    public float getHeight() {
        return 0.7f;
    }

    @Override
    public float getGravity() {
        return 0.04f;
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        super.entityBaseTick(tickDiff);
        if (this.isClosed()) {
            return false;
        }
        this.fallAndSlide();
        return true;
    }

    /**
     * A player opens the cart's storage.
     */
    @Override
    protected boolean interactDefault(Player player, ItemStack item, Vector3f clickedPos) {
        return player instanceof CloudPlayer client && this.storage.open(client);
    }

    @Override
    public ItemStack[] getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        drops.add(ItemStack.from(this.getDropItemType()));
        for (ItemStack item : this.inventoryContainer().getContents()) {
            if (!item.isEmpty()) {
                drops.add(item);
            }
        }
        return drops.toArray(ItemStack[]::new);
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        for (NbtMap entry : tag.getList("Items", NbtType.COMPOUND, List.of())) {
            int slot = entry.getByte("Slot", (byte) -1);
            if (slot >= 0 && slot < this.inventoryContainer().size()) {
                this.inventoryContainer().setItem(slot, ItemStackNbtCodec.deserializeItem(entry));
            }
        }
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        tag.putList("Items", NbtType.COMPOUND, this.inventoryContainer().toNbt());
    }

    @Override
    protected Set<String> customKeys() {
        return Set.of("Items");
    }
}
