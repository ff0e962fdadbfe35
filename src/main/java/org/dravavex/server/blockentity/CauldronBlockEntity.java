/*
 * Stores the liquid in a cauldron as a CauldronContents value of potion, form and optional colour,
 * and converts it to and from NBT keys. Loading turns the numeric potion id and type into a potion
 * and form. Saving and client sync both write the same potion keys, a colour with full alpha, and
 * an empty item list. setContents marks the block dirty and resends it only when the contents
 * really change.
 */
package org.dravavex.server.blockentity;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Cauldron;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.potion.PotionForm;
import org.dravavex.api.potion.PotionType;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.blockentity.data.CloudCauldronData;
import org.dravavex.server.network.NetworkUtils;
import org.dravavex.server.potion.CloudPotionColor;

public class CauldronBlockEntity extends BaseBlockEntity implements Cauldron {

    private final CloudCauldronData persistenceState;

    public CauldronBlockEntity(BlockEntityType<?> blockEntityType, Chunk chunk, Vector3i position) {
        CloudCauldronData state = new CloudCauldronData();
        super(blockEntityType, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudCauldronData data() {
        return this.persistenceState;
    }

    @Override
    protected void loadCustom(NbtMap nbtMap) {
        short potionId = readPotionId(nbtMap, "PotionId");
        short potionType = readPotionId(nbtMap, "PotionType");
        // Any numeric tag type is accepted for the colour, and it is read as an int.
        Integer customColor = nbtMap.get("CustomColor") instanceof Number color ? color.intValue() : null;
        // A negative or missing id means there is no potion.
        PotionType potion = potionId < 0 ? null : NetworkUtils.potionFromNetwork(potionId);
        PotionForm form = potion == null ? PotionForm.DRINKABLE : switch (potionType) {
            case 1 -> PotionForm.SPLASH;
            case 2 -> PotionForm.LINGERING;
            default -> PotionForm.DRINKABLE;
        };
        // A stored colour is kept only when there is no potion, and its alpha byte is dropped; for
        // example 0xFF3366CC becomes 0x3366CC.
        Integer color = potion != null ? null : customColor == null ? null : customColor & 0xFF_FF_FF;
        data().setContents(new CauldronContents(potion, form, color));
    }

    @Override
    protected void saveCustom(NbtMapBuilder builder) {
        writeContents(builder);
        writeItems(builder);
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder builder) {
        writeContents(builder);
        writeItems(builder);
    }

    @Override
    protected Set<String> customKeys() {
        return Set.of("PotionId", "PotionType", "CustomColor", "Items", "IsSplash");
    }

    private void writeContents(NbtMapBuilder builder) {
        CauldronContents contents = data().getContents();
        PotionType potion = contents.potion();
        // -1 marks the absence of a potion for both the id and the type.
        builder.putShort("PotionId", potion == null ? (short) -1 : NetworkUtils.potionToNetwork(potion));
        builder.putShort("PotionType", potion == null ? (short) -1 : (short) switch (contents.form()) {
            case DRINKABLE -> 0;
            case SPLASH -> 1;
            case LINGERING -> 2;
        });
        // With a potion, the colour is computed from its effects instead of taken from the
        // contents, and falls back to 0x2828FF.
        Integer color = potion == null ? contents.color() : CloudPotionColor.calculateEffects(potion.getEffects())
                .orElse(0x2828FF);
        // Without a potion or a colour, no CustomColor key is written.
        if (color != null) {
            // Alpha is forced to opaque here and stripped again on load.
            builder.putInt("CustomColor", 0xFF000000 | color);
        }
    }

    private static short readPotionId(NbtMap nbtMap, String key) {
        return nbtMap.get(key) instanceof Number id ? id.shortValue() : -1;
    }

    // Always writes an empty item list and drops the legacy splash flag
    private void writeItems(NbtMapBuilder builder) {
        builder.putList("Items", NbtType.END, List.of());
        builder.remove("IsSplash");
    }

    @Override
    public CauldronContents getContents() {
        return data().getContents();
    }

    @Override
    public void setContents(CauldronContents contents) {
        Objects.requireNonNull(contents, "contents");
        // Equal contents cause no save or client update.
        if (!contents.equals(getContents())) {
            data().setContents(contents);
            this.setDirty();
            this.queueClientUpdate();
        }
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }
}
