/*
 * Keeps a banner's design (base colour, type number and pattern list) in a CloudBannerData
 * component and exposes it as a BannerData value. setBannerData and applyPlacementItem both store
 * through storeDesign, which keeps an empty pattern list as null, and getBannerData turns that
 * null back into an empty list so the two directions match. Changes mark the chunk dirty and queue
 * a client sync. saveCustomClient writes the design and custom name into the client tag, and
 * asItem rebuilds an item stack from the same design.
 */
package org.dravavex.server.blockentity;

import java.util.List;
import java.util.Objects;

import org.dravavex.api.blockentity.Banner;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.blockentity.data.CloudBannerData;
import org.dravavex.server.item.data.serializer.BannerDataSerializer;

public class BannerBlockEntity extends BaseBlockEntity implements Banner {

    public BannerBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position, new CloudBannerData());
    }

    @Override
    protected CloudBannerData data() {
        return (CloudBannerData) super.data();
    }

    @Override
    public BannerData getBannerData() {
        List<BannerPattern> patterns = this.data().getPatterns();
        // A stored null pattern list is read back as an empty list, so a design saved with no
        // patterns compares equal to the same design passed in again.
        return BannerData.of(this.data().getType(), this.data().getBase(), patterns == null ? List.of() : patterns);
    }

    @Override
    public void setBannerData(BannerData data) {
        Objects.requireNonNull(data, "data");
        // Equal designs are ignored, so setting the current design neither dirties the chunk nor
        // resends it to clients.
        if (!this.getBannerData().equals(data)) {
            this.storeDesign(data);
            this.setDirty();
            if (this.getLevel() != null) {
                this.queueClientUpdate();
            }
        }
    }

    @Override
    public void applyPlacementItem(ItemStack item) {
        BannerData supplied = item.get(ItemDataComponents.BANNER_DATA);
        // With no banner data component the design falls back to type 0, the item's COLOR (black
        // if absent) and no patterns.
        BannerData design = supplied != null ? supplied
                : BannerData.of(0, item.getOrDefault(ItemDataComponents.COLOR, DyeColor.BLACK), List.of());
        this.storeDesign(design);
        // A null name clears any existing name; setCustomName only marks dirty when the value
        // actually changes.
        this.setCustomName(item.get(ItemDataComponents.CUSTOM_NAME));
        this.setDirty();
        this.queueClientUpdate();
    }

    private void storeDesign(BannerData design) {
        this.data().setBase(design.getBase());
        this.data().setType(design.getType());
        // An empty pattern list is stored as null; getBannerData restores it as an empty list.
        this.data().setPatterns(design.getPatterns().isEmpty() ? null : design.getPatterns());
    }

    /**
     * The banner as a standalone item. When {@code includeDesign} is false
     * the returned stack carries only the base colour.
     */
    public ItemStack asItem(boolean includeDesign) {
        BannerData design = this.getBannerData();
        ItemStackBuilder builder = ItemStack.from(ItemTypes.BANNER).toBuilder()
                .setData(ItemDataComponents.COLOR, design.getBase());
        if (includeDesign) {
            // Type 0 with no patterns is a plain banner, so only COLOR is written; for example a
            // plain red banner yields a stack with just the red colour.
            if (design.getType() != 0 || !design.getPatterns().isEmpty()) {
                builder.setData(ItemDataComponents.BANNER_DATA, design);
            }
            if (this.hasCustomName()) {
                builder.setData(ItemDataComponents.CUSTOM_NAME, this.getCustomName());
            }
        }
        return builder.build();
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        BannerDataSerializer.write(tag, this.getBannerData());
        if (this.hasCustomName()) {
            tag.putString("CustomName", this.getCustomName());
        } else {
            // Removing the key ensures an unnamed banner's client tag has no CustomName, whatever
            // earlier writes to this tag put there.
            tag.remove("CustomName");
        }
    }
}
