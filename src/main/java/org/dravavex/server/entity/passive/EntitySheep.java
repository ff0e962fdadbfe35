/*
 * Keeps a sheep's colour and sheared flag, stored under Color and Sheared. Interaction hands the
 * player, the item and a wool supplier to PlayerShearing.tryShear. When shearing goes ahead, the
 * callback marks the sheep sheared and drops the wool at its position; when it does not, the base
 * interaction runs instead. On death the sheep drops one wool of its colour unless it is sheared
 * or a baby.
 */
package org.dravavex.server.entity.passive;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Sheep;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.api.registry.ItemRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * A sheep: shears take one to three of its wool, of its colour, and leave it sheared.
 */
public class EntitySheep extends EntityBreedableAnimal implements Sheep {

    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public EntitySheep(EntityType<Sheep> type, Location location) {
        super(type, location);
    }

    @Override
    public float getWidth() {
        return 0.9f;
    }

    @Override
    public float getHeight() {
        return 1.3f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        this.setDefaultMaxHealth(8);
    }

    @Override
    public DyeColor getColor() {
        return this.color;
    }

    @Override
    public void setColor(DyeColor color) {
        this.color = color;
        this.markChunkDirty();
    }

    @Override
    public boolean readyForShearing() {
        // Babies, dead sheep and sheep already sheared cannot be shorn; nothing here clears the
        // flag once it is set.
        return this.isAlive() && !this.sheared && !this.isBaby();
    }

    @Override
    protected boolean interactDefault(Player player, ItemStack item, Vector3f clickedPos) {
        // A false result from tryShear falls through to the inherited interaction, so other items
        // keep their usual use.
        return PlayerShearing.tryShear(this, player, item, this::wool, drops -> {
            this.sheared = true;
            this.markChunkDirty();
            drops.forEach(drop -> this.getLevel().dropItem(this.getPosition(), drop));
        }) || super.interactDefault(player, item, clickedPos);
    }

    private List<ItemStack> wool() {
        // nextInt's upper bound is exclusive, so the single stack holds 1, 2 or 3 wool.
        return List.of(ItemStack.from(woolOf(this.color), ThreadLocalRandom.current().nextInt(1, 4)));
    }

    private static ItemType woolOf(DyeColor color) {
        // The item id comes from the colour's name: LIGHT_BLUE gives light_blue_wool. orElseThrow
        // fails if no such item is registered.
        return ItemRegistry.get().getType(Identifier.parse(color.name().toLowerCase(java.util.Locale.ROOT) + "_wool")).orElseThrow();
    }

    @Override
    public ItemStack[] getDrops() {
        return this.sheared || this.isBaby() ? new ItemStack[0] : new ItemStack[]{ItemStack.from(woolOf(this.color))};
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        // The byte is stored inverted. A saved 14 gives dye data 1, and a missing key reads as 0
        // and gives 15.
        this.color = DyeColor.getByDyeData(15 - tag.getByte("Color", (byte) 0));
        this.sheared = tag.getBoolean("Sheared");
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        // The exact inverse of the load, so a save and load keep the colour.
        tag.putByte("Color", (byte) (15 - this.color.getDyeData()));
        tag.putBoolean("Sheared", this.sheared);
    }

    @Override
    protected Set<String> customKeys() {
        return Set.of("Color", "Sheared");
    }
}
